package mobi.ixtevan.mpqr;

/**
 * Thrown when a payload can't be read; the first problem found is its message or its cause.
 */
public class UnreadableQRException extends Exception {

    public UnreadableQRException() {
    }

    public UnreadableQRException(String message) {
        super(message);
    }

    public UnreadableQRException(Throwable cause) {
        super(cause);
    }
}
