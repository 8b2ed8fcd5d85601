// WeChat SDK stand-in (stubs/): a sign-in service that cannot be had here. It acts as a phone with
// WeChat signed in: an auth request is approved and answered at the app's wxapi.WXEntryActivity.
package com.tencent.mm.sdk.openapi;

public interface IWXAPIEventHandler {
    void onReq(BaseReq req);

    void onResp(BaseResp resp);
}
