/*
 * Opens a red packet through the UnfoldPresenter model and shows the result. On success it passes
 * the packet id and the user's amount to the view. On error code "3013" it picks the
 * out-of-packets screen from the group money type saved at request time.
 */
package com.ralnebex.redpacketsdk.presenter.impl;

import com.ralnebex.redpacketsdk.api.UnfoldPresenter;
import com.ralnebex.redpacketsdk.bean.RedPacketInfo;
import com.ralnebex.redpacketsdk.contract.UnfoldPacketContract;
import com.ralnebex.redpacketsdk.presenter.BasePresenter;

import java.util.Map;

public class UnfoldPacketPresenter extends BasePresenter<UnfoldPacketContract.View> implements UnfoldPresenter.UnfoldView, UnfoldPacketContract.Presenter<UnfoldPacketContract.View> {

    private UnfoldPresenter mUnfoldPacketModel;

    private String mGroupMoneyType;

    public UnfoldPacketPresenter() {
        mUnfoldPacketModel = new UnfoldPresenter();
        mUnfoldPacketModel.attach(this);
    }

    @Override
    public void unfoldRedPacket(RedPacketInfo info) {
        mUnfoldPacketModel.unfoldPacket(info);
        // Saved so that onUnfoldError can pick the right screen; it holds the type of the most
        // recent unfold request.
        mGroupMoneyType = info.groupMoneyType;
    }

    @Override
    public void onUnfoldSuccess(Map<String, String> response) {
        // The keys "ID" and "MyAmount" are read from the map; if a key is missing, null is passed
        // to the view.
        String redPacketId = response.get("ID");
        String myAmount = response.get("MyAmount");
        mView.showRedPacketDetail(redPacketId, myAmount);
    }

    @Override
    public void onUnfoldError(String errorCode, String errorMessage) {
        // For "3013", "avg" and "rand" choose between two screens, and any other group type
        // produces no view call. Every other code goes to onUnfoldPacketError.
        if (errorCode.equals("3013")) {
            if (mGroupMoneyType.equals("avg")) {
                mView.showAveragePacketOut();
            } else if (mGroupMoneyType.equals("rand")) {
                mView.showRandomPacketOut();
            }
        } else {
            mView.onUnfoldPacketError(errorCode, errorMessage);
        }
    }

    @Override
    public void detach(boolean isDestroy) {
        super.detach(isDestroy);
        mUnfoldPacketModel.detach();
    }

}
