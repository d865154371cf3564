/*
 * Checks how the application object converts an offset in mil to the main display unit and back,
 * through its setters for the unit and the click size. Each helper sets the main unit right before
 * converting, because the conversion reads that shared setting. setUp fixes the click size at 0.1
 * mil so click results are predictable.
 */
package com.teltelin.vampire.vampire;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

/**
 * The unit rule the firing solution and the corrections are shown with: Vampire's offset
 * conversion from mil (what the device sends) to the chosen unit, and back.
 */
@RunWith(RobolectricTestRunner.class)
public class VampireUnitsTest {

    private Vampire vampire;

    @Before
    public void setUp() {
        // Robolectric builds a fresh application for each test, so unit and click settings made in
        // one test do not carry into the next.
        vampire = (Vampire) RuntimeEnvironment.getApplication();
        // With 0.1 mil per click, 1.2 mil becomes 1.2 / 0.1 = 12 clicks.
        vampire.setBcoptionsClickVValue(0.1f);
    }

    private float shown(int unit, float mil, float distance) {
        vampire.setLocalizationOffsetMain(unit);
        return vampire.toLocalizedOffsetMain(mil, distance);
    }

    private float back(int unit, float value, float distance) {
        vampire.setLocalizationOffsetMain(unit);
        return vampire.fromLocalizedOffsetMain(value, distance);
    }

    /** 1.2 mil at 300 m in each unit: angles do not depend on the distance, lengths do. */
    @Test
    public void milInEveryUnit() {
        assertEquals(1.2f, shown(Vampire.OFFSET_DIMENSION_MIL, 1.2f, 300), 1e-5);
        assertEquals(4.1252f, shown(Vampire.OFFSET_DIMENSION_TMOA, 1.2f, 300), 1e-3);
        assertEquals(4.32f, shown(Vampire.OFFSET_DIMENSION_SMOA, 1.2f, 300), 1e-4);
        // Lengths scale with distance: 1.2 mil at 300 m is 0.36 m, hence 36 cm, 360 mm and 36 /
        // 2.54 ≈ 14.173 in; the angular units ignore the distance.
        assertEquals(14.173f, shown(Vampire.OFFSET_DIMENSION_IN, 1.2f, 300), 1e-2);
        assertEquals(36f, shown(Vampire.OFFSET_DIMENSION_CM, 1.2f, 300), 1e-4);
        assertEquals(360f, shown(Vampire.OFFSET_DIMENSION_MM, 1.2f, 300), 1e-3);
        assertEquals(12f, shown(Vampire.OFFSET_DIMENSION_CLICK, 1.2f, 300), 1e-4);
        // The angular units are the same at any distance; the lengths grow with it.
        assertEquals(4.1252f, shown(Vampire.OFFSET_DIMENSION_TMOA, 1.2f, 900), 1e-3);
        // Three times the distance gives three times the length: 36 cm at 300 m becomes 108 cm at
        // 900 m.
        assertEquals(108f, shown(Vampire.OFFSET_DIMENSION_CM, 1.2f, 900), 1e-3);
        // Signs are kept (a hold-under or a hold-left).
        assertEquals(-15f, shown(Vampire.OFFSET_DIMENSION_CM, -0.5f, 300), 1e-4);
    }

    /** Back to mil from every unit; a length at no distance and a click of no size give 0. */
    @Test
    public void everyUnitBackToMil() {
        // The loop relies on the unit constants running contiguously from MIL to CLICK; every
        // unit's shown value must convert back to 1.2 within 1e-4.
        for (int unit = Vampire.OFFSET_DIMENSION_MIL; unit <= Vampire.OFFSET_DIMENSION_CLICK; unit++) {
            assertEquals("unit " + unit, 1.2f, back(unit, shown(unit, 1.2f, 300), 300), 1e-4);
        }
        // The delta of 0 demands exactly 0, so a length at distance 0 must not come back as NaN or
        // infinity.
        assertEquals(0f, back(Vampire.OFFSET_DIMENSION_MM, 360, 0), 0);
        vampire.setBcoptionsClickVValue(0f);
        assertEquals(0f, shown(Vampire.OFFSET_DIMENSION_CLICK, 1.2f, 300), 0);
    }

    /** The screens convert with the main unit, whatever the alternative unit is. */
    @Test
    public void screensFollowTheMainUnit() {
        // The alternative unit is set to mm, yet toLocalizedOffset must give the cm value 36,
        // while toLocalizedOffsetAlt alone gives the mm value 360.
        vampire.setLocalizationOffsetAlt(Vampire.OFFSET_DIMENSION_MM);
        vampire.setLocalizationOffsetMain(Vampire.OFFSET_DIMENSION_CM);
        assertEquals(36f, vampire.toLocalizedOffset(1.2f, 300), 1e-4);
        assertEquals(Vampire.OFFSET_DIMENSION_CM, vampire.getLocalizationOffsetMain());
        assertEquals(360f, vampire.toLocalizedOffsetAlt(1.2f, 300), 1e-3);
    }
}
