/*
 * Adds wallet balance, pay password and verification state to BankInfo, and parcels the BankInfo
 * part first, then its own fields. The protected Parcel constructor mirrors this: super(in)
 * consumes the parent portion before the local reads begin. The two sequences must stay aligned
 * field for field, including the types used for each.
 */
package com.ralnebex.redpacketsdk.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class WithdrawInfo extends BankInfo implements Parcelable {
    public String balance;// 钱包余额
    public String withdraw;// 提现转账中
    public String payPwd;// 钱包支付密码
    public boolean isPayPwd;
    public String CertificationMessage;
    public int certificationStatus; // 实名认证状态
    public int isBindCard;  // 是否绑卡
    public boolean isCompleteCard; //是否补充完整数据

    @Override
    public String toString() {
        return "WithdrawInfo{" +
                "balance='" + balance + '\'' +
                ", withdraw='" + withdraw + '\'' +
                ", payPwd='" + payPwd + '\'' +
                ", isPayPwd=" + isPayPwd +
                ", CertificationMessage='" + CertificationMessage + '\'' +
                ", certificationStatus=" + certificationStatus +
                ", isBindCard=" + isBindCard +
                ", isCompleteCard=" + isCompleteCard +
                '}';
    }

    public WithdrawInfo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parent data must come first, because WithdrawInfo(Parcel) calls super(in) before it
        // reads the fields below.
        super.writeToParcel(dest, flags);
        dest.writeString(this.balance);
        dest.writeString(this.withdraw);
        dest.writeString(this.payPwd);
        // Booleans go out as a single byte, 1 for true and 0 for false, and the constructor treats
        // any nonzero byte as true.
        dest.writeByte(this.isPayPwd ? (byte) 1 : (byte) 0);
        dest.writeString(this.CertificationMessage);
        dest.writeInt(this.certificationStatus);
        // isBindCard is an int, so it pairs with readInt in the constructor, not with the byte
        // form used for the booleans.
        dest.writeInt(this.isBindCard);
        dest.writeByte(this.isCompleteCard ? (byte) 1 : (byte) 0);
    }

    protected WithdrawInfo(Parcel in) {
        super(in);
        this.balance = in.readString();
        this.withdraw = in.readString();
        this.payPwd = in.readString();
        this.isPayPwd = in.readByte() != 0;
        this.CertificationMessage = in.readString();
        this.certificationStatus = in.readInt();
        this.isBindCard = in.readInt();
        this.isCompleteCard = in.readByte() != 0;
    }

    /**
     * With its own CREATOR, unparcelling yields a WithdrawInfo and runs the subclass constructor,
     * so both the parent fields and these fields are restored.
     */
    public static final Parcelable.Creator<WithdrawInfo> CREATOR = new Parcelable.Creator<WithdrawInfo>() {
        @Override
        public WithdrawInfo createFromParcel(Parcel source) {
            return new WithdrawInfo(source);
        }

        @Override
        public WithdrawInfo[] newArray(int size) {
            return new WithdrawInfo[size];
        }
    };
}
