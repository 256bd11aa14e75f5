/*
 * Renders a view tree into an ARGB_8888 bitmap and writes it as a PNG under target/screens. The
 * activity version draws the window's decor view, measuring and laying it out at 1080 by 1920 if
 * it has no width yet. The popup version idles the main looper first, then draws the popup's root
 * view at its current size.
 */
package com.melritix.testing;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.PopupWindow;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes what an activity shows to target/screens/NAME.png (the test class needs
 * {@code @GraphicsMode(GraphicsMode.Mode.NATIVE)} for real drawing).
 */
public final class Screens {
    private Screens() {
    }

    public static File save(Activity activity, String name) throws IOException {
        View decor = activity.getWindow().getDecorView();
        // A decor that has not been laid out has width 0, so 1080 by 1920 is used instead.
        int width = decor.getWidth() > 0 ? decor.getWidth() : 1080;
        int height = decor.getHeight() > 0 ? decor.getHeight() : 1920;
        // Measure and layout run only when the width was 0, so a laid-out window is drawn at its
        // own size.
        if (decor.getWidth() == 0) {
            decor.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
            decor.layout(0, 0, width, height);
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        // Creates target/screens if it does not exist yet.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Writes a shown popup window (drawn apart from the activity's window) to target/screens/NAME.png. */
    public static File save(PopupWindow popup, String name) throws IOException {
        // Idling first lets any pending layout of the popup run before its size is read.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        View root = popup.getContentView().getRootView();
        // The bitmap takes the root's current width and height.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
