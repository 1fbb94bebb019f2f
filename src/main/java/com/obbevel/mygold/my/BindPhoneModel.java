/*
 * Holds a phone string and a timestamp and moves them through a Parcel. The Parcel constructor
 * reads phoneString then lastStartTime, the same order writeToParcel writes them; changing one
 * order without the other would mix up the values. CREATOR is the static field the platform looks
 * up to rebuild instances.
 */
package com.obbevel.mygold.my;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The phone number a verification code was last sent to and when, kept across dialog openings.
 */
public class BindPhoneModel implements Parcelable {
    public String phoneString;
    public long lastStartTime;

    public BindPhoneModel() {
    }

    protected BindPhoneModel(Parcel in) {
        phoneString = in.readString();
        lastStartTime = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(phoneString);
        dest.writeLong(lastStartTime);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BindPhoneModel> CREATOR = new Creator<BindPhoneModel>() {
        @Override
        public BindPhoneModel createFromParcel(Parcel in) {
            return new BindPhoneModel(in);
        }

        @Override
        public BindPhoneModel[] newArray(int size) {
            return new BindPhoneModel[size];
        }
    };
}
