/*
 * Tag 63 is the payload's closing checksum.
 */
package mobi.ixtevan.mpqr.attributes;

import mobi.ixtevan.mpqr.Attribute;
import mobi.ixtevan.mpqr.MpqrObject;

public class CRC extends Attribute {
    public final static String TAG_ID = "63";
    public final static String TAG_NAME = "CRC";

    public CRC(String value, MpqrObject parent) {
        // The length comes from the value, so a four-character checksum is stored with length
        // "04".
        super(TAG_NAME, value, "" + value.length(), TAG_ID, parent);
    }

    @Override
    public boolean validate(String subject) {
        // Accepts exactly four hex digits in either case, such as "A1f3".
        return subject.matches("[0-9A-Fa-f]{4}");
    }
}
