/*
 * Parcelable wrapper that pairs an AcxUserStay with device, feedback, state, confidence, parent
 * and Wi-Fi fields. Instances come from three places: the private builder constructor, fromJson
 * (which routes through StayBuilder), or a Parcel. The Parcel constructor and writeToParcel must
 * keep the same field order and widths.
 */
package com.ixnoria.context.api.model.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixnoria.context.api.model.AcxUserStay;

import org.json.JSONException;
import org.json.JSONObject;

public class AcxUserStayInternal implements Parcelable {

    final static String TAG = AcxUserStayInternal.class.getSimpleName();

    private final AcxUserStay stay;

    private final long deviceId;

    private final int feedback;

    private final int state;

    private final int confidenceScore;

    private final long parentId;

    private final boolean hasWifi;


    /**
     * Copies every field from the builder, so the builder's values at build time fix the immutable
     * state.
     */
    private AcxUserStayInternal(StayBuilder builder) {
        stay = builder.stay;
        deviceId = builder.deviceId;
        feedback = builder.feedback;
        state = builder.state;
        confidenceScore = builder.confidenceScore;
        parentId = builder.parentId;
        hasWifi = builder.hasWifi;
    }

    /**
     * Only the stay itself is parsed from the JSON. All other fields are whatever StayBuilder
     * holds when given just the stay.
     */
    public static AcxUserStayInternal fromJson(JSONObject jsonObject) throws JSONException {
        AcxUserStay stay = AcxUserStay.fromJson(jsonObject);
        return new StayBuilder(stay).build();
    }

    /**
     * Read order and widths must mirror writeToParcel: stay, long, int, int, int, long, byte.
     * Reading an int where a long was written would shift every later field.
     */
    public AcxUserStayInternal(final Parcel in) {
        stay = new AcxUserStay(in);
        deviceId = in.readLong();
        feedback = in.readInt();
        state = in.readInt();
        confidenceScore = in.readInt();
        parentId = in.readLong();
        hasWifi = in.readByte() != 0;
    }


    public AcxUserStay getStay() {
        return stay;
    }

    public long getDeviceId() {
        return deviceId;
    }

    public int getFeedback() {
        return feedback;
    }

    public int getState() {
        return state;
    }

    public int describeContents() {
        return 0;
    }

    public int getConfidenceScore() { return confidenceScore; }

    public long getParentId() {
        return parentId;
    }

    public boolean getHasWifi() {
        return hasWifi;
    }

    /**
     * Android locates this field by the name CREATOR to rebuild instances from a Parcel.
     */
    public static final Parcelable.Creator<AcxUserStayInternal> CREATOR = new StayCreator();

    @Override
    public String toString() {
        return "AcxUserStayInternal [stay=" + stay.toString() + ", deviceId=" + deviceId + ", feedback="
                + feedback + ", state=" + state + ", confidenceScore=" + confidenceScore
                + ", parentId=" + parentId + ", hasWifi=" + hasWifi + "]";
    }

    public void writeToParcel(Parcel out, int flags) {
        stay.writeToParcel(out, flags);
        out.writeLong(deviceId);
        out.writeInt(feedback);
        out.writeInt(state);
        out.writeInt(confidenceScore);
        out.writeLong(parentId);
        // hasWifi is encoded as one byte, 1 or 0. The reader treats any non-zero byte as true.
        out.writeByte((byte) (hasWifi ? 1 : 0));
    }
}
