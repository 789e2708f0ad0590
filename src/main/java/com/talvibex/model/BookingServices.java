/*
 * Holds one service line of a booking, as listed under booking_services in BookItemInfo, and moves
 * it through a Parcel. Every field is a String, including quantity and both totals, so any
 * arithmetic needs parsing by whoever reads them. writeToParcel and the Parcel constructor handle
 * the eight strings in the same order.
 */
package com.talvibex.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One booked service with its quantity and totals, as AppointmentActivity sends it.
 */
public class BookingServices implements Parcelable {

    @SerializedName("service_id")
    @Expose
    private String serviceId;

    @SerializedName("serviceName")
    @Expose
    private String serviceName;

    /**
     * Its accessors keep the underscore, getCategory_id and setCategory_id, unlike the camel-case
     * serviceId.
     */
    @SerializedName("category_id")
    @Expose
    private String category_id;

    @SerializedName("cost")
    @Expose
    private String cost;

    @SerializedName("duration")
    @Expose
    private String duration;

    /**
     * Text such as "2"; nothing here checks that it is a number or above zero.
     */
    @SerializedName("quantity")
    @Expose
    private String quantity;

    /**
     * Stored as sent. This class does not compute it from cost and quantity, so it can disagree
     * with them.
     */
    @SerializedName("totalCost")
    @Expose
    private String totalCost;

    @SerializedName("totalDuration")
    @Expose
    private String totalDuration;

    public BookingServices() {
    }

    /**
     * Must read the strings in the order writeToParcel writes them; swapping two lines silently
     * swaps their values.
     */
    protected BookingServices(Parcel in) {
        this.serviceId = in.readString();
        this.serviceName = in.readString();
        this.category_id = in.readString();
        this.cost = in.readString();
        this.duration = in.readString();
        this.quantity = in.readString();
        this.totalCost = in.readString();
        this.totalDuration = in.readString();
    }

    /**
     * BookItemInfo's Parcel constructor passes this CREATOR to createTypedArrayList to rebuild its
     * services list.
     */
    public static final Parcelable.Creator<BookingServices> CREATOR = new Parcelable.Creator<BookingServices>() {
        @Override
        public BookingServices createFromParcel(Parcel source) {
            return new BookingServices(source);
        }

        @Override
        public BookingServices[] newArray(int size) {
            return new BookingServices[size];
        }
    };

    public String getServiceId() {
        return serviceId;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public String getCategory_id() {
        return category_id;
    }

    public void setCategory_id(String category_id) {
        this.category_id = category_id;
    }

    public String getCost() {
        return cost;
    }

    public void setCost(String cost) {
        this.cost = cost;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public String getTotalCost() {
        return totalCost;
    }

    public void setTotalCost(String totalCost) {
        this.totalCost = totalCost;
    }

    public String getTotalDuration() {
        return totalDuration;
    }

    public void setTotalDuration(String totalDuration) {
        this.totalDuration = totalDuration;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.serviceId);
        dest.writeString(this.serviceName);
        dest.writeString(this.category_id);
        dest.writeString(this.cost);
        dest.writeString(this.duration);
        dest.writeString(this.quantity);
        dest.writeString(this.totalCost);
        dest.writeString(this.totalDuration);
    }
}
