/*
 * Models a merchant-presented QR payload as a list of tag-length-value attributes and converts
 * between that list and the payload string. parseQR splits a string into attribute objects keyed
 * by two-digit tag. It then calls makeQrCode to re-serialize them in tag order with a fresh CRC,
 * and validateTransaction to check required tags via isAttributeMandatory and each attribute's own
 * validate method. The attributes list is the shared state: every getter scans it with
 * getAttribute, and the nested fields (tags 62 and 49) are read through their subtag lookups. To
 * build a payload, add attributes and then call makeQrCode.
 */
package mobi.ixtevan.mpqr;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Set;

import mobi.ixtevan.mpqr.attributes.AdditionalDataField;
import mobi.ixtevan.mpqr.attributes.CRC;
import mobi.ixtevan.mpqr.attributes.CountryCode;
import mobi.ixtevan.mpqr.attributes.MasterCardTemplate;
import mobi.ixtevan.mpqr.attributes.MerchantCategoryCode;
import mobi.ixtevan.mpqr.attributes.MerchantCity;
import mobi.ixtevan.mpqr.attributes.MerchantIdentifierMasterCard1;
import mobi.ixtevan.mpqr.attributes.MerchantIdentifierMasterCard2;
import mobi.ixtevan.mpqr.attributes.MerchantIdentifierNetwork3_1;
import mobi.ixtevan.mpqr.attributes.MerchantIdentifierNetwork3_2;
import mobi.ixtevan.mpqr.attributes.MerchantIdentifierVisa1;
import mobi.ixtevan.mpqr.attributes.MerchantIdentifierVisa2;
import mobi.ixtevan.mpqr.attributes.MerchantName;
import mobi.ixtevan.mpqr.attributes.PayloadFormatIndicator;
import mobi.ixtevan.mpqr.attributes.PointOfInitiationMethod;
import mobi.ixtevan.mpqr.attributes.PostalCode;
import mobi.ixtevan.mpqr.attributes.TipConvenienceIndicator;
import mobi.ixtevan.mpqr.attributes.TransactionAmount;
import mobi.ixtevan.mpqr.attributes.TransactionCurrencyCode;
import mobi.ixtevan.mpqr.attributes.ValueOfConvenienceFee;
import mobi.ixtevan.mpqr.attributes.ValueOfConvenienceFeePercentage;

/**
 * Serializable, so the attribute objects held in the list are written out along with this object.
 */
public class MpqrObject implements Serializable {


    /**
     * Holds the last serialized payload: right after makeQrCode it is the body without the CRC
     * tag, and after parseQR it is the full string that makeQrCode returned.
     */
    private String qrString;

    /**
     * Keeps insertion order until makeQrCode sorts it by numeric tag; after that the CRC attribute
     * is last. Duplicate tags are kept, but every lookup returns only the first.
     */
    public ArrayList<Attribute> attributes = new ArrayList<>();

    public MpqrObject(){
    }

    /**
     * Fills the object from an encoded payload and fails with UnreadableQRException when the
     * payload can't be split or doesn't validate.
     */
    public MpqrObject(String qrCode) throws UnreadableQRException {
        parseQR(qrCode);
    }

    /**
     * Returns the checksum for a payload that doesn't yet contain the CRC tag, as four uppercase
     * hex digits.
     */
    public String generateCRC(String input) {

        // The checksum covers the CRC tag's own id and length ("63" plus "04"), so they are
        // appended before hashing; makeQrCode then appends the same header followed by these four
        // digits.
        input += "6304";
        // getBytes uses the platform default charset, so the hash of non-ASCII values follows that
        // encoding.
        byte[] bytes = input.getBytes();
        int crc = 0xFFFF;          // initial value

        // byte-wise CRC-16 (polynomial 0x1021)
        for (int b = 0; b < bytes.length; b++) {
            // Swaps the two bytes of the 16-bit register, e.g. 0x12AB becomes 0xAB12; the XOR and
            // shift steps that follow fold in one input byte without a lookup table.
            crc = ((crc << 8) | (crc >>> 8)) & 0xFFFF;
            crc ^= (bytes[b] & 0xff);   // byte to int, trunc sign
            crc ^= (crc & 0xff) >> 4;
            crc ^= (crc << 12) & 0xFFFF;
            crc ^= ((crc & 0xff) << 5) & 0xFFFF;
        }
        // Masks to 16 bits, zero-pads to eight hex digits and keeps the last four: 0x1A2 formats
        // as "000001A2" and yields "01A2".
        String s = String.format("%08X", crc & 0x0FFFF);
        s = s.substring(s.length() - 4);
        return s;
    }


    /**
     * Sorts attributes by tag and concatenates the id, length and value of each non-CRC attribute.
     * It then appends the CRC tag header and the checksum from generateCRC.
     */
    public String makeQrCode() {
        Collections.sort(attributes, new Comparator<Attribute>() {
            @Override
            public int compare(Attribute o1, Attribute o2) {
                // Tags compare as integers, so a tag that isn't numeric throws
                // NumberFormatException here. Equal tags keep their relative order because
                // Collections.sort is stable.
                int a = Integer.parseInt(o1.tagId);
                int b = Integer.parseInt(o2.tagId);
                if (a > b) {
                    return 1;
                } else if (a < b) {
                    return -1;
                } else {
                    return 0;
                }
            }
        });
        String qr = "";
        for (Attribute att : attributes) {
            // Any existing CRC attribute is skipped so the old checksum never feeds into the new
            // one.
            if (!att.tagId.equals("63")) {
                qr += att.tagId + att.length + att.value;
            }
        }
        // Stores the body before the CRC is appended; parseQR later overwrites this with the full
        // returned string.
        this.qrString = qr;
        String crc = generateCRC(qr);
        qr = qr + "6304" + crc;
        // Replaces the CRC attribute of a parsed payload or an earlier call; the new one is added
        // after sorting, so it sits at the end of the list.
        removeTag("63");
        attributes.add(new CRC(crc, this));
        return qr;
    }

    /**
     * Reports whether a tag must be present, given the current attributes. Fixed ids are always or
     * never required. Ids 02 to 51 are required only while no attribute in that range exists, and
     * 56 and 57 depend on tag 55. Any other id returns false, and a non-numeric id throws
     * NumberFormatException.
     */
    public boolean isAttributeMandatory(String id) {
        int tagId = Integer.parseInt(id);
        if (id.equals("00") || id.equals("52") || id.equals("53") || id.equals("58") || id.equals("59") || id.equals("60") || id.equals("63")) {
            return true;
        }
        if (id.equals("01") || id.equals("54") || id.equals("55") || id.equals("61")) {
            return false;
        }

        //Merchant account info
        if (tagId >= 2 && tagId <= 51) {

            // Example: with tag 04 present, asking about 02 returns false, since any one tag from
            // 02 to 51 satisfies the requirement; with none present, every id in that range
            // returns true.
            for (int i = 0; i < attributes.size(); i++) {
                int id1 = Integer.parseInt(this.attributes.get(i).tagId);
                if (id1 >= 2 && id1 <= 51) {
                    return false; //one merchant account info is enough
                }
            }

            return true;
        }
        // The convenience fee value (56) is mandatory only when tag 55 is present with value "02",
        // and the convenience fee percentage (57) only when it has value "03".
        if (tagId == 56 || tagId == 57) {

            for (int i = 0; i < this.attributes.size(); i++) {
                Attribute tempAttr = attributes.get(i);
                if (tempAttr.tagId.equals("55") && tempAttr.value.equals(tagId == 56 ? "02" : "03")) {
                    return true;
                }

            }
            return false;
        }
        return false;

    }


    /**
     * Replaces the attribute list with the tags read from qrCode, regenerates the payload and
     * validates it. Each record is a two-character id, a two-digit decimal length and that many
     * characters of value. For example, "000201" gives id "00", length "02" and value "01", and
     * advances 6 characters.
     */
    public void parseQR(String qrCode) throws UnreadableQRException {
        try {
            // Starts from an empty list so a reused object doesn't keep tags from an earlier
            // payload.
            attributes = new ArrayList<>();
            for (int i = 0; i < qrCode.length(); ) {
                int indexOfLength = i + 2;
                // These checks keep a truncated record, with fewer than four header characters or
                // a value running past the end, from reaching substring. A length that isn't
                // numeric throws NumberFormatException instead, which the catch below also
                // converts.
                if (indexOfLength > qrCode.length()) {
                    throw new UnreadableQRException();
                }
                int lengthSection = indexOfLength + 2;
                if (lengthSection > qrCode.length()) {
                    throw new UnreadableQRException();
                }
                String id = qrCode.substring(i, indexOfLength), length = qrCode.substring(indexOfLength, lengthSection);
                int valueEnd = lengthSection + Integer.parseInt(length);
                if (valueEnd > qrCode.length()) {
                    throw new UnreadableQRException();
                }
                i += (4 + Integer.parseInt(length));
                String value = qrCode.substring(lengthSection, i);
                // Tags not listed in this chain are read past but not kept, so they are absent
                // from the regenerated payload.
                if (id.equals("62")) {
                    addAttribute(new AdditionalDataField(value, this));
                } else if (id.equals("58")) {
                    addAttribute(new CountryCode(value, this));
                } else if (id.equals("52")) {
                    addAttribute(new MerchantCategoryCode(value, this));
                } else if (id.equals("60")) {
                    addAttribute(new MerchantCity(value, this, length));
                } else if (id.equals("04")) {
                    addAttribute(new MerchantIdentifierMasterCard1(value, this, length));
                } else if (id.equals("05")) {
                    addAttribute(new MerchantIdentifierMasterCard2(value, this, length));
                } else if (id.equals("06")) {
                    addAttribute(new MerchantIdentifierNetwork3_1(value, this, length));
                } else if (id.equals("07")) {
                    addAttribute(new MerchantIdentifierNetwork3_2(value, this, length));
                } else if (id.equals("02")) {
                    addAttribute(new MerchantIdentifierVisa1(value, this, length));
                } else if (id.equals("03")) {
                    addAttribute(new MerchantIdentifierVisa2(value, this, length));
                } else if (id.equals("49")) {
                    addAttribute(new MasterCardTemplate(value, this));
                } else if (id.equals("59")) {
                    addAttribute(new MerchantName(value, this, length));
                } else if (id.equals("00")) {
                    addAttribute(new PayloadFormatIndicator(value, this));
                } else if (id.equals("01")) {
                    addAttribute(new PointOfInitiationMethod(value, this));
                } else if (id.equals("61")) {
                    addAttribute(new PostalCode(value, this, length));
                } else if (id.equals("55")) {
                    addAttribute(new TipConvenienceIndicator(value, this));
                } else if (id.equals("54")) {
                    addAttribute(new TransactionAmount(value, this, length));
                } else if (id.equals("53")) {
                    addAttribute(new TransactionCurrencyCode(value, this));
                } else if (id.equals("56")) {
                    addAttribute(new ValueOfConvenienceFee(value, this, length));
                } else if (id.equals("57")) {
                    addAttribute(new ValueOfConvenienceFeePercentage(value, this, length));
                } else if (id.equals("63")) {
                    addAttribute(new CRC(value, this));
                }
            }
            // Regenerating re-sorts the tags and replaces the parsed CRC attribute with one
            // computed from the kept tags.
            this.qrString = makeQrCode();
            UnreadableQRException validation = validateTransaction();
            if (validation != null) {
                throw validation;
            }
        } catch(Exception e){
            // Every failure, including the validation exception thrown above, is wrapped in a new
            // UnreadableQRException, with the original as its cause.
            throw new UnreadableQRException(e);
        }
    }



    /**
     * Returns the first problem found instead of throwing, or null when the attributes pass.
     * Required tags are checked first, in the iteration order of the attributes map's key set,
     * then each attribute's own validate result.
     */
    public UnreadableQRException validateTransaction() {
        Set<String> allowedAttributesSet = AttributesMapUtil.attributesMap.keySet();
        Iterator<String> allowedAttributesIterator = allowedAttributesSet.iterator();
        while (allowedAttributesIterator.hasNext()) {
            String currentAttributeId = allowedAttributesIterator.next();
            boolean isAttributeMandatory = isAttributeMandatory(currentAttributeId);
            if (isAttributeMandatory && !hasAttribute(currentAttributeId)) {
                int tagId = Integer.parseInt(currentAttributeId);
                // A missing merchant account is reported generically for ids 02 to 07; other
                // missing ids are reported by the name the map gives them.
                if (tagId >= 2 && tagId <= 7) {
                    return new UnreadableQRException("At least one merchant identifier is required");
                } else {
                    return new UnreadableQRException("Tag " + AttributesMapUtil.attributesMap.get(currentAttributeId) + " is mandatory");
                }
            }
        }


        // Each attribute checks its own value; the message names the failing tag through the
        // attributes map.
        for (Attribute tempattr : attributes) {
            if (!tempattr.validate(tempattr.value)) {
                return new UnreadableQRException("Tag " + AttributesMapUtil.attributesMap.get(tempattr.tagId) + " is invalid");
            }
        }

        return null;
    }

    public boolean hasAttribute(String attributeId) {
        Iterator<Attribute> all = attributes.iterator();
        while (all.hasNext()) {
            if (all.next().tagId.equals(attributeId)) {
                return true;
            }
        }
        return false;
    }


    @Override
    public String toString() {
        return "MpqrObject{" +
                "attributes=" + attributes +
                ", qrString='" + qrString + '\'' +
                '}';
    }

    /**
     * Removes only the first attribute with this tag; makeQrCode relies on this to drop its single
     * CRC attribute before adding the new one.
     */
    public void removeTag(String tagId) {
        Attribute tagToBeRemoved = null;
        for (Attribute attribute : this.attributes) {
            if (tagId.equals(attribute.tagId)) {
                tagToBeRemoved = attribute;
                break;
            }
        }
        if (tagToBeRemoved != null) {
            this.attributes.remove(tagToBeRemoved);
        }
    }
    public String getQrString() {
        return qrString;
    }

    /**
     * Returns null when no tag 62 is present, and the getters below return null in that case.
     */
    private AdditionalDataField getAdditionalDataField() {
        return (AdditionalDataField) getAttribute("62");
    }

    public String getBillNumber() {
        if (getAdditionalDataField() != null) {
            return getAdditionalDataField().getTagValueById("01");
        }
        return null;
    }
    public void setBillNumber(String billNumber) {
        getAdditionalDataField().addTag("01",billNumber);
    }
    public String getReferenceId() {
        if (getAdditionalDataField() != null) {
            return getAdditionalDataField().getTagValueById("05");
        }
        return null;
    }
    public String getMobileNumber() {
        if (getAdditionalDataField() != null) {
            return getAdditionalDataField().getTagValueById("02");
        }
        return null;
    }
    public String getStoreId() {
        if (getAdditionalDataField() != null) {
            return getAdditionalDataField().getTagValueById("03");
        }
        return null;
    }

    public String getLoyaltyNumber() {
        if (getAdditionalDataField() != null) {
            return getAdditionalDataField().getTagValueById("04");
        }
        return null;
    }
    public String getConsumerId() {
        if (getAdditionalDataField() != null) {
            return getAdditionalDataField().getTagValueById("06");
        }
        return null;
    }
    public String getTerminalId() {
        if (getAdditionalDataField() != null) {
            return getAdditionalDataField().getTagValueById("07");
        }
        return null;
    }

    public String getPurpose() {
        if (getAdditionalDataField() != null) {
            return getAdditionalDataField().getTagValueById("08");
        }
        return null;
    }


    public String getCountryCode() {
        return getAttribute("58") == null ? null : getAttribute("58").value;
    }


    public String getMerchantCategoryCode() {
        return getAttribute("52") == null ? null : getAttribute("52").value;
    }


    public String getMerchantCity() {
        return getAttribute("60") == null ? null : getAttribute("60").value;
    }


    private ArrayList<String> getMerchantIdentifiers() {
        ArrayList<String> merchantIdentifiers = new ArrayList<>();
        if (getAttribute("02") != null) {
            merchantIdentifiers.add(getAttribute("02").value);
        }
        if (getAttribute("03") != null) {
            merchantIdentifiers.add(getAttribute("03").value);
        }
        if (getAttribute("04") != null) {
            merchantIdentifiers.add(getAttribute("04").value);
        }
        if (getAttribute("05") != null) {
            merchantIdentifiers.add(getAttribute("05").value);
        }
        if (getAttribute("06") != null) {
            merchantIdentifiers.add(getAttribute("06").value);
        }
        if (getAttribute("07") != null) {
            merchantIdentifiers.add(getAttribute("07").value);
        }
        return merchantIdentifiers;
    }

    private MasterCardTemplate getMasterCardTemplate() {
        return (MasterCardTemplate) getAttribute("49");
    }
    public String getMasterCardTemplateUid() {
        if (getMasterCardTemplate() != null) {
            return getMasterCardTemplate().getTagValueById("00");
        }
        return null;
    }
    public String getMasterCardTemplateMerchantId() {
        if (getMasterCardTemplate() != null) {
            return getMasterCardTemplate().getTagValueById("01");
        }
        return null;
    }
    public String getMasterCardTemplatePfid() {
        if (getMasterCardTemplate() != null) {
            return getMasterCardTemplate().getTagValueById("02");
        }
        return null;
    }
    public String getMasterCardTemplatePromotionAmount() {
        if (getMasterCardTemplate() != null) {
            return getMasterCardTemplate().getTagValueById("03");
        }
        return null;
    }

    public String getMasterCardTemplateSupportedPaymentMethods() {
        if (getMasterCardTemplate() != null) {
            return getMasterCardTemplate().getTagValueById("04");
        }
        return null;
    }
    public String getMasterCardTemplateAccountReference() {
        if (getMasterCardTemplate() != null) {
            return getMasterCardTemplate().getTagValueById("05");
        }
        return null;
    }

    /**
     * Prefers the merchant id subtag 01 of template 49 and falls back to the value of tag 05;
     * returns null when neither exists.
     */
    public String getMerchantId() {
        return getMasterCardTemplateMerchantId() == null ? getAttribute("05") == null ? null : getAttribute("05").value : getMasterCardTemplateMerchantId();
    }


    public String getMerchantName() {
        return getAttribute("59") == null ? null : getAttribute("59").value;
    }


    public String getVersion() {
        return getAttribute("00") == null ? null : getAttribute("00").value;
    }

    private String getPointOfInitiationMethod() {
        return getAttribute("01") == null ? null : getAttribute("01").value;
    }


    /**
     * Splits the two-character point-of-initiation value (tag 01): for "12", this returns "1" and
     * getCodeInterfaceType returns "2". An absent tag, or a value of any other length, yields an
     * empty string rather than null.
     */
    public String getCodeDataType() {
        String pointOfInitiationMethod = getPointOfInitiationMethod();
        if (pointOfInitiationMethod != null && pointOfInitiationMethod.length() == 2) {
            return String.valueOf(pointOfInitiationMethod.charAt(0));
        }
        return "";
    }


    public String getCodeInterfaceType() {
        String pointOfInitiationMethod = getPointOfInitiationMethod();
        if (pointOfInitiationMethod != null && pointOfInitiationMethod.length() == 2) {
            return String.valueOf(pointOfInitiationMethod.charAt(1));
        }
        return "";
    }


    public String getPostalCode() {
        return getAttribute("61") == null ? null : getAttribute("61").value;
    }


    public String getIndicatorTipConvenience() {
        return getAttribute("55") == null ? null : getAttribute("55").value;
    }


    public String getTransactionAmount() {
        return getAttribute("54") == null ? null : getAttribute("54").value;
    }


    public String getTransactionCurrencyCode() {
        return getAttribute("53") == null ? null : getAttribute("53").value;
    }


    public String getConvenienceFeeValue() {
        return getAttribute("56") == null ? null : getAttribute("56").value;
    }


    public String getConvenienceFeePercentage() {
        return getAttribute("57") == null ? null : getAttribute("57").value;
    }




    private ArrayList<String> getNetworkInfo() {
        ArrayList<String> networkInfoAttributeIds = new ArrayList<>();
        networkInfoAttributeIds.add(getAdditionalDataField().getTagValueById("09"));
        networkInfoAttributeIds.add(getAdditionalDataField().getTagValueById("10"));
        networkInfoAttributeIds.add(getAdditionalDataField().getTagValueById("11"));
        networkInfoAttributeIds.add(getAdditionalDataField().getTagValueById("12"));
        networkInfoAttributeIds.add(getAdditionalDataField().getTagValueById("13"));
        networkInfoAttributeIds.add(getAdditionalDataField().getTagValueById("14"));
        return networkInfoAttributeIds;
    }




    /**
     * Linear scan that returns the first attribute whose tag string matches exactly, so "5"
     * doesn't match "05"; returns null if none matches.
     */
    public Attribute getAttribute(String tagId) {
        Iterator<Attribute> all = attributes.iterator();
        while (all.hasNext()) {
            Attribute attribute = all.next();
            if (attribute.tagId.equals(tagId)) {
                return attribute;
            }
        }
        return null;
    }

    /**
     * Appends without checking for an existing attribute of the same tag; makeQrCode later handles
     * ordering.
     */
    public void addAttribute(Attribute attribute) {
        attributes.add(attribute);
    }
}
