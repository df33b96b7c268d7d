/*
 * Tag 55, a two-digit indicator for tips or fees.
 */
package mobi.ixtevan.mpqr.attributes;

import mobi.ixtevan.mpqr.Attribute;
import mobi.ixtevan.mpqr.MpqrObject;

public class TipConvenienceIndicator extends Attribute {
    public final static String TAG_ID = "55";
    public final static String TAG_NAME = "Tip or Convenience Indicator";

    public TipConvenienceIndicator(String value, MpqrObject parent) {
        // The length comes from the value, so a valid value is stored with length "02".
        super(TAG_NAME, value, "" + value.length(), TAG_ID, parent);
    }

    @Override
    public boolean validate(String subject) {
        // Accepts only "01", "02" or "03"; "04" or "1" fails.
        return subject.matches("0[123]");
    }
}
