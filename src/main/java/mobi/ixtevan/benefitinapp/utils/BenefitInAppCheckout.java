/*
 * Keeps one shared instance that remembers the listener of the latest checkout, then hands the
 * purchase details to BenefitInAppHelper to open the payment app.
 */
package mobi.ixtevan.benefitinapp.utils;

import android.app.Activity;

import mobi.ixtevan.benefitinapp.data.Transaction;

/**
 * The SDK's start: checkout opens the payment app for one purchase, and
 * BenefitInAppHelper.handleResult hands its answer to the listener given here.
 */
public class BenefitInAppCheckout {
    /**
     * Created lazily on the first getInstance call and reused afterwards, so the listener survives
     * between the checkout call and the result.
     */
    private static BenefitInAppCheckout instance;
    /**
     * Overwritten by each checkout, so only the most recent purchase's listener is reachable
     * through getCheckoutListener.
     */
    private CheckoutListener checkoutListener;

    public interface CheckoutListener {
        void onTransactionSuccess(Transaction transaction);

        void onTransactionFail(Transaction transaction);
    }

    public static BenefitInAppCheckout getInstance() {
        if (instance == null) {
            instance = new BenefitInAppCheckout();
        }
        return instance;
    }

    public CheckoutListener getCheckoutListener() {
        return checkoutListener;
    }

    public void checkout(Activity activity, String appId, String merchantId, String secretKey, String referenceId,
                         String amount, String currency, String countryCode, String merchantCategoryCode,
                         String merchantName, String merchantCity, String mobileNumber, String billNumber,
                         CheckoutListener checkoutListener) {
        // Set before the payment app is opened, so the listener is already in place when the
        // answer comes back.
        this.checkoutListener = checkoutListener;
        // merchantId, amount and currency go both to the helper's constructor and to
        // goToBenefitPay.
        new BenefitInAppHelper(activity, appId, merchantId, secretKey, referenceId, amount, currency)
                .goToBenefitPay(merchantId, amount, countryCode, currency, merchantCategoryCode, merchantName,
                        merchantCity, mobileNumber, billNumber);
    }
}
