/*
 * Requests Alipay or WeChat Pay order data for an amount through a PaymentOrderPresenter model and
 * passes the results to the view. The two success paths differ: the Alipay one extracts only the
 * order string and bill reference from the map. The WeChat one hands the view the whole map along
 * with the bill reference.
 */
package com.ralnebex.redpacketsdk.presenter.impl;

import com.ralnebex.redpacketsdk.api.PaymentOrderPresenter;
import com.ralnebex.redpacketsdk.contract.NoPwdPayContract;
import com.ralnebex.redpacketsdk.presenter.BasePresenter;

import java.util.Map;

public class NoPwdPayPresenter extends BasePresenter<NoPwdPayContract.View>
        implements PaymentOrderPresenter.PaymentOrderView,
        NoPwdPayContract.Presenter<NoPwdPayContract.View> {

    private PaymentOrderPresenter mNoPwdPayModel;

    public NoPwdPayPresenter() {
        mNoPwdPayModel = new PaymentOrderPresenter();
        mNoPwdPayModel.attach(this);
    }

    @Override
    public void getAliPayOrderInfo(String amount) {
        mNoPwdPayModel.createAliPayOrder(amount);
    }

    @Override
    public void getWxPayOrderInfo(String amount) {
        mNoPwdPayModel.createWxPayOrder(amount);
    }

    @Override
    public void onAliPayOrderSuccess(Map<String, String> map) {
        // Keys "order" and "billRef" are read with Map.get, so either is null when the response
        // lacks it.
        String orderInfo = map.get("order");
        String billRef = map.get("billRef");
        mView.onAliPayOrderSuccess(orderInfo, billRef);
    }

    @Override
    public void onAliPayOrderError(String errorCode, String errorMsg) {
        mView.onAliPayOrderError(errorCode, errorMsg);
    }

    @Override
    public void onWxPayOrderSuccess(Map<String, String> map) {
        String billRef = map.get("billRef");
        // The whole map goes to the view with billRef still inside it, and billRef is also
        // extracted as its own argument.
        mView.onWxPayOrderSuccess(map, billRef);
    }

    @Override
    public void onWxPayOrderError(String errorCode, String errorMsg) {
        mView.onWxPayOrderError(errorCode, errorMsg);
    }

    @Override
    public void detach(boolean isDestroy) {
        super.detach(isDestroy);
        mNoPwdPayModel.detach();
    }
}
