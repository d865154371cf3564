/*
 * Plain holder for a bullet's id, name and shot count; getStatistic and setStatistic access the
 * same counter that shot increments and resetShotCount sets to zero.
 */
package com.teltelin.vampire.vampire;

public class Bullet {
    int mId;
    int mShotCount;
    String mName;

    public void setId(int id) {
        this.mId = id;
    }

    public int getId() {
        return this.mId;
    }

    public void setStatistic(int value) {
        this.mShotCount = value;
    }

    public int getStatistic() {
        return this.mShotCount;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public String getName() {
        return this.mName;
    }

    public void resetShotCount() {
        this.mShotCount = 0;
    }

    public void shot() {
        this.mShotCount++;
    }
}
