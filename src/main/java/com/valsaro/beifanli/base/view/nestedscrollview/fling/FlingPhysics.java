/*
 * Converts between a fling's starting velocity and the distance it travels, using the platform
 * scroll friction and a density-based coefficient. The two public methods invert each other on the
 * same power curve, and both read static state that the constructor sets.
 */
package com.valsaro.beifanli.base.view.nestedscrollview.fling;

import android.content.Context;
import android.view.ViewConfiguration;

/**
 * Fling spline calculations based on the platform scroll friction and the screen density.
 */

public class FlingPhysics {

    private static float decelerationRate = (float) (Math.log(0.78) / Math.log(0.9));

    private static final float INFLEXION = 0.35f;

    private static float flingFriction = ViewConfiguration.getScrollFriction();

    private static float physicalCoefficient;

    /**
     * physicalCoefficient is static, so each construction overwrites it for every instance, and
     * both methods need a constructor call first.
     */
    public FlingPhysics(Context context) {

        final float ppi = context.getResources().getDisplayMetrics().density * 160.0f;
        physicalCoefficient = 386.0878f * ppi * 0.84f;
    }

    private double velocityToLog(int velocityX) {
        return Math.log(INFLEXION * Math.abs(velocityX) / (flingFriction * physicalCoefficient));
    }

    private double durationFromDistance(double distance) {
        double durationDiv = (decelerationRate - 1) * Math.log(distance / (flingFriction * physicalCoefficient));
        return durationDiv / decelerationRate;
    }

    // return double
    public double getVelocityForDistance(int distance) {
        return (flingFriction * physicalCoefficient) * Math.exp(velocityToLog(distance) * (decelerationRate / (decelerationRate - 1.0)));
    }

    /**
     * The int cast truncates and abs drops the sign; velocity must be positive for the log to be
     * finite.
     */
    public int getDistanceForVelocity(double velocity) {
        return Math.abs((int) (Math.exp(durationFromDistance(velocity)) * flingFriction * physicalCoefficient / INFLEXION));
    }
}
