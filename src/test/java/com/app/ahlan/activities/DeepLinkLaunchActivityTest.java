/*
 * Robolectric tests of DeepLinkLaunchActivity, the screen that handles a shared link. Vendor links
 * load the vendor from the API and show it; other links start their target screen and finish.
 * Tests that need the API launch ApiStub.java as a separate Java process on the port of
 * api_base_url, read each request line it logs, and kill it after the test. A login is made by
 * writing a token and language into the login_pref preferences before the activity is built.
 * Vendor tests then wait for the window to become touchable again, which they take as the end of
 * loading.
 */
package com.app.ahlan.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.app.ahlan.BottomSheets.DeepDeliveryPopup;
import com.app.ahlan.BottomSheets.DeepPickUpPopUp;
import com.app.ahlan.R;
import com.app.ahlan.menu.ActivityDashboard;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DeepLinkLaunchActivityTest {

    /**
     * Only its query or its path suffix changes between cases; the routing depends on those parts.
     */
    private static final String LINK = "https://release.shop.example/";
    private Process apiStub;
    private BufferedReader apiStubLog;

    /** Starts the API stand-in on the port of the app's api_base_url setting. */
    private void startApiStub() throws Exception {
        Uri api = Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.api_base_url));
        // The stub is run with the same JDK that runs the tests, and gets the port as its only
        // argument.
        apiStub = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/ApiStub.java",
                String.valueOf(api.getPort())).redirectErrorStream(true).start();
        apiStubLog = new BufferedReader(new InputStreamReader(apiStub.getInputStream()));
        // Blocks until the stub prints its ready line, so no request is sent before the server
        // listens.
        assertTrue(apiStubLog.readLine().startsWith("API stand-in on"));
    }

    @After
    public void stopApiStub() throws InterruptedException {
        if (apiStub != null) {
            apiStub.destroy();
            // Waiting for the process to exit frees the port before the next test starts another
            // stub.
            apiStub.waitFor();
        }
    }

    private static void logIn() {
        // Writes the same keys under the same file name that LoginPrefManager reads; commit is
        // synchronous, so the values exist before the activity is created.
        RuntimeEnvironment.getApplication().getSharedPreferences("login_pref", Context.MODE_PRIVATE).edit()
                .putString("user_token", "tok").putString("Lang_code", "en").commit();
    }

    private static DeepLinkLaunchActivity open(Intent intent) {
        // setup takes the activity through create, start and resume, so any request or redirect
        // has already begun on return.
        return Robolectric.buildActivity(DeepLinkLaunchActivity.class, intent).setup().get();
    }

    private static DeepLinkLaunchActivity open(String link) {
        return open(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
    }

    /** Opens a vendor link and waits until the screen is touchable again. */
    private static DeepLinkLaunchActivity openVendor(String link) throws InterruptedException {
        DeepLinkLaunchActivity activity = open(link);
        // Waits at most 250 × 20 ms, about 5 seconds; each idle runs main-looper tasks such as the
        // posted Retrofit callback.
        for (int i = 0; i < 250 && touchBlocked(activity); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(touchBlocked(activity));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llData).getVisibility());
        return activity;
    }

    private static boolean touchBlocked(DeepLinkLaunchActivity activity) {
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) != 0;
    }

    private static String sheetText(Fragment sheet) {
        return ((TextView) sheet.getView().findViewById(R.id.sheetText)).getText().toString();
    }

    @Test
    public void vendorLinkShowsTheVendorFromTheApi() throws Exception {
        logIn();
        startApiStub();
        DeepLinkLaunchActivity activity = openVendor(LINK + "?vendor=V100&type=1");
        // The request line shows that lang comes from the saved Lang_code and vendor_code from the
        // link's vendor parameter.
        assertEquals("GET /deep_linking?lang=en&vendor_code=V100", apiStubLog.readLine());
        assertEquals("Corner Bakery", ((TextView) activity.findViewById(R.id.deliveryType)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llBanner).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llPickUp).getVisibility());

        // A link without a type is a vendor link too.
        activity = openVendor(LINK + "?vendor=V200");
        assertEquals("Night Grill", ((TextView) activity.findViewById(R.id.deliveryType)).getText().toString());
        // For this vendor the stub's answer is expected to leave the banner and pick-up rows
        // hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.llBanner).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.llPickUp).getVisibility());

        // An answer without vendor details leaves name and delivery sheet empty.
        activity = openVendor(LINK + "?vendor=V300");
        assertEquals("", ((TextView) activity.findViewById(R.id.deliveryType)).getText().toString());
        activity.findViewById(R.id.llDelivery).performClick();
        // Showing a sheet commits a fragment transaction on the main looper, so the looper has to
        // idle before the fragment and its view exist.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", sheetText(activity.getSupportFragmentManager().getFragments().get(0)));
    }

    @Test
    public void failedCallShowsTheErrorToast() throws Exception {
        logIn();
        // No API server answers.
        openVendor(LINK + "?vendor=V100&type=1");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("error "));
    }

    @Test
    public void choicesOpenTheirSheetsOrTheLoginScreen() throws Exception {
        logIn();
        startApiStub();
        DeepLinkLaunchActivity activity = openVendor(LINK + "?vendor=V100&type=1");
        activity.findViewById(R.id.llDelivery).performClick();
        activity.findViewById(R.id.llPickUp).performClick();
        // Both clicks are queued before one idle, so the sheets are added in click order: delivery
        // at index 0, pick-up at 1.
        shadowOf(Looper.getMainLooper()).idle();
        List<Fragment> sheets = activity.getSupportFragmentManager().getFragments();
        assertTrue(sheets.get(0) instanceof DeepDeliveryPopup);
        assertEquals("Corner Bakery", sheetText(sheets.get(0)));
        assertTrue(sheets.get(1) instanceof DeepPickUpPopUp);
        assertEquals("Manama\nRiffa", sheetText(sheets.get(1)));

        // Clearing the preferences logs the user out for the rest of this test.
        RuntimeEnvironment.getApplication().getSharedPreferences("login_pref", Context.MODE_PRIVATE).edit().clear().commit();
        // open is used here instead of openVendor, and the screen is expected to be touchable
        // right away.
        activity = open(LINK + "?vendor=V100&type=1");
        assertFalse(touchBlocked(activity));
        activity.findViewById(R.id.llPickUp).performClick();
        assertEquals(LoginOptionActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Two starts of the login screen are expected in the queue by now, and each
        // getNextStartedActivity pops one.
        assertEquals(LoginOptionActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void linksRouteToTheirScreens() {
        logIn();
        // A store link passes its id on as outlet_id, then finishes the link screen.
        DeepLinkLaunchActivity activity = open(LINK + "?store=S9");
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(StoreListingActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("S9", started.getStringExtra("outlet_id"));
        assertTrue(activity.isFinishing());

        // Here the path, not a query parameter, chooses the dine-in screen.
        activity = open(LINK + "dinein?table=4");
        assertEquals(DineInActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());

        // Type 2 sends the vendor code on to the dine-in detail screen.
        activity = open(LINK + "?vendor=V2&type=2");
        started = shadowOf(activity).getNextStartedActivity();
        assertEquals(DineInDetailActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("V2", started.getStringExtra("vendorCode"));
        assertTrue(activity.isFinishing());

        // Intent extras for type and vendor_code win over the link, which on its own would route
        // to the store list.
        activity = open(new Intent(Intent.ACTION_VIEW, Uri.parse(LINK + "?store=S9"))
                .putExtra("type", "2").putExtra("vendor_code", "V3"));
        assertEquals("V3", shadowOf(activity).getNextStartedActivity().getStringExtra("vendorCode"));

        // A vendor link without a vendor code, or an unknown type, starts nothing and shows the screen.
        for (String link : new String[]{LINK + "?type=1", LINK + "?vendor=V2&type=3"}) {
            activity = open(link);
            assertFalse(link, touchBlocked(activity));
            assertEquals(link, null, shadowOf(activity).getNextStartedActivity());
        }

        // Reuses the last activity from the loop; its back button is expected to open the
        // dashboard as a fresh task.
        activity.findViewById(R.id.imageViewBack).performClick();
        started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityDashboard.class.getName(), started.getComponent().getClassName());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }
}
