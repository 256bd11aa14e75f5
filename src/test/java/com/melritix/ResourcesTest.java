/*
 * Checks that the generated splash layout id keeps its fixed value, that inflating by that raw
 * number works, and that a raw string id still resolves to 旅途.
 */
package com.melritix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.LayoutInflater;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    @Test
    public void layoutInflatesThroughTheIdThatRJavaGivesIt() {
        // R.java of the first commit: layout activity_splash = 2130903057
        assertEquals(2130903057, R.layout.activity_splash);
        // Inflating by the number instead of R.layout shows that the number names a real layout,
        // not just an equal constant.
        View splash = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(2130903057, null);
        assertNotNull(splash);
        assertEquals("旅途", RuntimeEnvironment.getApplication().getString(2131296262));
    }
}
