/*
 * Holds an expert's profile from JSON and moves it through a Parcel, nesting its services as
 * ServiceInfo objects. writeToParcel and the Parcel constructor keep the same seven-field order.
 * The services list is rebuilt with ServiceInfo.CREATOR, so that class's parcel layout has to stay
 * consistent too.
 */
package com.talvibex.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * An expert as the server maps it. services is filled by service/allByExpert only.
 */
public class ExpertInfo implements Parcelable {

    /**
     * Boxed and parcelled with writeValue, so an expert without an id stays null.
     */
    @SerializedName("id")
    @Expose
    private Integer id;

    @SerializedName("name")
    @Expose
    private String name;

    @SerializedName("gender")
    @Expose
    private String gender;

    /**
     * Text, not a number; "4.5" stays "4.5".
     */
    @SerializedName("rating")
    @Expose
    private String rating;

    @SerializedName("description")
    @Expose
    private String description;

    /**
     * Starts as "", so a reply that omits the key gives an empty string because Gson runs the
     * no-argument constructor; an explicit JSON null still sets null.
     */
    @SerializedName("image")
    @Expose
    private String image = "";

    /**
     * Null for replies other than the one the class comment names, and still null after a Parcel
     * round trip.
     */
    @SerializedName("services")
    @Expose
    private List<ServiceInfo> services;

    public ExpertInfo() {
    }

    protected ExpertInfo(Parcel in) {
        this.id = (Integer) in.readValue(Integer.class.getClassLoader());
        this.name = in.readString();
        this.gender = in.readString();
        this.rating = in.readString();
        this.description = in.readString();
        this.image = in.readString();
        // Comes last in both directions, matching writeTypedList in writeToParcel.
        this.services = in.createTypedArrayList(ServiceInfo.CREATOR);
    }

    public static final Parcelable.Creator<ExpertInfo> CREATOR = new Parcelable.Creator<ExpertInfo>() {
        @Override
        public ExpertInfo createFromParcel(Parcel source) {
            return new ExpertInfo(source);
        }

        @Override
        public ExpertInfo[] newArray(int size) {
            return new ExpertInfo[size];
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

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public List<ServiceInfo> getServices() {
        return services;
    }

    public void setServices(List<ServiceInfo> services) {
        this.services = services;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(this.id);
        dest.writeString(this.name);
        dest.writeString(this.gender);
        dest.writeString(this.rating);
        dest.writeString(this.description);
        dest.writeString(this.image);
        dest.writeTypedList(this.services);
    }
}
