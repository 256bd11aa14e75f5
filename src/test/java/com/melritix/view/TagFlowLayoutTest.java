/*
 * Runs TagFlowLayout through a real measure and layout pass under Robolectric, using an adapter of
 * three fixed-size plain Views. The assertions fix where each child lands and check that clicking
 * a child hands the listener that child's adapter position.
 */
package com.melritix.view;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Hot cities and search tags: tags wrap to the next line when the line is full; a tap names its tag. */
@RunWith(RobolectricTestRunner.class)
public class TagFlowLayoutTest {

    @Test
    public void tagsWrapWhenTheLineIsFullAndTapsGiveTheirPosition() {
        final Context context = RuntimeEnvironment.getApplication();
        TagFlowLayout layout = new TagFlowLayout(context);
        // Ten pixels of padding on each side leave 80 of the 100 pixels of width for tags.
        layout.setPadding(10, 0, 10, 0);
        layout.setAdapter(new TagAdapter<String>(Arrays.asList("成都", "北京", "杭州")) {
            @Override
            public View getView(int position, String content) {
                View tag = new View(context);
                // Every tag is 40 by 20 with zero margins, so row and column positions come out in
                // exact multiples.
                tag.setLayoutParams(new ViewGroup.MarginLayoutParams(40, 20));
                return tag;
            }
        });
        // A one-element array lets the lambda write the tapped position, and -1 shows that no tap
        // arrived.
        final int[] tapped = {-1};
        layout.setOnTagClickListener((view, position) -> {
            tapped[0] = position;
            return true;
        });
        // Traced: two 40-wide tags fill the 80 usable pixels at left 10 and 50, the third wraps to
        // top 20 at left 10, and two rows of 20 give the expected height of 40.
        layout.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        layout.layout(0, 0, 100, layout.getMeasuredHeight());

        assertEquals(40, layout.getMeasuredHeight());
        assertEquals(0, layout.getChildAt(1).getTop());
        assertEquals(50, layout.getChildAt(1).getLeft());
        assertEquals(20, layout.getChildAt(2).getTop());
        assertEquals(10, layout.getChildAt(2).getLeft());
        // A plain View click is expected to reach the listener with the adapter position 2.
        layout.getChildAt(2).performClick();
        assertEquals(2, tapped[0]);
    }
}
