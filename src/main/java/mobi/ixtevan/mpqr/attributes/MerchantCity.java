/*
 * Tag 60, the merchant's city, of variable length.
 */
package mobi.ixtevan.mpqr.attributes;

import mobi.ixtevan.mpqr.Attribute;
import mobi.ixtevan.mpqr.MpqrObject;

public class MerchantCity extends Attribute {
    public final static String TAG_ID = "60";
    public final static String TAG_NAME = "Merchant City";

    public MerchantCity(String value, MpqrObject parent, String length) {
        // The length comes from the caller as read, not from value, and is padded to two digits.
        super(TAG_NAME, value, length, TAG_ID, parent);
    }

    @Override
    public boolean validate(String subject) {
        // Accepts 1 to 15 characters of any kind.
        return hasLength(subject, 15);
    }
}
