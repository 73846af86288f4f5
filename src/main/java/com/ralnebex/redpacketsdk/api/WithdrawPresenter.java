/*
 * Fetches two pieces of account data, the change balance and the bound card, each returned as a
 * WithdrawInfo, and passes them to a WithdrawView. fetchBalance and fetchCardInfo each run a
 * separate request with its own callback, so they can be called in either order or together. Each
 * result goes to its own pair of view methods. The callbacks drop results once isDetached() is
 * true.
 */
package com.ralnebex.redpacketsdk.api;

import com.ralnebex.redpacketsdk.RPValueCallback;
import com.ralnebex.redpacketsdk.bean.WithdrawInfo;
import com.ralnebex.redpacketsdk.presenter2.BasePresenter2;
import com.ralnebex.redpacketsdk.settings.CardInfoRequest;
import com.ralnebex.redpacketsdk.settings.ChangeBalanceHelper;

public class WithdrawPresenter extends BasePresenter2<WithdrawPresenter.WithdrawView> {

    public interface WithdrawView {

        void onBalanceSuccess(WithdrawInfo data);

        void onBalanceError(String errorCode, String errMsg);

        void onCardInfoSuccess(WithdrawInfo data);

        void onCardInfoError(String errorCode, String errMsg);
    }

    public void fetchBalance() {
        ChangeBalanceHelper balanceHelper = new ChangeBalanceHelper();
        balanceHelper.setCallback(new BalanceCallback());
        // execute takes only the URL, so no parameters go with this request.
        balanceHelper.execute("https://api.sdk-host.example/api/hongbao/payment/money");
    }

    public void fetchCardInfo() {
        CardInfoRequest cardInfoRequest = new CardInfoRequest();
        cardInfoRequest.setCallback(new CardInfoCallback());
        cardInfoRequest.execute("https://api.sdk-host.example/api/hongbao/payment/card");
    }

    public class BalanceCallback implements RPValueCallback<WithdrawInfo> {

        @Override
        public void onSuccess(WithdrawInfo data) {
            deliverBalance(data);
        }

        /**
         * Both callbacks take a WithdrawInfo; which of its fields are filled depends on the
         * request helper, not on this class.
         */
        public void deliverBalance(WithdrawInfo data) {
            if (isDetached()) {
                return;
            }
            view.onBalanceSuccess(data);
        }

        @Override
        public void onError(String errorCode, String errMsg) {
            if (isDetached()) {
                return;
            }
            view.onBalanceError(errorCode, errMsg);
        }
    }

    public class CardInfoCallback implements RPValueCallback<WithdrawInfo> {

        @Override
        public void onSuccess(WithdrawInfo data) {
            deliverCardInfo(data);
        }

        /**
         * The same WithdrawInfo type arrives here but goes to onCardInfoSuccess, so the view tells
         * the two results apart by which method is called.
         */
        public void deliverCardInfo(WithdrawInfo data) {
            if (isDetached()) {
                return;
            }
            view.onCardInfoSuccess(data);
        }

        @Override
        public void onError(String errorCode, String errMsg) {
            if (isDetached()) {
                return;
            }
            view.onCardInfoError(errorCode, errMsg);
        }
    }
}
