package com.app.ahlan.activities;

import com.app.ahlan.LocalizationActivity.LocalizationActivity;

/**
 * A screen that the deep-link screen opens; its own content is not part of this source.
 */
public class StoreListingActivity extends LocalizationActivity {
}
