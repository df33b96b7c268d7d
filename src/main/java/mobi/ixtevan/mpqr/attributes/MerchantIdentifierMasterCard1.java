/*
 * Tag 04, a merchant identifier of variable length.
 */
package mobi.ixtevan.mpqr.attributes;

import mobi.ixtevan.mpqr.Attribute;
import mobi.ixtevan.mpqr.MpqrObject;

public class MerchantIdentifierMasterCard1 extends Attribute {
    public final static String TAG_ID = "04";
    public final static String TAG_NAME = "Merchant Identifier Mastercard 1";

    public MerchantIdentifierMasterCard1(String value, MpqrObject parent, String length) {
        // The length is given by the caller rather than taken from value; a one-digit length such
        // as "9" is stored as "09".
        super(TAG_NAME, value, length, TAG_ID, parent);
    }

    @Override
    public boolean validate(String subject) {
        // 99 is the largest length that the two-digit length field can write.
        return hasLength(subject, 99);
    }
}
