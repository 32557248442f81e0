/*
 * A Parcelable record of one lock: an int duration and three date strings.
 */
package com.lantera.timesup.object;

import android.os.Parcel;
import android.os.Parcelable;

public class LockHistory implements Parcelable {
    private int duration;
    private String date;
    private String dateStart;
    private String dateEnd;

    public LockHistory(int duration, String date, String dateStart, String dateEnd) {
        this.duration = duration;
        this.date = date;
        this.dateStart = dateStart;
        this.dateEnd = dateEnd;
    }

    /**
     * Reads the fields in the same order writeToParcel writes them: the int first, then date,
     * dateStart and dateEnd. Changing the order on one side without the other mixes up the fields.
     */
    protected LockHistory(Parcel in) {
        this.duration = in.readInt();
        this.date = in.readString();
        this.dateStart = in.readString();
        this.dateEnd = in.readString();
    }

    public int getDuration() {
        return this.duration;
    }

    public String getDate() {
        return this.date;
    }

    public String getDateStart() {
        return this.dateStart;
    }

    public String getDateEnd() {
        return this.dateEnd;
    }

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(duration);
        dest.writeString(date);
        dest.writeString(dateStart);
        dest.writeString(dateEnd);
    }

    /**
     * Android uses CREATOR to rebuild instances and arrays when unparcelling. It delegates to the
     * Parcel constructor above.
     */
    public static final Parcelable.Creator<LockHistory> CREATOR = new Parcelable.Creator<LockHistory>() {
        @Override
        public LockHistory createFromParcel(Parcel in) {
            return new LockHistory(in);
        }

        @Override
        public LockHistory[] newArray(int size) {
            return new LockHistory[size];
        }
    };
}
