/*
 * Integer message codes collected in one class. Every value here is distinct, so a code stands for
 * one message wherever it is compared. The declarations are not in numeric order.
 */
package utils;

public class MSG {
    //语音输入提示文字
    public static final int SPEECH_LIB_JUMP_OTH_APP = 54;
    public static final int SPEECH_LIB_SPEAK = 55;
    //初始化语音识别刷新datapage
    public static final int SPEECH_LIB_FINAL_RESULT_DATA_TRANS = 56;

    //初始化刷新页面数据
    public static final int INIT_REFRESH_DATAS = 57;

    //选择了一个片源按钮
    public static final int LOAD_SEL_SUB = 60;
    //切换不同的片源按钮
    public static final int ADD_SUB = 61;

    /**
     * The values still free below 62 are 17, 25–39, 42–47, 58 and 59. Check the whole list before
     * adding a code, since a duplicate could not be told apart from the existing one.
     */
    public static final int RETRY = 48;
    //语音输入完毕
    public static final int SPEECH_LIB_INIT_OVER = 49;
    //初始化完毕
    public static final int SPEECH_LIB_INIT_DATAS_OVER = 50;
    //语音识别结果
    public static final int SPEECH_LIB_RESULT = 51;
    //语音识别结果
    public static final int SPEECH_LIB_FINAL_RESULT = 52;
    //语音识别结果到data_page
    public static final int SPEECH_LIB_FINAL_RESULT_DATA_PAGE = 53;

    //切换中华电信连接
    public static final int CLOSE_CHINA = 40;
    //二维码扫描后的url play
    public static final int SCAN_PLAY_URL = 41;
    public static final int LOAD_FILTER_CATEGORY = 23;
    public static final int PAY_VAL = 21;
    public static final int EXEC_PAY = 22;
    public static final int CHANGE_PS = 16;
    public static final int PAY = 15;
    public static final int HIDE_T9_WINDOW = 14;
    public static final int HIDE_VIDEO_CTRL = 13;
    public static final int EXEC_SEEK = 12;
    public static final int UPDATE_SEEKBAR_PROGRESS = 11;
    public static final int LOAD_SPEED = 10;
    public static final int DETAIL_SHOW_HIDE_CENTER = 9;
    public static final int PLAY_URL = 8;
    public static final int LOAD_MOVIE_DETAIL = 7;
    public static final int LOAD_MOVIES_INFO = 6;
    public static final int LOAD_SER_MOVIES = 5;
    public static final int LOAD_SER_CKINDS = 4;
    public static final int LOAD_MOVIES = 3;
    public static final int LOAD_CKINDS = 2;
    /**
     * LOAD_PKINDS through CHANGE_PS take 1 to 16 in sequence, and 18 to 24 follow after a gap at
     * 17.
     */
    public static final int LOAD_PKINDS = 1;
    public static final int SHOW_ACT = 18;
    public static final int HIDE_SCROLL_TEXT = 20;
    public static final int HANDLE_SCROLL = 19;
    public static final int LOGIN_OK = 24;
}
