/*
 * String keys and labels. The labels are read from resources when the class first loads, which
 * needs AppMain.onCreate to have run already, otherwise res() fails on a null context.
 */
package utils;

import com.dream.hqyc.ai.R;

public class Constants {
    //搜索记录
    public static final String SEARCH_RECORDS = "SEARCH_RECORDS";


    public static final String HOME = AppMain.res().getString(R.string.home);
    public static final String SEARCH = AppMain.res().getString(R.string.search);
    public static final String FILTER = AppMain.res().getString(R.string.filter);
    public static final String ACCOUNT = AppMain.res().getString(R.string.my_account);
}
