/*
 * Carries one consignment image's URLs, width, caption, ordering, location, quantity and flags, so
 * Android can pass it between components as a Parcelable. writeToParcel flattens every field in a
 * fixed order. CREATOR rebuilds the object through the private Parcel constructor, which must read
 * the fields back in that same order.
 */
package com.solritec.homeshiftingsVendor.object;

import android.os.Parcel;
import android.os.Parcelable;

public class ConsignmentImageObjects implements Parcelable {


    private String imageUrl = "";
    private String thumbnailUrl = "";
    private int  imageWidth = 0;
    private boolean selected = false;
    private String caption = "";
    private int sortOrder = 0;
    private double latitude = 0;
    private double longitude = 0;
    private double altitude = 0;
    private int quantity = 1;

    private boolean primary = false;
    private boolean visible = false;

    public ConsignmentImageObjects() {
    }

    /**
     * The reads must mirror writeToParcel exactly, because a swapped or missing read shifts every
     * later value.
     */
    private ConsignmentImageObjects(Parcel in) {
        imageUrl = in.readString();
        thumbnailUrl = in.readString();
        imageWidth = in.readInt();
        // Booleans travel as one byte, 1 for true and 0 for false, and any nonzero byte reads back
        // as true.
        selected = in.readByte() != 0;
        caption = in.readString();
        sortOrder = in.readInt();
        latitude = in.readDouble();
        longitude = in.readDouble();
        altitude = in.readDouble();
        quantity = in.readInt();
        primary = in.readByte() != 0;
        visible = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        // Returning 0 means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(imageUrl);
        dest.writeString(thumbnailUrl);
        dest.writeInt(imageWidth);
        dest.writeByte((byte) (selected ? 1 : 0));
        dest.writeString(caption);
        dest.writeInt(sortOrder);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeDouble(altitude);
        dest.writeInt(quantity);
        dest.writeByte((byte) (primary ? 1 : 0));
        dest.writeByte((byte) (visible ? 1 : 0));
    }

    /**
     * Android looks up this static CREATOR field to rebuild objects, and newArray returns an array
     * of nulls of the requested size.
     */
    public static final Parcelable.Creator<ConsignmentImageObjects> CREATOR = new Parcelable.Creator<ConsignmentImageObjects>() {
        @Override
        public ConsignmentImageObjects createFromParcel(Parcel in) {
            return new ConsignmentImageObjects(in);
        }

        @Override
        public ConsignmentImageObjects[] newArray(int size) {
            return new ConsignmentImageObjects[size];
        }
    };
}
