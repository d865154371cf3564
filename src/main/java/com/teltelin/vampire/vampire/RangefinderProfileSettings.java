/*
 * Mutable holder for one rangefinder profile, filled field by field through its setters. Values
 * are stored without any check; an unset name stays null, and the two counts default to 0.
 */
package com.teltelin.vampire.vampire;

/**
 * Settings of one range finding profile: its name, the impulse count and the target (enemy) type.
 */
public class RangefinderProfileSettings {
    private String mName;
    private int mImpCount;
    private int mEnemyType;

    public void setName(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }

    public void setImpCount(int impCount) {
        mImpCount = impCount;
    }

    public int getImpCount() {
        return mImpCount;
    }

    public void setEnemyType(int enemyType) {
        mEnemyType = enemyType;
    }

    public int getEnemyType() {
        return mEnemyType;
    }
}
