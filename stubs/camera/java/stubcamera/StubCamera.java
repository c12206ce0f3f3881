/*
 * Stand-in for the device's camera, for this app's runs and tests: a camera is a device and is not
 * rebuilt. A person holding a badge in front of it is show(root, text): the camera of the barcode
 * scanner view shown under root (me.dm7's ZXingScannerView, as ScannerActivity shows it; Robolectric's
 * camera) delivers one preview frame, in its preview size and NV21 format, holding a QR code made from
 * the text (ZXing's encoder); the app's scanner decodes it with the real ZXing reader.
 */
package stubcamera;

import android.content.res.Configuration;
import android.graphics.Rect;
import android.hardware.Camera;
import android.view.View;
import android.view.ViewGroup;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.lang.reflect.Field;
import java.util.Arrays;

import me.dm7.barcodescanner.core.BarcodeScannerView;
import me.dm7.barcodescanner.core.CameraPreview;
import me.dm7.barcodescanner.core.CameraWrapper;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;

public final class StubCamera {
    private StubCamera() {}

    /**
     * Holds a QR code with this text in front of the camera of the scanner view shown under root. False
     * when no scanner view with an open camera is shown there. The camera hands the frame to the preview
     * callback the view registered, if any (the view registers one while it wants frames).
     */
    public static boolean show(View root, String text) throws Exception {
        BarcodeScannerView scanner = findScanner(root);
        if (scanner == null) return false;
        CameraWrapper wrapper = (CameraWrapper) field(BarcodeScannerView.class, scanner, "mCameraWrapper");
        CameraPreview preview = (CameraPreview) field(BarcodeScannerView.class, scanner, "mPreview");
        if (wrapper == null || wrapper.mCamera == null || preview == null) return false;
        if (Camera.getNumberOfCameras() == 0) {   // the device's back camera, mounted turned by 90 degrees as on phones
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
            info.orientation = 90;
            ShadowCamera.addCameraInfo(0, info);
        }
        if (!(Boolean) field(CameraPreview.class, preview, "mSurfaceCreated")) {
            // the window system's part, which the host lacks: the preview's surface is created and laid out
            preview.surfaceCreated(preview.getHolder());
            preview.showCameraPreview();
        }
        Camera.Size size = wrapper.mCamera.getParameters().getPreviewSize();
        ShadowCamera camera = Shadow.extract(wrapper.mCamera);
        camera.invokePreviewCallback(frame(scanner, text, size.width, size.height));
        return true;
    }

    private static Object field(Class<?> type, Object object, String name) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(object);
    }

    /**
     * An NV21 frame (luminance plane, then neutral chroma) with the QR code dark on white inside the
     * scanner's viewfinder: the view turns portrait frames by its rotation count before it reads
     * the viewfinder's part, so the code is placed in the turned frame and turned back.
     */
    private static byte[] frame(BarcodeScannerView scanner, String text, int width, int height) throws Exception {
        boolean portrait = scanner.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        int turns = portrait ? scanner.getRotationCount() % 4 : 0;
        Rect finder = scanner.getFramingRectInPreview(turns % 2 == 1 ? height : width, turns % 2 == 1 ? width : height);
        if (finder == null) finder = new Rect(0, 0, Math.min(width, height), Math.min(width, height));
        int side = Math.min(finder.width(), finder.height()) * 4 / 5;
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        int left = finder.centerX() - code.getWidth() / 2, top = finder.centerY() - code.getHeight() / 2;
        byte[] frame = new byte[width * height * 3 / 2];
        Arrays.fill(frame, width * height, frame.length, (byte) 128);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int turnedX = x, turnedY = y, w = width, h = height;
                for (int t = 0; t < turns; t++) {   // as the view turns a frame: (x, y) -> (h - 1 - y, x)
                    int next = h - 1 - turnedY;
                    turnedY = turnedX;
                    turnedX = next;
                    int swap = w;
                    w = h;
                    h = swap;
                }
                int codeX = turnedX - left, codeY = turnedY - top;
                boolean dark = codeX >= 0 && codeY >= 0 && codeX < code.getWidth() && codeY < code.getHeight() && code.get(codeX, codeY);
                frame[y * width + x] = (byte) (dark ? 0 : 255);
            }
        }
        return frame;
    }

    private static BarcodeScannerView findScanner(View view) {
        if (view instanceof BarcodeScannerView && view.isShown()) return (BarcodeScannerView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                BarcodeScannerView found = findScanner(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
