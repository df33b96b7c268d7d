package mobi.ixtevan.mpqr.widget.utils;

/**
 * Told when the camera can't be opened.
 */
public abstract class CameraListener {

    protected abstract void onCameraExceptionThrown();
}
