/*
 * Tag 59, the merchant's name, of variable length.
 */
package mobi.ixtevan.mpqr.attributes;

import mobi.ixtevan.mpqr.Attribute;
import mobi.ixtevan.mpqr.MpqrObject;

public class MerchantName extends Attribute {
    public final static String TAG_ID = "59";
    public final static String TAG_NAME = "Merchant Name";

    public MerchantName(String value, MpqrObject parent, String length) {
        // The length comes from the caller as read, and is padded to two digits.
        super(TAG_NAME, value, length, TAG_ID, parent);
    }

    @Override
    public boolean validate(String subject) {
        // Accepts 1 to 25 characters of any kind.
        return hasLength(subject, 25);
    }
}
