/*
 * Holds one weapon's id, name, bullet list and eight per-sight settings. One index picks the
 * active bullet; another picks the sight to read or write. The sight values live in Sight objects
 * made by the constructor, and the getters and setters reach them by index.
 */
package com.teltelin.vampire.vampire;

import java.util.ArrayList;

public class Weapon {

    private int id;
    private String name;
    private ArrayList<Bullet> bullets;
    int mActiveBullet;
    ArrayList<Sight> sightList;

    int currentSight;

    /**
     * Always starts with eight sights, so valid sight indexes are 0 to 7. Any other index throws
     * IndexOutOfBoundsException from ArrayList.get.
     */
    public Weapon(){
        sightList = new ArrayList<Sight>();
        sightList.add(new Sight("Sight 1"));
        sightList.add(new Sight("Sight 2"));
        sightList.add(new Sight("Sight 3"));
        sightList.add(new Sight("Sight 4"));
        sightList.add(new Sight("Sight 5"));
        sightList.add(new Sight("Sight 6"));
        sightList.add(new Sight("Sight 7"));
        sightList.add(new Sight("Sight 8"));
        currentSight = 0;
        mActiveBullet = 0;
        bullets = new ArrayList<>();
    }

    /**
     * There is no range check here, so a bad index only fails later, when getCurrentBulletName
     * reads the list.
     */
    public void setCurrentBullet(int bulletIndex) {
        mActiveBullet = bulletIndex;
    }

    public int getCurrentBullet() {
        return mActiveBullet;
    }

    /**
     * Throws IndexOutOfBoundsException while no bullet has been added, since the active index
     * starts at 0.
     */
    public String getCurrentBulletName() {
        return bullets.get(mActiveBullet).getName();
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void addBullet(Bullet bullet) {
        bullets.add(bullet);
    }

    /**
     * Returns the weapon's own list, not a copy. Adding or removing through it changes this weapon
     * and can leave the active index out of range.
     */
    public ArrayList<Bullet> getBullets() {
        return bullets;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public void setSightHeight(int sight, float height) {
        sightList.get(sight).heightOfSight = height;
    }

    public float getSightHeight(int sight) {
        return sightList.get(sight).heightOfSight;
    }

    public void setClickVvalue(int sight, float value) {
        sightList.get(sight).clickVerticalWeight = value;
    }

    public float getClickVvalue(int sight) {
        return sightList.get(sight).clickVerticalWeight;
    }

    public void setClickHvalue(int sight, float value) {
        sightList.get(sight).clickHorizontalWeight = value;
    }

    public float getClickHvalue(int sight) {
        return sightList.get(sight).clickHorizontalWeight;
    }

    public void setClickType(int sight, int type) {
        sightList.get(sight).clickType = type;
    }

    public int getClickType(int sight) {
        return sightList.get(sight).clickType;
    }
}
