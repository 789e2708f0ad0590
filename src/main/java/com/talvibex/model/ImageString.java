/*
 * Wraps a single name string from JSON so that a service's images can form a typed list and travel
 * inside ServiceInfo's Parcel.
 */
package com.talvibex.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One picture of a service; name is the URL the server serves it at.
 */
public class ImageString implements Parcelable {

    @SerializedName("name")
    @Expose
    private String name;

    public ImageString() {
    }

    /**
     * Reads the one string that writeToParcel writes; a null name stays null.
     */
    protected ImageString(Parcel in) {
        this.name = in.readString();
    }

    /**
     * ServiceInfo's Parcel constructor passes this to createTypedArrayList to rebuild its images.
     */
    public static final Parcelable.Creator<ImageString> CREATOR = new Parcelable.Creator<ImageString>() {
        @Override
        public ImageString createFromParcel(Parcel source) {
            return new ImageString(source);
        }

        @Override
        public ImageString[] newArray(int size) {
            return new ImageString[size];
        }
    };

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The only value written, so any new field must be added here and in the constructor in
        // the same order.
        dest.writeString(this.name);
    }
}
