/*
 * Collects everything SpeechDBMgr needs for one call as public fields, set through the setters or
 * directly, and reset lets one helper be reused for the next call instead of building a new one.
 */
package com.melmeria.db.cls;

import com.melmeria.db.datas.TitleData;

import org.greenrobot.greendao.Property;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * One query or write of SpeechDBMgr: the database, the column = value conditions, the order,
 * the page (pageIndex × limit; limit 0 = all rows) and the rows to write.
 */
public final class DBQueryHelper {
    public SpeechDBMgr.DB_TYPE dbType;
    /**
     * Insertion-ordered, so the where clauses follow the order of the addToEqMap calls; adding the
     * same property again replaces its value in place.
     */
    public LinkedHashMap<Property, String> eqMap = new LinkedHashMap<>();
    public Property orderProperty;
    public boolean desc;
    public int pageIndex;
    public int limit;
    public List<TitleData> data = new ArrayList<>();

    public DBQueryHelper(SpeechDBMgr.DB_TYPE dbType) {
        this.dbType = dbType;
    }

    public void reset(SpeechDBMgr.DB_TYPE dbType) {
        this.dbType = dbType;
        eqMap.clear();
        orderProperty = null;
        desc = false;
        pageIndex = 0;
        limit = 0;
        // A fresh list rather than clear(), so a list handed in through setData is left untouched.
        data = new ArrayList<>();
    }

    public void addToEqMap(Property property, String value) {
        eqMap.put(property, value);
    }

    public void emptyEqMap() {
        eqMap.clear();
    }

    public void setOrderProperty(Property orderProperty) {
        this.orderProperty = orderProperty;
    }

    public void setDesc(boolean desc) {
        this.desc = desc;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = Math.max(0, pageIndex);
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setData(List<TitleData> data) {
        this.data = data;
    }
}
