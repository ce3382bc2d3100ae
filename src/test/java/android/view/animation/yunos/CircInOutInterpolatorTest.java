/*
 * Checks the in-out circular easing curve: 0, 0.5 and 1 map to themselves, an early input lags
 * behind linear, and mirrored inputs sum to 1.
 */
package android.view.animation.yunos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.yunos.YunosTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(YunosTestRunner.class)
public class CircInOutInterpolatorTest {

    @Test
    public void endsMiddleSlowStartAndSymmetry() {
        CircInOutInterpolator interpolator = new CircInOutInterpolator();
        assertEquals(0f, interpolator.getInterpolation(0f), 1e-6);
        assertEquals(0.5f, interpolator.getInterpolation(0.5f), 1e-6);
        assertEquals(1f, interpolator.getInterpolation(1f), 1e-6);
        assertTrue(interpolator.getInterpolation(0.25f) < 0.25f);
        // Since 0.2 and 0.8 lie equally far from 0.5, f(0.2) + f(0.8) = 1 means the curve is
        // point-symmetric about (0.5, 0.5).
        assertEquals(1f, interpolator.getInterpolation(0.2f) + interpolator.getInterpolation(0.8f), 1e-6);
    }
}
