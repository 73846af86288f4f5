/*
 * Bridges an ad red packet screen to a RedPacketPresenter model. Detail, receive and statistics
 * calls are forwarded to the model, which reports back through the View2 callbacks here. Those
 * callbacks reshape the data and pass it to the attached view. The constructor attaches this
 * object to the model, so results come back only while that link holds, and detach breaks it.
 */
package com.ralnebex.redpacketsdk.presenter.impl;

import android.text.TextUtils;

import com.ralnebex.redpacketsdk.api.RedPacketPresenter;
import com.ralnebex.redpacketsdk.bean.RedPacketInfo;
import com.ralnebex.redpacketsdk.contract.ADPacketContract;
import com.ralnebex.redpacketsdk.presenter.BasePresenter;

import java.util.Map;

public class ADPacketPresenter extends BasePresenter<ADPacketContract.View>
        implements RedPacketPresenter.View2, ADPacketContract.Presenter<ADPacketContract.View> {

    private RedPacketPresenter mADPacketModel;

    public ADPacketPresenter(){
        mADPacketModel = new RedPacketPresenter();
        mADPacketModel.attach(this);
    }

    @Override
    public void onDetailSuccess(RedPacketInfo packetInfo) {
        // An empty or null logo URL is replaced with the literal "none" before the view sees it,
        // so the view never gets an empty logo field.
        if (TextUtils.isEmpty(packetInfo.logoURL)) {
            packetInfo.logoURL = "none";
        }
        mView.showADPacketDetail(packetInfo);
    }

    @Override
    public void onDetailError(String errorCode, String errorMsg) {
        mView.onDetailError(errorCode, errorMsg);
    }

    @Override
    public void onReceiveSuccess(Map<String, String> map) {
        // Map.get returns null for any of these three keys that the response lacks, and that null
        // is passed on to the view as is.
        String id = map.get("ID");
        String myAmount = map.get("MyAmount");
        String url = map.get("LandingPage");
        mView.onReceivePacketSuccess(id, myAmount, url);
    }

    @Override
    public void onReceiveError(String errorCode, String errorMsg) {
        mView.onReceiveError(errorCode, errorMsg);
    }

    @Override
    public void receiveADPacket(RedPacketInfo packetInfo) {
        mADPacketModel.receiveRedPacket(packetInfo);
    }

    @Override
    public void getADPacketDetail(String packetId) {
        mADPacketModel.getRedPacketDetail(packetId);
    }

    @Override
    public void sendADStatistics(String eventName, String redPacketId) {
        mADPacketModel.uploadLog(eventName, redPacketId);
    }

    @Override
    public void detach(boolean isDestroy) {
        // Detaches the inner model too, whatever isDestroy is.
        super.detach(isDestroy);
        mADPacketModel.detach();
    }
}
