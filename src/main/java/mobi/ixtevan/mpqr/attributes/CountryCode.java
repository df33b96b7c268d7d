/*
 * Tag 58, the merchant's two-letter country.
 */
package mobi.ixtevan.mpqr.attributes;

import mobi.ixtevan.mpqr.Attribute;
import mobi.ixtevan.mpqr.MpqrObject;

public class CountryCode extends Attribute {
    public final static String TAG_ID = "58";
    public final static String TAG_NAME = "Country Code";

    public CountryCode(String value, MpqrObject parent) {
        // The length comes from the value, so a valid code is stored with length "02".
        super(TAG_NAME, value, "" + value.length(), TAG_ID, parent);
    }

    @Override
    public boolean validate(String subject) {
        // Accepts exactly two letters in either case, such as "BH" or "bh", and no digits.
        return subject.matches("[A-Za-z]{2}");
    }
}
