/*
 * Runs a two-step device change. requestDeviceChange asks the server for an SMS code and reports
 * the returned bill reference, and verifySmsCode submits the code together with that reference.
 * The first step uses a DeviceChangeRequest with no parameters and gets back a map. The second
 * step uses a WithdrawHelper and gets back a string. Each callback is an inner class that checks
 * isDetached() before calling the shared view.
 */
package com.ralnebex.redpacketsdk.api;

import com.ralnebex.redpacketsdk.RPValueCallback;
import com.ralnebex.redpacketsdk.presenter2.BasePresenter2;
import com.ralnebex.redpacketsdk.settings.DeviceChangeRequest;
import com.ralnebex.redpacketsdk.settings.WithdrawHelper;

import java.util.HashMap;
import java.util.Map;

public class DeviceChangePresenter extends BasePresenter2<DeviceChangePresenter.DeviceChangeView> {

    public interface DeviceChangeView {
        void onApplySmsCodeSuccess(String billRef);

        void onApplySmsCodeError(String errorCode, String errMsg);

        void onVerifySmsCodeSuccess();

        void onVerifySmsCodeError(String errorCode, String errMsg);
    }

    public void requestDeviceChange() {
        DeviceChangeRequest deviceChangeRequest = new DeviceChangeRequest();
        deviceChangeRequest.setCallback(new ApplySmsCallback());
        // The parameter map passed here is null, so this request carries no form fields of its
        // own.
        deviceChangeRequest.executeWithParams("https://api.sdk-host.example/api/hongbao/payment/change-device-request", null);
    }

    /**
     * billRef fits the value delivered to onApplySmsCodeSuccess. Both values are sent as given,
     * including null.
     */
    public void verifySmsCode(String code, String billRef) {
        WithdrawHelper verifyRequest = new WithdrawHelper();
        verifyRequest.setCallback(new VerifySmsCallback());
        Map<String, String> params = new HashMap<>();
        params.put("Captcha", code);
        params.put("BillRef", billRef);
        verifyRequest.executeWithParams("https://api.sdk-host.example/api/hongbao/payment/change-device-verify", params);
    }

    public class ApplySmsCallback implements RPValueCallback<HashMap<String, String>> {

        @Override
        public void onSuccess(HashMap<String, String> data) {
            deliverApplyResult(data);
        }

        public void deliverApplyResult(HashMap<String, String> data) {
            if (isDetached()) {
                return;
            }
            // If the reply map has no billRef key, get returns null, and that null goes to the
            // view unchanged.
            String billRef = data.get("billRef");
            view.onApplySmsCodeSuccess(billRef);
        }

        @Override
        public void onError(String errorCode, String errMsg) {
            if (isDetached()) {
                return;
            }
            view.onApplySmsCodeError(errorCode, errMsg);
        }
    }

    public class VerifySmsCallback implements RPValueCallback<String> {

        @Override
        public void onSuccess(String data) {
            deliverVerifyResult(data);
        }

        /**
         * The reply string is ignored; success reaches the view with no data.
         */
        public void deliverVerifyResult(String data) {
            if (isDetached()) {
                return;
            }
            view.onVerifySmsCodeSuccess();
        }

        @Override
        public void onError(String errorCode, String errMsg) {
            if (isDetached()) {
                return;
            }
            view.onVerifySmsCodeError(errorCode, errMsg);
        }
    }
}
