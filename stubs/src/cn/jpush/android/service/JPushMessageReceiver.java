// Stand-in for the JPush SDK's cn.jpush.android.service.JPushMessageReceiver (not the real SDK):
// a receiver base that does nothing with what it receives.
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class JPushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
