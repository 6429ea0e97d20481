/*
 * Exercises MainActivity through StartActivity against the application's AudioManager,
 * NotificationManager and the "SpeakerBooster" preferences that VolumeBoosterService also reads.
 * The tests drive sliders, the speaker image, dialogs and Back, then check stream volumes,
 * vibration lengths, drawables, the "bosstActive" and "showPopupDialog" flags, the ongoing
 * notification and started intents. Turning on the wired headset hides the headphone hint, so the
 * latest dialog is then the rate prompt. Work the activity posts to the main looper only shows up
 * after idle().
 */
package hundred.five.easyspeakerbooster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private AudioManager audio;
    private SharedPreferences settings;
    private NotificationManager notifications;

    @Before
    public void setUp() {
        Context app = RuntimeEnvironment.getApplication();
        audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        settings = app.getSharedPreferences("SpeakerBooster", Context.MODE_PRIVATE);
        // The same preferences file and key names the service reads, so a flag seen here is the
        // flag the service acts on.
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // ImageTask runs its frames at once; idle() then delivers them and its end on the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** Launches the app as its host does: StartActivity opens MainActivity. */
    private MainActivity launch() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        Intent intent = shadowOf(start).getNextStartedActivity();
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    private static void idle() {
        // Runs everything queued on the main looper; tests call it after a tap so the speaker
        // frames and the notification exist before they are checked.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int shownResource(MainActivity main, int imageViewId) {
        // Reads the resource id the ImageView's drawable was created from, which only works when
        // the drawable was set from a resource.
        return shadowOf(((ImageView) main.findViewById(imageViewId)).getDrawable()).getCreatedFromResId();
    }

    private static SeekBar slider(MainActivity main, int id) {
        return main.findViewById(id);
    }

    private static void assertSlidersAtMax(MainActivity main) {
        // Progress is compared with each bar's own max, so the check does not depend on stream
        // maxima.
        for (int id : new int[] {R.id.ringSeekBar, R.id.mediaSeekBar, R.id.alarmSeekBar})
            assertEquals(slider(main, id).getMax(), slider(main, id).getProgress());
    }

    @Test
    public void slidersSetTheirStreamsAndIcons() {
        MainActivity main = launch();
        // Each row holds the seek bar id, its stream, its icon view, the icon expected at zero and
        // the icon expected above zero.
        int[][] rows = {
                {R.id.ringSeekBar, AudioManager.STREAM_SYSTEM, R.id.ringImageView, R.drawable.ringtone_disabled, R.drawable.ringtone_enabled},
                {R.id.mediaSeekBar, AudioManager.STREAM_MUSIC, R.id.mediaImageView, R.drawable.music_disabled, R.drawable.music_enabled},
                {R.id.alarmSeekBar, AudioManager.STREAM_ALARM, R.id.alarmImageView, R.drawable.alarm_disabled, R.drawable.alarm_enabled}};
        for (int[] row : rows) {
            SeekBar bar = slider(main, row[0]);
            // setProgress fires the change listener without a touch, so these asserts require the
            // volume and icon to follow programmatic moves too.
            bar.setProgress(0);
            assertEquals(0, audio.getStreamVolume(row[1]));
            assertEquals(row[3], shownResource(main, row[2]));
            bar.setProgress(3);
            assertEquals(3, audio.getStreamVolume(row[1]));
            assertEquals(row[4], shownResource(main, row[2]));
            // Releasing a slider is simulated by calling its listener directly; the expected buzz
            // is 20 ms, unlike the 50 ms of a speaker tap.
            shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
            assertEquals(20, shadowOf(main.vib).getMilliseconds());
        }
    }

    @Test
    public void tapBoostsEveryVolumeAndNotifies() {
        // A wired headset keeps the headphone hint away, so the dialog checked at the end is the
        // rate prompt.
        audio.setWiredHeadsetOn(true);
        MainActivity main = launch();
        // Volumes are dropped to 1 after launch so the tap has something to raise, including
        // notification and ring, which have no slider.
        for (int stream : new int[] {AudioManager.STREAM_SYSTEM, AudioManager.STREAM_MUSIC, AudioManager.STREAM_ALARM,
                AudioManager.STREAM_NOTIFICATION, AudioManager.STREAM_RING})
            audio.setStreamVolume(stream, 1, 0);

        main.findViewById(R.id.speakerImageView).performClick();
        assertSlidersAtMax(main);
        for (int stream : new int[] {AudioManager.STREAM_NOTIFICATION, AudioManager.STREAM_RING, AudioManager.STREAM_SYSTEM})
            assertEquals(audio.getStreamMaxVolume(stream), audio.getStreamVolume(stream));
        assertEquals(50, shadowOf(main.vib).getMilliseconds());
        assertTrue(settings.getBoolean("bosstActive", false));
        // The service is started after "bosstActive" is committed true, so
        // VolumeBoosterService.onStartCommand finds the flag set and keeps its equalizer.
        Intent service = shadowOf(main).getNextStartedService();
        assertEquals(VolumeBoosterService.class.getName(), service.getComponent().getClassName());

        // Without idle the speaker frames and the notification are still queued; speaker5 is the
        // frame expected once they have run.
        idle();
        assertEquals(R.drawable.speaker5, shownResource(main, R.id.speakerImageView));
        // Looked up by its fixed id; it must be ongoing, and tapping it must reopen the app
        // through StartActivity.
        Notification notification = shadowOf(notifications).getNotification(710927);
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(StartActivity.class.getName(), opens.getComponent().getClassName());
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.i_love_it).isShown());
    }

    @Test
    public void secondTapOrSliderMoveEndsTheBoost() {
        audio.setWiredHeadsetOn(true);
        MainActivity main = launch();
        View speaker = main.findViewById(R.id.speakerImageView);
        speaker.performClick();
        idle();
        speaker.performClick();
        idle();
        // A second tap must clear the flag, remove the notification and bring the speaker back to
        // speaker1.
        assertFalse(settings.getBoolean("bosstActive", true));
        assertEquals(0, shadowOf(notifications).size());
        assertEquals(R.drawable.speaker1, shownResource(main, R.id.speakerImageView));

        speaker.performClick();
        idle();
        // Moving any slider while boosted must also end the boost, just as a second tap does.
        slider(main, R.id.mediaSeekBar).setProgress(2);
        idle();
        assertFalse(settings.getBoolean("bosstActive", true));
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void savedBoostIsRestoredAtLaunch() {
        // commit writes synchronously, so the flag is already saved when MainActivity reads it
        // during setup; the speaker5 frame is expected right after launch, with no idle.
        settings.edit().putBoolean("bosstActive", true).commit();
        MainActivity main = launch();
        assertSlidersAtMax(main);
        assertEquals(R.drawable.speaker5, shownResource(main, R.id.speakerImageView));
        assertEquals("Tap speaker to stop boost!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void headphoneHintShowsUntilOptedOut() {
        launch();
        Dialog popup = ShadowDialog.getLatestDialog();
        String hint = ((TextView) popup.findViewById(R.id.textView1)).getText().toString();
        assertTrue(hint, hint.contains("no headset plugged in"));
        // "Got it" only closes the hint; the preference stays unset, so the next launch shows the
        // hint again.
        popup.findViewById(R.id.gotItButton).performClick();
        assertFalse(popup.isShowing());
        assertFalse(settings.contains("showPopupDialog"));

        launch();
        popup = ShadowDialog.getLatestDialog();
        popup.findViewById(R.id.stopItButton).performClick();
        assertFalse(popup.isShowing());
        assertFalse(settings.getBoolean("showPopupDialog", true));

        // reset clears the latest dialog, so a null afterwards proves the third launch showed no
        // hint at all.
        ShadowDialog.reset();
        launch();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void noHintWithAWiredHeadset() {
        audio.setWiredHeadsetOn(true);
        launch();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void ratePromptLaterAndLove() {
        MainActivity main = launch();
        // doRate returns false when it shows the prompt, and the test expects the other-app button
        // to be hidden.
        assertFalse(new AppRater(main).doRate());
        Dialog rate = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, rate.findViewById(R.id.another_cool_app_btn).getVisibility());
        // "Maybe later" closes the prompt without opting out, so the next doRate shows it again.
        rate.findViewById(R.id.maybe_later).performClick();
        assertFalse(rate.isShowing());

        assertFalse(new AppRater(main).doRate());
        rate = ShadowDialog.getLatestDialog();
        rate.findViewById(R.id.i_love_it).performClick();
        Intent market = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=hundred.five.easyspeakerbooster", market.getDataString());
        assertFalse(rate.isShowing());
        assertTrue(new AppRater(main).doRate());
        assertEquals(rate, ShadowDialog.getLatestDialog());
    }

    @Test
    public void loveWithoutAnAppStoreStillOptsOut() {
        MainActivity main = launch();
        shadowOf(main.getApplication()).checkActivities(true);
        assertFalse(new AppRater(main).doRate());
        Dialog rate = ShadowDialog.getLatestDialog();
        rate.findViewById(R.id.i_love_it).performClick();
        assertFalse(rate.isShowing());
        assertTrue(new AppRater(main).doRate());
    }

    @Test
    public void backShowsTheRatePromptOnceThenCloses() {
        audio.setWiredHeadsetOn(true);
        MainActivity main = launch();
        // HfAds.onBackPressed returns doRate, so the first Back shows the prompt and keeps the
        // screen, and the test expects the second Back to finish it.
        main.onBackPressed();
        assertFalse(main.isFinishing());
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.i_love_it).isShown());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
