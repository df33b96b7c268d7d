/*
 * Reads and writes tag-length-value payment QR payloads. parseQR splits the string into a
 * two-character tag, a two-digit length and a value, and builds one attribute object per known
 * tag. It then re-serializes those attributes through makeQrCode and checks them with
 * validateTransaction. makeQrCode sorts the shared attributes list by numeric tag, concatenates
 * every entry except tag 63, stores that text in qrString and appends a checksum that generateCRC
 * computes from it, so generateCRC relies on makeQrCode having set qrString first. The getters
 * read values from the attributes list or from the sub-tags of tag 62.
 */
package mobi.ixtevan.benefitinapp.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import mobi.ixtevan.mpqr.Attribute;
import mobi.ixtevan.mpqr.AttributesMapUtil;
import mobi.ixtevan.mpqr.UnreadableQRException;
import mobi.ixtevan.mpqr.attributes.AdditionalDataField;
import mobi.ixtevan.mpqr.attributes.CRC;
import mobi.ixtevan.mpqr.attributes.CountryCode;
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

public class MpqrObject extends mobi.ixtevan.mpqr.MpqrObject {
    /**
     * Holds the serialized payload. After makeQrCode alone it is the text without the checksum
     * tag, while parseQR overwrites it with makeQrCode's full result including the checksum. It
     * stays null after the no-argument constructor until one of those runs.
     */
    private String qrString;



    /**
     * Parses immediately, so a malformed or invalid string makes construction fail with
     * UnreadableQRException.
     */
    public MpqrObject(String qrString) throws UnreadableQRException {
        attributes = new ArrayList<>();
        parseQR(qrString);
    }

    public MpqrObject() {
        attributes = new ArrayList<>();
    }

    public String generateCRC() {
        // Checksums the payload text plus the tag and length of the checksum field itself, so the
        // result covers everything before the four hex characters that makeQrCode appends;
        // getBytes uses the platform default charset.
        byte[] bytes = (qrString + "6304").getBytes();
        int crc = 0xFFFF;// initial value
        for (byte aByte : bytes) {
            int b = aByte & 0xFF;
            // Since & binds tighter than ^, this is (crc rotated by 8 bits, masked to 16 bits) XOR
            // b; the three following steps fold the byte in without a lookup table, and each keeps
            // crc within 16 bits.
            crc = (crc << 8 | crc >>> 8) & 0xffff ^ b;
            crc ^= (crc & 0xff) >> 4;
            crc ^= (crc << 12) & 0xffff;
            crc ^= ((crc & 0xff) << 5) & 0xffff;
        }
        // Zero-padded upper-case hex keeps only the last four digits: 0x0A1B becomes "00000A1B"
        // and then "0A1B", so the result always has four characters.
        String temp = String.format("%08X", crc & 0xffff);
        return temp.substring(temp.length() - 4);
    }

    @Override
    public String makeQrCode() {
        // Orders by the numeric value of the tag, so "02" sorts before "10". A tag that is not a
        // decimal number makes parseInt throw, and because the sort is stable, duplicate tags keep
        // their relative order.
        Collections.sort(attributes, new Comparator<Attribute>() {
            @Override
            public int compare(Attribute o1, Attribute o2) {
                int id1 = Integer.parseInt(o1.tagId);
                int id2 = Integer.parseInt(o2.tagId);
                if (id1 > id2) {
                    return 1;
                } else if (id1 < id2) {
                    return -1;
                }
                return 0;
            }
        });

        String qr = "";
        for (Attribute attribute : attributes) {
            // Each entry is emitted as tag, stored length and value, and the length is not
            // recomputed from the value. Tag 63 is left out because the checksum is computed over
            // everything else.
            if (!attribute.tagId.equals("63")) {
                qr += attribute.tagId + attribute.length + attribute.value;
            }
        }
        // Must be assigned before generateCRC, which reads this field.
        qrString = qr;
        // Add the CRC
        qr = qr + "6304";
        String crc = generateCRC();
        qr += crc;
        // Replaces the CRC attribute of a parsed payload or an earlier call, so the list holds
        // only the checksum of this output.
        removeTag("63");
        // The new checksum attribute joins the end of the list; a later makeQrCode sorts it into
        // place and skips it when building text.
        attributes.add(new CRC(crc, this));
        return qr;
    }

    @Override
    public boolean isAttributeMandatory(String tagId) {
        // Parsed before any check, so a non-numeric tag throws NumberFormatException even where an
        // equality test below would have matched.
        int tagIdNumber = Integer.parseInt(tagId);
        // Check only the basic mandatory tags
        if (tagId.equals("00") || tagId.equals("52") || tagId.equals("53") ||
                tagId.equals("58") || tagId.equals("59") || tagId.equals("60") ||
                tagId.equals("63")) {
            return true;
        }
        // Check for optional tags
        else if (tagId.equals("01") || tagId.equals("54") || tagId.equals("55") ||
                tagId.equals("61")) {
            return false;
        }
        // Check if any merchant identifiers (tags 02-51) exist, if so it is not mandatory
        else if (tagIdNumber >= 2 && tagIdNumber <= 51) {
            // A merchant identifier tag counts as mandatory only while the list holds no tag in
            // 02–51. With tag 04 present, asking about 02 gives false; with an empty list it gives
            // true.
            for (int i = 0; i < attributes.size(); i++) {
                int tagIdCurrent = Integer.parseInt(attributes.get(i).tagId);
                if (tagIdCurrent >= 2 && tagIdCurrent <= 51)
                    return false;
            }
            return true;
        }
        // Tag 56 is mandatory when tag 55 has the value 02, and tag 57 when it has the value 03
        else if (tagIdNumber == 56 || tagIdNumber == 57) {
            // If tag 55 is missing or holds another value, the loop finds nothing and control
            // falls through to the final false.
            for (int i = 0; i < attributes.size(); i++) {
                if (attributes.get(i).tagId.equals("55") && attributes.get(i).value.equals(tagIdNumber == 56 ? "02" : "03"))
                    return true;
            }
        }
        return false;
    }

    @Override
    public void parseQR(String qr) throws UnreadableQRException {
        try {
            attributes = new ArrayList<>();
            int pos = 0;
            int len = qr.length();
            // Each pass consumes one field: for "000201" the tag is "00", the length "02" and the
            // value "01", and pos moves from 0 to 6. Fewer than four remaining characters, or a
            // length that runs past the end, throws.
            while (pos < len) {
                Attribute attr = null;
                if ((pos + 2) <= len && (pos + 4) <= len) {
                    String id = qr.substring(pos, pos + 2);
                    String lengthStr = qr.substring(pos + 2, pos + 4);
                    int length = Integer.parseInt(lengthStr);
                    if ((pos + 4 + length) <= len) {
                        String value = qr.substring(pos + 4, pos + 4 + length);
                        pos = pos + 4 + length;

                        if (id.equals("62")) // Additional data field
                            attr = new AdditionalDataField(value, this);
                        else if (id.equals("58")) // Country Code
                            attr = new CountryCode(value, this);
                        else if (id.equals("52")) // Merchant Category Code
                            attr = new MerchantCategoryCode(value, this);
                        else if (id.equals("60")) // Merchant City
                            attr = new MerchantCity(value, this, lengthStr);
                        else if (id.equals("04")) // Mastercard 1
                            attr = new MerchantIdentifierMasterCard1(value, this, lengthStr);
                        else if (id.equals("05")) // Mastercard 2
                            attr = new MerchantIdentifierMasterCard2(value, this, lengthStr);
                        else if (id.equals("06")) // Network 3-1
                            attr = new MerchantIdentifierNetwork3_1(value, this, lengthStr);
                        else if (id.equals("07")) // Network 3-2
                            attr = new MerchantIdentifierNetwork3_2(value, this, lengthStr);
                        else if (id.equals("02")) // Visa 1
                            attr = new MerchantIdentifierVisa1(value, this, lengthStr);
                        else if (id.equals("03")) // Visa 2
                            attr = new MerchantIdentifierVisa2(value, this, lengthStr);
                        else if (id.equals("59")) // Merchant Name
                            attr = new MerchantName(value, this, lengthStr);
                        else if (id.equals("00")) // Payload format indicator
                            attr = new PayloadFormatIndicator(value, this);
                        else if (id.equals("01")) // Point of Initiation Method
                            attr = new PointOfInitiationMethod(value, this);
                        else if (id.equals("61")) // Postal Code
                            attr = new PostalCode(value, this, lengthStr);
                        else if (id.equals("55")) // Tip or Convenience Indicator
                            attr = new TipConvenienceIndicator(value, this);
                        else if (id.equals("54")) // Transaction Amount
                            attr = new TransactionAmount(value, this, lengthStr);
                        else if (id.equals("53")) // Transaction Currency Code
                            attr = new TransactionCurrencyCode(value, this);
                        else if (id.equals("56")) // Value of Convenience Fee
                            attr = new ValueOfConvenienceFee(value, this, lengthStr);
                        else if (id.equals("57")) // Value of Convenience Fee Percentage
                            attr = new ValueOfConvenienceFeePercentage(value, this, lengthStr);
                        else if (id.equals("63")) // CRC
                            attr = new CRC(value, this);
                        // Unknown tags are skipped
                        if (attr != null)
                            attributes.add(attr);
                        continue;
                    } else
                        throw new UnreadableQRException();
                }
                throw new UnreadableQRException();
            }
            // Re-serializes the sorted attributes with a freshly computed checksum. The checksum
            // read from the input is replaced rather than compared, and unknown tags dropped above
            // are absent from qrString.
            qrString = makeQrCode();
            // validateTransaction returns its error instead of throwing it, so it is thrown here
            // and then wrapped by the catch below.
            UnreadableQRException exception = validateTransaction();
            if (exception != null) {
                throw exception;
            }
        } catch (Exception ex) {
            // Any exception, whether a NumberFormatException from the length, a substring index
            // error or the UnreadableQRException thrown above, leaves as a new
            // UnreadableQRException with the original as its cause. attributes keeps whatever was
            // parsed before the failure.
            throw new UnreadableQRException(ex);
        }
    }

    @Override
    public UnreadableQRException validateTransaction() {
        // Validate all mandatory fields are present
        for (String tag : AttributesMapUtil.attributesMap.keySet()) {
            if (isAttributeMandatory(tag) && !hasAttribute(tag)) {
                int tagId = Integer.parseInt(tag);
                // Missing identifiers in 02–07 share one message; any other missing tag is named
                // through the map.
                if (tagId >= 2 && tagId <= 7)
                    return new UnreadableQRException("At least one merchant identifier is required");
                else
                    return new UnreadableQRException("Tag " + AttributesMapUtil.attributesMap.get(tag) + " is mandatory");
            }
        }

        // Validate all attributes
        for (int index = 0 ; index < attributes.size() ; index++) {
            Attribute attribute = attributes.get(index);
            // Each attribute validates its own value; the first failure is returned and later ones
            // are not reported.
            if (!attribute.validate(attribute.value)) {
                return new UnreadableQRException("Tag " + AttributesMapUtil.attributesMap.get(attribute.tagId) + " is invalid");
            }
        }
        // Null means the payload passed, so callers test the result rather than catching.
        return null;
    }

    @Override
    public boolean hasAttribute(String tagId) {
        // Exact string match, so "2" does not find "02".
        for (int i = 0; i < attributes.size(); i++) {
            if (attributes.get(i).tagId.equals(tagId))
                return true;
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

    @Override
    public void removeTag(String tagId) {
        Attribute attributeToRemove = null;
        Iterator<Attribute> iterator = attributes.iterator();
        while (iterator.hasNext()) {
            Attribute attribute = iterator.next();
            // Removes only the first matching attribute.
            if (tagId.equals(attribute.tagId)) {
                attributeToRemove = attribute;
                break;
            }
        }

        // List.remove(Object) removes the first element equal to the one found.
        if (attributeToRemove != null) {
            attributes.remove(attributeToRemove);
        }
    }

    @Override
    public String getQrString() {
        return qrString;
    }

    private AdditionalDataField getAdditionalDataField() {
        // Null when tag 62 is absent, so every getter built on this throws NullPointerException
        // for a payload without additional data.
        return (AdditionalDataField) getAttribute("62");
    }

    @Override
    public String getBillNumber() {
        // Reads sub-tag 01 of the additional data field; the getters below read sub-tags 02 to 08
        // the same way.
        return getAdditionalDataField().getTagValueById("01");
    }

    @Override
    public String getReferenceId() {
        return getAdditionalDataField().getTagValueById("05");
    }


    @Override
    public String getMobileNumber() {
        return getAdditionalDataField().getTagValueById("02");
    }

    @Override
    public String getStoreId() {
        return getAdditionalDataField().getTagValueById("03");
    }

    @Override
    public String getLoyaltyNumber() {
        return getAdditionalDataField().getTagValueById("04");
    }


    @Override
    public String getConsumerId() {
        return getAdditionalDataField().getTagValueById("06");
    }

    @Override
    public String getTerminalId() {
        return getAdditionalDataField().getTagValueById("07");
    }


    @Override
    public String getPurpose() {
        return getAdditionalDataField().getTagValueById("08");
    }

    @Override
    public String getCountryCode() {
        // Like the other single-tag getters, this dereferences getAttribute directly and throws
        // NullPointerException when its tag is absent. Optional tags 54, 55, 56, 57 and 61 may be
        // absent even after a successful parse.
        return getAttribute("58").value;
    }


    @Override
    public String getMerchantCategoryCode() {
        return getAttribute("52").value;
    }


    @Override
    public String getMerchantCity() {
        return getAttribute("60").value;
    }


    private ArrayList<String> getMerchantIdentifiers() {
        ArrayList<String> merchantIdentifiers = new ArrayList<>();
        // Needs all six tags 02–07, since one absent tag makes this throw; the list order follows
        // the tag order.
        merchantIdentifiers.add(getAttribute("02").value);
        merchantIdentifiers.add(getAttribute("03").value);
        merchantIdentifiers.add(getAttribute("04").value);
        merchantIdentifiers.add(getAttribute("05").value);
        merchantIdentifiers.add(getAttribute("06").value);
        merchantIdentifiers.add(getAttribute("07").value);
        return merchantIdentifiers;
    }

    /*
     * Returns the merchant identifier of tag 05
     */
    @Override
    public String getMerchantId() {
        return getAttribute("05").value;
    }

    /*
     * Returns the merchant name of tag 59
     */

    @Override
    public String getMerchantName() {
        return getAttribute("59").value;
    }

    @Override
    public String getVersion() {
        return getAttribute("00").value;
    }

    private String getPointOfInitiationMethod() {
        // Checked for null, unlike the other single-tag getters, because tag 01 is optional.
        return getAttribute("01") == null ? null : getAttribute("01").value;
    }

    @Override
    public String getCodeDataType() {
        String pointOfInitiationMethodTagValue = getPointOfInitiationMethod();
        // A two-character value splits into data type and interface type: "12" yields "1" here and
        // "2" in getCodeInterfaceType. Any other length, or an absent tag, yields an empty string.
        if (pointOfInitiationMethodTagValue != null && pointOfInitiationMethodTagValue.length() == 2)
            return String.valueOf(pointOfInitiationMethodTagValue.charAt(0));
        return "";
    }

    @Override
    public String getCodeInterfaceType() {
        String pointOfInitiationMethodTagValue = getPointOfInitiationMethod();
        if (pointOfInitiationMethodTagValue != null && pointOfInitiationMethodTagValue.length() == 2)
            return String.valueOf(pointOfInitiationMethodTagValue.charAt(1));
        return "";
    }

    @Override
    public String getPostalCode() {
        return getAttribute("61").value;
    }

    @Override
    public String getIndicatorTipConvenience() {
        return getAttribute("55").value;
    }

    @Override
    public String getTransactionAmount() {
        return getAttribute("54").value;
    }

    @Override
    public String getTransactionCurrencyCode() {
        return getAttribute("53").value;
    }

    @Override
    public String getConvenienceFeeValue() {
        return getAttribute("56").value;
    }

    @Override
    public String getConvenienceFeePercentage() {
        return getAttribute("57").value;
    }

    private ArrayList<String> getNetworkInfo() {
        ArrayList<String> networkInfo = new ArrayList<>();
        // Returns sub-tags 09–14 in that order, each read through a fresh lookup of tag 62.
        networkInfo.add(getAdditionalDataField().getTagValueById("09"));
        networkInfo.add(getAdditionalDataField().getTagValueById("10"));
        networkInfo.add(getAdditionalDataField().getTagValueById("11"));
        networkInfo.add(getAdditionalDataField().getTagValueById("12"));
        networkInfo.add(getAdditionalDataField().getTagValueById("13"));
        networkInfo.add(getAdditionalDataField().getTagValueById("14"));
        return networkInfo;
    }

    @Override
    public Attribute getAttribute(String tagId) {
        // Returns the first match, so when a tag occurs twice the later entries are never
        // returned.
        for (Attribute attribute : attributes) {
            if (attribute.tagId.equals(tagId))
                return attribute;
        }
        return null;
    }
}
