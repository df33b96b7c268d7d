/*
 * Passes a token and a listener to the scan screen through static fields, then starts that screen.
 */
package mobi.ixtevan.mpqr;

import android.content.Context;
import android.content.Intent;

/**
 * Starts a scan; ScanQrActivity hands its outcome to listener, with token.
 */
public class MpqrHelper {

    public static MpqrListener listener;
    public static String token;

    public interface MpqrListener {
        void onQrScannedSuccessfully(MpqrObject mpqrObject, String token);

        void onInvalidQrScanned(UnreadableQRException e);
    }

    public static void scanQr(Context context, String token, MpqrListener listener) {
        // Both fields are set before the activity starts so the scan screen finds them, and each
        // new scan replaces the previous values.
        MpqrHelper.token = token;
        MpqrHelper.listener = listener;
        context.startActivity(new Intent(context, ScanQrActivity.class));
    }
}
