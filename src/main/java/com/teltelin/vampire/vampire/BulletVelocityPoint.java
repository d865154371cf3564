/*
 * Plain mutable holder pairing a muzzle speed with the temperature it was measured at; both floats
 * are stored exactly as given, with no range check or unit conversion, and the setters change the
 * point in place.
 */
package com.teltelin.vampire.vampire;

/**
 * One muzzle velocity point: the bullet speed and the temperature at which it was measured.
 */
public class BulletVelocityPoint {
    private float mSpeed;
    private float mTemperature;

    public BulletVelocityPoint(float speed, float temperature) {
        mSpeed = speed;
        mTemperature = temperature;
    }

    public void setSpeed(float speed) {
        mSpeed = speed;
    }

    public float getSpeed() {
        return mSpeed;
    }

    public void setTemperature(float temperature) {
        mTemperature = temperature;
    }

    public float getTemperature() {
        return mTemperature;
    }
}
