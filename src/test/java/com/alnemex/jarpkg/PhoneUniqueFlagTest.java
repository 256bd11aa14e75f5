/*
 * Checks that PhoneUniqueFlag.getId returns a non-empty id and writes phoneinfo.data to the app's
 * files directory.
 */
package com.alnemex.jarpkg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PhoneUniqueFlagTest {

    @Test
    public void idIsKeptAcrossCallsThroughItsCachedFile() {
        Context context = RuntimeEnvironment.getApplication();
        String first = PhoneUniqueFlag.getId(context);
        assertNotNull(first);
        assertFalse(first.isEmpty());
        assertTrue(new File(context.getFilesDir(), "phoneinfo.data").exists());
        // A second call must return the identical string, not a newly generated one.
        assertEquals(first, PhoneUniqueFlag.getId(context));
    }
}
