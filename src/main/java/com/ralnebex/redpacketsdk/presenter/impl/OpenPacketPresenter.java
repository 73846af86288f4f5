/*
 * Opens a red packet: openRedPacket asks a PacketDetailPresenter2 model for the packet's detail.
 * The success callback merges the "head" entry of the result with display fields from the
 * RedPacketInfo given to the constructor, then picks one of three view actions. The choice depends
 * on the message direction, the chat type, the money type and whether the user's own amount is
 * set.
 */
package com.ralnebex.redpacketsdk.presenter.impl;

import android.text.TextUtils;

import com.ralnebex.redpacketsdk.api.PacketDetailPresenter2;
import com.ralnebex.redpacketsdk.bean.RedPacketInfo;
import com.ralnebex.redpacketsdk.contract.OpenPacketContract;
import com.ralnebex.redpacketsdk.presenter.BasePresenter;

import java.util.HashMap;

public class OpenPacketPresenter extends BasePresenter<OpenPacketContract.View>
        implements PacketDetailPresenter2.PacketDetailView,
        OpenPacketContract.Presenter<OpenPacketContract.View> {

    private PacketDetailPresenter2 mPacketDetailModel;
    /**
     * Fixed at construction, this supplies the packet id, direction, chat type and peer display
     * fields that overwrite the server head.
     */
    private RedPacketInfo mRedPacketInfo;

    public OpenPacketPresenter(RedPacketInfo redPacketInfo) {
        mRedPacketInfo = redPacketInfo;
        mPacketDetailModel = new PacketDetailPresenter2();
        mPacketDetailModel.attach(this);
    }

    @Override
    public void openRedPacket(String packetId, int offset, int length) {
        mPacketDetailModel.queryPacketDetail(packetId, offset, length);
    }

    @Override
    public void onPacketDetailSuccess(HashMap<String, Object> map) {
        String result = mRedPacketInfo.moneyMsgDirect;
        int type = mRedPacketInfo.chatType;
        String nickName = mRedPacketInfo.toNickName;
        String avatar = mRedPacketInfo.toAvatarUrl;
        String packetId = mRedPacketInfo.redPacketId;
        String userId = mRedPacketInfo.toUserId;
        String privateAvatar = mRedPacketInfo.specialAvatarUrl;
        String privateName = mRedPacketInfo.specialNickname;
        // total and moneyType are read from the server head before the copy below, so they reflect
        // the server's answer. The id, names, avatars, chat type and direction come from the local
        // info.
        RedPacketInfo packetInfo = (RedPacketInfo) map.get("head");
        String total = packetInfo.myAmount;
        String moneyType = packetInfo.groupMoneyType;
        packetInfo.redPacketId = packetId;
        packetInfo.toNickName = nickName;
        packetInfo.toAvatarUrl = avatar;
        packetInfo.chatType = type;
        packetInfo.moneyMsgDirect = result;
        packetInfo.specialAvatarUrl = privateAvatar;
        packetInfo.specialNickname = privateName;

        if (result.equals("SEND")) {
            if (type == 1) {
                if (!TextUtils.isEmpty(moneyType)
                        && moneyType.equals("const")) {
                    mView.showRandomDetail(packetInfo);
                } else {
                    mView.showPacketDetail(packetInfo);
                }
            } else {
                // Example for a sent packet in a chat type other than 1: "rand" with an empty own
                // amount opens the dialog, and "rand" with an amount, "avg" or "member" shows the
                // detail. Any other type shows nothing.
                if (moneyType.equals("avg")) {
                    mView.showPacketDetail(packetInfo);
                } else if (TextUtils.isEmpty(total) && moneyType.equals("rand")) {
                    mView.openPacketDialog(packetInfo, userId);
                } else if (!TextUtils.isEmpty(total) && moneyType.equals("rand")) {
                    mView.showPacketDetail(packetInfo);
                } else if (moneyType.equals("member")) {
                    mView.showPacketDetail(packetInfo);
                }
            }
        } else {
            // For any direction other than "SEND": "const" shows the random detail, a non-empty
            // own amount shows the detail, and otherwise the dialog opens with the target user id.
            if (!TextUtils.isEmpty(moneyType)
                    && moneyType.equals("const")) {
                mView.showRandomDetail(packetInfo);
            } else if (!TextUtils.isEmpty(total)) {
                mView.showPacketDetail(packetInfo);
            } else {
                mView.openPacketDialog(packetInfo, userId);
            }
        }
    }

    @Override
    public void onPacketDetailError(String errorCode, String errorMsg) {
        mView.onOpenPacketError(errorCode, errorMsg);
    }

    @Override
    public void detach(boolean isDestroy) {
        super.detach(isDestroy);
        mPacketDetailModel.detach();
    }
}
