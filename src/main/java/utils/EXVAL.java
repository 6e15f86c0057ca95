/*
 * Shared integer and string constants for decoding, filters, paging, input modes and caching.
 * Values are distinct only within a group: MEDIA_CODEC, TOP_LEVEL_KIND_PID, TYPE_INPUT_PINYIN and
 * TYPE_KEY_FULL are all 0.
 */
package utils;

import com.rendara.utils.VAL;

public class EXVAL extends VAL {
    //软硬解码
    public static final int MEDIA_CODEC = 0;
    public static final int SOFT_CODEC = 1;
    /*面板类型*/
    public static final int TOP_LEVEL_KIND_PID = 0;
    //地区
    public static final int FILTER_AREA_KID = -2;
    //语言
    public static final int FILTER_LANG_KID = -3;
    //类型
    public static final int FILTER_PID = -4;
    //热门
    public static final int KIND_HOT_KID = Integer.MAX_VALUE - 1;
    //搜索主界面分类的pid kid
    public static final int SEARCH_PID_KID = -1;

    public static final String DEC_INDEX = "dec_index";
    public static final int DESIGN_WIDTH = 1280;
    public static final int DESIGN_HEIGHT = 720;
    public static final int PERMISSIONS_CODE = 10086;
    //scrollview滑动器
    public static final int minVelocity = 10;
    /**
     * Read by OnRecyclerItemTouchListener.onFling: a fling counts only if the vertical travel
     * exceeds 50 px and the vertical speed exceeds minVelocity (10).
     */
    public static final int verticalMinistance = 50;
    //首页已经排到第几页的交互
    public static final int MAIN_MOVIE_PAGE_NUM = 12;
    public static final int DETAIL_PLAY_URL_EACH_PAGE_NUM = 10;
    public static final int SEARCH_MOVIE_PAGE_NUM = 8;
    public static final int FILTER_YEAR_NUM = 40;
    /**
     * The input types run from 0 to 4, and TYPE_INPUT_NONE is 3 rather than the highest value, so
     * no code may treat the largest value as none.
     */
    public static final int TYPE_INPUT_PINYIN = 0;
    public static final int TYPE_INPUT_ZHUYIN = 1;
    public static final int TYPE_INPUT_TEXT = 2;
    public static final int TYPE_INPUT_NONE = 3;
    public static final int TYPE_INPUT_CANGJIE = 4;
    public static final int TYPE_KEY_FULL = 0;
    public static final int TYPE_KEY_T9 = 1;
    //历史和收藏页面缓存影片的数量
    public static final int CACHE_MOVIE_TOTAL_NUM = 180;
    //收藏和历史 两个标记位
    public static final int TYPE_MOVIE_FAV = 1;
    /**
     * TYPE_MOVIE_FAV (1) and TYPE_MOVIE_HISTORY (2) use separate bits.
     */
    public static final int TYPE_MOVIE_HISTORY = 2;
    //搜索 主页 缓存数量
    public static final int SEARCH_CACHE_MOVIE_TOTAL_NUM = 80;
    //重新解析 重新连接 url的时长
    public static final long RETRY_PLAY_TIMEOUT = 30 * 1000;


}
