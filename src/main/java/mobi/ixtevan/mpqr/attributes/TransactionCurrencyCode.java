/*
 * Tag 53, the currency as a three-digit numeric code.
 */
package mobi.ixtevan.mpqr.attributes;

import mobi.ixtevan.mpqr.Attribute;
import mobi.ixtevan.mpqr.MpqrObject;

public class TransactionCurrencyCode extends Attribute {
    public final static String TAG_ID = "53";
    public final static String TAG_NAME = "Transaction Currency Code";

    public TransactionCurrencyCode(String value, MpqrObject parent) {
        // The length comes from the value, so a valid code is stored with length "03".
        super(TAG_NAME, value, "" + value.length(), TAG_ID, parent);
    }

    @Override
    public boolean validate(String subject) {
        // Accepts exactly three digits, such as "048", the same numeric form that CurrencyUtil
        // turns into a letter code.
        return subject.matches("\\d{3}");
    }
}
