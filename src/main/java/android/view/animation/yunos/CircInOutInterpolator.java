package android.view.animation.yunos;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Interpolator;

/**
 * A Tween Interpolator that interpolates a progress parameter according to an
 * ellipse(1/4 + 1/4).
 */
public class CircInOutInterpolator implements Interpolator {

    /**
     * Creates a CircInOutInterpolator.
     */
    public CircInOutInterpolator() {
    }
    
    /**
     * Necessary constructor to populate the Interpolator in xml files.
     * 
     * @param context The Context the Interpolator is running in
     * @param attrs The attribute set containing custom values for the
     *            Interpolator
     */
    public CircInOutInterpolator(Context context, AttributeSet attrs) {
    }

    @Override
    public float getInterpolation(float input) {
        if (input < 0.5) {
            return (float) (0.5 - 0.5
                    * Math.abs(Math.sqrt(1.0f - 4.0 * Math.pow(input, 2.0f))));// (0~0.5)
        } else {
            return (float) (0.5 + 0.5
                    * Math.abs(Math.sqrt(1.0f - 4.0 * Math.pow(input - 1.0f, 2.0f))));
        }
    }

}
