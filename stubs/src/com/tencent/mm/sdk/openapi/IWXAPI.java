// Stand-in for the WeChat SDK's com.tencent.mm.sdk.openapi.IWXAPI (not the real SDK).
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {

    /** False when WeChat is not there to register with. */
    boolean registerApp(String appId);

    /** False when the request could not be handed to WeChat. */
    boolean sendReq(BaseReq req);
}
