/*
 * Carries one picked image. writeToParcel and the Parcel constructor use the same field order, and
 * only id, name, uri and path have getters.
 */
package com.nguyenhoanglam.imagepicker.model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stand-in for the image picker library, which no registry here serves: one picked image.
 */
public class Image implements Parcelable {

    private final long id;
    private final String name;
    private final Uri uri;
    private final String path;
    private final long bucketId;
    private final String bucketName;

    public Image(long id, String name, Uri uri, String path, long bucketId, String bucketName) {
        this.id = id;
        this.name = name;
        this.uri = uri;
        this.path = path;
        this.bucketId = bucketId;
        this.bucketName = bucketName;
    }

    protected Image(Parcel in) {
        this(in.readLong(), in.readString(), in.readParcelable(Uri.class.getClassLoader()),
                in.readString(), in.readLong(), in.readString());
    }

    public static final Creator<Image> CREATOR = new Creator<Image>() {
        @Override
        public Image createFromParcel(Parcel in) {
            return new Image(in);
        }

        @Override
        public Image[] newArray(int size) {
            return new Image[size];
        }
    };

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Uri getUri() {
        return uri;
    }

    public String getPath() {
        return path;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(name);
        dest.writeParcelable(uri, flags);
        dest.writeString(path);
        dest.writeLong(bucketId);
        dest.writeString(bucketName);
    }
}
