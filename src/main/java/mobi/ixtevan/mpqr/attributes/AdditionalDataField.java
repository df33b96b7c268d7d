/*
 * Holds the additional data field (tag 62) of an MPQR payload both as a flat string and as a
 * parsed list of sub-entries. The parsing constructor splits an existing string into that list.
 * addTag appends to the list and the string together and recomputes the length, so the two stay in
 * step only when changes go through addTag. validate checks the sizes of the parsed values, and
 * the lookups read only the list.
 */
package mobi.ixtevan.mpqr.attributes;

import java.util.ArrayList;

import mobi.ixtevan.mpqr.Attribute;
import mobi.ixtevan.mpqr.MpqrObject;

public class AdditionalDataField extends Attribute {

    public final static String TAG_ID = "62";
    public final static String TAG_NAME = "Additional Data Field";
    public final static String ADDITIONAL_TAG_BILL_NUMBER = "01";
    public final static String ADDITIONAL_TAG_MOBILE_NUMBER = "02";
    public final static String ADDITIONAL_TAG_STORE_ID = "03";
    public final static String ADDITIONAL_TAG_LOYALTY_NUMBER = "04";
    public final static String ADDITIONAL_TAG_REFERENCE_ID = "05";
    public final static String ADDITIONAL_TAG_CONSUMER_ID = "06";
    public final static String ADDITIONAL_TAG_TERMINAL_ID = "07";
    public final static String ADDITIONAL_TAG_PURPOSE = "08";
    public final static String ADDITIONAL_TAG_VISA1 = "09";
    public final static String ADDITIONAL_TAG_VISA2 = "10";
    public final static String ADDITIONAL_TAG_MASTERCARD1 = "11";
    public final static String ADDITIONAL_TAG_MASTERCARD2 = "12";
    public final static String ADDITIONAL_TAG_NETWORK3_1 = "13";
    public final static String ADDITIONAL_TAG_NETWORK3_2 = "14";

    /**
     * Each element is a three-slot array holding the tag id, the two-digit length text and the
     * value.
     */
    private ArrayList<String[]> additionalTags = new ArrayList<>();

    public AdditionalDataField(MpqrObject parent) {
        super(TAG_NAME, "", "00", TAG_ID, parent);
    }

    public AdditionalDataField(String value, MpqrObject parent) {
        super(TAG_NAME, value, "" + value.length(), TAG_ID, parent);
        // each entry is a 2-char tag, a 2-digit length and a value of that length
        int i = 0;
        // Parsing stops quietly at a header with a non-digit length or at an entry that runs past
        // the end, keeping the entries read so far. For example, "0105ABCDE0702T1" yields {01, 05,
        // ABCDE} and then {07, 02, T1}. Fewer than four leftover characters are ignored.
        while (i + 4 <= value.length()) {
            String tag, tagLength, tagValue;
            tag = value.substring(i, i + 2);
            tagLength = value.substring(i + 2, i + 4);
            if (!Character.isDigit(tagLength.charAt(0)) || !Character.isDigit(tagLength.charAt(1))) break;
            i += 4;
            if (tagLength.length() < 2) tagLength = "0" + tagLength;
            int entryLength = Integer.parseInt(tagLength);
            if (entryLength > value.length() - i) break;
            // The assignment inside substring moves i past the value, to the start of the next
            // header.
            tagValue = value.substring(i, i = i + entryLength);
            additionalTags.add(new String[]{tag, tagLength, tagValue});
        }
    }

    @Override
    public boolean validate(String subject) {
        /* validates the 62 tag attribute. */
        int length, lengthCounter = 0;
        // Only value lengths are counted, not the four-character headers. Each value may have at
        // most 25 characters and all values together at most 99, so four 25-character values fail
        // on the fourth.
        for (int i = 0; i < additionalTags.size(); i++){
            length = additionalTags.get(i)[2].length();
            lengthCounter += length;


            if (length > 25) return false;
            else if (lengthCounter > 99) return false;
        }
        return true;
    }

    public void addTag(String tag, String tagValue) {
        // For tag 08 with value "ABC", the length becomes "03" and "0803ABC" is appended to the
        // value. A value of 100 or more characters gives a three-digit length.
        String length = "" + tagValue.length();
        if (length.length() < 2) length = "0" + length;
        String[] additionalTag = new String[]{tag, length, tagValue};
        additionalTags.add(additionalTag);

        value += tag + length + tagValue;
        length = "" + value.length();
        this.length = length.length() < 2 ? "0" + length : length;
    }


    public ArrayList<String[]> getAdditionalTags() {
        // The clone is shallow: the list is new, but its String[] entries are the same objects
        // this field holds.
        return (ArrayList<String[]>) additionalTags.clone(); // get the array list copy not a reference
    }

    /**
     * Returns the value of the first entry whose tag matches, or null if none does.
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
