/*
 * Checks the launch path end to end under Robolectric: StartActivity must forward to MainActivity
 * and finish, and the MainActivity built from that forwarded intent must come up fullscreen, with
 * its three sliders reading the stream volumes set beforehand, and must show the boost hint toast.
 * All volumes go through the one application AudioManager, so the values the test writes are the
 * ones the activity reads during setup.
 */
package hundred.five.easyspeakerbooster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.WindowManager;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Starts the app as its host does: StartActivity opens MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void startOpensMainActivityWithTheCurrentVolumes() {
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        // Volumes are written before either activity is built so that MainActivity picks them up
        // while creating its views; the distinct values 2, 3 and 4 let each slider be matched to
        // one stream only.
        audio.setStreamVolume(AudioManager.STREAM_SYSTEM, 2, 0);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        audio.setStreamVolume(AudioManager.STREAM_ALARM, 4, 0);

        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // getNextStartedActivity pops the intent StartActivity queued in onCreate, and
        // MainActivity is then built from that same intent.
        Intent intent = shadowOf(start).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(start.isFinishing());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        assertTrue((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        // The ring slider is expected to follow STREAM_SYSTEM, not STREAM_RING; each max is read
        // from AudioManager, so the check holds whatever maximum the shadow reports.
        assertSlider(main, R.id.ringSeekBar, 2, audio.getStreamMaxVolume(AudioManager.STREAM_SYSTEM));
        assertSlider(main, R.id.mediaSeekBar, 3, audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        assertSlider(main, R.id.alarmSeekBar, 4, audio.getStreamMaxVolume(AudioManager.STREAM_ALARM));
        assertEquals("Tap speaker to boost your volume!", ShadowToast.getTextOfLatestToast());
    }

    private static void assertSlider(MainActivity main, int id, int progress, int max) {
        SeekBar bar = main.findViewById(id);
        assertEquals(progress, bar.getProgress());
        assertEquals(max, bar.getMax());
    }
}
