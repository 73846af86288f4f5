/*
 * Carries twelve string values for a token between Android components as a Parcelable.
 * writeToParcel and the protected Parcel constructor move the fields in one fixed order, and
 * CREATOR is how Android rebuilds an instance from a Parcel. Every field starts as an empty
 * string, so a new instance prints and parcels without nulls.
 */
package com.ralnebex.redpacketsdk.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class TokenData implements Parcelable{
    /**
     * A field later set to null is written as a null string and read back as null, not as the
     * empty default.
     */
    public String orgName = "";
    public String appName = "";
    public String imUserId = "";
    public String appUserId = "";
    public String imToken = "";
    public String authPartner = "";
    public String autoRegister = "";
    public String timestamp = "";
    public String authSign = "";
    public String authMethod = "";
    public String appId = "";
    public String userName = "";

    @Override
    public String toString() {
        return "TokenData{" +
                "orgName='" + orgName + '\'' +
                ", appName='" + appName + '\'' +
                ", imUserId='" + imUserId + '\'' +
                ", appUserId='" + appUserId + '\'' +
                ", imToken='" + imToken + '\'' +
                ", authPartner='" + authPartner + '\'' +
                ", autoRegister='" + autoRegister + '\'' +
                ", timestamp='" + timestamp + '\'' +
                ", authSign='" + authSign + '\'' +
                ", authMethod='" + authMethod + '\'' +
                ", appId='" + appId + '\'' +
                ", userName='" + userName + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the wire format. The Parcel constructor reads the same twelve strings in
        // this exact sequence. Adding, removing or reordering a field must change both places
        // together, or values shift into the wrong fields.
        dest.writeString(this.orgName);
        dest.writeString(this.appName);
        dest.writeString(this.imUserId);
        dest.writeString(this.appUserId);
        dest.writeString(this.imToken);
        dest.writeString(this.authPartner);
        dest.writeString(this.autoRegister);
        dest.writeString(this.timestamp);
        dest.writeString(this.authSign);
        dest.writeString(this.authMethod);
        dest.writeString(this.appId);
        dest.writeString(this.userName);
    }

    public TokenData() {
    }

    /**
     * Each readString takes the next value that writeToParcel wrote, in the same order.
     */
    protected TokenData(Parcel in) {
        this.orgName = in.readString();
        this.appName = in.readString();
        this.imUserId = in.readString();
        this.appUserId = in.readString();
        this.imToken = in.readString();
        this.authPartner = in.readString();
        this.autoRegister = in.readString();
        this.timestamp = in.readString();
        this.authSign = in.readString();
        this.authMethod = in.readString();
        this.appId = in.readString();
        this.userName = in.readString();
    }

    /**
     * Android finds this field by name when unparcelling, so it must stay public, static and named
     * CREATOR.
     */
    public static final Parcelable.Creator<TokenData> CREATOR = new Parcelable.Creator<TokenData>() {
        @Override
        public TokenData createFromParcel(Parcel source) {
            return new TokenData(source);
        }

        @Override
        public TokenData[] newArray(int size) {
            return new TokenData[size];
        }
    };
}
