// Stand-in for the Umeng analytics SDK's com.umeng.analytics.MobclickAgent (not the real SDK):
// page tracking that records and sends nothing.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
