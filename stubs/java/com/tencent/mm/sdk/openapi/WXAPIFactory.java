// WeChat SDK stand-in (stubs/): a sign-in service that cannot be had here. It acts as a phone with
// WeChat signed in: an auth request is approved and answered at the app's wxapi.WXEntryActivity.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

public class WXAPIFactory {
    /** The sign-in code WeChat hands out is read by its server stand-in (stubs/java/stubs/server). */
    public static final java.util.Map<String, String> ISSUED_CODES = new java.util.concurrent.ConcurrentHashMap<String, String>();
    /** The WeChat account signed in on this phone. */
    public static String signedInOpenId = "wx-openid-0001";

    public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                return true;
            }

            @Override
            public boolean isWXAppInstalled() {
                return true;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                SendAuth.Req auth = (SendAuth.Req) req;
                String code = UUID.randomUUID().toString().replace("-", "");
                ISSUED_CODES.put(code, signedInOpenId);
                Intent intent = new Intent();
                intent.setClassName(context.getPackageName(), context.getPackageName() + ".wxapi.WXEntryActivity");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("_wxapi_errcode", BaseResp.ErrCode.ERR_OK);
                intent.putExtra("_wxapi_sendauth_resp_token", code);
                intent.putExtra("_wxapi_sendauth_resp_state", auth.state);
                context.startActivity(intent);
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || !intent.hasExtra("_wxapi_errcode")) {
                    return false;
                }
                SendAuth.Resp resp = new SendAuth.Resp();
                resp.errCode = intent.getIntExtra("_wxapi_errcode", BaseResp.ErrCode.ERR_AUTH_DENIED);
                resp.token = intent.getStringExtra("_wxapi_sendauth_resp_token");
                resp.state = intent.getStringExtra("_wxapi_sendauth_resp_state");
                handler.onResp(resp);
                return true;
            }
        };
    }
}
