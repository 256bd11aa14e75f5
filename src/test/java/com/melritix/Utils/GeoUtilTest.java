/*
 * Tests GeoUtil's arithmetic without an Android runtime: gps2m gives distances rounded to whole
 * metres, symmetric in the order of the points and zero for equal points, and getMapLocation maps
 * a longitude and latitude linearly between two reference pixels.
 */
package com.melritix.Utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class GeoUtilTest {

    @Test
    public void distanceInWholeMetresWhateverTheOrderOfThePoints() {
        // one degree of latitude on a sphere of 6378137 m
        assertEquals(111319.0, GeoUtil.gps2m(30.0, 104.0, 31.0, 104.0), 0.0);
        assertEquals(GeoUtil.gps2m(30.0, 104.0, 31.0, 105.0), GeoUtil.gps2m(31.0, 105.0, 30.0, 104.0), 0.0);
        assertEquals(0.0, GeoUtil.gps2m(30.0, 104.0, 30.0, 104.0), 0.0);
    }

    @Test
    public void mapLocationInterpolatesBetweenTwoReferencePoints() {
        // Worked example: longitude 104.5 is halfway from 104 to 105, so x is halfway from 0 to
        // 1000, which is 500; latitude 30.25 is a quarter of the way from 30 to 31, so y is a
        // quarter of the way from 1000 to 0, which is 750.
        int[] pixel = GeoUtil.getMapLocation(new double[] {104.0, 30.0}, new int[] {0, 1000},
                new double[] {105.0, 31.0}, new int[] {1000, 0}, new double[] {104.5, 30.25});
        assertArrayEquals(new int[] {500, 750}, pixel);
    }
}
