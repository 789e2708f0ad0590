/*
 * Holds one appointment slot of an expert: its start, end and status from JSON, plus three
 * client-side fields that place it in a day-grouped list. It moves through a Parcel, and
 * writeToParcel and the Parcel constructor keep its six fields in one fixed order.
 */
package com.talvibex.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One of an expert's appointments in the availability list; Section.HEADER rows are day headers.
 */
public class ExpertAppointmentInfo implements Parcelable {

    /**
     * Kept as text in whatever format the server sends; nothing here parses it.
     */
    @SerializedName("start_time")
    @Expose
    private String startTime;

    @SerializedName("end_time")
    @Expose
    private String endTime;

    @SerializedName("status")
    @Expose
    private String status;

    /**
     * type, sectionPosition and dateOfAppointment carry no Gson annotations, and they start at 0,
     * 0 and null until set.
     */
    private int type;

    private int sectionPosition;

    private String dateOfAppointment;

    public ExpertAppointmentInfo() {
    }

    /**
     * Reads in writeToParcel's order: three strings, two ints, then a string. A mismatch shifts
     * every later value.
     */
    protected ExpertAppointmentInfo(Parcel in) {
        this.startTime = in.readString();
        this.endTime = in.readString();
        this.status = in.readString();
        this.type = in.readInt();
        this.sectionPosition = in.readInt();
        this.dateOfAppointment = in.readString();
    }

    public static final Parcelable.Creator<ExpertAppointmentInfo> CREATOR = new Parcelable.Creator<ExpertAppointmentInfo>() {
        @Override
        public ExpertAppointmentInfo createFromParcel(Parcel source) {
            return new ExpertAppointmentInfo(source);
        }

        @Override
        public ExpertAppointmentInfo[] newArray(int size) {
            return new ExpertAppointmentInfo[size];
        }
    };

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getSectionPosition() {
        return sectionPosition;
    }

    public void setSectionPosition(int sectionPosition) {
        this.sectionPosition = sectionPosition;
    }

    public String getDateOfAppointment() {
        return dateOfAppointment;
    }

    public void setDateOfAppointment(String dateOfAppointment) {
        this.dateOfAppointment = dateOfAppointment;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.startTime);
        dest.writeString(this.endTime);
        dest.writeString(this.status);
        // Written as plain ints, so an unset row comes back from a Parcel as 0.
        dest.writeInt(this.type);
        dest.writeInt(this.sectionPosition);
        dest.writeString(this.dateOfAppointment);
    }
}
