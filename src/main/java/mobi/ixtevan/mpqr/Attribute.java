package mobi.ixtevan.mpqr;

import java.io.Serializable;

/**
 * One tag-length-value entry of a payload. length is the two-digit decimal length that makeQrCode
 * writes as it is, so a one-digit length is padded ("7" becomes "07").
 */
public abstract class Attribute implements Serializable {

    public String name;
    public String value;
    public String length;
    public String tagId;
    public MpqrObject parent;

    public Attribute(String name, String value, String length, String tagId, MpqrObject parent) {
        this.name = name;
        this.value = value;
        this.length = length.length() < 2 ? "0" + length : length;
        this.tagId = tagId;
        this.parent = parent;
    }

    /**
     * Checks a value against the rule of this tag.
     */
    public abstract boolean validate(String subject);

    /**
     * True for a value of 1 to maxLength characters.
     */
    protected static boolean hasLength(String subject, int maxLength) {
        return subject.length() >= 1 && subject.length() <= maxLength;
    }

    /**
     * True for an amount of at most maxLength characters: digits with at most one '.'.
     */
    protected static boolean isDecimal(String subject, int maxLength) {
        return subject.length() <= maxLength && subject.matches("\\d+\\.?\\d*|\\.\\d+");
    }
}
