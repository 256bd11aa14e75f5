/*
 * Opens the about screen with a bare intent, as its settings caller does. It checks the title, the
 * shown version text, and that the back icon finishes the screen.
 */
package com.melritix.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.melritix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The about page, as SettingActivity opens it (no extras). */
@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    @Test
    public void showsTheCurrentVersionAndGoesBack() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AboutActivity.class);
        // setup() drives the activity through create, start and resume, so the views are inflated
        // and filled before they are read.
        AboutActivity a = Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
        assertEquals("关于", ((TextView) a.findViewById(R.id.tv_titletext)).getText().toString());
        assertEquals("当前版本：1.0", ((TextView) a.findViewById(R.id.mine_set_currentversion)).getText().toString());
        a.findViewById(R.id.iv_back).performClick();
        assertTrue(a.isFinishing());
    }
}
