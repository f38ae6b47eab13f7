// Stand-in for the WeChat SDK's com.tencent.mm.sdk.openapi.WXAPIFactory (not the real SDK): there
// is no WeChat app here, so registering fails, no request reaches WeChat and no payment completes.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class WXAPIFactory {

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String appId) {
                return false;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                return false;
            }
        };
    }
}
