/*
 * Tag 57, a percentage convenience fee, of variable length.
 */
package mobi.ixtevan.mpqr.attributes;

import mobi.ixtevan.mpqr.Attribute;
import mobi.ixtevan.mpqr.MpqrObject;

public class ValueOfConvenienceFeePercentage extends Attribute {
    public final static String TAG_ID = "57";
    public final static String TAG_NAME = "Value of Convenience Fee Percentage";

    public ValueOfConvenienceFeePercentage(String value, MpqrObject parent, String length) {
        // The length comes from the caller as read, and is padded to two digits.
        super(TAG_NAME, value, length, TAG_ID, parent);
    }

    @Override
    public boolean validate(String subject) {
        // Accepts up to 5 characters of digits with at most one point: "12.50" passes, but
        // "100.00" has six characters and fails.
        return isDecimal(subject, 5);
    }
}
