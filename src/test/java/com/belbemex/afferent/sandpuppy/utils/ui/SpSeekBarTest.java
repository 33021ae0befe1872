package com.belbemex.afferent.sandpuppy.utils.ui;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SpSeekBarTest {

    private static void check(SpSeekBar bar, int set, int position, int actual) {
        bar.setActualProgress(set);
        assertEquals("position for " + set, position, bar.getProgress());
        assertEquals("value for " + set, actual, bar.getActualProgress());
    }

    @Test
    public void heatCountsTwoDegreeStepsFrom38AndVibrationTensFromZero() {
        SpSeekBar heat = new SpSeekBar(RuntimeEnvironment.getApplication());
        heat.setSeekBarMin(38);
        heat.setMax(11);
        heat.setStepsInterval(2);
        check(heat, 60, 11, 60);
        check(heat, 50, 6, 50);
        check(heat, 45, 3, 44);
        check(heat, 0, 0, 38);
        check(heat, 70, 11, 60);

        SpSeekBar vib = new SpSeekBar(RuntimeEnvironment.getApplication());
        vib.setMode(SpSeekBar.Mode.VIBRATION);
        vib.setMax(10);
        vib.setStepsInterval(10);
        check(vib, 70, 7, 70);
        check(vib, 75, 7, 70);
        check(vib, 0, 0, 0);
        check(vib, 100, 10, 100);
    }
}
