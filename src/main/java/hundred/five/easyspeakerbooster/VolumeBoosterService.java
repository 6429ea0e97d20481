package hundred.five.easyspeakerbooster;

import android.app.Service;
import android.content.Intent;
import android.media.audiofx.Equalizer;
import android.os.IBinder;

/**
 * Holds an equalizer boost on the output mix while "bosstActive" is saved true in the
 * "SpeakerBooster" preferences. MainActivity starts it on every change of the boost.
 */
public class VolumeBoosterService extends Service {
    protected Equalizer equalizer = null;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (getSharedPreferences("SpeakerBooster", MODE_PRIVATE).getBoolean("bosstActive", false)) {
            if (equalizer == null) {
                try {
                    // Priority 5 on audio session 0, the output mix, as MainActivity.getEqualizer.
                    equalizer = new Equalizer(5, 0);
                    short maxLevel = equalizer.getBandLevelRange()[1];
                    for (short band = 0; band < equalizer.getNumberOfBands(); ++band)
                        equalizer.setBandLevel(band, maxLevel);
                    equalizer.setEnabled(true);
                } catch (Exception e) {
                }
            }
            return START_STICKY;
        }

        if (equalizer != null)
            equalizer.release();
        equalizer = null;
        stopSelf();
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        if (equalizer != null)
            equalizer.release();
        equalizer = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
