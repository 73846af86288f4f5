/*
 * Requests a signed auth token and passes the server's string reply, or an error, to an attached
 * AuthTokenView. fetchAuthToken creates a new RpAuthTokenHelper for each call, gives it an
 * AuthTokenCallback, and posts the request. The helper later calls onSuccess or onError on that
 * callback. The callback is an inner class, so it reads the enclosing presenter's view and
 * isDetached state, and it forwards nothing once isDetached() is true.
 */
package com.ralnebex.redpacketsdk.api;

import com.ralnebex.redpacketsdk.RPValueCallback;
import com.ralnebex.redpacketsdk.bean.TokenData;
import com.ralnebex.redpacketsdk.presenter2.BasePresenter2;
import com.ralnebex.redpacketsdk.settings.RpAuthTokenHelper;
import com.ralnebex.redpacketsdk.utils.ApiUrls;

import org.json.JSONObject;

public class AuthTokenPresenter extends BasePresenter2<AuthTokenPresenter.AuthTokenView> {

    public interface AuthTokenView {
        void onAuthTokenSuccess(String data);

        void onAuthTokenError(String errorCode, String errMsg);
    }

    /**
     * ApiUrls builds the request body from tokenData, and it is sent as JSON text with
     * executeWithBody rather than as a parameter map.
     */
    public void fetchAuthToken(TokenData tokenData) {
        RpAuthTokenHelper tokenHelper = new RpAuthTokenHelper();
        // The callback is set before executeWithBody because in this code it is the only way the
        // reply reaches the view.
        tokenHelper.setCallback(new AuthTokenCallback());
        tokenHelper.executeWithBody("https://api.sdk-host.example/token/sign", new JSONObject(ApiUrls.getInstance().getRegisterParams(tokenData)).toString());
    }

    public class AuthTokenCallback implements RPValueCallback<String> {

        @Override
        public void onSuccess(String data) {
            deliverAuthToken(data);
        }

        public void deliverAuthToken(String data) {
            if (isDetached()) {
                return;
            }
            view.onAuthTokenSuccess(data);
        }

        @Override
        public void onError(String errorCode, String errMsg) {
            if (isDetached()) {
                return;
            }
            view.onAuthTokenError(errorCode, errMsg);
        }
    }
}
