/*
 * A mutable holder for one red packet, used both as a whole packet and as a single row of a list.
 * Each request parser fills only the keys its own response carries. The detail parser sets the
 * summary and receiver fields, the record parser sets totals and record fields, and the advert
 * parser sets logo, banner and share fields, so every other field keeps its default. Instances
 * move between Android components as a Parcelable, where writeToParcel and the Parcel constructor
 * must list the same fields in the same order and with the same types.
 */
package com.ralnebex.redpacketsdk.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Purpose: 红包信息 (send, receive, detail, record and advert packets).
 */
public class RedPacketInfo implements Parcelable {
    /**
     * String fields start as empty strings, so a packet sent without them posts "" rather than
     * failing on a null form value. A field written to the parcel as null is read back as null.
     */
    public String  redPacketId = ""; // 红包ID
    /**
     * Amounts are kept as text exactly as the server sends them; nothing here parses or rounds
     * them.
     */
    public String  redPacketAmount = ""; // 红包金额
    public String  redPacketGreeting = ""; // 祝福语
    public String  payPwd = ""; // 支付密码
    public String  fromNickName = ""; // 发送者昵称
    public String  fromAvatarUrl = ""; // 发送者头像
    /**
     * Detail receiver rows fill this from UserId; the other parsers leave it empty.
     */
    public String  toUserId = ""; // 接收者ID
    public String  toNickName = ""; // 接收者昵称
    public String  toAvatarUrl = ""; // 接收者头像
    public String  toGroupId = ""; // 群ID
    /**
     * Defaults to 0, which is neither listed value, until code sets it; none of the parsers shown
     * here do.
     */
    public int     chatType; // 1 单聊, 2 群聊
    public String  groupMoneyType = ""; // avg, rand, member, randpri, const
    /**
     * On a detail head this is the packet's Count, while on the record head it is the TotalCount
     * across all records.
     */
    public int     totalCount; // 红包个数
    public String  tradeNo = ""; // 支付单号, 作为 BillRef 发送
    public String  moneyMsgDirect = ""; // SEND 或 RECEIVE
    public String  myAmount = ""; // 我领取的金额
    public String  date = ""; // 日期
    public String  specialAvatarUrl = "";
    public String  specialNickname = "";
    public String  logoURL = "";
    /**
     * Defaults to 0, so a response that omits Status reads as the 0 case.
     */
    public int     status; // 0 未领完, 1 已领完, -1 已过期
    public int     takenCount; // 已领取个数
    public String  takenMoney = ""; // 已领取金额
    public String  timeLength = ""; // 领完用时
    /**
     * The list parsers set this when IsBest is true or 1, and false otherwise.
     */
    public boolean isBest; // 手气最佳
    /**
     * The detail parser sets 1 on receiver rows; the head and the record rows keep 0.
     */
    public int     itemType; // 列表项类型
    public int     groupMemberCount; // 群成员数
    public String  landingPage = "";
    public String  ownerName = "";
    public String  moneyMessage = "";
    public String  shareMsg = "";
    public String  shareUrl = "";
    public String  campaignCode = "";
    public String  adBgColor = ""; // 广告背景色, #RRGGBB
    public String  bannerURL1st = "";
    public String  bannerURL2nd = "";
    public String  bannerURL3rd = "";

    /**
     * Lists every field in declaration order with strings in quotes, so an empty string shows as
     * '' and a null one as 'null'; ints and the boolean print bare.
     */
    @Override
    public String toString() {
        return "RedPacketInfo{" +
                "redPacketId='" + redPacketId + '\'' +
                ", redPacketAmount='" + redPacketAmount + '\'' +
                ", redPacketGreeting='" + redPacketGreeting + '\'' +
                ", payPwd='" + payPwd + '\'' +
                ", fromNickName='" + fromNickName + '\'' +
                ", fromAvatarUrl='" + fromAvatarUrl + '\'' +
                ", toUserId='" + toUserId + '\'' +
                ", toNickName='" + toNickName + '\'' +
                ", toAvatarUrl='" + toAvatarUrl + '\'' +
                ", toGroupId='" + toGroupId + '\'' +
                ", chatType=" + chatType +
                ", groupMoneyType='" + groupMoneyType + '\'' +
                ", totalCount=" + totalCount +
                ", tradeNo='" + tradeNo + '\'' +
                ", moneyMsgDirect='" + moneyMsgDirect + '\'' +
                ", myAmount='" + myAmount + '\'' +
                ", date='" + date + '\'' +
                ", specialAvatarUrl='" + specialAvatarUrl + '\'' +
                ", specialNickname='" + specialNickname + '\'' +
                ", logoURL='" + logoURL + '\'' +
                ", status=" + status +
                ", takenCount=" + takenCount +
                ", takenMoney='" + takenMoney + '\'' +
                ", timeLength='" + timeLength + '\'' +
                ", isBest=" + isBest +
                ", itemType=" + itemType +
                ", groupMemberCount=" + groupMemberCount +
                ", landingPage='" + landingPage + '\'' +
                ", ownerName='" + ownerName + '\'' +
                ", moneyMessage='" + moneyMessage + '\'' +
                ", shareMsg='" + shareMsg + '\'' +
                ", shareUrl='" + shareUrl + '\'' +
                ", campaignCode='" + campaignCode + '\'' +
                ", adBgColor='" + adBgColor + '\'' +
                ", bannerURL1st='" + bannerURL1st + '\'' +
                ", bannerURL2nd='" + bannerURL2nd + '\'' +
                ", bannerURL3rd='" + bannerURL3rd + '\'' +
                '}';
    }

    /**
     * Declared because the Parcel constructor removes the implicit default one; this constructor
     * keeps the empty-string initializers.
     */
    public RedPacketInfo() {
    }

    /**
     * Returns 0 because the parcel holds only strings, ints and one byte, and no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is the wire format; RedPacketInfo(Parcel) reads the same fields in the
        // same order.
        dest.writeString(this.redPacketId);
        dest.writeString(this.redPacketAmount);
        dest.writeString(this.redPacketGreeting);
        dest.writeString(this.payPwd);
        dest.writeString(this.fromNickName);
        dest.writeString(this.fromAvatarUrl);
        dest.writeString(this.toUserId);
        dest.writeString(this.toNickName);
        dest.writeString(this.toAvatarUrl);
        dest.writeString(this.toGroupId);
        dest.writeInt(this.chatType);
        dest.writeString(this.groupMoneyType);
        dest.writeInt(this.totalCount);
        dest.writeString(this.tradeNo);
        dest.writeString(this.moneyMsgDirect);
        dest.writeString(this.myAmount);
        dest.writeString(this.date);
        dest.writeString(this.specialAvatarUrl);
        dest.writeString(this.specialNickname);
        dest.writeString(this.logoURL);
        dest.writeInt(this.status);
        dest.writeInt(this.takenCount);
        dest.writeString(this.takenMoney);
        dest.writeString(this.timeLength);
        // The boolean goes out as one byte, 1 or 0, which readByte reads back in the constructor.
        dest.writeByte(this.isBest ? (byte) 1 : (byte) 0);
        dest.writeInt(this.itemType);
        dest.writeInt(this.groupMemberCount);
        dest.writeString(this.landingPage);
        dest.writeString(this.ownerName);
        dest.writeString(this.moneyMessage);
        dest.writeString(this.shareMsg);
        dest.writeString(this.shareUrl);
        dest.writeString(this.campaignCode);
        dest.writeString(this.adBgColor);
        dest.writeString(this.bannerURL1st);
        dest.writeString(this.bannerURL2nd);
        dest.writeString(this.bannerURL3rd);
    }

    /**
     * Reads must stay in step with writeToParcel. If a field is added to one side and not the
     * other, every later read shifts, for example an int is read where a string was written.
     */
    protected RedPacketInfo(Parcel in) {
        this.redPacketId = in.readString();
        this.redPacketAmount = in.readString();
        this.redPacketGreeting = in.readString();
        this.payPwd = in.readString();
        this.fromNickName = in.readString();
        this.fromAvatarUrl = in.readString();
        this.toUserId = in.readString();
        this.toNickName = in.readString();
        this.toAvatarUrl = in.readString();
        this.toGroupId = in.readString();
        this.chatType = in.readInt();
        this.groupMoneyType = in.readString();
        this.totalCount = in.readInt();
        this.tradeNo = in.readString();
        this.moneyMsgDirect = in.readString();
        this.myAmount = in.readString();
        this.date = in.readString();
        this.specialAvatarUrl = in.readString();
        this.specialNickname = in.readString();
        this.logoURL = in.readString();
        this.status = in.readInt();
        this.takenCount = in.readInt();
        this.takenMoney = in.readString();
        this.timeLength = in.readString();
        // Any nonzero byte reads as true, so 1 gives true and 0 gives false.
        this.isBest = in.readByte() != 0;
        this.itemType = in.readInt();
        this.groupMemberCount = in.readInt();
        this.landingPage = in.readString();
        this.ownerName = in.readString();
        this.moneyMessage = in.readString();
        this.shareMsg = in.readString();
        this.shareUrl = in.readString();
        this.campaignCode = in.readString();
        this.adBgColor = in.readString();
        this.bannerURL1st = in.readString();
        this.bannerURL2nd = in.readString();
        this.bannerURL3rd = in.readString();
    }

    /**
     * Android looks up this public static field by reflection to rebuild instances from a parcel;
     * newArray supplies typed arrays of packets.
     */
    public static final Parcelable.Creator<RedPacketInfo> CREATOR = new Parcelable.Creator<RedPacketInfo>() {
        @Override
        public RedPacketInfo createFromParcel(Parcel source) {
            return new RedPacketInfo(source);
        }

        @Override
        public RedPacketInfo[] newArray(int size) {
            return new RedPacketInfo[size];
        }
    };
}
