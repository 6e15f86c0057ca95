/*
 * Holds one category of a channel together with its paging state: how many pages exist on the
 * network and in the local cache, which page the UI and the cache are on, plus the movie total,
 * sort and hot values. It can be written to and rebuilt from an Android Parcel. writeToParcel and
 * the Parcel constructor must keep the same field order, because the Parcel carries no field
 * names.
 */
package com.vallarex;

import android.os.Parcel;
import android.os.Parcelable;

public class VODKind implements Parcelable
{
    //数据库主键id
    private Long id;
    
    //频道id
    private int pid;
    //分类id
    private int kid;
    //网络数据总页数
    private int uiPageTotalNum;
    //本地已缓存总页数
    private int cachePageTotalNum;
    //当前UI显示页索引
    private int uiPageIndex;
    //本地已缓存页索引
    private int cachePageIndex;
    //该分类影片总数
    private int totalMovieNum;
    //当前每页显示总数
    private int cachePageMod;
    
    //用于排序用
    private int sort;
    //热度
    private int hotNum;
    
    //分类名
    private String name;
    
    
    /**
     * Reads in exactly writeToParcel's order: a presence byte for id, ten ints from pid to hotNum,
     * then name. Adding or moving a field on only one side shifts every later read.
     */
    public VODKind(Parcel in) {
        // A 0 byte means id was null; any other value means a long follows.
        if (in.readByte() == 0) {
            id = null;
        } else {
            id = in.readLong();
        }
        pid = in.readInt();
        kid = in.readInt();
        uiPageTotalNum = in.readInt();
        cachePageTotalNum = in.readInt();
        uiPageIndex = in.readInt();
        cachePageIndex = in.readInt();
        totalMovieNum = in.readInt();
        cachePageMod = in.readInt();
        sort = in.readInt();
        hotNum = in.readInt();
        name = in.readString();
    }

    @Override
    public String toString() {

        // Leaves out id and the page counters and indexes; a null name prints as "null".
        return String.format("[VODKind-> pid:%d kid:%d name:%s totalMovieNum:%d sort:%d hotNum:%d]",pid,kid,name,totalMovieNum,sort,hotNum);
        
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The leading byte lets a null Long travel, since writeLong takes a primitive. An id of 42
     * goes out as byte 1 then long 42, and a null id as the single byte 0.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (id == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(id);
        }
        dest.writeInt(pid);
        dest.writeInt(kid);
        dest.writeInt(uiPageTotalNum);
        dest.writeInt(cachePageTotalNum);
        dest.writeInt(uiPageIndex);
        dest.writeInt(cachePageIndex);
        dest.writeInt(totalMovieNum);
        dest.writeInt(cachePageMod);
        dest.writeInt(sort);
        dest.writeInt(hotNum);
        dest.writeString(name);
    }

    public VODKind(Long id, int pid, int kid, int uiPageTotalNum,
            int cachePageTotalNum, int uiPageIndex, int cachePageIndex,
            int totalMovieNum, int cachePageMod, int sort, int hotNum,
            String name) {
        this.id = id;
        this.pid = pid;
        this.kid = kid;
        this.uiPageTotalNum = uiPageTotalNum;
        this.cachePageTotalNum = cachePageTotalNum;
        this.uiPageIndex = uiPageIndex;
        this.cachePageIndex = cachePageIndex;
        this.totalMovieNum = totalMovieNum;
        this.cachePageMod = cachePageMod;
        this.sort = sort;
        this.hotNum = hotNum;
        this.name = name;
    }

    /**
     * Leaves id and name null and every int at 0.
     */
    public VODKind() {
    }

    /**
     * Android looks up this static CREATOR field to rebuild VODKind objects from a Parcel;
     * newArray only allocates an array of nulls.
     */
    public static final Creator<VODKind> CREATOR = new Creator<VODKind>() {
        @Override
        public VODKind createFromParcel(Parcel in) {
            return new VODKind(in);
        }

        @Override
        public VODKind[] newArray(int size) {
            return new VODKind[size];
        }
    };

    public int getCachePageIndex() {
        return this.cachePageIndex;
    }

    public int getCachePageMod() {
        return this.cachePageMod;
    }

    public int getCachePageTotalNum() {
        return this.cachePageTotalNum;
    }

    public int getHotNum() {
        return this.hotNum;
    }

    public Long getId() {
        return this.id;
    }

    public int getKid() {
        return this.kid;
    }

    public String getName() {
        return this.name;
    }

    public int getPid() {
        return this.pid;
    }

    public int getSort() {
        return this.sort;
    }

    public int getTotalMovieNum() {
        return this.totalMovieNum;
    }

    public int getUiPageIndex() {
        return this.uiPageIndex;
    }

    public int getUiPageTotalNum() {
        return this.uiPageTotalNum;
    }

    public void setCachePageIndex(int cachePageIndex) {
        this.cachePageIndex = cachePageIndex;
    }

    public void setCachePageMod(int cachePageMod) {
        this.cachePageMod = cachePageMod;
    }

    public void setCachePageTotalNum(int cachePageTotalNum) {
        this.cachePageTotalNum = cachePageTotalNum;
    }

    public void setHotNum(int hotNum) {
        this.hotNum = hotNum;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setKid(int kid) {
        this.kid = kid;
    }


    public void setName(String name) {
        this.name = name;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public void setTotalMovieNum(int totalMovieNum) {
        this.totalMovieNum = totalMovieNum;
    }

    public void setUiPageIndex(int uiPageIndex) {
        this.uiPageIndex = uiPageIndex;
    }

    public void setUiPageTotalNum(int uiPageTotalNum) {
        this.uiPageTotalNum = uiPageTotalNum;
    }
}
