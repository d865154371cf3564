/*
 * Holds a named sight's height, click type and per-click vertical and horizontal weights.
 */
package com.teltelin.vampire.vampire;

public class Sight {
    String name;
    float heightOfSight = 75f;
    float clickVerticalWeight = 0.25f;
    float clickHorizontalWeight = 0.25f;

    int clickType = 1;

    Sight(String name) {
        this.name = name;
    }
}
