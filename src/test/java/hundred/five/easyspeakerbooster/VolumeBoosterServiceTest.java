/*
 * Drives VolumeBoosterService through three start commands against the "SpeakerBooster"
 * preferences. With "bosstActive" committed true, the first start must build an enabled equalizer
 * with every band at the top of its level range, and a second start must keep that same instance.
 * Once the flag is committed false, a third start must release it, clear the field and stop the
 * service itself.
 */
package hundred.five.easyspeakerbooster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.audiofx.Equalizer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class VolumeBoosterServiceTest {

    @Test
    public void holdsTheBoostWhileActiveAndStopsWhenOff() {
        SharedPreferences settings = RuntimeEnvironment.getApplication()
                .getSharedPreferences("SpeakerBooster", Context.MODE_PRIVATE);
        settings.edit().putBoolean("bosstActive", true).commit();
        ServiceController<VolumeBoosterService> controller = Robolectric.buildService(VolumeBoosterService.class);
        // create runs onCreate first; startCommand then passes flags 0 and start id 1 to
        // onStartCommand.
        VolumeBoosterService service = controller.create().startCommand(0, 1).get();

        Equalizer equalizer = service.equalizer;
        assertTrue(equalizer.getEnabled());
        for (short band = 0; band < equalizer.getNumberOfBands(); ++band)
            assertEquals(equalizer.getBandLevelRange()[1], equalizer.getBandLevel(band));
        controller.startCommand(0, 2);
        // onStartCommand builds an equalizer only while the field is null, so a repeated start
        // reuses the first one.
        assertSame(equalizer, service.equalizer);

        settings.edit().putBoolean("bosstActive", false).commit();
        controller.startCommand(0, 3);
        assertNull(service.equalizer);
        // The off branch releases the equalizer, nulls the field and calls stopSelf, which the
        // shadow records.
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
