/*
 * Each preview frame arrives through onPreviewFrame. In portrait, the frame is first rotated
 * upright through the base view's helpers, then the whole frame goes to ZXing's QR reader. A hit
 * is posted to the main looper for the result handler; a miss re-arms a one-shot preview callback,
 * so frames are requested one at a time until a code is found.
 */
package mobi.ixtevan.mpqr.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

/**
 * Decodes QR codes from the camera's preview frames and hands each one found to the result
 * handler on the main thread.
 */
public class MpqrZXingScannerView extends MpqrBarcodeScannerView {

    /**
     * Must be set before a code is found, because the posted runnable calls it with no null check.
     */
    private ZXingScannerView.ResultHandler resultHandler;

    public MpqrZXingScannerView(Context context) {
        super(context);
    }

    public MpqrZXingScannerView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public void setResultHandler(ZXingScannerView.ResultHandler resultHandler) {
        this.resultHandler = resultHandler;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // The preview size is read fresh for each frame, so a change in camera parameters takes
        // effect on the next frame.
        Camera.Size size = camera.getParameters().getPreviewSize();
        int width = size.width;
        int height = size.height;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            // getRotatedData turns the frame upright; a quarter turn swaps its sides.
            if (getRotationCount() == 1 || getRotationCount() == 3) {
                // For example, a 640×480 preview turned a quarter turn is decoded as 480 wide and
                // 640 high; with a rotation count of 0 or 2 the sides stay as they are.
                width = size.height;
                height = size.width;
            }
            data = getRotatedData(data, camera);
        }
        try {
            // The luminance source covers the whole frame from 0,0 without mirroring; a width or
            // height that doesn't match the data length makes ZXing throw, not return a miss.
            final Result result = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false))));
            // Posting moves the handler call off the camera's callback thread. After a hit, no
            // further frame is requested here.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    resultHandler.handleResult(result);
                }
            });
        } catch (ReaderException e) {
            // No code in this frame: ask for the next one.
            camera.setOneShotPreviewCallback(this);
        }
    }
}
