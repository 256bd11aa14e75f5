/*
 * Opens the scanner against Robolectric's camera, hands its preview callback synthetic NV21
 * frames, and checks two cases. A blank frame starts nothing. A frame holding a QR code starts the
 * spot page and finishes the scanner. open() must fire surfaceCreated by hand, because no surface
 * is ever created on its own, and only then is the camera open and previewing. frame() reads the
 * camera's preview size and the framing rect, so it needs open() to have run first.
 */
package com.melritix.ertanhydro.zxing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.melritix.R;
import com.melritix.activity.ScenicSpotsDetailActivity;
import com.melritix.testing.AppServer;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

/** The code scanner, as the spot and area pages open it (no extras); the camera is Robolectric's. */
@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {

    /** Opens the scanner and lets the device create the preview surface. */
    private static CaptureActivity open() {
        CaptureActivity scan = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        SurfaceView surface = (SurfaceView) scan.findViewById(R.id.preview_view);
        // The shadow's fake holder never creates a surface itself. Calling each registered
        // callback is what makes the activity open the camera and start the preview.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        return scan;
    }

    private static ShadowCamera camera(CaptureActivity scan) {
        // The camera is a private field of the camera manager, so reflection reads it.
        Camera camera = ReflectionHelpers.getField(scan.cameraManager, "camera");
        return shadowOf(camera);
    }

    /** A preview frame (NV21) of a white page, with the QR code of text inside the frame when given. */
    private static byte[] frame(CaptureActivity scan, String text) throws Exception {
        Camera.Size size = ((Camera) ReflectionHelpers.getField(scan.cameraManager, "camera")).getParameters()
                .getPreviewSize();
        // NV21 is a full-size Y plane followed by interleaved chroma at a quarter size per
        // channel, width*height*3/2 bytes in all; a 480x320 preview gives 230400. The code is
        // drawn into the Y plane only.
        byte[] data = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(data, (byte) 0xff);
        if (text != null) {
            Rect rect = scan.cameraManager.getFramingRectInPreview();
            // The code is made 8 pixels smaller than the shorter side of the framing rect and is
            // centred, so it sits inside the crop with a 4-pixel margin. A 300x300 rect gives a
            // 292-pixel code starting 4 pixels in.
            int side = Math.min(rect.width(), rect.height()) - 8;
            BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
            int left = rect.centerX() - side / 2;
            int top = rect.centerY() - side / 2;
            for (int y = 0; y < side; y++) {
                for (int x = 0; x < side; x++) {
                    // One Y byte per code pixel at row top+y, column left+x: dark modules become
                    // 0, light ones stay 0xff.
                    data[(top + y) * size.width + left + x] = code.get(x, y) ? 0 : (byte) 0xff;
                }
            }
        }
        return data;
    }

    @Test
    public void scanningASpotsCodeOpensThatSpot() throws Exception {
        final CaptureActivity scan = open();
        final ShadowCamera camera = camera(scan);
        assertTrue(camera.isPreviewing());
        Rect frame = scan.cameraManager.getFramingRect();
        assertEquals(frame.width(), frame.height());

        // 画面里没有码：继续取景
        camera.invokePreviewCallback(frame(scan, null));
        // The sleep and an immediate await give any decoding of the blank frame time to finish
        // before checking that no activity was started.
        Thread.sleep(200);
        AppServer.await(() -> true);
        assertNull(shadowOf(scan).peekNextStartedActivity());

        final byte[] code = frame(scan, "GG12");
        // The code frame is fed again on every poll until a start is recorded, so a frame that
        // arrives before the scanner can decode does not fail the test.
        AppServer.await(() -> {
            camera.invokePreviewCallback(code);
            return shadowOf(scan).peekNextStartedActivity() != null;
        });
        Intent spot = shadowOf(scan).getNextStartedActivity();
        assertEquals(ScenicSpotsDetailActivity.class.getName(), spot.getComponent().getClassName());
        assertEquals("GG12", spot.getStringExtra("spotCode"));
        assertTrue(scan.isFinishing());
    }
}
