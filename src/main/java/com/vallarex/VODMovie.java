/*
 * Describes one movie entry: its ids, title, image address, play position, and favourite and
 * history flags. It can be written to and rebuilt from an Android Parcel. Two instances count as
 * equal whenever their mid values match, whatever the other fields hold. Hash sets and map keys
 * built from VODMovie therefore keep at most one entry per mid.
 */
package com.vallarex;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

public class VODMovie implements Parcelable
{

    /**
     * 实体主键id
     */
    private Long id;

    /**
     * 影片id，相等性只比较该字段
     */
    private int mid;

    /**
     * 分类id
     */
    private int kid;

    /**
     * 频道id
     */
    private int pid;
    /**
     * 播放位置
     */
    private int playPos;

    /**
     * 影片名
     */
    private String title;
    /**
     * 影片图片地址
     */
    private String img;

    /**
     * 是否收藏
     */
    private boolean isFav;
    /**
     * 是否在历史列表
     */
    private boolean isHistory;

    /**
     * Reads in writeToParcel's order: a presence byte and optional id, four ints, two strings,
     * then one byte each for isFav and isHistory.
     */
    public VODMovie(Parcel in) {
        if (in.readByte() == 0) {
            id = null;
        } else {
            id = in.readLong();
        }
        mid = in.readInt();
        kid = in.readInt();
        pid = in.readInt();
        playPos = in.readInt();
        title = in.readString();
        img = in.readString();
        // Any nonzero byte reads as true; writeToParcel only writes 0 or 1.
        isFav = in.readByte() != 0;
        isHistory = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (id == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(id);
        }
        dest.writeInt(mid);
        dest.writeInt(kid);
        dest.writeInt(pid);
        dest.writeInt(playPos);
        dest.writeString(title);
        dest.writeString(img);
        // Booleans go out as single bytes, 1 for true and 0 for false, which the != 0 test on read
        // turns back into the same values.
        dest.writeByte((byte) (isFav ? 1 : 0));
        dest.writeByte((byte) (isHistory ? 1 : 0));
    }

    public VODMovie(Long id, int mid, int kid, int pid, int playPos, String title,
            String img, boolean isFav, boolean isHistory) {
        this.id = id;
        this.mid = mid;
        this.kid = kid;
        this.pid = pid;
        this.playPos = playPos;
        this.title = title;
        this.img = img;
        this.isFav = isFav;
        this.isHistory = isHistory;
    }

    public VODMovie() {
    }

    public static final Creator<VODMovie> CREATOR = new Creator<VODMovie>() {
        @Override
        public VODMovie createFromParcel(Parcel in) {
            return new VODMovie(in);
        }

        @Override
        public VODMovie[] newArray(int size) {
            return new VODMovie[size];
        }
    };

    public Long getId() {
        return this.id;
    }

    public String getImg() {
        return this.img;
    }

    public boolean getIsFav() {
        return this.isFav;
    }

    public boolean getIsHistory() {
        return this.isHistory;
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

    public int getPlayPos() {
        return this.playPos;
    }

    public String getTitle() {
        return this.title;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public void setIsFav(boolean isFav) {
        this.isFav = isFav;
    }

    public void setIsHistory(boolean isHistory) {
        this.isHistory = isHistory;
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

    public void setPlayPos(int playPos) {
        this.playPos = playPos;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // getClass is compared instead of using instanceof, so a subclass instance is never equal
        // to a plain VODMovie, even with the same mid.
        if (o == null || getClass() != o.getClass()) return false;
        VODMovie that = (VODMovie) o;
        return mid == that.mid;
    }

    @Override
    public int hashCode() {
        // Hashes only mid, so equal objects always share a hash code; for mid 7, Objects.hash
        // gives 31 * 1 + 7 = 38.
        return Objects.hash(mid);
    }

    @Override
    public String toString() {
        return "VODMovie{" +
                "id=" + id +
                ", mid=" + mid +
                ", kid=" + kid +
                ", pid=" + pid +
                ", playPos=" + playPos +
                ", title='" + title + '\'' +
                ", img='" + img + '\'' +
                ", isFav=" + isFav +
                ", isHistory=" + isHistory +
                '}';
    }
}
