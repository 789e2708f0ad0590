/*
 * Carries one booking from the server, through Gson, to the screens that list and show it, and
 * across Intents as a Parcelable. Twenty fields map JSON keys. type, sectionPosition and
 * dateOfAppointment have no Gson annotations and hold the booking's place in the grouped list.
 * writeToParcel and the Parcel constructor move all twenty-three fields in one fixed order, and
 * BookingDetailActivity reads the result back from its "bookInfo" extra.
 */
package com.talvibex.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A booking. type and sectionPosition place it in the day-grouped history list, where
 * Section.HEADER rows are the day headers that carry dateOfAppointment.
 */
public class BookItemInfo implements Parcelable {

    /**
     * Boxed, so a reply without an id leaves it null.
     */
    @SerializedName("id")
    @Expose
    private Integer id;

    @SerializedName("name")
    @Expose
    private String name;

    @SerializedName("mobile")
    @Expose
    private String mobile;

    @SerializedName("gender")
    @Expose
    private String gender;

    @SerializedName("location")
    @Expose
    private String location;

    @SerializedName("requirements")
    @Expose
    private String requirements;

    @SerializedName("serviceName")
    @Expose
    private String serviceName;

    /**
     * Kept as text and never parsed in this class; a value such as "25.50" passes through
     * unchanged.
     */
    @SerializedName("cost")
    @Expose
    private String cost;

    @SerializedName("expertName")
    @Expose
    private String expertName;

    @SerializedName("expert_id")
    @Expose
    private String expertId;

    @SerializedName("service_id")
    @Expose
    private String serviceId;

    @SerializedName("category_id")
    @Expose
    private String categoryId;

    /**
     * BookingDetailActivity parses this with DateUtil.pattern_yyyy_MM_dd_hh_mm_ss, so the server
     * text has to follow that pattern for a time to show.
     */
    @SerializedName("start_time")
    @Expose
    private String startTime;

    @SerializedName("end_time")
    @Expose
    private String endTime;

    @SerializedName("duration")
    @Expose
    private String duration;

    /**
     * The detail screen shows this as received; its accept or reject call sends its own status
     * string and does not update this field.
     */
    @SerializedName("status")
    @Expose
    private String status;

    @SerializedName("IsReschedule")
    @Expose
    private String isReschedule;

    @SerializedName("updated_at")
    @Expose
    private String updatedAt;

    @SerializedName("created_at")
    @Expose
    private String createdAt;

    /**
     * Null when the JSON lacks the key, and still null after a Parcel round trip.
     */
    @SerializedName("booking_services")
    @Expose
    private List<BookingServices> bookingServices;

    /**
     * Row kind in the grouped list; it is 0 until set, and a row equal to Section.HEADER is a day
     * header.
     */
    private int type;

    /**
     * 0 until set; it is parcelled, so a row passed to another screen keeps it.
     */
    private int sectionPosition;

    /**
     * Not read from JSON; it is set by the client and parcelled last.
     */
    private String dateOfAppointment;

    public BookItemInfo() {
    }

    /**
     * Reads in exactly the order writeToParcel writes. A new field must go in at the same position
     * in both methods, or every later field shifts.
     */
    protected BookItemInfo(Parcel in) {
        this.id = (Integer) in.readValue(Integer.class.getClassLoader());
        this.name = in.readString();
        this.mobile = in.readString();
        this.gender = in.readString();
        this.location = in.readString();
        this.requirements = in.readString();
        this.serviceName = in.readString();
        this.cost = in.readString();
        this.expertName = in.readString();
        this.expertId = in.readString();
        this.serviceId = in.readString();
        this.categoryId = in.readString();
        this.startTime = in.readString();
        this.endTime = in.readString();
        this.duration = in.readString();
        this.status = in.readString();
        this.isReschedule = in.readString();
        this.updatedAt = in.readString();
        this.createdAt = in.readString();
        // Each service is rebuilt with BookingServices.CREATOR, so that class's own read and write
        // order must agree as well.
        this.bookingServices = in.createTypedArrayList(BookingServices.CREATOR);
        this.type = in.readInt();
        this.sectionPosition = in.readInt();
        this.dateOfAppointment = in.readString();
    }

    /**
     * Parcel code looks this field up by the name CREATOR, so it must stay public static final
     * under this name.
     */
    public static final Parcelable.Creator<BookItemInfo> CREATOR = new Parcelable.Creator<BookItemInfo>() {
        @Override
        public BookItemInfo createFromParcel(Parcel source) {
            return new BookItemInfo(source);
        }

        @Override
        public BookItemInfo[] newArray(int size) {
            return new BookItemInfo[size];
        }
    };

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getRequirements() {
        return requirements;
    }

    public void setRequirements(String requirements) {
        this.requirements = requirements;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public String getCost() {
        return cost;
    }

    public void setCost(String cost) {
        this.cost = cost;
    }

    public String getExpertName() {
        return expertName;
    }

    public void setExpertName(String expertName) {
        this.expertName = expertName;
    }

    public String getExpertId() {
        return expertId;
    }

    public void setExpertId(String expertId) {
        this.expertId = expertId;
    }

    public String getServiceId() {
        return serviceId;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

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

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getIsReschedule() {
        return isReschedule;
    }

    public void setIsReschedule(String isReschedule) {
        this.isReschedule = isReschedule;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    /**
     * Returns the stored list itself, so edits made through it change this booking.
     */
    public List<BookingServices> getBookingServices() {
        return bookingServices;
    }

    public void setBookingServices(List<BookingServices> bookingServices) {
        this.bookingServices = bookingServices;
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
        // 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue tags the type, so a null id is written and read back as null.
        dest.writeValue(this.id);
        dest.writeString(this.name);
        dest.writeString(this.mobile);
        dest.writeString(this.gender);
        dest.writeString(this.location);
        dest.writeString(this.requirements);
        dest.writeString(this.serviceName);
        dest.writeString(this.cost);
        dest.writeString(this.expertName);
        dest.writeString(this.expertId);
        dest.writeString(this.serviceId);
        dest.writeString(this.categoryId);
        dest.writeString(this.startTime);
        dest.writeString(this.endTime);
        dest.writeString(this.duration);
        dest.writeString(this.status);
        dest.writeString(this.isReschedule);
        dest.writeString(this.updatedAt);
        dest.writeString(this.createdAt);
        // A null list is written as -1, which createTypedArrayList in the constructor reads back
        // as null.
        dest.writeTypedList(this.bookingServices);
        dest.writeInt(this.type);
        dest.writeInt(this.sectionPosition);
        dest.writeString(this.dateOfAppointment);
    }
}
