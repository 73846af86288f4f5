/*
 * Holds one bank card and its holder's details as public mutable fields, and moves them between
 * Android components as a Parcelable. writeToParcel and the Parcel constructor handle the same 24
 * values in one fixed order, and CREATOR passes an incoming Parcel to that constructor. PayInfo
 * calls both of them first and appends its own values after them. Most string fields start as
 * empty strings, while cardSuffix and color start as null.
 */
package com.ralnebex.redpacketsdk.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Purpose: 银行卡信息.
 */
public class BankInfo implements Parcelable {
    public String  bankName = "";
    public String  bankId = "";
    public String  bankNo = "";
    /**
     * Goes through the parcel with writeInt/readInt and stays 0 unless set.
     */
    public int     cardNoLength = 0;
    public String  cardNo = "";
    /**
     * Has no initializer, so it is null until set; writeString and readString carry that null
     * through a parcel round trip. PayTypeInfo sends this field on its own parcel path.
     */
    public String  cardSuffix;
    public String  phoneNo = "";
    public String  bankCardId = "";
    public String  bankCode = "";
    public String  realName = "";
    public String  IDNo = "";
    public String  province = "";
    public String  provinceNo = "";
    public String  city = "";
    public String  cityNo = "";
    public String  branchName = "";
    public String  branchCode = "";
    public String  smsCode = "";
    public String  payPassword = "";
    public String  billRef = "";
    public String  quotaSingleDay = "";
    public String  quotaSingleItem = "";
    /**
     * Null by default, like cardSuffix, and printed as "null" by toString when unset.
     */
    public String  color;
    /**
     * Last value in the parcel order, written and read as an int.
     */
    public int     itemType = 0;

    @Override
    public String toString() {
        // Built by string concatenation, so unset null fields such as cardSuffix or color appear
        // as the text "null" instead of failing.
        return "BankInfo{" +
                "bankName='" + bankName + '\'' +
                ", bankId='" + bankId + '\'' +
                ", bankNo='" + bankNo + '\'' +
                ", cardNoLength=" + cardNoLength +
                ", cardNo='" + cardNo + '\'' +
                ", cardSuffix='" + cardSuffix + '\'' +
                ", phoneNo='" + phoneNo + '\'' +
                ", bankCardId='" + bankCardId + '\'' +
                ", bankCode='" + bankCode + '\'' +
                ", realName='" + realName + '\'' +
                ", IDNo='" + IDNo + '\'' +
                ", province='" + province + '\'' +
                ", provinceNo='" + provinceNo + '\'' +
                ", city='" + city + '\'' +
                ", cityNo='" + cityNo + '\'' +
                ", branchName='" + branchName + '\'' +
                ", branchCode='" + branchCode + '\'' +
                ", smsCode='" + smsCode + '\'' +
                ", payPassword='" + payPassword + '\'' +
                ", billRef='" + billRef + '\'' +
                ", quotaSingleDay='" + quotaSingleDay + '\'' +
                ", quotaSingleItem='" + quotaSingleItem + '\'' +
                ", color='" + color + '\'' +
                ", itemType=" + itemType +
                '}';
    }

    /**
     * Keeps every field initializer default. It must be declared explicitly because the Parcel
     * constructor exists, and Java then supplies no default constructor.
     */
    public BankInfo() {
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match the reads in the Parcel constructor one for one, each writeString
        // with a readString and each writeInt with a readInt. Inserting or moving a value on only
        // one side shifts every later read, for example putting an int where a string is expected.
        // The flags argument is not used.
        dest.writeString(this.bankName);
        dest.writeString(this.bankId);
        dest.writeString(this.bankNo);
        dest.writeInt(this.cardNoLength);
        dest.writeString(this.cardNo);
        dest.writeString(this.cardSuffix);
        dest.writeString(this.phoneNo);
        dest.writeString(this.bankCardId);
        dest.writeString(this.bankCode);
        dest.writeString(this.realName);
        dest.writeString(this.IDNo);
        dest.writeString(this.province);
        dest.writeString(this.provinceNo);
        dest.writeString(this.city);
        dest.writeString(this.cityNo);
        dest.writeString(this.branchName);
        dest.writeString(this.branchCode);
        dest.writeString(this.smsCode);
        dest.writeString(this.payPassword);
        dest.writeString(this.billRef);
        dest.writeString(this.quotaSingleDay);
        dest.writeString(this.quotaSingleItem);
        dest.writeString(this.color);
        dest.writeInt(this.itemType);
    }

    /**
     * Protected so subclasses can chain through super(in). The reads replace the initializer
     * defaults, so a field that was null when written comes back null rather than "".
     */
    protected BankInfo(Parcel in) {
        this.bankName = in.readString();
        this.bankId = in.readString();
        this.bankNo = in.readString();
        this.cardNoLength = in.readInt();
        this.cardNo = in.readString();
        this.cardSuffix = in.readString();
        this.phoneNo = in.readString();
        this.bankCardId = in.readString();
        this.bankCode = in.readString();
        this.realName = in.readString();
        this.IDNo = in.readString();
        this.province = in.readString();
        this.provinceNo = in.readString();
        this.city = in.readString();
        this.cityNo = in.readString();
        this.branchName = in.readString();
        this.branchCode = in.readString();
        this.smsCode = in.readString();
        this.payPassword = in.readString();
        this.billRef = in.readString();
        this.quotaSingleDay = in.readString();
        this.quotaSingleItem = in.readString();
        this.color = in.readString();
        this.itemType = in.readInt();
    }

    /**
     * Android looks up this static field by the name CREATOR. createFromParcel delegates to the
     * Parcel constructor, and newArray returns an array of the requested size whose slots are all
     * null.
     */
    public static final Parcelable.Creator<BankInfo> CREATOR = new Parcelable.Creator<BankInfo>() {
        @Override
        public BankInfo createFromParcel(Parcel source) {
            return  parseParcel(source);
        }

        private  BankInfo parseParcel(Parcel source) {
            return new BankInfo(source);
        }

        @Override
        public BankInfo[] newArray(int size) {
            return createArray(size);
        }

        private BankInfo[] createArray(int size) {
            return new BankInfo[size];
        }
    };
}
