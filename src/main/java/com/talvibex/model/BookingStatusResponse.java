/*
 * Carries a reply whose "data" JSON member is one BookItemInfo, the type used both for booking and
 * for confirming an appointment in the API interface. BaseResponse fields go into the Parcel first
 * and the item after, matching the read order in the protected constructor.
 */
package com.talvibex.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BookingStatusResponse extends BaseResponse {

    @SerializedName("data")
    @Expose
    private BookItemInfo data = null;

    public BookingStatusResponse() {
    }

    protected BookingStatusResponse(Parcel in) {
        super(in);
        this.data = in.readParcelable(BookItemInfo.class.getClassLoader());
    }

    public static final Parcelable.Creator<BookingStatusResponse> CREATOR = new Parcelable.Creator<BookingStatusResponse>() {
        @Override
        public BookingStatusResponse createFromParcel(Parcel source) {
            return new BookingStatusResponse(source);
        }

        @Override
        public BookingStatusResponse[] newArray(int size) {
            return new BookingStatusResponse[size];
        }
    };

    public BookItemInfo getData() {
        return data;
    }

    public void setData(BookItemInfo data) {
        this.data = data;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // writeParcelable stores the class name ahead of the contents, which readParcelable needs,
        // together with the class loader, to rebuild the item.
        dest.writeParcelable(this.data, flags);
    }
}
