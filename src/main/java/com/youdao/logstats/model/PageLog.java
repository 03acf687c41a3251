/*
 * Record of one page visit that can be flattened into a Parcel. writeToParcel and the Parcel
 * constructor must use the same field order, id, pageName, startTime, endTime, duration,
 * logServer, then the extra params; changing one side without the other misreads every later
 * field. CREATOR lets Android rebuild the object from a Parcel.
 */
package com.youdao.logstats.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

/**
 * One visit of a page: start and end times, the server (as JSON) it is logged to, and extra
 * params. Parcelable so it can travel in a Message to the log thread.
 */
public class PageLog implements Parcelable {
    private int id;
    private String pageName;
    private long startTime;
    private long endTime;
    private long duration;
    private String logServer;
    private Map<String, String> extraParams;

    public PageLog() {
    }

    protected PageLog(Parcel in) {
        id = in.readInt();
        pageName = in.readString();
        startTime = in.readLong();
        endTime = in.readLong();
        // Duration travels as its own value and is not recomputed from start and end on read.
        duration = in.readLong();
        logServer = in.readString();
        // A flag int precedes the map so a null extraParams comes back as null instead of an empty
        // map: 0 means no map was written, 1 means one follows.
        if (in.readInt() == 1) {
            extraParams = new HashMap<String, String>();
            // readMap fills the map created just above instead of returning a new one.
            in.readMap(extraParams, String.class.getClassLoader());
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(pageName);
        dest.writeLong(startTime);
        dest.writeLong(endTime);
        dest.writeLong(duration);
        dest.writeString(logServer);
        dest.writeInt(extraParams == null ? 0 : 1);
        if (extraParams != null) {
            dest.writeMap(extraParams);
        }
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    public static final Creator<PageLog> CREATOR = new Creator<PageLog>() {
        @Override
        public PageLog createFromParcel(Parcel in) {
            return new PageLog(in);
        }

        @Override
        public PageLog[] newArray(int size) {
            // Required by Parcelable.Creator for building typed arrays.
            return new PageLog[size];
        }
    };

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPageName() {
        return pageName;
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getLogServer() {
        return logServer;
    }

    public void setLogServer(String logServer) {
        this.logServer = logServer;
    }

    public Map<String, String> getExtraParams() {
        return extraParams;
    }

    public void setExtraParams(Map<String, String> extraParams) {
        this.extraParams = extraParams;
    }
}
