/*
 * Tag 61, the merchant's postal code, of variable length.
 */
package mobi.ixtevan.mpqr.attributes;

import mobi.ixtevan.mpqr.Attribute;
import mobi.ixtevan.mpqr.MpqrObject;

public class PostalCode extends Attribute {
    public final static String TAG_ID = "61";
    public final static String TAG_NAME = "Postal Code";

    public PostalCode(String value, MpqrObject parent, String length) {
        // The length comes from the caller as read, and is padded to two digits.
        super(TAG_NAME, value, length, TAG_ID, parent);
    }

    @Override
    public boolean validate(String subject) {
        // Accepts 1 to 10 characters of any kind.
        return hasLength(subject, 10);
    }
}
