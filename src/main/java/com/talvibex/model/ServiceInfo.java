/*
 * Holds one service of an expert from JSON plus the client's selection state, and moves both
 * through a Parcel, either nested inside ExpertInfo or on its own. The Parcel constructor reads
 * the ten fields in writeToParcel's order. Images are rebuilt through ImageString.CREATOR, and the
 * boxed fields are carried by writeValue so that nulls survive. Because itemCount and checked are
 * parcelled as well, a selection survives passing the object in an Intent.
 */
package com.talvibex.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A service of an expert. duration is in minutes. itemCount and checked are the client's
 * booking selection and never come from the server.
 */
public class ServiceInfo implements Parcelable {

    @SerializedName("id")
    @Expose
    private Integer id;

    @SerializedName("expert_id")
    @Expose
    private String expertId;

    @SerializedName("name")
    @Expose
    private String name;

    @SerializedName("category_id")
    @Expose
    private String categoryId;

    /**
     * Kept as text such as "30", so it must be parsed before durations are added.
     */
    @SerializedName("duration")
    @Expose
    private String duration;

    @SerializedName("cost")
    @Expose
    private String cost;

    /**
     * Starts as "", so a reply without a description gives an empty string; an explicit JSON null
     * still sets null.
     */
    @SerializedName("description")
    @Expose
    private String description = "";

    /**
     * Null when the reply has no images key, so check it before indexing.
     */
    @SerializedName("images")
    @Expose
    private List<ImageString> images;

    /**
     * Starts at 1 on each object that Gson or the constructor creates; the setter accepts any
     * value, including 0, a negative number or null.
     */
    private Integer itemCount = 1;

    /**
     * Boxed and starts false; the setter accepts null, and writeValue and readValue carry it
     * through a Parcel.
     */
    private Boolean checked = false;

    public ServiceInfo() {
    }

    protected ServiceInfo(Parcel in) {
        this.id = (Integer) in.readValue(Integer.class.getClassLoader());
        this.expertId = in.readString();
        this.name = in.readString();
        this.categoryId = in.readString();
        this.duration = in.readString();
        this.cost = in.readString();
        this.description = in.readString();
        this.images = in.createTypedArrayList(ImageString.CREATOR);
        // readValue returns the boxed value or null as written; the casts throw ClassCastException
        // if this order drifts from writeToParcel.
        this.itemCount = (Integer) in.readValue(Integer.class.getClassLoader());
        this.checked = (Boolean) in.readValue(Boolean.class.getClassLoader());
    }

    public static final Parcelable.Creator<ServiceInfo> CREATOR = new Parcelable.Creator<ServiceInfo>() {
        @Override
        public ServiceInfo createFromParcel(Parcel source) {
            return new ServiceInfo(source);
        }

        @Override
        public ServiceInfo[] newArray(int size) {
            return new ServiceInfo[size];
        }
    };

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getExpertId() {
        return expertId;
    }

    public void setExpertId(String expertId) {
        this.expertId = expertId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getCost() {
        return cost;
    }

    public void setCost(String cost) {
        this.cost = cost;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public List<ImageString> getImages() {
        return images;
    }

    public void setImages(List<ImageString> images) {
        this.images = images;
    }

    public Integer getItemCount() {
        return itemCount;
    }

    public void setItemCount(Integer itemCount) {
        this.itemCount = itemCount;
    }

    public Boolean getChecked() {
        return checked;
    }

    public void setChecked(Boolean checked) {
        this.checked = checked;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(this.id);
        dest.writeString(this.expertId);
        dest.writeString(this.name);
        dest.writeString(this.categoryId);
        dest.writeString(this.duration);
        dest.writeString(this.cost);
        dest.writeString(this.description);
        dest.writeTypedList(this.images);
        // These two come last in both directions, so new fields must keep the same relative order
        // on both sides.
        dest.writeValue(this.itemCount);
        dest.writeValue(this.checked);
    }
}
