/*
 * Holds the success flag and message that API replies share, and moves them through a Parcel. Gson
 * fills the fields by their @SerializedName keys. writeToParcel and the Parcel constructor keep
 * the order byte then string, and subclasses depend on it by calling super first.
 */
package com.talvibex.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Fields every API answer carries. Subclasses write these first and their payload after them.
 */
public class BaseResponse implements Parcelable {

    /**
     * Gson runs the no-argument constructor, so a reply without a success key reads as false.
     */
    @SerializedName("success")
    @Expose
    private Boolean success = false;

    @SerializedName("message")
    @Expose
    private String message;

    public BaseResponse() {
    }

    protected BaseResponse(Parcel in) {
        this.success = in.readByte() != 0;
        this.message = in.readString();
    }

    public static final Parcelable.Creator<BaseResponse> CREATOR = new Parcelable.Creator<BaseResponse>() {
        @Override
        public BaseResponse createFromParcel(Parcel source) {
            return new BaseResponse(source);
        }

        @Override
        public BaseResponse[] newArray(int size) {
            return new BaseResponse[size];
        }
    };

    public Boolean getSuccess() {
        return success;
    }

    public void setSuccess(Boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Both null and false become byte 0, so a null success comes back from a Parcel as false.
        dest.writeByte(Boolean.TRUE.equals(this.success) ? (byte) 1 : (byte) 0);
        dest.writeString(this.message);
    }
}
