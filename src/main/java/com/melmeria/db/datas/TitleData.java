/*
 * Holds one title record (source text, its pinyin forms, classification ids and optional media
 * details such as year, director and image) and carries it in two ways: as a Parcelable between
 * Android components, and as the entity TitleDataDao maps to the TITLE_DATA table. Identity in
 * collections rests on srcText alone through equals, hashCode and isDataOK, while the database row
 * key is the separate id. The full constructor's parameter order is the column order the DAO reads
 * in. writeToParcel and the parcel constructor must handle the fields in the same sequence.
 */
package com.melmeria.db.datas;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class TitleData implements Parcelable {

    /**
     * Row key, null until the DAO stores the SQLite rowid after insert; the parcel carries it
     * behind a presence byte so that null survives the trip.
     */
    private Long id;
    //源文本
    private String srcText;
    /**
     * Like every string from srcText through cid, this must be non-null before the entity is
     * written, because TitleDataDao binds these without a null check into NOT NULL columns.
     */
    private String chsText;
    //拼音
    private String pinYin;
    //无空格拼音
    private String pinYinNoSpace;
    //首字母
    private String letter;
    //文本类型
    private String textType;
    private String pid;
    private String cid;
    //年代
    private String year;
    //语言
    private String language;
    //导演
    private String director;
    //主演
    private String actor;
    //区域
    private String area;
    //图片地址
    private String img;
    //时间戳
    private String timestamp;
    private String showName;
    //标签
    private String tag;
    /**
     * The four primitives below can never be null, so their columns are NOT NULL, and an entity
     * built with the no-arg constructor stores 0, 0, 0.0 and false for them.
     */
    private int pinYinNum;
    private int mid;
    private float secore;
    private boolean isCategory;

    @Override
    public boolean equals(Object obj) {
        // Equality depends only on srcText, so two entries with different ids or pinyin but the
        // same source text are equal; hashCode follows srcText as well.
        if (obj instanceof TitleData) {
            TitleData data = (TitleData) obj;
            // Requiring isDataOK on both sides keeps srcText.equals from running on null, and
            // means an entry with null or empty srcText equals nothing, itself included.
            if (data.isDataOK() && isDataOK()) {
                return this.srcText.equals(data.getSrcText());
            }
        }
        // Reached for null and for any object that is not a TitleData, since instanceof is false
        // for both.
        return false;
    }

    @Override
    public int hashCode() {
        // Every entry failing isDataOK gets hash 0, which keeps hashCode consistent with equals
        // for them.
        return isDataOK() ? srcText.hashCode() : 0;
    }

    public boolean isDataOK() {
        // TextUtils.isEmpty is true for null and for a zero-length string, so "" fails while a
        // single space, length 1, passes.
        return !TextUtils.isEmpty(srcText);
    }

    /**
     * Parameter order is the TITLE_DATA column order, ordinals 0 to 21 in TitleDataDao.Properties,
     * and readEntity passes cursor values into it by position, so inserting a parameter anywhere
     * shifts every later value.
     */
    public TitleData(Long id, String srcText, String chsText, String pinYin, String pinYinNoSpace, String letter, String textType,
                     String pid, String cid, String year, String language, String director, String actor, String area, String img, String timestamp,
                     String showName, String tag, int pinYinNum, int mid, float secore, boolean isCategory) {
        this.id = id;
        this.srcText = srcText;
        this.chsText = chsText;
        this.pinYin = pinYin;
        this.pinYinNoSpace = pinYinNoSpace;
        this.letter = letter;
        this.textType = textType;
        this.pid = pid;
        this.cid = cid;
        this.year = year;
        this.language = language;
        this.director = director;
        this.actor = actor;
        this.area = area;
        this.img = img;
        this.timestamp = timestamp;
        this.showName = showName;
        this.tag = tag;
        this.pinYinNum = pinYinNum;
        this.mid = mid;
        this.secore = secore;
        this.isCategory = isCategory;
    }

    @Override
    public String toString() {
        // The id is not printed, so two rows that differ only in their key give the same text.
        StringBuilder sb = new StringBuilder();
        sb.append("[TitleData:");
        sb.append(" srcText=").append(this.srcText);
        sb.append(" chsText=").append(this.chsText);
        sb.append(" pinYin=").append(this.pinYin);
        sb.append(" pinYinNoSpace=").append(this.pinYinNoSpace);
        sb.append(" letter=").append(this.letter);
        sb.append(" textType=").append(this.textType);
        sb.append(" pinYinNum=").append(this.pinYinNum);
        sb.append(" secore=").append(this.secore);
        sb.append(" pid=").append(this.pid);
        sb.append(" cid=").append(this.cid);
        sb.append(" year=").append(this.year);
        sb.append(" language=").append(this.language);
        sb.append(" director=").append(this.director);
        sb.append(" actor=").append(this.actor);
        sb.append(" area=").append(this.area);
        sb.append(" img=").append(this.img);
        sb.append(" isCategory=").append(this.isCategory);
        sb.append(" mid=").append(this.mid);
        sb.append(" timestamp=").append(this.timestamp);
        sb.append(" showName=").append(this.showName);
        sb.append(" tag=").append(this.tag);
        sb.append("]");
        return sb.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A leading 0 or 1 byte marks whether a long follows, because writeLong cannot take a null
        // Long; the parcel constructor reads this byte first.
        if (id == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(id);
        }
        // Parcel values carry no names and are read back only by position, so moving one write
        // without its matching read makes every later field receive the wrong value.
        dest.writeString(srcText);
        dest.writeString(chsText);
        dest.writeString(pinYin);
        dest.writeString(pinYinNoSpace);
        dest.writeString(letter);
        dest.writeString(textType);
        dest.writeString(pid);
        dest.writeString(cid);
        dest.writeString(year);
        dest.writeString(language);
        dest.writeString(director);
        dest.writeString(actor);
        dest.writeString(area);
        dest.writeString(img);
        dest.writeString(timestamp);
        dest.writeString(showName);
        dest.writeString(tag);
        dest.writeInt(pinYinNum);
        dest.writeInt(mid);
        dest.writeFloat(secore);
        // Stored as one byte, 1 for true; the reader maps any nonzero byte back to true.
        dest.writeByte(isCategory ? (byte) 1 : (byte) 0);
    }

    /**
     * Leaves every field null, 0 or false, so isDataOK is false until srcText is set.
     */
    public TitleData() {
    }

    public TitleData(Parcel in) {
        // Mirror of writeToParcel: the presence byte decides whether a long is read, e.g. byte 0
        // leaves id null and the next read is srcText.
        if (in.readByte() == 0) {
            id = null;
        } else {
            id = in.readLong();
        }
        srcText = in.readString();
        chsText = in.readString();
        pinYin = in.readString();
        pinYinNoSpace = in.readString();
        letter = in.readString();
        textType = in.readString();
        pid = in.readString();
        cid = in.readString();
        year = in.readString();
        language = in.readString();
        director = in.readString();
        actor = in.readString();
        area = in.readString();
        img = in.readString();
        timestamp = in.readString();
        showName = in.readString();
        tag = in.readString();
        pinYinNum = in.readInt();
        mid = in.readInt();
        secore = in.readFloat();
        isCategory = in.readByte() != 0;
    }

    /**
     * Android looks up this static field by the name CREATOR to rebuild instances from a parcel.
     */
    public static final Creator<TitleData> CREATOR = new Creator<TitleData>() {
        @Override
        public TitleData createFromParcel(Parcel source) {
            return new TitleData(source);
        }

        @Override
        public TitleData[] newArray(int size) {
            return new TitleData[size];
        }
    };

    public String getActor() {
        return actor;
    }

    public String getArea() {
        return area;
    }

    public String getChsText() {
        return chsText;
    }

    public String getCid() {
        return cid;
    }

    public String getDirector() {
        return director;
    }

    public Long getId() {
        return id;
    }

    public String getImg() {
        return img;
    }

    public boolean getIsCategory() {
        return isCategory;
    }

    public String getLanguage() {
        return language;
    }

    public String getLetter() {
        return letter;
    }

    public int getMid() {
        return mid;
    }

    public String getPid() {
        return pid;
    }

    public String getPinYin() {
        return pinYin;
    }

    public String getPinYinNoSpace() {
        return pinYinNoSpace;
    }

    public int getPinYinNum() {
        return pinYinNum;
    }

    /**
     * Kept as a float here, but the DAO stores it as a double in a REAL column and reads it back
     * with getFloat.
     */
    public float getSecore() {
        return secore;
    }

    public String getShowName() {
        return showName;
    }

    public String getSrcText() {
        return srcText;
    }

    public String getTag() {
        return tag;
    }

    public String getTextType() {
        return textType;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getYear() {
        return year;
    }

    public void setActor(String actor) {
        this.actor = actor;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public void setChsText(String chsText) {
        this.chsText = chsText;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public void setDirector(String director) {
        this.director = director;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public void setIsCategory(boolean isCategory) {
        this.isCategory = isCategory;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setLetter(String letter) {
        this.letter = letter;
    }

    public void setMid(int mid) {
        this.mid = mid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public void setPinYin(String pinYin) {
        this.pinYin = pinYin;
    }

    public void setPinYinNoSpace(String pinYinNoSpace) {
        this.pinYinNoSpace = pinYinNoSpace;
    }

    public void setPinYinNum(int pinYinNum) {
        this.pinYinNum = pinYinNum;
    }

    public void setSecore(float secore) {
        this.secore = secore;
    }

    public void setShowName(String showName) {
        this.showName = showName;
    }

    /**
     * Changing srcText changes both equals and hashCode, so an entry must not be changed while it
     * is a HashSet element or HashMap key, or lookups will no longer find it.
     */
    public void setSrcText(String srcText) {
        this.srcText = srcText;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setTextType(String textType) {
        this.textType = textType;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setYear(String year) {
        this.year = year;
    }
}
