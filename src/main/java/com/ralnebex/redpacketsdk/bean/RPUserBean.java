/*
 * Holds a user's id, nickname, avatar and sort key, passes them through a Parcel as four strings
 * in a fixed order, and also serves as a Comparator for ordering users by sortLetters. compare
 * reads only its two arguments and never the instance it is called on. Any RPUserBean, including
 * one from new RPUserBean(), can therefore be passed to a sort as the comparator.
 */
package com.ralnebex.redpacketsdk.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Comparator;

public class RPUserBean implements Parcelable, Comparator<RPUserBean> {
    public String userId;
    public String userNickname;
    public String userAvatar;
    /**
     * The only field compare reads; users whose key is "#" are grouped after all others.
     */
    public String sortLetters;

    @Override
    public String toString() {
        // Labels userNickname as "userName" in the output.
        return "RPUserBean{" +
                "userId='" + userId + '\'' +
                ", userName='" + userNickname + '\'' +
                ", userAvatar='" + userAvatar + '\'' +
                ", sortLetters='" + sortLetters + '\'' +
                '}';
    }

    public RPUserBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Four strings in a fixed order; the Parcel constructor reads them back in the same order,
        // and null values stay null.
        dest.writeString(this.userId);
        dest.writeString(this.userNickname);
        dest.writeString(this.userAvatar);
        dest.writeString(this.sortLetters);
    }

    protected RPUserBean(Parcel in) {
        this.userId = in.readString();
        this.userNickname = in.readString();
        this.userAvatar = in.readString();
        this.sortLetters = in.readString();
    }

    /**
     * Rebuilds a user through the protected Parcel constructor; newArray returns an array of
     * nulls.
     */
    public static final Creator<RPUserBean> CREATOR = new Creator<RPUserBean>() {
        @Override
        public RPUserBean createFromParcel(Parcel source) {
            return  parseParcel(source);
        }

        private  RPUserBean parseParcel(Parcel source) {
            return new RPUserBean(source);
        }

        @Override
        public RPUserBean[] newArray(int size) {
            return createArray(size);
        }

        private RPUserBean[] createArray(int size) {
            return new RPUserBean[size];
        }
    };

    /**
     * Both sortLetters must be non-null, or equals throws. "#" sorts after every other value, and
     * two "#" compare equal. Other values use String.compareTo, so "A" comes before "B" and
     * uppercase comes before lowercase.
     */
    @Override
    public int compare(RPUserBean first, RPUserBean second) {
        /** 把#号排在最后 */
        if (second.sortLetters.equals("#")) {
            return first.sortLetters.equals("#") ? 0 : -1;
        } else if (first.sortLetters.equals("#")) {
            return 1;
        } else {
            return first.sortLetters.compareTo(second.sortLetters);
        }
    }
}
