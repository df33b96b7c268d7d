/*
 * The camera is opened on this thread's looper, and the result is posted back to the main looper.
 * There the view gets a wrapped camera to start its preview, or the listener is told that opening
 * failed.
 */
package mobi.ixtevan.mpqr.widget.utils;

import android.hardware.Camera;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import me.dm7.barcodescanner.core.BarcodeScannerView;
import me.dm7.barcodescanner.core.CameraUtils;
import me.dm7.barcodescanner.core.CameraWrapper;

/**
 * Opens the camera off the main thread, then hands it to the scanner view on the main thread, or
 * tells the listener there when it can't be opened.
 */
public class WalletCameraHandlerThread extends HandlerThread {

    private final BarcodeScannerView scannerView;
    private final CameraListener cameraListener;

    public WalletCameraHandlerThread(BarcodeScannerView scannerView, CameraListener cameraListener) {
        super("WalletCameraHandlerThread");
        this.scannerView = scannerView;
        this.cameraListener = cameraListener;
        // Starting here gives the thread a looper before any startCamera call; getLooper on a
        // thread that isn't running would return null.
        start();
    }

    public void startCamera(final int cameraId) {
        // Opening a camera can block, so it runs on this thread rather than on the caller's
        // thread.
        new Handler(getLooper()).post(new Runnable() {
            @Override
            public void run() {
                // A null result means the camera couldn't be opened, and is handled below.
                final Camera camera = CameraUtils.getCameraInstance(cameraId);
                // The view's preview setup and the listener both run on the main thread, since
                // they touch UI.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (camera == null) {
                            cameraListener.onCameraExceptionThrown();
                        } else {
                            scannerView.setupCameraPreview(CameraWrapper.getWrapper(camera, cameraId));
                        }
                    }
                });
            }
        });
    }
}
