/*
 * Gets an auth token for the red-packet service and passes it to TokenView. fetchToken picks an
 * endpoint from data.authMethod and builds the request body with ApiUrls.getAuthParams. It sends
 * both through a new RpAuthTokenHelper, whose TokenCallback forwards the String token or the error
 * unless isDetached() is true.
 */
package com.ralnebex.redpacketsdk.api;

import com.ralnebex.redpacketsdk.RPValueCallback;
import com.ralnebex.redpacketsdk.bean.TokenData;
import com.ralnebex.redpacketsdk.presenter2.BasePresenter2;
import com.ralnebex.redpacketsdk.settings.RpAuthTokenHelper;
import com.ralnebex.redpacketsdk.utils.ApiUrls;

public class TokenPresenter extends BasePresenter2<TokenPresenter.TokenView> {

    public interface TokenView {
        void onRPTokenSuccess(String result);

        void onRPTokenError(String code, String message);
    }

    public class TokenCallback implements RPValueCallback{

        @Override
        public void onSuccess(Object o) {
            deliverToken((String) o);
        }

        @Override
        public void onError(String code, String msg) {
            if (isDetached()) {
                return;
            }
            view.onRPTokenError(code, msg);
        }

        public void deliverToken(String result) {
            if (isDetached()) {
                return;
            }
            view.onRPTokenSuccess(result);
        }
    }

    public void fetchToken(TokenData data) {

        RpAuthTokenHelper r = new RpAuthTokenHelper();
        r.setCallback(new TokenCallback());

        // equals is called on data.authMethod, so it must be non-null. Only the exact,
        // case-sensitive strings "AUTH_METHOD_EASEMOB" and "AUTH_METHOD_YTX" select a URL.
        String url = null;
        if (data.authMethod.equals("AUTH_METHOD_EASEMOB"))
            url = "https://rpv2.redpacket.example/token/easemob";
        else if (data.authMethod.equals("AUTH_METHOD_YTX"))
            url = "https://rpv2.redpacket.example/token/ronglian";

        r.executeWithParams(url, ApiUrls.getInstance().getAuthParams(data));
    }

}
