/*
 * Lets a greenDAO entity keep a list of strings in one text column: on write the items are joined
 * with ';', and on read the text is split on ';' into a new ArrayList.
 */
package com.data.db.cls;

import android.text.TextUtils;

import org.greenrobot.greendao.converter.PropertyConverter;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义Dao转换器，主要是把List数据转为String存入到数据库
 */
public class List2StrConverter implements PropertyConverter<List<String>, String>
   {

    /**
     * Joins the items with ";", e.g. ["a","b"] gives "a;b"; null or empty input gives "".
     */
    @Override
    public String convertToDatabaseValue(List<String> entityProperty) {
        int n = entityProperty == null ? 0 : entityProperty.size();
        StringBuilder sbTxt = new StringBuilder();
        int i ,lim;
        
        // The loop stops one item short so no trailing ';' is written, and it leaves i at n - 1
        // for the final append below. For n = 0, lim is -1 and the loop does not run.
        for (i = 0, lim = n - 1; i < lim; ++i) 
        {
            sbTxt.append(entityProperty.get(i)).append(";");
        }
        
        if(n > 0) {
            sbTxt.append(entityProperty.get(i)); //最后1个
        }

        return sbTxt.toString();

    }

    @Override
    public ArrayList<String> convertToEntityProperty(String databaseValue) {
        ArrayList<String> entityProperty = new ArrayList<String>();
        // Null and "" both give an empty, non-null list; "a;b" splits into ["a","b"].
        String[] arrData = TextUtils.isEmpty(databaseValue) ? null : databaseValue.split(";");
        for (int i = 0, lim = arrData == null ? 0 : arrData.length; i < lim; ++i) {
            entityProperty.add(arrData[i]);
        }
        return entityProperty;

    }


}
