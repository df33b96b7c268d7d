/*
 * Tag 01, a two-digit code for how the payment starts.
 */
package mobi.ixtevan.mpqr.attributes;

import mobi.ixtevan.mpqr.Attribute;
import mobi.ixtevan.mpqr.MpqrObject;

public class PointOfInitiationMethod extends Attribute {
    public final static String TAG_ID = "01";
    public final static String TAG_NAME = "Point of Initiation Method";

    public PointOfInitiationMethod(String value, MpqrObject parent) {
        // The length comes from the value, so a valid value is stored with length "02".
        super(TAG_NAME, value, "" + value.length(), TAG_ID, parent);
    }

    @Override
    public boolean validate(String subject) {
        // Accepts only "11" or "12"; any other string, including an empty one, fails.
        return subject.equals("11") || subject.equals("12");
    }
}
