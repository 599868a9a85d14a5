/*
 * Carries a place through an Android Parcel, wrapping an AcxPlace with extra source, contact,
 * icon, verification, state, category, user-count and enabled fields. The Parcel constructor and
 * writeToParcel must process fields in exactly the same order, because a Parcel holds no field
 * names. The nested place is written first and read first.
 */
package com.ixnoria.context.api.model.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixnoria.context.api.model.AcxPlace;

public final class AcxPlaceInternal implements Parcelable {

    /**
     * Wrapped place. It is serialized first, so its own read and write order must also stay
     * symmetric.
     */
    private final AcxPlace place;

    private final String poiSource;
    private final String poiCategory;

    private final String web;
    private final String phone;

    private final String verificationCode;

    private final String iconUrl;

    private final int internalCategoryId;

    private final int userCount;

    private final boolean enabled;

    private final int state;

    public AcxPlaceInternal(final Parcel in) {
        place = new AcxPlace(in);

        // Read at this point because writeToParcel writes the flag right after the place. Any
        // non-zero byte means true.
        enabled = in.readByte() != 0;

        poiSource = in.readString();
        poiCategory = in.readString();

        web = in.readString();
        phone = in.readString();

        iconUrl = in.readString();
        verificationCode = in.readString();

        // The three ints come last in the order state, internalCategoryId, userCount. Swapping any
        // two would silently mix up their values.
        state = in.readInt();
        internalCategoryId = in.readInt();

        userCount = in.readInt();
    }

    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder(AcxPlaceInternal.class.getSimpleName()).append("[");

        builder.append("place=").append(place.toString()).append(",poiSource=").append(poiSource)
                .append(",poiCategory=").append(poiCategory)
                .append(",phone=").append(phone).append(",web=").append(web)
                .append(",iconUrl=").append(iconUrl)
                .append(",verificationCode=").append(verificationCode).append(",state=").append(state)
                .append(",internalCategoryId=").append(internalCategoryId)
                .append(",userCount=").append(userCount);


        builder.append("]");
        return builder.toString();
    }


    /**
     * Android looks up this static field by the name CREATOR when unmarshalling. Renaming or
     * removing it breaks reading the type from a Parcel.
     */
    public static final Parcelable.Creator<AcxPlaceInternal> CREATOR = new PlaceCreator();


    public void writeToParcel(Parcel out, int flags) {

        place.writeToParcel(out, flags);

        // A boolean is stored as a single byte, 1 or 0, to match the read in the constructor.
        out.writeByte((byte) (enabled ? 1 : 0));

        out.writeString(poiSource);
        out.writeString(poiCategory);
        out.writeString(web);
        out.writeString(phone);
        out.writeString(iconUrl);
        out.writeString(verificationCode);

        out.writeInt(state);
        out.writeInt(internalCategoryId);
        out.writeInt(userCount);
    }
}
