/*
 * Claims a share of a red packet through the model and turns the result into view calls.
 * receiveMoney starts the request and records the packet's group money type. onError reads that
 * type for code 3013, which means the packet is already taken, to pick the average or random
 * "packet out" view. All other codes are forwarded as they are, and a success passes the received
 * ID and amount to the view.
 */
package com.ralnebex.redpacketsdk.presenter.impl;

import android.content.Context;

import com.ralnebex.redpacketsdk.RPValueCallback;
import com.ralnebex.redpacketsdk.a.ReceiveMoneyModel;
import com.ralnebex.redpacketsdk.a.a.ReceiveMoneyModelImpl;
import com.ralnebex.redpacketsdk.bean.RedPacketInfo;
import com.ralnebex.redpacketsdk.callback.ReceivePacketCallback;

import java.util.Map;

/**
 * ReceivePacketPresenter
 */

public class ReceivePacketPresenter implements RPValueCallback<Map<String, String>> {

    private ReceivePacketCallback mCallback;
    private ReceiveMoneyModel mReceiveMoneyModel;

    /**
     * Holds the group type from the latest receiveMoney call and is read only for error code 3013.
     */
    private String mGroupMoneyType;

    public ReceivePacketPresenter(Context context, ReceivePacketCallback callback) {
        mCallback = callback;
        mReceiveMoneyModel = new ReceiveMoneyModelImpl(context, this);
    }

    @Override
    public void onSuccess(Map<String, String> data) {
        // Missing "ID" or "MyAmount" keys give null, which is passed on to the view without
        // checks.
        String ID = data.get("ID");
        String myPacketAmount = data.get("MyAmount");
        mCallback.showReceivePacket(ID, myPacketAmount);
    }

    @Override
    public void onError(String code, String error) {
        // The code must be non-null, since equals is called on it.
        if (code.equals("3013")) {
            // 已经被抢完
            if (mGroupMoneyType.equals("avg")) {
                mCallback.showAveragePacketOut();
            } else if (mGroupMoneyType.equals("rand")) {
                mCallback.showRandomPacketOut();
            }
        } else {
            mCallback.onReceivePacketError(code, error);
        }
    }

    public void receiveMoney(RedPacketInfo redPacketInfo) {
        mReceiveMoneyModel.receiveMoney(redPacketInfo);
        // The type is stored after the request has started.
        mGroupMoneyType = redPacketInfo.groupMoneyType;
    }
}
