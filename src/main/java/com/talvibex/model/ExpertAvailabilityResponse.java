/*
 * Extends the common reply with the list of an expert's appointment slots. Both the Parcel
 * constructor and writeToParcel handle the base fields through super first, so both sides agree on
 * success, then message, then the list.
 */
package com.talvibex.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Wraps a list of ExpertAppointmentInfo that arrives under the JSON key "data". Base fields are parcelled
 * before the list.
 */
public class ExpertAvailabilityResponse extends BaseResponse {

    /**
     * Null until Gson sets it. A reply without the key leaves it null, not empty, and it stays
     * null across a Parcel.
     */
    @SerializedName("data")
    @Expose
    private List<ExpertAppointmentInfo> data = null;

    public ExpertAvailabilityResponse() {
    }

    protected ExpertAvailabilityResponse(Parcel in) {
        super(in);
        // Each slot is rebuilt with ExpertAppointmentInfo.CREATOR, including its list-placement
        // fields.
        this.data = in.createTypedArrayList(ExpertAppointmentInfo.CREATOR);
    }

    public static final Parcelable.Creator<ExpertAvailabilityResponse> CREATOR = new Parcelable.Creator<ExpertAvailabilityResponse>() {
        @Override
        public ExpertAvailabilityResponse createFromParcel(Parcel source) {
            return new ExpertAvailabilityResponse(source);
        }

        @Override
        public ExpertAvailabilityResponse[] newArray(int size) {
            return new ExpertAvailabilityResponse[size];
        }
    };

    public List<ExpertAppointmentInfo> getData() {
        return data;
    }

    public void setData(List<ExpertAppointmentInfo> data) {
        this.data = data;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must come first, because the constructor reads the base fields before the list.
        super.writeToParcel(dest, flags);
        dest.writeTypedList(this.data);
    }
}
