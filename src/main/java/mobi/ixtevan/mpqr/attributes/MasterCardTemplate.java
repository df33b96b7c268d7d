/*
 * Holds the Mastercard template (tag 49) as a flat string and as a list of {tag, two-digit length,
 * value} sub-entries. The parsing constructor fills the list from a string, and addTag extends the
 * list and the string together and recomputes the length. validate checks the parsed values, and
 * the getters read the list.
 */
package mobi.ixtevan.mpqr.attributes;

import java.util.ArrayList;

import mobi.ixtevan.mpqr.Attribute;
import mobi.ixtevan.mpqr.MpqrObject;

public class MasterCardTemplate extends Attribute {
    public final static String TAG_ID = "49";
    public final static String TAG_NAME = "Mastercard Template";

    public final static String ADDITIONAL_TAG_UID = "00";
    public final static String ADDITIONAL_TAG_MERCHANT_ID = "01";
    public final static String ADDITIONAL_TAG_PFID = "02";
    public final static String ADDITIONAL_TAG_PROMOTION_AMOUNT = "03";
    public final static String ADDITIONAL_TAG_SUPPORTED_PAYMENT_METHODS = "04";
    public final static String ADDITIONAL_TAG_ACCOUNT_NUMBER = "05";

    private ArrayList<String[]> additionalTags = new ArrayList<>();

    public MasterCardTemplate(MpqrObject parent) {
        super(TAG_NAME, "", "00", TAG_ID, parent);
    }

    public MasterCardTemplate(String value, MpqrObject parent) {
        super(TAG_NAME, value, "" + value.length(), TAG_ID, parent);
        // each entry is a 2-char tag, a 2-digit length and a value of that length
        int i = 0;
        // Reads header after header and stops at a non-digit length, at an entry running past the
        // end, or when fewer than four characters remain. For example, "0003XYZ10104ABCD" gives
        // {00, 03, XYZ} and then {01, 04, ABCD}.
        while (i + 4 <= value.length()) {
            String tag, tagLength, tagValue;
            tag = value.substring(i, i + 2);
            tagLength = value.substring(i + 2, i + 4);
            if (!Character.isDigit(tagLength.charAt(0)) || !Character.isDigit(tagLength.charAt(1))) break;
            i += 4;
            if (tagLength.length() < 2) tagLength = "0" + tagLength;
            int entryLength = Integer.parseInt(tagLength);
            if (entryLength > value.length() - i) break;
            // The assignment inside substring advances i to the next header.
            tagValue = value.substring(i, i = i + entryLength);
            additionalTags.add(new String[]{tag, tagLength, tagValue});
        }
    }

    @Override
    public boolean validate(String subject) {
        /* validates the 49 tag attribute. */
        int length, lengthCounter = 0;
        for (int i = 0; i < additionalTags.size(); i++){
            length = additionalTags.get(i)[2].length();
            lengthCounter += length;

            // The 32-character cap applies to whichever entry comes first in the list, whatever
            // its tag. The running total of value lengths, without headers, may not exceed 99.
            if (i == 0 && length > 32) return false;
            else if (lengthCounter > 99) return false;
        }
        return true;
    }

    public void addTag(String tag, String tagValue) {
        String length = "" + tagValue.length();
        // Pads a one-digit length, so a 7-character value gets "07".
        if (length.length() < 2) length = "0" + length;
        String[] additionalTag = new String[]{tag, length, tagValue};
        additionalTags.add(additionalTag);

        value += tag + length + tagValue;
        length = "" + value.length();
        this.length = length.length() < 2 ? "0" + length : length;
    }


    public ArrayList<String[]> getAdditionalTags() {
        // This is a shallow copy, so the String[] entries are shared with this template.
        return (ArrayList<String[]>) additionalTags.clone(); // get the array list copy not a reference
    }

    /**
     * Returns the value of the first matching entry, or null if none matches.
     */
    public String getTagValueById(String id) {
        for (String[] additionalTag : additionalTags) {
            if (additionalTag[0].equals(id)) {
                return additionalTag[2];
            }
        }
        return null;
    }

    public void printTags(){
        String debug = "";
        for (String[] tg: additionalTags)
            debug += "additional tag: " + tg[0] + "  " + tg[1] + "\n";
    }
}
