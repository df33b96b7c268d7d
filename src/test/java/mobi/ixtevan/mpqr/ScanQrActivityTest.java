/*
 * Robolectric tests open ScanQrActivity through MpqrHelper.scanQr and feed it camera frames or
 * permission answers. startScan records listener callbacks in results and builds the activity from
 * the intent scanQr started. waitForCamera polls until the scanner view has a child, and scan
 * draws a payload as a QR image into a preview frame. The checks confirm that exactly one callback
 * fired and the activity finished, or show how the activity answers each permission result.
 */
package mobi.ixtevan.mpqr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.app.ahlan.menu.ActivityDashboard;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.ArrayList;
import java.util.List;

import mobi.ixtevan.mpqr.widget.MpqrZXingScannerView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ScanQrActivityTest {

    private final List<String> results = new ArrayList<>();

    @Before
    public void addBackCamera() {
        // Registers camera 0 with a default CameraInfo, which faces back, so the scanner has a
        // camera to open; this runs before every test.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
    }

    private ScanQrActivity startScan() {
        Activity caller = Robolectric.setupActivity(ActivityDashboard.class);
        // The token passed here must come back unchanged beside the parsed object. An invalid scan
        // records its cause's message instead.
        MpqrHelper.scanQr(caller, "token1", new MpqrHelper.MpqrListener() {
            @Override
            public void onQrScannedSuccessfully(MpqrObject mpqrObject, String token) {
                results.add(mpqrObject.getMerchantName() + " " + token);
            }

            @Override
            public void onInvalidQrScanned(UnreadableQRException e) {
                results.add("invalid " + e.getCause().getMessage());
            }
        });
        // Builds the scan activity from the intent scanQr started on the caller, so the test holds
        // that instance.
        return Robolectric.buildActivity(ScanQrActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get();
    }

    private static MpqrZXingScannerView waitForCamera(Activity activity) throws InterruptedException {
        MpqrZXingScannerView view = activity.findViewById(R.id.scanner_view);
        // Up to 250 rounds 20 ms apart, about 5 seconds in all. Sleeping lets work on other
        // threads progress, and idling runs whatever it posted to the main looper. A child in the
        // view marks the camera as started.
        for (int i = 0; i < 250 && view.getChildCount() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("camera started", view.getChildCount() > 0);
        return view;
    }

    private String scan(String payload) throws Exception {
        // Permission is granted before the activity starts, so it can open the camera at once.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ScanQrActivity activity = startScan();
        MpqrZXingScannerView view = waitForCamera(activity);
        Camera camera = Camera.open(0);
        Camera.Size size = camera.getParameters().getPreviewSize();
        // One byte per pixel at the camera's preview size.
        byte[] frame = new byte[size.width * size.height];
        // A frame with no code in it: the view asks the camera for the next one.
        view.onPreviewFrame(frame.clone(), camera);
        // Encodes the payload at the full preview size and writes it row by row at y * width + x:
        // set modules become 0 (dark), the rest 255 (light).
        BitMatrix code = new QRCodeWriter().encode(payload, BarcodeFormat.QR_CODE, size.width, size.height);
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                frame[y * size.width + x] = (byte) (code.get(x, y) ? 0 : 255);
            }
        }
        // Delivers the drawn frame through the camera's registered preview callback. Idling the
        // main looper then runs the posted work before the assertions.
        shadowOf(camera).invokePreviewCallback(frame);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        // Exactly one result, so the empty frame must not have produced a callback.
        assertEquals(1, results.size());
        return results.get(0);
    }

    @Test
    public void scanHandsTheParsedPayloadAndTokenToTheListener() throws Exception {
        assertEquals("TEST SHOP token1", scan(MpqrObjectTest.PAYLOAD));
    }

    @Test
    public void scanOfAnInvalidPayloadReportsIt() throws Exception {
        // Uses the same broken category code as MpqrObjectTest, so the listener receives that
        // cause message.
        assertEquals("invalid Tag Merchant Category Code is invalid", scan(MpqrObjectTest.PAYLOAD.replace("52045812", "520458A2")));
    }

    @Test
    public void cameraPermissionAnswersAndCloseButton() throws Exception {
        ScanQrActivity activity = startScan();
        String[] camera = {Manifest.permission.CAMERA};
        int[] denied = {PackageManager.PERMISSION_DENIED};
        // With a rationale to show, a denial must open a dialog carrying the camera usage message.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        activity.onRequestPermissionsResult(0, camera, denied);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.error_camera_usage),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());

        // Without a rationale, a denial instead opens this app's details page in the system
        // settings.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, false);
        activity.onRequestPermissionsResult(0, camera, denied);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.app.ahlan", settings.getDataString());

        // Granting and then reporting the grant starts the camera. waitForCamera confirms this
        // before the close button is expected to finish the activity.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        activity.onRequestPermissionsResult(0, camera, new int[]{PackageManager.PERMISSION_GRANTED});
        waitForCamera(activity);

        activity.findViewById(R.id.close_btn).performClick();
        assertTrue(activity.isFinishing());
    }
}
