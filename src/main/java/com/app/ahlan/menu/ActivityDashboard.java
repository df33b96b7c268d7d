package com.app.ahlan.menu;

import com.app.ahlan.LocalizationActivity.LocalizationActivity;

/**
 * The app's home screen; its own content is not part of this source.
 */
public class ActivityDashboard extends LocalizationActivity {
}
