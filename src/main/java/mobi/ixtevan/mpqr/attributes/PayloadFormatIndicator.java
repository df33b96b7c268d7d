/*
 * Tag 00, which opens every payload.
 */
package mobi.ixtevan.mpqr.attributes;

import mobi.ixtevan.mpqr.Attribute;
import mobi.ixtevan.mpqr.MpqrObject;

public class PayloadFormatIndicator extends Attribute {
    public final static String TAG_ID = "00";
    public final static String TAG_NAME = "Payload Format Indicator";

    public PayloadFormatIndicator(String value, MpqrObject parent) {
        // The length comes from the value, so "01" is stored with length "02".
        super(TAG_NAME, value, "" + value.length(), TAG_ID, parent);
    }

    @Override
    public boolean validate(String subject) {
        // Accepts only the exact string "01"; "1" or " 01" fails.
        return subject.equals("01");
    }
}
