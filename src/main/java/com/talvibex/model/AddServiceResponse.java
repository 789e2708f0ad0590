/*
 * Wraps the server reply whose "data" JSON member is a single ServiceInfo, adding it to the fields
 * of BaseResponse. Gson fills the field from that key. For Parcel transport the base fields are
 * written and read first, then the ServiceInfo, so the protected constructor and writeToParcel
 * must keep the same order.
 */
package com.talvibex.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AddServiceResponse extends BaseResponse {

    @SerializedName("data")
    @Expose
    private ServiceInfo data = null;

    public AddServiceResponse() {
    }

    protected AddServiceResponse(Parcel in) {
        super(in);
        // Reads back null when a null ServiceInfo was written, since writeParcelable and
        // readParcelable carry null through.
        this.data = in.readParcelable(ServiceInfo.class.getClassLoader());
    }

    public static final Parcelable.Creator<AddServiceResponse> CREATOR = new Parcelable.Creator<AddServiceResponse>() {
        @Override
        public AddServiceResponse createFromParcel(Parcel source) {
            return new AddServiceResponse(source);
        }

        @Override
        public AddServiceResponse[] newArray(int size) {
            return new AddServiceResponse[size];
        }
    };

    public ServiceInfo getData() {
        return data;
    }

    public void setData(ServiceInfo data) {
        this.data = data;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.data, flags);
    }
}
