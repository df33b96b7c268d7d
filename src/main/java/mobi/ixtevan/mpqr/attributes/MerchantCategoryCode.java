/*
 * Tag 52, the merchant's four-digit category code.
 */
package mobi.ixtevan.mpqr.attributes;

import mobi.ixtevan.mpqr.Attribute;
import mobi.ixtevan.mpqr.MpqrObject;

public class MerchantCategoryCode extends Attribute {
    public final static String TAG_ID = "52";
    public final static String TAG_NAME = "Merchant Category Code";

    public MerchantCategoryCode(String value, MpqrObject parent) {
        // The length comes from the value, so a valid code is stored with length "04".
        super(TAG_NAME, value, "" + value.length(), TAG_ID, parent);
    }

    @Override
    public boolean validate(String subject) {
        // Accepts exactly four digits, such as "5812".
        return subject.matches("\\d{4}");
    }
}
