/*
 * Tag 54, the amount, of variable length.
 */
package mobi.ixtevan.mpqr.attributes;

import mobi.ixtevan.mpqr.Attribute;
import mobi.ixtevan.mpqr.MpqrObject;

public class TransactionAmount extends Attribute {
    public final static String TAG_ID = "54";
    public final static String TAG_NAME = "Transaction Amount";

    public TransactionAmount(String value, MpqrObject parent, String length) {
        // The length comes from the caller as read, and is padded to two digits.
        super(TAG_NAME, value, length, TAG_ID, parent);
    }

    @Override
    public boolean validate(String subject) {
        // Accepts up to 13 characters of digits with at most one point: "12.500" passes, "1.2.3"
        // and "" fail.
        return isDecimal(subject, 13);
    }
}
