/*
 * Wraps the barcode scanner view so that the camera is opened through a WalletCameraHandlerThread.
 * That thread is created on the first startCamera call and reused after that. If the thread
 * reports a camera exception, an error dialog is shown using the context stored at construction.
 * onPreviewFrame is overridden with an empty body, so this view does nothing with preview frames.
 */
package mobi.ixtevan.mpqr.widget;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;

import androidx.appcompat.app.AlertDialog;

import me.dm7.barcodescanner.core.BarcodeScannerView;

import mobi.ixtevan.mpqr.widget.utils.CameraListener;
import mobi.ixtevan.mpqr.widget.utils.WalletCameraHandlerThread;

public class MpqrBarcodeScannerView extends BarcodeScannerView {

    /**
     * Kept so the camera error dialog can be built from the listener callback.
     */
    Context mContext;
    WalletCameraHandlerThread mWalletCameraHandlerThread;

    public MpqrBarcodeScannerView(Context context) {
        super(context);
        mContext = context;
    }

    public MpqrBarcodeScannerView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.mContext = context;
    }

    @Override
    public void onPreviewFrame(byte[] bytes, Camera camera) {

    }

    public void startCamera(int cameraId) {
        // Creating the thread only when it is null means later calls reuse the same thread and
        // listener, even with a different cameraId.
        if (mWalletCameraHandlerThread == null) {
            mWalletCameraHandlerThread = new WalletCameraHandlerThread(this, new CameraListener() {
                @Override
                protected void onCameraExceptionThrown() {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setTitle("Camera Error");
                    builder.setMessage("Can't connect to the camera. Please restart your phone.");
                    builder.show();
                }
            });
        }
        mWalletCameraHandlerThread.startCamera(cameraId);
    }
}
