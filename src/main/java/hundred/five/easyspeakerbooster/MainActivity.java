/*
 * Drives a full-screen volume screen that binds three sliders to the system, music and alarm
 * streams and toggles a "boost" mode by tapping a speaker image. The boost flag is kept in the
 * "SpeakerBooster" preferences, and every change to it or to a slider refreshes the ongoing
 * notification and restarts VolumeBoosterService. Turning boost on pushes volumes to their maximum
 * and then plays a five-frame speaker animation through ImageTask. Moving any slider while boost
 * is on turns it off. At startup a headset check either shows a tips popup or loads an ad after a
 * short delay.
 */
package hundred.five.easyspeakerbooster;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.audiofx.Equalizer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import hundred.five.tools.ads.HfAds;

public class MainActivity extends Activity {
    /**
     * Mirrors the "bosstActive" preference; doBoost briefly clears it so that the slider listeners
     * do not treat their own updates as a user cancel.
     */
    protected Boolean bosstActive = false;
    protected Vibrator vib = null;
    /**
     * Animation frames, indexed 0 (off) to 4 (full boost) by ImageTask and by the restore path in
     * onCreate.
     */
    protected int[] speakers = {R.drawable.speaker1, R.drawable.speaker2, R.drawable.speaker3, R.drawable.speaker4, R.drawable.speaker5};
    private SeekBar ringVolumeBar = null;
    private SeekBar mediaVolumeBar = null;
    private SeekBar alarmVolumeBar = null;
    private SharedPreferences mySettings = null;
    private AudioManager audio = null;
    protected ImageView mySpeakers = null;
    private ImageView ringImg = null;
    private ImageView mediaImg = null;
    private ImageView alarmImg = null;

    private HfAds hfAds = null;
    private AppRater appRater = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // The window feature must be requested before setContentView, which follows.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        hfAds = new HfAds(this,new HfAds.OnSplashClose() {
            @Override
            public void onSplashClose() {
                if (bosstActive)
                    Toast.makeText(MainActivity.this, "Tap speaker to stop boost!", Toast.LENGTH_LONG).show();
                else
                    Toast.makeText(MainActivity.this, "Tap speaker to boost your volume!", Toast.LENGTH_LONG).show();

            }
        });

        setContentView(R.layout.activity_main);
        Typeface typeFace = Typeface.createFromAsset(getAssets(), "fonts/SansitaOne.ttf");
        TextView title = findViewById(R.id.textView);
        title.setTypeface(typeFace);

        mySpeakers = this.findViewById(R.id.speakerImageView);
        ringImg = this.findViewById(R.id.ringImageView);
        mediaImg = this.findViewById(R.id.mediaImageView);
        alarmImg = this.findViewById(R.id.alarmImageView);
        vib = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
        mySettings = getSharedPreferences("SpeakerBooster", MODE_PRIVATE);
        audio = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        // Must run after audio and the three icon views are assigned, and before doBoost, which
        // reads the slider fields set here.
        initSliders();
        appRater = new AppRater(this);

        bosstActive = mySettings.getBoolean("bosstActive", false);
        // A saved boost is applied at once and shown as the last frame, without the ImageTask
        // animation or the rate check.
        if (bosstActive) {
            doBoost();
            mySpeakers.setImageResource(speakers[4]);
        }

        checkNotification();
        checkService();
        hfAds.onCreate();
        checkExternealDevice();
    }

    protected Equalizer getEqualizer() {
        Equalizer equalizer = null;
        try {
            // Priority 5 on audio session 0. Any failure returns null, so callers must check.
            equalizer = new Equalizer(5, 0);
        } catch (Exception e) {
        }

        return equalizer;
    }

    protected void initSliders() {

        ringVolumeBar = findViewById(R.id.ringSeekBar);
        int ringVolume = audio.getStreamVolume(AudioManager.STREAM_SYSTEM);
        int maxVolume = audio.getStreamMaxVolume(AudioManager.STREAM_SYSTEM);
        // Each slider's range is the stream's own maximum, so progress maps one to one onto volume
        // steps; a zero volume shows the disabled icon.
        ringImg.setImageResource(ringVolume == 0 ? R.drawable.ringtone_disabled : R.drawable.ringtone_enabled);
        ringVolumeBar.setMax(maxVolume);
        ringVolumeBar.setProgress(ringVolume);
        ringVolumeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Also fires for programmatic setProgress calls such as those from doBoost, which
                // is why doBoost clears bosstActive first.
                audio.setStreamVolume(AudioManager.STREAM_SYSTEM, progress, AudioManager.FLAG_PLAY_SOUND);
                if (bosstActive) {
                    // Any volume change while boosted cancels the boost: it runs the reverse
                    // animation and saves false, but leaves the new volume as set.
                    new ImageTask(false).execute();
                    bosstActive = false;
                    SharedPreferences.Editor editor = mySettings.edit();
                    editor.putBoolean("bosstActive", bosstActive);
                    editor.commit();
                }
                checkNotification();
                checkService();
                ringImg.setImageResource(progress == 0 ? R.drawable.ringtone_disabled : R.drawable.ringtone_enabled);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // A 20 ms tick when the user lets go of the slider.
                vib.vibrate(20);
            }
        });

        mediaVolumeBar = findViewById(R.id.mediaSeekBar);
        int mediaVlume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        int mediaMaxVolume = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        mediaImg.setImageResource(mediaVlume == 0 ? R.drawable.music_disabled : R.drawable.music_enabled);
        mediaVolumeBar.setMax(mediaMaxVolume);
        mediaVolumeBar.setProgress(mediaVlume);
        mediaVolumeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                audio.setStreamVolume(AudioManager.STREAM_MUSIC, progress, AudioManager.FLAG_PLAY_SOUND);
                if (bosstActive) {
                    new ImageTask(false).execute();
                    bosstActive = false;
                    SharedPreferences.Editor editor = mySettings.edit();
                    editor.putBoolean("bosstActive", bosstActive);
                    editor.commit();
                }
                checkNotification();
                checkService();
                mediaImg.setImageResource(progress == 0 ? R.drawable.music_disabled : R.drawable.music_enabled);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                vib.vibrate(20);
            }
        });

        alarmVolumeBar = findViewById(R.id.alarmSeekBar);
        int alarmValue = audio.getStreamVolume(AudioManager.STREAM_ALARM);
        int alarmMaxValue = audio.getStreamMaxVolume(AudioManager.STREAM_ALARM);
        alarmImg.setImageResource(alarmValue == 0 ? R.drawable.alarm_disabled : R.drawable.alarm_enabled);
        alarmVolumeBar.setMax(alarmMaxValue);
        alarmVolumeBar.setProgress(alarmValue);
        alarmVolumeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                audio.setStreamVolume(AudioManager.STREAM_ALARM, progress, AudioManager.FLAG_PLAY_SOUND);
                if (bosstActive) {
                    new ImageTask(false).execute();
                    bosstActive = false;
                    SharedPreferences.Editor editor = mySettings.edit();
                    editor.putBoolean("bosstActive", bosstActive);
                    editor.commit();
                }
                checkNotification();
                checkService();
                alarmImg.setImageResource(progress == 0 ? R.drawable.alarm_disabled : R.drawable.alarm_enabled);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                vib.vibrate(20);
            }
        });
    }

    /**
     * Flips boost, animates toward the new state, gives a 50 ms vibration and saves the flag;
     * turning boost off changes no volumes.
     */
    public void onSpeakerClick(View view) {
        bosstActive = !bosstActive;
        new ImageTask(bosstActive).execute();
        vib.vibrate(50);
        SharedPreferences.Editor editor = mySettings.edit();
        editor.putBoolean("bosstActive", bosstActive);
        editor.commit();
    }

    protected void doBoost() {
        // With the flag false, the three setProgress calls below only set the volumes and cannot
        // cancel the boost; setting it true again afterwards restores the state.
        bosstActive = false; // hack for sliders change listener
        alarmVolumeBar.setProgress(alarmVolumeBar.getMax());
        ringVolumeBar.setProgress(ringVolumeBar.getMax());
        mediaVolumeBar.setProgress(mediaVolumeBar.getMax());
        bosstActive = true;
        // Notification and ring have no slider, so they, like alarm and system, are raised
        // directly here without a sound or vibration.
        audio.setStreamVolume(AudioManager.STREAM_ALARM, audio.getStreamMaxVolume(AudioManager.STREAM_ALARM), AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
        audio.setStreamVolume(AudioManager.STREAM_NOTIFICATION, audio.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION), AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
        audio.setStreamVolume(AudioManager.STREAM_RING, audio.getStreamMaxVolume(AudioManager.STREAM_RING), AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
        audio.setStreamVolume(AudioManager.STREAM_SYSTEM, audio.getStreamMaxVolume(AudioManager.STREAM_SYSTEM), AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
    }

    /**
     * Runs doBoost and restarts the service on the UI thread, then steps the speaker image on a
     * background thread, and refreshes the notification after about 1.24 s. On, the frames are 1,
     * 2, 3, 4; off, they are 3, 2, 1, 0.
     */
    private class ImageTask extends AsyncTask<Void, Integer, Integer> {
        private Boolean setOn = true;

        ImageTask(Boolean setOn) {
            super();
            this.setOn = setOn;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (setOn)
                doBoost();
            checkService();
        }

        @Override
        protected void onPostExecute(Integer result) {
            // Reads bosstActive at this point, not setOn, so a toggle made during the animation
            // decides the notification.
            checkNotification();
            // Shows the ad only when turning on and the rater skipped its dialog.
            if (setOn && appRater.doRate()) {
                hfAds.showAppOfTheDay();
            }
        }

        @Override
        protected Integer doInBackground(Void... voids) {
            for (int i = 1; i < 5; ++i) {
                SystemClock.sleep(60);
                publishProgress(setOn ? i : 4 - i);
            }
            SystemClock.sleep(1000);
            return 1;
        }


        @Override
        protected void onProgressUpdate(Integer... values) {
            mySpeakers.setImageResource(speakers[values[0]]);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        hfAds.onResume();
    }

    @Override
    public void onBackPressed() {
        // The activity closes only when the ad helper allows it.
        if (hfAds.onBackPressed(appRater))
            super.onBackPressed();

    }

    @Override
    public void onPause() {
        // Pending appOfTheDay callbacks are removed before pausing when a handler exists.
        if (handler != null)
            handler.removeCallbacks(appOfTheDay);

        super.onPause();
        hfAds.onPause();
    }

    Handler handler = null;
    Runnable appOfTheDay = null;

    private void checkNotification() {
        NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posts one ongoing, non-cancelable notification under the fixed id 710927; tapping it
        // opens StartActivity.
        if (bosstActive) {
            Bitmap stockLogo = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setLargeIcon(stockLogo).setAutoCancel(false).setOngoing(true)
                    .setContentTitle("Easy Speaker Booster")
                    .setContentText("Booster enabled")
                    .setStyle(new NotificationCompat.BigTextStyle().bigText("Booster enabled"))
                    .setDefaults(NotificationCompat.DEFAULT_LIGHTS);

            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                    new Intent(getBaseContext(), StartActivity.class), 0);
            notificationBuilder.setContentIntent(pendingIntent);
            Notification notification = notificationBuilder.build();
            notificationManager.notify(710927, notification);
        } else {
            // Removes every notification this app has posted, not only the boost one.
            notificationManager.cancelAll();
        }
    }

    private void checkService() {
        // Called after each change; if the service is already running, the new start is handed to
        // that instance.
        Intent service = new Intent(this, VolumeBoosterService.class);
        startService(service);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private Dialog popupDialog;

    /**
     * Builds a new dialog on each call; dismissing it by either button, or in any other way,
     * triggers the ad load.
     */
    private void initPopupDialog() {
        popupDialog = new Dialog(this, R.style.CustomAlertDialog);
        popupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        popupDialog.setContentView(R.layout.popup_dialog);

        popupDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                hfAds.loadAppNext();
            }
        });

        TextView txt = popupDialog.findViewById(R.id.textView1);
        txt.setText(Html.fromHtml(getString(R.string.for_maximum_results_2_colors)));

        Button gotItButton = popupDialog.findViewById(R.id.gotItButton);
        gotItButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupDialog.dismiss();
            }
        });

        Button stopItButton = popupDialog.findViewById(R.id.stopItButton);
        stopItButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saves the opt-out so checkExternealDevice skips the popup from then on.
                SharedPreferences.Editor editor = mySettings.edit();
                editor.putBoolean("showPopupDialog", false);
                editor.commit();
                popupDialog.dismiss();
            }
        });
    }

    protected void checkExternealDevice() {
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Without a wired headset, and unless the popup was turned off, the tips popup is shown
        // and the ad load waits for it to close.
        if (!audioManager.isWiredHeadsetOn() && mySettings.getBoolean("showPopupDialog", true)) {

            initPopupDialog();
            popupDialog.show();
        } else {
            // Otherwise the ad loads after 1000 ms on a handler created on the UI thread during
            // onCreate.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    hfAds.loadAppNext();
                }
            }, 1000);
        }

    }
}
