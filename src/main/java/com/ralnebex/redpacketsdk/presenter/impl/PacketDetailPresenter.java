/*
 * Loads a red packet's detail through a PacketDetailPresenter2 model and decides how the view
 * shows it. getPacketDetail stores the packet info first. The success callback reads chat type,
 * direction, money type and peer fields from that stored object, so the callback depends on that
 * call having come first. Chat type 1 gets a single detail built from the head and list, and group
 * packets get either a single detail or the full map.
 */
package com.ralnebex.redpacketsdk.presenter.impl;

import com.ralnebex.redpacketsdk.api.PacketDetailPresenter2;
import com.ralnebex.redpacketsdk.bean.RedPacketInfo;
import com.ralnebex.redpacketsdk.contract.RPDetailContract;
import com.ralnebex.redpacketsdk.presenter.BasePresenter;

import java.util.ArrayList;
import java.util.HashMap;

public class PacketDetailPresenter extends BasePresenter<RPDetailContract.View>
        implements PacketDetailPresenter2.PacketDetailView,
        RPDetailContract.Presenter<RPDetailContract.View> {

    private PacketDetailPresenter2 mPacketDetailModel;
    /**
     * Replaced on every getPacketDetail call, so a callback uses whichever info was stored last.
     */
    private RedPacketInfo mRedPacketInfo;

    public PacketDetailPresenter() {
        mPacketDetailModel = new PacketDetailPresenter2();
        mPacketDetailModel.attach(this);
    }

    @Override
    public void getPacketDetail(RedPacketInfo packetInfo, int offset, int length) {
        mRedPacketInfo = packetInfo;
        mPacketDetailModel.queryPacketDetail(packetInfo.redPacketId, offset, length);
    }

    @Override
    public void onPacketDetailSuccess(HashMap<String, Object> map) {
        int chatType = mRedPacketInfo.chatType;
        String direction = mRedPacketInfo.moneyMsgDirect;
        if (chatType == 1) {
            RedPacketInfo packetInfo = (RedPacketInfo) map.get("head");
            ArrayList<RedPacketInfo> list = (ArrayList<RedPacketInfo>) map.get("list");
            // Each entry overwrites the same head fields, so after the loop the head holds the
            // last entry's receiver, amount, date and avatar. An empty list leaves the head as the
            // server sent it.
            for (int i = 0; i < list.size(); i++) {
                RedPacketInfo info = list.get(i);
                packetInfo.toUserId = info.toUserId;
                packetInfo.toNickName = info.toNickName;
                packetInfo.redPacketAmount = info.redPacketAmount;
                packetInfo.date = info.date;
                packetInfo.toAvatarUrl = info.toAvatarUrl;
            }
            packetInfo.moneyMsgDirect = direction;
            mView.showSinglePacketDetail(packetInfo);
        } else {
            String moneyType = mRedPacketInfo.groupMoneyType;
            if (mRedPacketInfo.moneyMsgDirect.equals("RECEIVE")) {
                // Only a received group packet of type "avg", "member" or "randpri" is shown as a
                // single detail with the local name and avatar. Other received types and every
                // non-"RECEIVE" direction get the whole map.
                if (moneyType.equals("avg")
                        || moneyType.equals("member")
                        || moneyType.equals("randpri")) {
                    RedPacketInfo packetInfo = (RedPacketInfo) map.get("head");
                    packetInfo.moneyMsgDirect = direction;
                    packetInfo.toNickName = mRedPacketInfo.toNickName;
                    packetInfo.toAvatarUrl = mRedPacketInfo.toAvatarUrl;
                    mView.showSinglePacketDetail(packetInfo);
                } else {
                    mView.showGroupPacketDetail(map, direction, mRedPacketInfo.toNickName, mRedPacketInfo.toAvatarUrl);
                }
            } else {
                mView.showGroupPacketDetail(map, direction, mRedPacketInfo.toNickName, mRedPacketInfo.toAvatarUrl);
            }
        }
    }

    @Override
    public void onPacketDetailError(String errorCode, String errorMsg) {
        mView.showDetailError(errorCode, errorMsg);
    }

    @Override
    public void detach(boolean isDestroy) {
        super.detach(isDestroy);
        mPacketDetailModel.detach();
    }
}
