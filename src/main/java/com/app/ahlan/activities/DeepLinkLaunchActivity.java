/*
 * Routes a user who arrives from a shared link, or from intent extras, to the matching screen.
 * onCreate reads the vendor code, type, restaurant and store, marks dine-in links, and then blocks
 * the screen with showShimmer. onResume routes only when a user token is saved. Dine-in, store and
 * type "2" each open another activity and finish this one. Type "1" with a vendor code fetches
 * vendor details to fill the logo, banner and pick-up option. The delivery and pick-up tabs open
 * bottom sheets built from that fetched response.
 */
package com.app.ahlan.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.app.ahlan.BottomSheets.DeepDeliveryPopup;
import com.app.ahlan.BottomSheets.DeepPickUpPopUp;
import com.app.ahlan.LocalizationActivity.LocalizationActivity;
import com.app.ahlan.Models.deep_linking.DeepLinkingResponse;
import com.app.ahlan.R;
import com.app.ahlan.Utils.LoginPrefManager;
import com.app.ahlan.WebService.APIService;
import com.app.ahlan.WebService.Webdata;
import com.app.ahlan.menu.ActivityDashboard;
import com.bumptech.glide.Glide;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DeepLinkLaunchActivity extends LocalizationActivity implements View.OnClickListener {

    ImageView vendorLogo, imageViewClose, banner;
    ConstraintLayout llDelivery, llPickUp;
    TextView deliveryType;
    LinearLayout llData;
    LottieAnimationView progressBar;
    RelativeLayout llBanner;

    LoginPrefManager loginPrefManager;
    /**
     * Defaults to "1", the vendor lookup route in onResume, so a link without a type parameter
     * still loads vendor details.
     */
    private String type = "1";
    private String vendor;
    private String restaurantID;
    /**
     * Starts empty so the store route is skipped by default; the extras path can set it to null,
     * which is why onResume checks for null as well as empty.
     */
    private String store = "";
    private Uri linkShared;
    /**
     * Set only by a successful lookup; while it is null, onClick sends both option tabs to the
     * login screen.
     */
    private DeepLinkingResponse deepLinkingResponse;
    /**
     * When set, this takes precedence in onResume over the store and type routes.
     */
    private boolean isDineIn = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deep_link_launch);

        loginPrefManager = new LoginPrefManager(getApplicationContext());
        initViews();
        initClicks();

        // The extras path is taken only when a "type" extra exists; any of these reads may yield
        // null if that extra is absent.
        if (getIntent() != null && getIntent().hasExtra("type")) {
            vendor = getIntent().getStringExtra("vendor_code");
            type = getIntent().getStringExtra("type");
            restaurantID = getIntent().getStringExtra("restaurant");
            store = getIntent().getStringExtra("store");
        } else {
            linkShared = getIntent().getData();
            Log.v("linkShared", " : " + linkShared);


            // A dine-in link only sets the flag; none of its query parameters are read, so vendor
            // and restaurant stay null.
            if (linkShared != null && linkShared.toString().contains("https://release.shop.example/dinein")) {
                isDineIn = true;
            } else if (linkShared != null) {
                // When the parameter is absent, store keeps its empty default, so onResume's
                // emptiness check still skips the store route.
                if (linkShared.getQueryParameter("store") != null) {
                    store = linkShared.getQueryParameter("store");
                }
                vendor = linkShared.getQueryParameter("vendor");
                restaurantID = linkShared.getQueryParameter("restaurant");
                // Type is only overwritten when present, keeping the vendor default otherwise.
                if (linkShared.getQueryParameter("type") != null) {
                    type = linkShared.getQueryParameter("type");
                }
            }
        }
        // Touches stay blocked and the content stays hidden until hideShimmer runs: in the vendor
        // lookup callbacks, or in onResume when no lookup starts.
        showShimmer();
    }

    private void getDeepLinkingData(String vendorCode) {
        // The request carries the saved user token and language code, and the vendor code is
        // passed unchanged.
        APIService apiService = Webdata.getRetrofit(loginPrefManager.getStringValue("user_token"), getApplicationContext()).create(APIService.class);
        Call<DeepLinkingResponse> call = apiService.getDeepLinkingData(loginPrefManager.getStringValue("Lang_code"), vendorCode);
        call.enqueue(new Callback<DeepLinkingResponse>() {
            @Override
            public void onResponse(Call<DeepLinkingResponse> call, Response<DeepLinkingResponse> response) {
                // On an unsuccessful status, deepLinkingResponse keeps its earlier value and the
                // views keep their layout state; hideShimmer still runs below.
                if (response.isSuccessful()) {

                    deepLinkingResponse = response.body();
                    if (deepLinkingResponse != null) {
                        // Logo and name are shown only when vendor details are returned.
                        if (deepLinkingResponse.getVendorDetails() != null) {
                            // The callback can arrive after the activity has begun closing, so the
                            // image load is skipped in that case.
                            if (getApplicationContext() != null && !isFinishing()) {
                                Glide.with(getApplicationContext()).load(deepLinkingResponse.getVendorDetails().getImageUrl()).fitCenter().centerCrop().placeholder(R.drawable.logo_place).error(R.drawable.logo_place).into(vendorLogo);
                            }
                            deliveryType.setText(deepLinkingResponse.getVendorDetails().getVendorName());
                        }
                        // The banner row appears only for a non-null, non-empty URL; for example,
                        // a banner URL of "" hides the row.
                        if (deepLinkingResponse.getVendorDetails() != null && deepLinkingResponse.getVendorDetails().getBannerUrl() != null && !deepLinkingResponse.getVendorDetails().getBannerUrl().equals("")) {
                            llBanner.setVisibility(View.VISIBLE);
                            if (getApplicationContext() != null && !isFinishing()) {
                                Glide.with(getApplicationContext()).load(deepLinkingResponse.getVendorDetails().getBannerUrl()).fitCenter().centerCrop().placeholder(R.drawable.logo_place).error(R.drawable.logo_place).into(banner);
                            }
                        } else {
                            llBanner.setVisibility(View.GONE);
                        }

                        // The pick-up row is shown only when at least one pick-up city is
                        // returned; the delivery row is never toggled here.
                        if (deepLinkingResponse.getPickupCities() != null && deepLinkingResponse.getPickupCities().size() > 0) {
                            llPickUp.setVisibility(View.VISIBLE);

                        } else {
                            llPickUp.setVisibility(View.GONE);
                        }
                    }
                }
                hideShimmer();
            }

            @Override
            public void onFailure(Call<DeepLinkingResponse> call, Throwable t) {
                // A network failure still unblocks the screen, and the throwable's message is
                // shown in a toast.
                hideShimmer();
                Toast.makeText(DeepLinkLaunchActivity.this, "error " + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void initViews() {
        vendorLogo = findViewById(R.id.vendorLogo);
        llDelivery = findViewById(R.id.llDelivery);
        llPickUp = findViewById(R.id.llPickUp);
        imageViewClose = findViewById(R.id.imageViewClose);
        deliveryType = findViewById(R.id.deliveryType);
        llData = findViewById(R.id.llData);
        progressBar = findViewById(R.id.progressBar);
        llBanner = findViewById(R.id.llBanner);
        banner = findViewById(R.id.banner);
        // In the shared header, back is shown, the bag keeps its space while invisible, and filter
        // and close are removed. The close button is removed even though initClicks registers a
        // listener on it.
        findViewById(R.id.imageViewBack).setVisibility(View.VISIBLE);
        findViewById(R.id.imageViewBag).setVisibility(View.INVISIBLE);
        findViewById(R.id.imageViewFilter).setVisibility(View.GONE);
        findViewById(R.id.imageViewClose).setVisibility(View.GONE);
    }

    private void initClicks() {
        llPickUp.setOnClickListener(this);
        llDelivery.setOnClickListener(this);
        imageViewClose.setOnClickListener(this);
        findViewById(R.id.imageViewBack).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Both option tabs need a non-empty token and a loaded response; otherwise the login
        // screen opens, for example after a failed lookup.
        switch (view.getId()) {
            case R.id.llDelivery:
                if (!loginPrefManager.getStringValue("user_token").equals("") && deepLinkingResponse != null) {
                    DeepDeliveryPopup deepDeliveryPopup = new DeepDeliveryPopup(deepLinkingResponse, getApplicationContext());
                    deepDeliveryPopup.show(getSupportFragmentManager(), "delivery");
                } else {
                    startActivity(new Intent(getApplicationContext(), LoginOptionActivity.class));
                }
                break;
            case R.id.llPickUp:
                if (!loginPrefManager.getStringValue("user_token").equals("") && deepLinkingResponse != null) {
                    // The pick-up sheet receives only the city list, and it is shown under the
                    // same "delivery" tag as the delivery sheet.
                    DeepPickUpPopUp deepPickUpPopUp = new DeepPickUpPopUp(deepLinkingResponse.getPickupCities());
                    deepPickUpPopUp.show(getSupportFragmentManager(), "delivery");
                } else {
                    startActivity(new Intent(getApplicationContext(), LoginOptionActivity.class));
                }
                break;
            case R.id.imageViewBack:
                // This goes through the override below, which opens the dashboard instead of
                // simply closing this screen.
                onBackPressed();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Routing runs on every resume. Returning from the login screen after signing in retries
        // it, and each type "1" resume issues a new lookup.
        if (!loginPrefManager.getStringValue("user_token").equals("")) {

            if (isDineIn) {
                Intent intent = new Intent(getApplicationContext(), DineInActivity.class);
                intent.putExtra("isDeepLink", true);
                startActivity(intent);
                finish();
            } else if (store != null && !TextUtils.isEmpty(store)) {

                Intent intent = new Intent(getApplicationContext(), StoreListingActivity.class);
                intent.putExtra("outlet_id", store);
                intent.putExtra("isDeepLink", true);
                startActivity(intent);
                finish();
            } else if (type.equals("1")) {
                if (vendor != null && !TextUtils.isEmpty(vendor)) {
                    getDeepLinkingData(vendor);
                } else {
                    hideShimmer();
                }
            } else if (type.equals("2")) {
                // The flag key here is "isDeeplink", spelled differently from the "isDeepLink" key
                // passed to the other two screens.
                Intent intent = new Intent(getApplicationContext(), DineInDetailActivity.class);
                intent.putExtra("vendorCode", vendor);
                intent.putExtra("isDeeplink", true);
                startActivity(intent);
                finish();
            } else {
                // Any type other than "1" or "2" only reveals the content, without a lookup.
                hideShimmer();
            }
        } else {
            hideShimmer();
            // The screen is unblocked before login opens, and this activity is not finished, so
            // coming back resumes it and reruns the routing.
            startActivity(new Intent(getApplicationContext(), LoginOptionActivity.class));
        }
    }

    private void showShimmer() {
        progressBar.setVisibility(View.VISIBLE);
        llData.setVisibility(View.GONE);
        // FLAG_NOT_TOUCHABLE makes the window ignore every touch, so the tabs cannot be tapped
        // while data is loading.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    private void hideShimmer() {
        progressBar.setVisibility(View.GONE);
        llData.setVisibility(View.VISIBLE);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    @Override
    public void onBackPressed() {
        // super is never called. CLEAR_TASK with NEW_TASK instead starts the dashboard as the root
        // of a fresh task, which removes this activity along with the rest of the old task.
        Intent intent = new Intent(getApplicationContext(), ActivityDashboard.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
}
