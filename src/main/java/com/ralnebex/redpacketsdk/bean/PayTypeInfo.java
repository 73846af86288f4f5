/*
 * Describes one selectable payment option (change balance, channel availability, card suffix, type
 * and limits) and is stored in PayInfo.bankInfoList. Its parcel form holds nine values in a fixed
 * order. writeToParcel does not call the BankInfo one, so cardSuffix is the only inherited field
 * it sends. After unparceling, the other BankInfo fields keep their initializer defaults: empty
 * strings, 0 or null. Limits are kept as strings that default to "0".
 */
package com.ralnebex.redpacketsdk.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Purpose:封装链支付时支付信息的数据结构.
 */
public class PayTypeInfo extends BankInfo implements Parcelable {
    public String  changeBalance = ""; // 零钱可用余额
    public boolean changeAvailable;
    public boolean aliPayAvailable;
    public boolean wxPayAvailable;
    /**
     * Starts true, unlike the other three availability flags, which start false; a parcel read
     * replaces it with the sent byte.
     */
    public boolean jdAvailable = true;
    public int     payType;
    public String  singleLimit = "0";
    public String  singleDayLimit = "0";

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order: changeBalance, four flag bytes, cardSuffix, payType, singleLimit, singleDayLimit.
        // The Parcel constructor reads the same nine values in the same order.
        dest.writeString(this.changeBalance);
        dest.writeByte(this.changeAvailable ? (byte) 1 : (byte) 0);
        dest.writeByte(this.aliPayAvailable ? (byte) 1 : (byte) 0);
        dest.writeByte(this.wxPayAvailable ? (byte) 1 : (byte) 0);
        dest.writeByte(this.jdAvailable ? (byte) 1 : (byte) 0);
        dest.writeString(this.cardSuffix);
        dest.writeInt(this.payType);
        dest.writeString(this.singleLimit);
        dest.writeString(this.singleDayLimit);
    }

    public PayTypeInfo() {
    }

    /**
     * Runs the BankInfo no-arg constructor implicitly, not super(in). Inherited fields such as
     * bankName, phoneNo and bankCardId therefore come back as "" even if they were set before
     * parceling; only cardSuffix is restored.
     */
    protected PayTypeInfo(Parcel in) {
        this.changeBalance = in.readString();
        this.changeAvailable = in.readByte() != 0;
        this.aliPayAvailable = in.readByte() != 0;
        this.wxPayAvailable = in.readByte() != 0;
        this.jdAvailable = in.readByte() != 0;
        this.cardSuffix = in.readString();
        this.payType = in.readInt();
        this.singleLimit = in.readString();
        this.singleDayLimit = in.readString();
    }

    /**
     * Includes bankName, phoneNo and bankCardId, which show as empty after a parcel round trip
     * because they are not in the parcel.
     */
    @Override
    public String toString() {
        return "PayTypeInfo{" +
                "changeBalance='" + changeBalance + '\'' +
                ", changeAvailable=" + changeAvailable +
                ", aliPayAvailable=" + aliPayAvailable +
                ", wxPayAvailable=" + wxPayAvailable +
                ", jdAvailable=" + jdAvailable +
                ", cardSuffix='" + cardSuffix + '\'' +
                ", bankName='" + bankName + '\'' +
                ", phoneNo='" + phoneNo + '\'' +
                ", bankCardId='" + bankCardId + '\'' +
                ", singleLimit='" + singleLimit + '\'' +
                ", singleDayLimit='" + singleDayLimit + '\'' +
                ", payType=" + payType +
                '}';
    }

    /**
     * Used by PayInfo through createTypedArrayList to rebuild every element of bankInfoList.
     */
    public static final Parcelable.Creator<PayTypeInfo> CREATOR = new Parcelable.Creator<PayTypeInfo>() {
        @Override
        public PayTypeInfo createFromParcel(Parcel source) {
            return  parseParcel(source);
        }

        private  PayTypeInfo parseParcel(Parcel source) {
            return new PayTypeInfo(source);
        }

        @Override
        public PayTypeInfo[] newArray(int size) {
            return createArray(size);
        }

        private PayTypeInfo[] createArray(int size) {
            return new PayTypeInfo[size];
        }
    };
}
