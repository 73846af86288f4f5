/*
 * Submits a withdrawal and relays the outcome to WithdrawView. withdraw puts the amount, card ID
 * and payment password into a form map and sends it through a new WithdrawHelper. Its
 * WithdrawCallback forwards the String reply or the error code unless isDetached() is true.
 */
package com.ralnebex.redpacketsdk.api;

import com.ralnebex.redpacketsdk.RPValueCallback;
import com.ralnebex.redpacketsdk.presenter2.BasePresenter2;
import com.ralnebex.redpacketsdk.settings.WithdrawHelper;

import java.util.HashMap;
import java.util.Map;

public class WithdrawPresenter2 extends BasePresenter2<WithdrawPresenter2.WithdrawView> {

    public interface WithdrawView {
        void onWithdrawSuccess(String result);

        void onWithdrawError(String code, String message);
    }

    public class WithdrawCallback implements RPValueCallback{

        @Override
        public void onSuccess(Object o) {
            deliverWithdraw((String)o);
        }

        @Override
        public void onError(String code, String msg) {
            if (isDetached()) {
                return;
            }
            view.onWithdrawError(code, msg);
        }

        public void deliverWithdraw(String result) {
            if (isDetached()) {
                return;
            }
            view.onWithdrawSuccess(result);
        }
    }


    public void withdraw(String cardId, String password, String amount) {
        WithdrawHelper r = new WithdrawHelper();
        r.setCallback(new WithdrawCallback());
        // All three arguments go into the map unchanged. This method does no format or range check
        // on amount, such as for an empty or negative value.
        Map<String, String> params = new HashMap<>();
        params.put("Amount", amount);
        params.put("CardId", cardId);
        params.put("PayPwd", password);
        r.executeWithParams("https://rpv2.redpacket.example/api/hongbao/payment/withdraw", params);
    }
}
