/*
 * Holds a reply whose "data" JSON member is one ExpertInfo. The field name differs from the key,
 * but Gson maps it through SerializedName, and the accessors are still getData and setData. Parcel
 * order is BaseResponse fields, then the ExpertInfo.
 */
package com.talvibex.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ExpertResponse extends BaseResponse {

    @SerializedName("data")
    @Expose
    private ExpertInfo expertInfo = null;

    public ExpertResponse() {
    }

    protected ExpertResponse(Parcel in) {
        super(in);
        // Must come after super(in) because writeToParcel writes the base fields before the
        // ExpertInfo.
        this.expertInfo = in.readParcelable(ExpertInfo.class.getClassLoader());
    }

    public static final Parcelable.Creator<ExpertResponse> CREATOR = new Parcelable.Creator<ExpertResponse>() {
        @Override
        public ExpertResponse createFromParcel(Parcel source) {
            return new ExpertResponse(source);
        }

        @Override
        public ExpertResponse[] newArray(int size) {
            return new ExpertResponse[size];
        }
    };

    public ExpertInfo getData() {
        return expertInfo;
    }

    public void setData(ExpertInfo expertInfo) {
        this.expertInfo = expertInfo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.expertInfo, flags);
    }
}
