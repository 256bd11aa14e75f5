/*
 * Checks GuideUtil.showGuideLocation with three spots due north of one point: one about 100 m
 * away, one about 50 m away, and one with no coordinates.
 */
package com.melritix.util;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.sdk.api.client.core.bean.area.map.AreaSpot;

import java.util.Arrays;

import org.junit.Test;

/** The auto guide narrates the nearest spot within its radius. */
public class GuideUtilTest {

    private static AreaSpot spot(Double latitude, Double longitude) {
        AreaSpot spot = new AreaSpot();
        spot.latitude = latitude;
        spot.longitude = longitude;
        return spot;
    }

    @Test
    public void nearestSpotWithinTheRadiusOrNone() {
        // 0.0009 degrees of latitude is about 100 m
        AreaSpot far = spot(30.0009, 104.0);
        AreaSpot near = spot(30.00045, 104.0);
        AreaSpot unplaced = spot(null, null);
        // A radius of 150 holds both placed spots, and the nearer one is expected even though far
        // comes first in the list.
        assertSame(near, GuideUtil.showGuideLocation(30.0, 104.0, Arrays.asList(far, unplaced, near), 150f));
        // At 80 the 100 m spot falls outside and the unplaced one never counts, so null is
        // expected.
        assertNull(GuideUtil.showGuideLocation(30.0, 104.0, Arrays.asList(far, unplaced), 80f));
    }
}
