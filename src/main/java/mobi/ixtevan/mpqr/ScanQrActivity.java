/*
 * Scans a QR code with the camera and turns the decoded text into an MpqrObject. onCreate calls
 * showQrScanner, which asks for camera permission if needed, and onRequestPermissionsResult calls
 * it again once permission is granted. The result handler stops the camera and parses the text. It
 * reports success, or the UnreadableQRException, to the static MpqrHelper.listener and closes the
 * screen either way. onPause also closes the screen once the camera has been opened.
 */
package mobi.ixtevan.mpqr;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.zxing.Result;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import mobi.ixtevan.mpqr.widget.MpqrZXingScannerView;

public class ScanQrActivity extends AppCompatActivity {



  private static final int REQUEST_PERMISSION_SETTING = 245;
  ImageView closeButton;
  String qrString = "";
  MpqrZXingScannerView scannerView;
  /**
   * Set before startCamera is attempted. Until then, a pause leaves the activity alive so it can
   * still receive the permission result.
   */
  boolean openedCamera= false;
  MpqrObject mpqrObject;


  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_scan_qr);

    closeButton = findViewById(R.id.close_btn);
    scannerView = findViewById(R.id.scanner_view);
    mpqrObject = new MpqrObject();

    closeButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        onBackPressed();
      }
    });
    showQrScanner();
  }

  private void showQrScanner() {
    if (ContextCompat.checkSelfPermission(this,
        Manifest.permission.CAMERA)
        != PackageManager.PERMISSION_GRANTED) {
      // Request code 0 is what onRequestPermissionsResult checks for.
      ActivityCompat.requestPermissions(this,
          new String[]{Manifest.permission.CAMERA},
          0);
    } else {
      try{
        openedCamera=true;
        scannerView.startCamera();
      } catch(RuntimeException e){
        Toast.makeText(ScanQrActivity.this,"Camera Exception",Toast.LENGTH_SHORT).show();
      }

      // The handler is registered even if startCamera threw.
      scannerView.setResultHandler(new ZXingScannerView.ResultHandler() {
        @Override
        public void handleResult(Result result) {
          // Hides and stops the scanner first so no further frames are decoded while this result
          // is handled.
          scannerView.setVisibility(View.GONE);
          scannerView.removeAllViews();
          scannerView.stopCamera();


          qrString = result.toString();
          try {
            // parseQR resets the object's attributes, so the same MpqrObject can be reused; the
            // listener receives this instance.
            mpqrObject.parseQR(qrString);
            if (MpqrHelper.listener != null) {

              MpqrHelper.listener.onQrScannedSuccessfully(mpqrObject,MpqrHelper.token);
            }
            ScanQrActivity.this.finish();
          }catch(UnreadableQRException e){
            if (MpqrHelper.listener != null){
              MpqrHelper.listener.onInvalidQrScanned(e);
            }
            ScanQrActivity.this.finish();
          }
        }
      });

    }
  }

  @Override
  protected void onPause() {
    super.onPause();
    // Leaving the screen after the camera opened stops it and ends the scan, so the scan doesn't
    // resume when the user returns.
    if(openedCamera) {
      scannerView.stopCamera();
      ScanQrActivity.this.finish();
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode,
                                         String[] permissions,
                                         int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // An empty grantResults array, as when the request is interrupted, matches neither branch and
    // leaves the screen without a scanner.
    if (requestCode == 0) {
      if (grantResults.length > 0
          && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
            Manifest.permission.CAMERA)) {
          new AlertDialog.Builder(this)
              .setTitle(R.string.alert)
              .setMessage(R.string.error_camera_usage)
              .setIcon(android.R.drawable.ic_dialog_alert)
              .show();
        }else {
          // When no rationale is to be shown, the user is sent to this app's settings page to
          // grant the camera permission there.
          Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
          Uri uri = Uri.fromParts("package", getPackageName(), null);
          intent.setData(uri);
          startActivityForResult(intent,REQUEST_PERMISSION_SETTING);
        }
      } else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
        showQrScanner();
      }
    }
  }

}
