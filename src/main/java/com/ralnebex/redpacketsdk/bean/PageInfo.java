/*
 * Holds paging values (offset, length and total) as public ints and passes them through a Parcel
 * as three ints in a fixed order.
 */
package com.ralnebex.redpacketsdk.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class PageInfo implements Parcelable {

    public int offset;
    public int length;
    public int total;

    @Override
    public String toString() {
        // Prints offset and length only; total is not part of this text.
        return  "MoneyRecordInfo{" +
                ", offset=" + offset +
                ", length=" + length +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written as offset, length, total; the Parcel constructor must read them back in the same
        // order.
        dest.writeInt(this.offset);
        dest.writeInt(this.length);
        dest.writeInt(this.total);
    }

    public PageInfo() {
    }

    /**
     * Reads the three ints in the order writeToParcel wrote them.
     */
    protected PageInfo(Parcel in) {
        this.offset = in.readInt();
        this.length = in.readInt();
        this.total = in.readInt();
    }

    /**
     * Builds a PageInfo from a Parcel through the protected constructor; newArray returns an array
     * of nulls.
     */
    public static final Creator<PageInfo> CREATOR = new Creator<PageInfo>() {
        @Override
        public PageInfo createFromParcel(Parcel source) {
            return  parseParcel(source);
        }

        private  PageInfo parseParcel(Parcel source) {
            return new PageInfo(source);
        }

        @Override
        public PageInfo[] newArray(int size) {
            return createArray(size);
        }

        private PageInfo[] createArray(int size) {
            return new PageInfo[size];
        }
    };
}
