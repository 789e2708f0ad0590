/*
 * Wraps a reply whose "data" JSON member is a list of BookItemInfo, on top of the BaseResponse
 * fields. Parcel order is base fields first, then the list, and the protected constructor reads
 * them in that same order.
 */
package com.talvibex.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BookListResponse extends BaseResponse {

    @SerializedName("data")
    @Expose
    private List<BookItemInfo> data = null;

    public BookListResponse() {
    }

    protected BookListResponse(Parcel in) {
        super(in);
        // Pairs with writeTypedList below; a null list is written as a -1 length and comes back as
        // null, not as an empty list.
        this.data = in.createTypedArrayList(BookItemInfo.CREATOR);
    }

    public static final Parcelable.Creator<BookListResponse> CREATOR = new Parcelable.Creator<BookListResponse>() {
        @Override
        public BookListResponse createFromParcel(Parcel source) {
            return new BookListResponse(source);
        }

        @Override
        public BookListResponse[] newArray(int size) {
            return new BookListResponse[size];
        }
    };

    public List<BookItemInfo> getData() {
        return data;
    }

    public void setData(List<BookItemInfo> data) {
        this.data = data;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeTypedList(this.data);
    }
}
