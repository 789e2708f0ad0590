/*
 * Extends the common reply with a list of experts for Gson and Parcel use. Both parcel directions
 * handle the base fields through super before the list, which keeps the two sides aligned.
 */
package com.talvibex.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Wraps a list of ExpertInfo that arrives under the JSON key "data". Base fields are parcelled
 * before the list.
 */
public class ExpertListResponse extends BaseResponse {

    /**
     * Stays null when the reply has no data key, so check it before iterating.
     */
    @SerializedName("data")
    @Expose
    private List<ExpertInfo> data = null;

    public ExpertListResponse() {
    }

    protected ExpertListResponse(Parcel in) {
        // Reads the base fields first, matching the super call in writeToParcel.
        super(in);
        // Each expert is rebuilt with ExpertInfo.CREATOR, including its nested services.
        this.data = in.createTypedArrayList(ExpertInfo.CREATOR);
    }

    public static final Parcelable.Creator<ExpertListResponse> CREATOR = new Parcelable.Creator<ExpertListResponse>() {
        @Override
        public ExpertListResponse createFromParcel(Parcel source) {
            return new ExpertListResponse(source);
        }

        @Override
        public ExpertListResponse[] newArray(int size) {
            return new ExpertListResponse[size];
        }
    };

    public List<ExpertInfo> getData() {
        return data;
    }

    public void setData(List<ExpertInfo> data) {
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
