/*
 * Carries one episode's play source and saved progress, passed between Android components as a
 * Parcelable. writeToParcel and the Parcel constructor must handle the fields in the same order,
 * with id written as a presence byte before its long so that a null id survives the trip. CREATOR
 * rebuilds objects through that constructor. The full constructor and the setters fill the same
 * fields for code that builds or updates a record directly.
 */
package com.vallarex;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable play source of one movie episode, with its saved play progress (breakpoint).
 */
public class VODMovieUrl implements Parcelable
{

    /**
     * 实体主键id
     */
    private Long id;

    /**
     * 片源地址
     */
    private String url;

    /**
     * 片源序号（第几集）
     */
    private int urlIndex;

    /**
     * 影片id
     */
    private int mid;

    /**
     * 频道id
     */
    private int pid;

    /**
     * 分类id
     */
    private int kid;

    /**
     * 播放进度
     */
    private int playProgress;

    /**
     * 总时长
     */
    private int playTotalProgress;

    /**
     * Reads fields in exactly the order writeToParcel writes them; adding, removing or reordering
     * a field in one method and not the other shifts every later read.
     */
    public VODMovieUrl(Parcel in) {
        // A 0 byte means writeToParcel saw a null id, so no long follows and the next value read
        // is the url.
        if (in.readByte() == 0) {
            id = null;
        } else {
            id = in.readLong();
        }
        // readString returns null for a url that was written as null.
        url = in.readString();
        urlIndex = in.readInt();
        mid = in.readInt();
        pid = in.readInt();
        kid = in.readInt();
        playProgress = in.readInt();
        playTotalProgress = in.readInt();
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written into the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A boxed Long can be null, which writeLong cannot carry, so a flag byte comes before the
        // value.
        if (id == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(id);
        }
        dest.writeString(url);
        dest.writeInt(urlIndex);
        dest.writeInt(mid);
        dest.writeInt(pid);
        dest.writeInt(kid);
        dest.writeInt(playProgress);
        dest.writeInt(playTotalProgress);
    }

    public VODMovieUrl(Long id, String url, int urlIndex, int mid, int pid, int kid,
            int playProgress, int playTotalProgress) {
        this.id = id;
        this.url = url;
        this.urlIndex = urlIndex;
        this.mid = mid;
        this.pid = pid;
        this.kid = kid;
        this.playProgress = playProgress;
        this.playTotalProgress = playTotalProgress;
    }

    public VODMovieUrl() {
    }

    public static final Creator<VODMovieUrl> CREATOR = new Creator<VODMovieUrl>() {
        @Override
        public VODMovieUrl createFromParcel(Parcel in) {
            // Android looks up CREATOR by name to unparcel this class, so the field must stay
            // public static final.
            return new VODMovieUrl(in);
        }

        @Override
        public VODMovieUrl[] newArray(int size) {
            // Only allocates the array; its slots stay null until the parcel code fills them.
            return new VODMovieUrl[size];
        }
    };

    public Long getId() {
        return this.id;
    }

    public int getKid() {
        return this.kid;
    }

    public int getMid() {
        return this.mid;
    }

    public int getPid() {
        return this.pid;
    }

    public int getPlayProgress() {
        return this.playProgress;
    }

    public int getPlayTotalProgress() {
        return this.playTotalProgress;
    }

    public String getUrl() {
        return this.url;
    }

    public int getUrlIndex() {
        return this.urlIndex;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setKid(int kid) {
        this.kid = kid;
    }

    public void setMid(int mid) {
        this.mid = mid;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public void setPlayProgress(int playProgress) {
        this.playProgress = playProgress;
    }

    public void setPlayTotalProgress(int playTotalProgress) {
        this.playTotalProgress = playTotalProgress;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setUrlIndex(int urlIndex) {
        this.urlIndex = urlIndex;
    }

    @Override
    public String toString() {
        // Includes the url and every id and progress value, for logging.
        return "VODMovieUrl{" +
                "id=" + id +
                ", url='" + url + '\'' +
                ", urlIndex=" + urlIndex +
                ", mid=" + mid +
                ", pid=" + pid +
                ", kid=" + kid +
                ", playProgress=" + playProgress +
                ", playTotalProgress=" + playTotalProgress +
                '}';
    }
}
