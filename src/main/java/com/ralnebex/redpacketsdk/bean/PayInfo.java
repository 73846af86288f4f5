/*
 * Extends BankInfo with a balance, per-channel limits and messages, availability and support
 * flags, and lists of payment options, all parcelable. writeToParcel first writes the BankInfo
 * values through super, then its own values. The Parcel constructor mirrors this through
 * super(in), so the two sides must stay in the same order. Booleans travel as one byte each,
 * doubles as doubles, the card list as typed PayTypeInfo entries and the mode list as strings.
 */
package com.ralnebex.redpacketsdk.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Purpose: 支付方式信息.
 */
public class PayInfo extends BankInfo implements Parcelable {
    /**
     * Stored as a double and carried with writeDouble/readDouble.
     */
    public double           balance;
    public boolean          hasPwd;
    public double           total; // 单笔限额
    public double           remain; // 单笔剩余额度
    public double           maxJdAvailable;//单笔能用京东支付的最大限额
    public String           message;
    public double           jdTotal; // 京东单笔限额
    public double           jdRemain; // 京东单笔剩余额度
    public String           jdMessage; // 京东单笔描述
    public double           singleTotal;//单笔限额
    public double           singleRemain;//单笔剩余金额
    public String           singleMessage;//单笔描述信息
    public double           transferTotal;//转账总金额
    public double           transferRemain;//转账剩余额度
    public String           transferMessage;//转账描述
    /**
     * The Alipay and WeChat limit fields are Strings, unlike the double-valued JD and single
     * limits, so they go through the parcel with writeString.
     */
    public String           aliPayTotal;//支付宝单笔限额
    public String           aliPayRemain;//支付宝单笔剩余额度
    public String           aliPayMessage;//支付宝单笔描述
    public String           wxPayTotal;//微信单笔限额
    public String           wxPayRemain;//微信单笔剩余额度
    public String           wxPayMessage;//微信单笔描述
    public int              payType;
    public boolean          isTransfer;
    public boolean          isRecharge;
    public boolean          isBindCard;
    public boolean          isChangeAvailable; // 零钱是否可用
    public boolean          isAliPayAvailable;// 支付宝是否可用
    public boolean          isWxPayAvailable;//微信是否可用
    public boolean          isShowNoPwdPrompt;
    /**
     * The four support flags start true in a new PayInfo. A parcel read replaces them with
     * whatever byte was sent, so a flag written false stays false.
     */
    public boolean          isJdPaySupported = true; // 京东支付是否支持
    public boolean          isAliPaySupported = true; // 支付宝是否支持
    public boolean          isChangeSupported = true;// 零钱是否支持
    public boolean          isWxPaySupported = true;//微信是否支持
    /**
     * Elements are PayTypeInfo and are rebuilt with PayTypeInfo.CREATOR, so only the values
     * PayTypeInfo itself writes survive a parcel round trip.
     */
    public ArrayList<PayTypeInfo> bankInfoList; // 银行卡列表
    public ArrayList<String>      payModeList; // 支付模式列表

    @Override
    public String toString() {
        // Lists only the fields declared in this class; inherited BankInfo values are not printed.
        // The two lists print through their own toString, and a null list appears as "null".
        return "PayInfo{" +
                "balance=" + balance +
                ", hasPwd=" + hasPwd +
                ", total=" + total +
                ", remain=" + remain +
                ", maxJdAvailable=" + maxJdAvailable +
                ", message='" + message + '\'' +
                ", jdTotal=" + jdTotal +
                ", jdRemain=" + jdRemain +
                ", jdMessage='" + jdMessage + '\'' +
                ", singleTotal=" + singleTotal +
                ", singleRemain=" + singleRemain +
                ", singleMessage='" + singleMessage + '\'' +
                ", transferTotal=" + transferTotal +
                ", transferRemain=" + transferRemain +
                ", transferMessage='" + transferMessage + '\'' +
                ", aliPayTotal=" + aliPayTotal +
                ", aliPayRemain=" + aliPayRemain +
                ", aliPayMessage='" + aliPayMessage + '\'' +
                ", wxPayTotal=" + wxPayTotal +
                ", wxPayRemain=" + wxPayRemain +
                ", wxPayMessage='" + wxPayMessage + '\'' +
                ", payType=" + payType +
                ", isTransfer=" + isTransfer +
                ", isRecharge=" + isRecharge +
                ", isBindCard=" + isBindCard +
                ", isChangeAvailable=" + isChangeAvailable +
                ", isAliPayAvailable=" + isAliPayAvailable +
                ", isWxPayAvailable=" + isWxPayAvailable +
                ", isShowNoPwdPrompt=" + isShowNoPwdPrompt +
                ", isJdPaySupported=" + isJdPaySupported +
                ", isAliPaySupported=" + isAliPaySupported +
                ", isChangeSupported=" + isChangeSupported +
                ", isWxPaySupported=" + isWxPaySupported +
                ", bankInfoList=" + bankInfoList +
                ", payModeList=" + payModeList +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must come first, because the Parcel constructor starts with super(in), which consumes
        // the base values before any PayInfo value is read.
        super.writeToParcel(dest, flags);
        dest.writeDouble(this.balance);
        // Each boolean is written as byte 1 or 0. The reader uses "!= 0", so any nonzero byte
        // reads as true.
        dest.writeByte(this.hasPwd ? (byte) 1 : (byte) 0);
        dest.writeDouble(this.total);
        dest.writeDouble(this.remain);
        dest.writeDouble(this.maxJdAvailable);
        dest.writeString(this.message);
        dest.writeDouble(this.jdTotal);
        dest.writeDouble(this.jdRemain);
        dest.writeString(this.jdMessage);
        dest.writeDouble(this.singleTotal);
        dest.writeDouble(this.singleRemain);
        dest.writeString(this.singleMessage);
        dest.writeDouble(this.transferTotal);
        dest.writeDouble(this.transferRemain);
        dest.writeString(this.transferMessage);
        dest.writeString(this.aliPayTotal);
        dest.writeString(this.aliPayRemain);
        dest.writeString(this.aliPayMessage);
        dest.writeString(this.wxPayTotal);
        dest.writeString(this.wxPayRemain);
        dest.writeString(this.wxPayMessage);
        dest.writeInt(this.payType);
        dest.writeByte(this.isTransfer ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isRecharge ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isBindCard ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isChangeAvailable ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isAliPayAvailable ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isWxPayAvailable ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isShowNoPwdPrompt ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isJdPaySupported ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isAliPaySupported ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isChangeSupported ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isWxPaySupported ? (byte) 1 : (byte) 0);
        // writeTypedList writes the size and then each element through PayTypeInfo.writeToParcel.
        // A null list is written as -1 and read back as null by createTypedArrayList.
        dest.writeTypedList(this.bankInfoList);
        // Pairs with createStringArrayList, which rebuilds the same strings in order; a null list
        // comes back null.
        dest.writeStringList(this.payModeList);
    }

    /**
     * A no-arg constructor is needed because the Parcel constructor exists. It keeps the true
     * defaults of the support flags.
     */
    public PayInfo() {
    }

    /**
     * Reads in exactly the order writeToParcel wrote: the base values through super(in), then
     * doubles, strings, an int and booleans, with the two lists last.
     */
    protected PayInfo(Parcel in) {
        super(in);
        this.balance = in.readDouble();
        this.hasPwd = in.readByte() != 0;
        this.total = in.readDouble();
        this.remain = in.readDouble();
        this.maxJdAvailable = in.readDouble();
        this.message = in.readString();
        this.jdTotal = in.readDouble();
        this.jdRemain = in.readDouble();
        this.jdMessage = in.readString();
        this.singleTotal = in.readDouble();
        this.singleRemain = in.readDouble();
        this.singleMessage = in.readString();
        this.transferTotal = in.readDouble();
        this.transferRemain = in.readDouble();
        this.transferMessage = in.readString();
        this.aliPayTotal = in.readString();
        this.aliPayRemain = in.readString();
        this.aliPayMessage = in.readString();
        this.wxPayTotal = in.readString();
        this.wxPayRemain = in.readString();
        this.wxPayMessage = in.readString();
        this.payType = in.readInt();
        this.isTransfer = in.readByte() != 0;
        this.isRecharge = in.readByte() != 0;
        this.isBindCard = in.readByte() != 0;
        this.isChangeAvailable = in.readByte() != 0;
        this.isAliPayAvailable = in.readByte() != 0;
        this.isWxPayAvailable = in.readByte() != 0;
        this.isShowNoPwdPrompt = in.readByte() != 0;
        this.isJdPaySupported = in.readByte() != 0;
        this.isAliPaySupported = in.readByte() != 0;
        this.isChangeSupported = in.readByte() != 0;
        this.isWxPaySupported = in.readByte() != 0;
        // The creator here must match the element type written by writeTypedList; any other
        // creator would misread every element after the first mismatched value.
        this.bankInfoList = in.createTypedArrayList(PayTypeInfo.CREATOR);
        this.payModeList = in.createStringArrayList();
    }

    /**
     * Declared separately from BankInfo.CREATOR so that unparceling returns a PayInfo with its own
     * values. The base creator would stop after the BankInfo values.
     */
    public static final Creator<PayInfo> CREATOR = new Creator<PayInfo>() {
        @Override
        public PayInfo createFromParcel(Parcel source) {
            return  parseParcel(source);
        }

        private  PayInfo parseParcel(Parcel source) {
            return new PayInfo(source);
        }

        @Override
        public PayInfo[] newArray(int size) {
            return createArray(size);
        }

        private PayInfo[] createArray(int size) {
            return new PayInfo[size];
        }
    };
}
