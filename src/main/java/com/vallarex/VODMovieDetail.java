/*
 * Holds the detail record of one movie, tied to a VODMovie through mid. It stores descriptive text
 * fields, an image address, a play-URL count, page titles and subtitles. It can be written to and
 * rebuilt from an Android Parcel. getSubtitle gives index-checked access to the subtitle list.
 */
package com.vallarex;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class VODMovieDetail implements Parcelable {
    
    /*
       数据库主键id
     */
    private Long id;
    
    /**
     * 影片id,与 VODMovie相对应
     */
    private int mid;
    
    private String title;

    private String area;
    
    private String language;
    
    private String year;
     
    private String duration;
    
    private String director;
     
    private String actor;
     
    private String content;
    
    private String imgUrl;

    private int playUrlNum;

    /**
     * Typed as ArrayList, matching what Parcel.createStringArrayList returns on read.
     */
    private ArrayList<String> pageTitles;

    private List<String> subtitles;

    /**
     * Reads in writeToParcel's order: a presence byte and optional id, mid, nine strings from
     * title to imgUrl, playUrlNum, then the page-title list.
     */
    public VODMovieDetail(Parcel in) {
        if (in.readByte() == 0) {
            id = null;
        } else {
            id = in.readLong();
        }
        mid = in.readInt();
        title = in.readString();
        area = in.readString();
        language = in.readString();
        year = in.readString();
        duration = in.readString();
        director = in.readString();
        actor = in.readString();
        content = in.readString();
        imgUrl = in.readString();
        playUrlNum = in.readInt();
        // createStringArrayList returns a new list, or null when a null list was written.
        // subtitles is not read here, so it stays null and getSubtitle returns null for every
        // index.
        pageTitles = in.createStringArrayList();
    }




    /**
     * Returns null instead of throwing for a negative index, an index at or past the end, or a
     * null list. With subtitles ["en","fr"], index 1 gives "fr" and index 2 gives null.
     */
    public String getSubtitle(int idx) {
        if (idx >=0 && subtitles != null && subtitles.size() > idx) {
            return subtitles.get(idx);
        }
        return null;
    }

    @Override
    public String toString() {
        
        // Leaves out id, mid and both lists; a null text field prints as "null".
        return String.format("[VODMovieDetail: title=%s area=%s language=%s year=%s duration=%s director=%s actor=%s content=%s imgUrl=%s playUrlNum=%d]",title,area,language,year,duration,director,actor,content,imgUrl,playUrlNum);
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
        dest.writeString(title);
        dest.writeString(area);
        dest.writeString(language);
        dest.writeString(year);
        dest.writeString(duration);
        dest.writeString(director);
        dest.writeString(actor);
        dest.writeString(content);
        dest.writeString(imgUrl);
        dest.writeInt(playUrlNum);
        // writeStringList writes a count, then each string, and it accepts a null list, which the
        // reader turns back into null.
        dest.writeStringList(pageTitles);
    }

    public VODMovieDetail() {
    }


    /**
     * Keeps the caller's list objects themselves, so later changes the caller makes to them show
     * in this object.
     */
    public VODMovieDetail(Long id, int mid, String title, String area, String language, String year,
            String duration, String director, String actor, String content, String imgUrl,
            int playUrlNum, ArrayList<String> pageTitles, List<String> subtitles) {
        this.id = id;
        this.mid = mid;
        this.title = title;
        this.area = area;
        this.language = language;
        this.year = year;
        this.duration = duration;
        this.director = director;
        this.actor = actor;
        this.content = content;
        this.imgUrl = imgUrl;
        this.playUrlNum = playUrlNum;
        this.pageTitles = pageTitles;
        this.subtitles = subtitles;
    }

    public static final Creator<VODMovieDetail> CREATOR = new Creator<VODMovieDetail>() {
        @Override
        public VODMovieDetail createFromParcel(Parcel in) {
            return new VODMovieDetail(in);
        }

        @Override
        public VODMovieDetail[] newArray(int size) {
            return new VODMovieDetail[size];
        }
    };

    public String getActor() {
        return this.actor;
    }

    public String getArea() {
        return this.area;
    }

    public String getContent() {
        return this.content;
    }

    public String getDirector() {
        return this.director;
    }

    public String getDuration() {
        return this.duration;
    }

    public Long getId() {
        return this.id;
    }

    public String getImgUrl() {
        return this.imgUrl;
    }

    public String getLanguage() {
        return this.language;
    }

    public int getMid() {
        return this.mid;
    }

    /**
     * Returns the stored list itself, so edits made through it change this object's page titles.
     */
    public ArrayList<String> getPageTitles() {
        return this.pageTitles;
    }

    public int getPlayUrlNum() {
        return this.playUrlNum;
    }

    public List<String> getSubtitles() {
        return this.subtitles;
    }

    public String getTitle() {
        return this.title;
    }

    public String getYear() {
        return this.year;
    }

    public void setActor(String actor) {
        this.actor = actor;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setDirector(String director) {
        this.director = director;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setMid(int mid) {
        this.mid = mid;
    }

    public void setPageTitles(ArrayList<String> pageTitles) {
        this.pageTitles = pageTitles;
    }

    public void setPlayUrlNum(int playUrlNum) {
        this.playUrlNum = playUrlNum;
    }

    public void setSubtitles(List<String> subtitles) {
        this.subtitles = subtitles;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setYear(String year) {
        this.year = year;
    }
}
