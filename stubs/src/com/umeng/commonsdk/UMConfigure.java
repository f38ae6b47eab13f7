// Stand-in for the Umeng analytics SDK's com.umeng.commonsdk.UMConfigure (not the real SDK):
// set-up that records and sends nothing.
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {

    public static void init(Context context, int deviceType, String pushSecret) {
    }

    public static void setEncryptEnabled(boolean enabled) {
    }
}
