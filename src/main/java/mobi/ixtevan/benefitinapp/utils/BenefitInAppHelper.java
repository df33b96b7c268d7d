/*
 * Builds a merchant-presented QR payload for one payment, finds which of three known payment-app
 * packages are installed, and launches one of them with an explicit intent. The intent carries the
 * payload and an HMAC-SHA256 signature of the transaction details. The constructor stores the
 * activity and transaction values. goToBenefitPay then fills qrString and packageHashMap, and
 * either opens the only installed app, asks the user to pick one, or opens a store page. openApp
 * reads both of those fields, so it only works after goToBenefitPay has filled them. The outcome
 * returns through the static handleResult, which reports a Transaction to the checkout listener
 * only when the action and appId match.
 */
package mobi.ixtevan.benefitinapp.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Base64;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;

import androidx.appcompat.app.AlertDialog;

import java.nio.charset.Charset;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import mobi.ixtevan.benefitinapp.R;
import mobi.ixtevan.benefitinapp.data.Transaction;
import mobi.ixtevan.mpqr.MpqrObject;
import mobi.ixtevan.mpqr.attributes.AdditionalDataField;
import mobi.ixtevan.mpqr.attributes.CountryCode;
import mobi.ixtevan.mpqr.attributes.MasterCardTemplate;
import mobi.ixtevan.mpqr.attributes.MerchantCategoryCode;
import mobi.ixtevan.mpqr.attributes.MerchantCity;
import mobi.ixtevan.mpqr.attributes.MerchantIdentifierMasterCard2;
import mobi.ixtevan.mpqr.attributes.MerchantName;
import mobi.ixtevan.mpqr.attributes.PayloadFormatIndicator;
import mobi.ixtevan.mpqr.attributes.PointOfInitiationMethod;
import mobi.ixtevan.mpqr.attributes.TransactionAmount;
import mobi.ixtevan.mpqr.attributes.TransactionCurrencyCode;

public class BenefitInAppHelper {
    /**
     * Probed in dev, test, production order; the production name also forms the store link used
     * when none of the three is installed.
     */
    private final String PAYMENT_APP_PACKAGE_NAME_DEV = "mobi.ixtevan.benefitdev";
    private final String PAYMENT_APP_PACKAGE_NAME_TEST = "mobi.ixtevan.benefittest";
    private final String PAYMENT_APP_PACKAGE_NAME_PRODUCTION = "mobi.ixtevan.benefit";
    /**
     * Passed to startActivityForResult so the host activity can recognise this launch's result in
     * onActivityResult.
     */
    private final int PAYMENT_IN_APP_REQUEST_CODE = 238;
    private Activity activity;
    private MpqrObject mpqrObject;
    /**
     * Stays empty until goToBenefitPay builds the payload; openApp sends it as the qrString extra.
     */
    private String qrString = "";
    private String merchantId = "", secretKey = "", referenceId = "", amount = "", currency = "";
    /**
     * Static so the static handleResult can compare it; each new helper overwrites it, so only
     * results for the most recently constructed helper are accepted.
     */
    private static String appId = "";
    /**
     * Package name to display label; insertion order fixes the picker order. It is never cleared,
     * so repeated calls re-put the same keys.
     */
    final LinkedHashMap<String, String> packageHashMap = new LinkedHashMap<>();

    /**
     * The amount, currency and referenceId stored here feed the signature, independently of the
     * values goToBenefitPay later puts into the QR payload.
     */
    BenefitInAppHelper(Activity activity, String appId, String merchantId, String secretKey, String referenceId, String amount, String currency) {
        this.activity = activity;
        BenefitInAppHelper.appId = appId;
        this.merchantId = merchantId;
        this.secretKey = secretKey;
        this.referenceId = referenceId;
        this.amount = amount;
        this.currency = currency;
    }

    void goToBenefitPay(String mId, String transactionAmount, String countryCode, String transactionCurrencyCode,
                        String merchantCategoryCode, String merName, String merCity, String mobileNumber,
                        String billNumber) {
        // Build the MPQR payload that is handed to the BenefitPay app
        mpqrObject = new MpqrObject();
        mpqrObject.addAttribute(new PayloadFormatIndicator("01", mpqrObject));
        mpqrObject.addAttribute(new PointOfInitiationMethod("12", mpqrObject));

        // The length argument is the value's character count as text, e.g. an mId of "12345678"
        // gives "8".
        mpqrObject.addAttribute(new MerchantIdentifierMasterCard2(mId, mpqrObject,
                String.valueOf(mId.length())));
        mpqrObject.addAttribute(new MerchantCategoryCode(merchantCategoryCode, mpqrObject));

        mpqrObject.addAttribute(new TransactionCurrencyCode(transactionCurrencyCode, mpqrObject));
        // String.valueOf on a String returns the same text, so an amount "10.500" is passed with
        // length "6".
        mpqrObject.addAttribute(new TransactionAmount(String.valueOf(transactionAmount), mpqrObject,
                String.valueOf(String.valueOf(transactionAmount).length())));

        mpqrObject.addAttribute(new CountryCode(countryCode, mpqrObject));
        mpqrObject.addAttribute(new MerchantName(merName, mpqrObject, String.valueOf(merName.length())));
        mpqrObject.addAttribute(new MerchantCity(merCity, mpqrObject, String.valueOf(merCity.length())));

        // Mobile number and bill number travel as two sub-tags inside a single additional-data
        // attribute.
        final AdditionalDataField additionalDataField = new AdditionalDataField(mpqrObject);
        additionalDataField.addTag("05", mobileNumber);
        additionalDataField.addTag("07", billNumber);
        mpqrObject.addAttribute(additionalDataField);

        final MasterCardTemplate masterCardTemplate = new MasterCardTemplate(mpqrObject);
        masterCardTemplate.addTag("01", mId);
        mpqrObject.addAttribute(masterCardTemplate);
        // Must be set before openApp runs, because the launch intent reads this field rather than
        // a parameter.
        qrString = mpqrObject.makeQrCode();

        final PackageManager packageManager = activity.getPackageManager();
        boolean devInstalled = isPackageInstalled(PAYMENT_APP_PACKAGE_NAME_DEV, packageManager);
        boolean testInstalled = isPackageInstalled(PAYMENT_APP_PACKAGE_NAME_TEST, packageManager);
        boolean productionInstalled = isPackageInstalled(PAYMENT_APP_PACKAGE_NAME_PRODUCTION, packageManager);
        if (devInstalled) {
            packageHashMap.put(PAYMENT_APP_PACKAGE_NAME_DEV, activity.getString(R.string.dbenefitpay));
        }
        if (testInstalled) {
            packageHashMap.put(PAYMENT_APP_PACKAGE_NAME_TEST, activity.getString(R.string.tbenefitpay));
        }
        if (productionInstalled) {
            packageHashMap.put(PAYMENT_APP_PACKAGE_NAME_PRODUCTION, activity.getString(R.string.benefitpay));
        }

        // Several payment apps installed: let the user pick one
        if (packageHashMap.size() > 1) {
            final ArrayList<String> appList = new ArrayList<>();
            for (String entry : packageHashMap.values()) {
                appList.add(entry);
            }
            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(activity, R.layout.item_alert_dialog, appList);
            AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.MyAlertDialogTheme);
            builder.setSingleChoiceItems(arrayAdapter, 0, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // which indexes appList, built in map order, so openApp can map the label back
                    // to the tapped package.
                    openApp(appList.get(which));
                    dialog.dismiss();
                }
            });
            AlertDialog alertDialog = builder.create();
            Window window = alertDialog.getWindow();
            // getWindow can return null before the dialog is shown; WRAP_CONTENT sizes the dialog
            // to its list.
            if (window != null)
                window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.WRAP_CONTENT);
            alertDialog.show();
        } else if (packageHashMap.size() == 1) {
            ArrayList<String> appList = new ArrayList<>();
            for (String entry : packageHashMap.values()) {
                appList.add(entry);
            }
            // Only one entry exists, so its label is opened without asking.
            openApp(appList.get(0));
        } else {
            // No payment app installed: open its store page
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + PAYMENT_APP_PACKAGE_NAME_PRODUCTION)));
        }
    }

    /**
     * Recovers the package by searching for the label among the map's values; if two packages
     * shared a label, the first inserted would win.
     */
    private void openApp(String appName) {
        String packageName = "";
        Intent intent = new Intent();
        for (Map.Entry<String, String> entry : packageHashMap.entrySet()) {
            if (appName.equals(entry.getValue())) {
                packageName = entry.getKey();
                break;
            }
        }
        // Explicit component inside the chosen package; if that package has no such activity,
        // startActivityForResult throws ActivityNotFoundException.
        intent.setClassName(packageName, "mobi.ixtevan.walletbase.base.BenefitInAppHandlingActivity");
        intent.setAction("mobi.ixtevan.benefitpay.pay");
        intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        intent.putExtra("isFromInApp", true);
        intent.putExtra("appId", appId);
        intent.putExtra("merchantId", merchantId);
        intent.putExtra("qrString", qrString);
        intent.putExtra("amount", amount);
        // Signed at launch time from the constructor's fields, so it reflects the values held by
        // this helper.
        intent.putExtra("hashedString", hashingUsingSecretKey());
        intent.putExtra("type", "inapp");
        activity.startActivityForResult(intent, PAYMENT_IN_APP_REQUEST_CODE);
    }

    // HMAC-SHA256 of the transaction details, signed with the merchant secret key
    private String hashingUsingSecretKey() {
        // The stored numeric currency is turned into the code that is signed, via CurrencyUtil.
        String alphaCurreny = CurrencyUtil.getCurrencyCodeFromNumericCode(activity, currency);
        // E.g. appId A1, merchantId M1, reference R1, amount 1.000 and currency XYZ give
        // appId="A1",merchantId="M1",referenceNumber="R1",transactionAmount="1.000",transactionCurrency="XYZ".
        String hashString = "appId=\"" + appId + "\"" + ",merchantId=\"" + merchantId + "\"" +
                ",referenceNumber=\"" + referenceId + "\"" +
                ",transactionAmount=\"" + amount + "\",transactionCurrency=\""
                + alphaCurreny + "\"";
        Charset asciiCs = Charset.forName("US-ASCII");
        Mac sha256_HMAC = null;
        try {
            sha256_HMAC = Mac.getInstance("HmacSHA256");
            SecretKeySpec secret_key = new SecretKeySpec(asciiCs.encode(secretKey).array(), "HmacSHA256");
            sha256_HMAC.init(secret_key);
            // NO_WRAP keeps the Base64 text on one line, with no trailing newline in the extra.
            return Base64.encodeToString(sha256_HMAC.doFinal(asciiCs.encode(hashString).array()), Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        }
        // Reached only if HmacSHA256 or the key is rejected; the hashedString extra is then an
        // empty string.
        return "";
    }

    /**
     * Static so the host can pass any returned intent here; anything with another action, or a
     * null intent, is ignored.
     */
    public static void handleResult(Intent intent) {
        if (intent != null && "benefitinapp.foo.mobi.benefitinappsdk.transactionstatus".equalsIgnoreCase(intent.getAction())) {
            String amount = intent.getStringExtra("amount");
            String merchant = intent.getStringExtra("merchant");
            String referenceNumber = intent.getStringExtra("referenceNumber");
            String merchantId = intent.getStringExtra("merchantId");
            String terminalId = intent.getStringExtra("terminalId");
            String currency = intent.getStringExtra("currency");
            String appId = intent.getStringExtra("appId");
            String cardNumber = intent.getStringExtra("cardNumber");
            String message = intent.getStringExtra("message");
            // A missing isSuccess extra counts as false, so it goes to the fail callback.
            boolean isSuccess = intent.getBooleanExtra("isSuccess", false);
            // A null or different appId drops the result silently, without calling either listener
            // method.
            if (appId != null && appId.equals(BenefitInAppHelper.appId)) {
                Transaction transaction = new Transaction();
                transaction.setAmount(amount);
                transaction.setMerchant(merchant);
                transaction.setReferenceNumber(referenceNumber);
                transaction.setMerchantId(merchantId);
                transaction.setTerminalId(terminalId);
                transaction.setCurrency(currency);
                transaction.setCardNumber(cardNumber);
                transaction.setTransactionMessage(message);
                if (isSuccess) {
                    BenefitInAppCheckout.getInstance().getCheckoutListener().onTransactionSuccess(transaction);
                } else {
                    BenefitInAppCheckout.getInstance().getCheckoutListener().onTransactionFail(transaction);
                }
            }
        }
    }

    /**
     * getPackageInfo throws NameNotFoundException when the package is not found, which this turns
     * into false.
     */
    private static boolean isPackageInstalled(String packagename, PackageManager packageManager) {
        try {
            packageManager.getPackageInfo(packagename, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
