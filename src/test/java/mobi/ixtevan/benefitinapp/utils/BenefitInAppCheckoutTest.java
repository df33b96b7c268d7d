/*
 * Robolectric tests drive BenefitInAppCheckout.getInstance().checkout from an ActivityDashboard
 * whose package manager holds only the packages each test installs, then inspect the intent or
 * dialog that results. The shared listener turns each callback into one string in results, so an
 * assertion compares a whole line and the list's size shows how many callbacks fired. The last
 * test runs a checkout first, then feeds crafted status intents to BenefitInAppHelper.handleResult
 * and expects only those with the right action and app id to reach this listener.
 */
package mobi.ixtevan.benefitinapp.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.app.ahlan.menu.ActivityDashboard;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import mobi.ixtevan.benefitinapp.data.Transaction;
import mobi.ixtevan.mpqr.MpqrObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BenefitInAppCheckoutTest {

    /**
     * Each callback appends one line here. JUnit builds a new test instance for each method, so
     * every test starts with an empty list.
     */
    private final List<String> results = new ArrayList<>();

    private final BenefitInAppCheckout.CheckoutListener listener = new BenefitInAppCheckout.CheckoutListener() {
        @Override
        public void onTransactionSuccess(Transaction t) {
            // Joins every Transaction field with spaces in a fixed order, so a single assertEquals
            // checks the whole success callback.
            results.add("success " + t.getAmount() + " " + t.getMerchant() + " " + t.getReferenceNumber() + " "
                    + t.getMerchantId() + " " + t.getTerminalId() + " " + t.getCurrency() + " "
                    + t.getCardNumber() + " " + t.getTransactionMessage());
        }

        @Override
        public void onTransactionFail(Transaction t) {
            results.add("fail " + t.getTransactionMessage());
        }
    };

    /**
     * Each given name is installed as a bare PackageInfo before checkout runs. The count installed
     * decides the path checkout takes: none opens a store page, one starts that app, several show
     * a chooser. The checkout arguments never change, so the assertions below can name them
     * directly.
     */
    private Activity checkout(String... installedPackages) {
        Activity activity = Robolectric.setupActivity(ActivityDashboard.class);
        for (String packageName : installedPackages) {
            PackageInfo info = new PackageInfo();
            info.packageName = packageName;
            shadowOf(activity.getPackageManager()).installPackage(info);
        }
        BenefitInAppCheckout.getInstance().checkout(activity, "APP1", "M1234567", "key", "REF1", "10.500", "048",
                "BH", "5812", "TEST SHOP", "MANAMA", "REF1", "T1", listener);
        return activity;
    }

    @Test
    public void checkoutOpensTheInstalledPaymentAppWithTheSignedPayload() throws Exception {
        // With one payment app installed, checkout starts it for a result with request code 238,
        // not with a plain startActivity.
        ShadowActivity.IntentForResult started = shadowOf(checkout("mobi.ixtevan.benefittest")).getNextStartedActivityForResult();
        assertEquals(238, started.requestCode);
        Intent intent = started.intent;
        assertEquals("mobi.ixtevan.benefittest", intent.getComponent().getPackageName());
        assertEquals("mobi.ixtevan.walletbase.base.BenefitInAppHandlingActivity", intent.getComponent().getClassName());
        assertEquals("mobi.ixtevan.benefitpay.pay", intent.getAction());
        assertEquals("APP1", intent.getStringExtra("appId"));
        assertEquals("10.500", intent.getStringExtra("amount"));
        // The qrString extra is parsed back with MpqrObject, so the check covers the payload's
        // fields rather than its exact text.
        MpqrObject qr = new MpqrObject(intent.getStringExtra("qrString"));
        assertEquals("M1234567 10.500 048 BH TEST SHOP MANAMA", qr.getMasterCardTemplateMerchantId() + " " + qr.getTransactionAmount() + " "
                + qr.getTransactionCurrencyCode() + " " + qr.getCountryCode() + " " + qr.getMerchantName() + " " + qr.getMerchantCity());

        // Recomputes the expected hashedString on its own: HMAC-SHA256 keyed with the ASCII key
        // over the quoted fields below, then Base64-encoded. The signed text names the currency as
        // BHD, not the 048 that was passed to checkout and placed in the QR.
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec("key".getBytes(StandardCharsets.US_ASCII), "HmacSHA256"));
        String signed = "appId=\"APP1\",merchantId=\"M1234567\",referenceNumber=\"REF1\",transactionAmount=\"10.500\",transactionCurrency=\"BHD\"";
        assertEquals(Base64.getEncoder().encodeToString(mac.doFinal(signed.getBytes(StandardCharsets.US_ASCII))),
                intent.getStringExtra("hashedString"));
    }

    @Test
    public void noPaymentAppOpensTheStorePageAndSeveralShowAChooser() {
        // With nothing installed, checkout opens a view intent whose id query parameter names the
        // package to get from the store.
        Intent store = shadowOf(checkout()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("mobi.ixtevan.benefit", store.getData().getQueryParameter("id"));

        Activity activity = checkout("mobi.ixtevan.benefitdev", "mobi.ixtevan.benefit");
        // Two installed apps give an AlertDialog list instead of a started activity. Labels are
        // checked by position, and clicking position 1 must start the package behind that label.
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals("Payment app (dev)", list.getAdapter().getItem(0));
        assertEquals("Payment app", list.getAdapter().getItem(1));
        shadowOf(list).performItemClick(1);
        assertEquals("mobi.ixtevan.benefit",
                shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getPackageName());
    }

    @Test
    public void handleResultCallsTheListenerForItsOwnAppOnly() {
        // Runs a checkout with this test's listener and app id APP1 before any result arrives;
        // with nothing installed it only opens the store page.
        checkout();
        Intent answer = new Intent("benefitinapp.foo.mobi.benefitinappsdk.transactionstatus")
                .putExtra("appId", "APP1").putExtra("isSuccess", true).putExtra("amount", "10.500")
                .putExtra("merchant", "TEST SHOP").putExtra("referenceNumber", "REF1").putExtra("merchantId", "M1234567")
                .putExtra("terminalId", "T1").putExtra("currency", "BHD").putExtra("cardNumber", "4111")
                .putExtra("message", "Approved");
        BenefitInAppHelper.handleResult(answer);
        // Each copy changes one extra of the approved answer. The decline must reach
        // onTransactionFail with its own message, while another appId or another action must reach
        // no callback at all, which the size of 2 confirms.
        BenefitInAppHelper.handleResult(new Intent(answer).putExtra("isSuccess", false).putExtra("message", "Declined"));
        BenefitInAppHelper.handleResult(new Intent(answer).putExtra("appId", "OTHER"));
        BenefitInAppHelper.handleResult(new Intent(answer).setAction("other"));
        assertEquals("success 10.500 TEST SHOP REF1 M1234567 T1 BHD 4111 Approved", results.get(0));
        assertEquals("fail Declined", results.get(1));
        assertEquals(2, results.size());
    }
}
