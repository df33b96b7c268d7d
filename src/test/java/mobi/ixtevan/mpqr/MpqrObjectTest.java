/*
 * Tests the two MpqrObject types against one hand-made payload: parsing it, building it back from
 * attributes, and checking each attribute's validate rules at and just past their limits. PARSERS
 * and the object array let each loop run the same assertions on the base type and on the
 * mobi.ixtevan.benefitinapp.data subtype. Parse errors are checked through the cause of the thrown
 * UnreadableQRException, whose message names the first problem found.
 */
package mobi.ixtevan.mpqr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import mobi.ixtevan.mpqr.attributes.AdditionalDataField;
import mobi.ixtevan.mpqr.attributes.CRC;
import mobi.ixtevan.mpqr.attributes.CountryCode;
import mobi.ixtevan.mpqr.attributes.MasterCardTemplate;
import mobi.ixtevan.mpqr.attributes.MerchantCategoryCode;
import mobi.ixtevan.mpqr.attributes.MerchantCity;
import mobi.ixtevan.mpqr.attributes.MerchantIdentifierMasterCard2;
import mobi.ixtevan.mpqr.attributes.MerchantIdentifierVisa1;
import mobi.ixtevan.mpqr.attributes.MerchantName;
import mobi.ixtevan.mpqr.attributes.PayloadFormatIndicator;
import mobi.ixtevan.mpqr.attributes.PointOfInitiationMethod;
import mobi.ixtevan.mpqr.attributes.PostalCode;
import mobi.ixtevan.mpqr.attributes.TipConvenienceIndicator;
import mobi.ixtevan.mpqr.attributes.TransactionAmount;
import mobi.ixtevan.mpqr.attributes.TransactionCurrencyCode;
import mobi.ixtevan.mpqr.attributes.ValueOfConvenienceFeePercentage;
import org.junit.Test;

public class MpqrObjectTest {

    /** Made by hand; its CRC-16/CCITT-FALSE (6304 included) was computed apart from this code. */
    public static final String PAYLOAD = "000201" + "010212" + "0508M1234567" + "52045812" + "5303048"
            + "540510.50" + "5802BH" + "5909TEST SHOP" + "6006MANAMA" + "62140504REF10702T1" + "63047631";

    /**
     * Lets a constructor reference stand for parsing, so both types share a loop. It declares the
     * checked UnreadableQRException, as the constructors do.
     */
    interface Parser {
        MpqrObject parse(String qr) throws UnreadableQRException;
    }

    /**
     * Base type first, then the data subtype. Both are typed as the mpqr MpqrObject, so every
     * getter asserted below belongs to the base type.
     */
    private static final Parser[] PARSERS = {MpqrObject::new, mobi.ixtevan.benefitinapp.data.MpqrObject::new};

    @Test
    public void parsesAPayloadThroughBothObjects() throws Exception {
        // Each tag is two digits, then a two-digit length, then the value. For example,
        // 0508M1234567 carries 8 characters that getMerchantId must return. 62140504REF10702T1 is
        // tag 62 with 14 characters holding subtags 05 REF1 and 07 T1, read by getReferenceId and
        // getTerminalId.
        for (Parser parser : PARSERS) {
            MpqrObject object = parser.parse(PAYLOAD);
            assertEquals(PAYLOAD, object.getQrString());
            // Tag 00 with value 01 gives the version. Tag 01 with value 12 is split into its two
            // digits: code data type 1 and interface type 2.
            assertEquals("01", object.getVersion());
            assertEquals("1", object.getCodeDataType());
            assertEquals("2", object.getCodeInterfaceType());
            assertEquals("M1234567", object.getMerchantId());
            assertEquals("5812", object.getMerchantCategoryCode());
            assertEquals("048", object.getTransactionCurrencyCode());
            assertEquals("10.50", object.getTransactionAmount());
            assertEquals("BH", object.getCountryCode());
            assertEquals("TEST SHOP", object.getMerchantName());
            assertEquals("MANAMA", object.getMerchantCity());
            assertEquals("REF1", object.getReferenceId());
            assertEquals("T1", object.getTerminalId());
            // Tag 01 is optional.
            object = parser.parse(PAYLOAD.replace("010212", ""));
            // Without tag 01 both getters return an empty string, not null, whereas a missing
            // postal code below gives null.
            assertEquals("", object.getCodeDataType());
            assertEquals("", object.getCodeInterfaceType());
        }
        // Only the base type is checked here, and the payload has no postal code tag.
        assertNull(new MpqrObject(PAYLOAD).getPostalCode());
    }

    @Test
    public void badPayloadsThrowWithTheFirstProblemAsCause() {
        // Each case pairs a broken payload with the expected cause message; null means the cause
        // has no message. Inserting 550202 or 550203 sets tag 55 to 02 or 03, which makes the
        // fixed or percentage fee tag mandatory. 5910ABC declares 10 characters but has 3, and
        // 00020 ends inside a length.
        String[][] cases = {
                {PAYLOAD.replace("5909TEST SHOP", ""), "Tag Merchant Name is mandatory"},
                {PAYLOAD.replace("0508M1234567", ""), "At least one merchant identifier is required"},
                {PAYLOAD.replace("52045812", "520458A2"), "Tag Merchant Category Code is invalid"},
                {PAYLOAD.replace("6006MANAMA", "5502026006MANAMA"), "Tag Value of Convenience Fee Fixed is mandatory"},
                {PAYLOAD.replace("6006MANAMA", "5502036006MANAMA"), "Tag Value of Convenience Fee Percentage is mandatory"},
                {"0002015910ABC", null},
                {"00020", null},
        };
        for (Parser parser : PARSERS) {
            for (String[] c : cases) {
                try {
                    parser.parse(c[0]);
                    fail(c[0]);
                } catch (UnreadableQRException e) {
                    // The thrown exception wraps the actual problem, so the message is read from
                    // getCause. c[0] labels any failure with its payload.
                    assertTrue(e.getCause() instanceof UnreadableQRException);
                    assertEquals(c[0], c[1], e.getCause().getMessage());
                }
            }
        }
    }

    @Test
    public void buildsSortedTagsWithTwoDigitLengthsAndCrcThroughBothObjects() throws Exception {
        // Attributes are added in reverse tag order, with lengths given unpadded such as 6 or 9.
        // makeQrCode must sort them by tag, pad each length to two digits and append tag 63 with
        // its CRC, so the output equals PAYLOAD character for character.
        for (MpqrObject object : new MpqrObject[]{new MpqrObject(), new mobi.ixtevan.benefitinapp.data.MpqrObject()}) {
            AdditionalDataField additionalData = new AdditionalDataField(object);
            additionalData.addTag("05", "REF1");
            additionalData.addTag("07", "T1");
            object.addAttribute(additionalData);
            object.addAttribute(new MerchantCity("MANAMA", object, "6"));
            object.addAttribute(new MerchantName("TEST SHOP", object, "9"));
            object.addAttribute(new CountryCode("BH", object));
            object.addAttribute(new TransactionAmount("10.50", object, "5"));
            object.addAttribute(new TransactionCurrencyCode("048", object));
            object.addAttribute(new MerchantCategoryCode("5812", object));
            object.addAttribute(new MerchantIdentifierMasterCard2("M1234567", object, "8"));
            object.addAttribute(new PointOfInitiationMethod("12", object));
            object.addAttribute(new PayloadFormatIndicator("01", object));
            String qr = object.makeQrCode();
            assertEquals(PAYLOAD, qr);
            // Parsing the built string with the base type shows it reads back, whichever type
            // built it.
            assertEquals("M1234567", new MpqrObject(qr).getMerchantId());
        }
    }

    @Test
    public void tagRules() {
        // A 99-character run of x and its first 25 characters, used to sit exactly on length
        // limits.
        String ninetyNine = new String(new char[99]).replace('\0', 'x'), x25 = ninetyNine.substring(0, 25);
        // Each entry sits at a limit: 99 characters for the Visa identifier, 13 for an amount
        // including its point, 25 for a name, 15 for a city, 10 for a postal code, and three
        // 25-character subtags for the additional data field. A template subtag 00 may hold 32
        // characters and 01 may hold 67. Lower-case country letters and mixed-case hex in the CRC
        // pass.
        Attribute[] valid = {
                new PayloadFormatIndicator("01", null), new PointOfInitiationMethod("11", null),
                new MerchantIdentifierVisa1(ninetyNine, null, "99"), new MerchantCategoryCode("0000", null),
                new TransactionCurrencyCode("840", null), new TransactionAmount("1234567890.12", null, "13"),
                new TransactionAmount(".5", null, "2"), new TipConvenienceIndicator("03", null),
                new ValueOfConvenienceFeePercentage("12.50", null, "5"), new CountryCode("bh", null),
                new MerchantName("1234567890123456789012345", null, "25"), new MerchantCity("123456789012345", null, "15"),
                new PostalCode("1234567890", null, "10"), new CRC("a1F0", null),
                new AdditionalDataField("0125" + x25 + "0225" + x25 + "0325" + x25, null),
                new MasterCardTemplate("0032" + x25 + "1234567" + "0167" + ninetyNine.substring(0, 67), null),
        };
        // Each entry goes one step past a valid limit or breaks a format rule. Examples are 100 or
        // 0 characters, a three-digit category code, a letter in the currency, a 14-character
        // amount, two points or a lone point, three fee decimals, a digit or third letter in the
        // country, a non-hex CRC, a 26-character or fourth additional subtag, and template subtags
        // of 33 or 68 characters.
        Attribute[] invalid = {
                new PayloadFormatIndicator("02", null), new PointOfInitiationMethod("13", null),
                new MerchantIdentifierVisa1(ninetyNine + "x", null, "100"), new MerchantIdentifierVisa1("", null, "0"),
                new MerchantCategoryCode("581", null), new TransactionCurrencyCode("48a", null),
                new TransactionAmount("12345678901.23", null, "14"), new TransactionAmount("1.2.3", null, "5"),
                new TransactionAmount(".", null, "1"), new TipConvenienceIndicator("04", null),
                new ValueOfConvenienceFeePercentage("12.505", null, "6"), new CountryCode("B1", null),
                new CountryCode("BHR", null), new MerchantName("12345678901234567890123456", null, "26"),
                new MerchantCity("1234567890123456", null, "16"), new PostalCode("12345678901", null, "11"),
                new CRC("G1F0", null),
                new AdditionalDataField("0126" + x25 + "x", null), new AdditionalDataField("0125" + x25 + "0225" + x25
                        + "0325" + x25 + "0425" + x25, null), new MasterCardTemplate("0033" + x25 + "12345678", null),
                new MasterCardTemplate("0032" + x25 + "1234567" + "0168" + ninetyNine.substring(0, 68), null),
        };
        // Every entry has a null parent object and is validated against its own value. tagId and
        // value name the failing entry.
        for (Attribute attribute : valid) {
            assertTrue(attribute.tagId + " " + attribute.value, attribute.validate(attribute.value));
        }
        for (Attribute attribute : invalid) {
            assertFalse(attribute.tagId + " " + attribute.value, attribute.validate(attribute.value));
        }
    }
}
