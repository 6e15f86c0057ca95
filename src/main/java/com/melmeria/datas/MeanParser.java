/*
 * Turns one recognised voice-command phrase into an intent stored in public fields, and carries
 * that intent between Android components as a Parcelable. parseTitle removes request words from a
 * phrase, splits it at a category marker and passes each piece to parseText. parseText tries the
 * playback-control patterns first, then runs the rest through suffix stages, numeral conversion
 * and app-prefix patterns, and may call parseTitle again on the text after an app word. Every call
 * writes into the same instance and nothing is reset between calls, so later segments add to or
 * override what earlier ones set. writeToParcel and the Parcel constructor must handle fields in
 * the same order.
 */
package com.melmeria.datas;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.media.ParserSupport;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.search2.ChineseDigit;
import app.search2.MeanType;
import app.search2.NumberChunk;

import numeral.ChineseNumeralConverter;

public class MeanParser implements Parcelable{
    public String title;

    public String titleTextTypeName;
    public MeanType meanType;
    /**
     * -1 until a numeral segment sets it together with MEAN_NUM_SWITCH; parseTitle sets it to 0
     * when only a category type was recognised.
     */
    public long itemIndex;
    /**
     * Set by parseText from the index of the first matching APP_TYPE_PATTERNS entry, one name per
     * pattern.
     */
    public String jumpAppName;
    public String jumpAppPck;
    public String category;
    /**
     * parseText sets 2 when the text before a media suffix contains 电视剧 and 1 otherwise, and the
     * fallback path also uses 1; 0 means unset and is sent through the parcel as an empty string.
     */
    public int mediaType;
    /**
     * 1 for a 收藏 phrase, 2 for a 历史 phrase, and 3 assigned by parseTitle when a free category name
     * was found without either.
     */
    public int categoryType;
    public String timestamp;
    public int mainAppType;
    public String srcText;
    public int playCtrlType;
    /**
     * -1 means no seek; parseSeekTime resets it to 0 before adding the first duration it finds.
     */
    public long seekMs;
    public String queryDBCon;
    public int pageNum;
    public int itemNum;
    public int dbLimit;
    public int pageIndex;
    /**
     * Each count equals the length of the array it bounds: SPLIT_PATTERN_COUNT drives the
     * SUFFIX_PATTERNS loop in parseText, TITLE_SPLIT_PATTERN_COUNT drives the SPLIT_PATTERNS loop
     * in parseTitle.
     */
    public static final int SPLIT_PATTERN_COUNT = 5;
    public static final int APP_PATTERN_COUNT = 6;
    public static final int PLAY_CTRL_PATTERN_COUNT = 12;
    public static final int TITLE_SPLIT_PATTERN_COUNT = 4;

    /**
     * Longer markers come first, so 分类的 is split as a whole and does not leave 分类 behind after a
     * split at 的.
     */
    public static final Pattern[] SPLIT_PATTERNS = { 
        Pattern.compile("分类的"),
        Pattern.compile("分类"),
        Pattern.compile("类的"),
        Pattern.compile("的")
    };

    /**
     * Stages run in array order in parseText: strip a trailing media word, strip a leading 第,
     * convert a pure numeral of up to 25 characters, split a numeral from its trailing unit, and
     * drop a 的 at either end.
     */
    public static final Pattern[] SUFFIX_PATTERNS = { 
        Pattern.compile("(.*)(?=[的|地]*(电影|电视剧|影片|节目|频道|台)$)"),
        Pattern.compile("^(第*)(.*)([集个页台部]{0,5})$"),
        Pattern.compile("^([0-9零一二三四五六七八九十百千万亿]{1,"+0x19+"})$"),
        Pattern.compile("^([0-9零一二三四五六七八九十百千万亿]{1,"+0x19+"})(.+)"),
        Pattern.compile("(^的)|(的$)"),
    };
    /**
     * Each pattern uses a lookbehind, so group() is only the text after the app word and an
     * optional 的; the first pattern that matches decides jumpAppName.
     */
    public static final Pattern[] APP_TYPE_PATTERNS = { 
        Pattern.compile("(?<=^(电视|直播|节目)的?)(.*)"),
        Pattern.compile("(?<=^(电影|电视剧|剧|影片|视频|点播)的?)(.*)"),
        Pattern.compile("(?<=^(成人)(电视|直播|节目)的?)(.*)"),
        Pattern.compile("(?<=^(成人)(电影|电视剧|剧|影片|视频|点播)的?)(.*)"),
        Pattern.compile("(?<=^(回看|直播回放|回放)的?)(.*)"),
        Pattern.compile("(?<=^((下载)?应用市场)的?)(.*)")
    };
    public static final Pattern DIGITS_ONLY_PATTERN = Pattern.compile("^[0-9]+$");
    /**
     * Order matters because parseText stops at the first match: 退出全屏 must hit index 2 before index
     * 3, whose starred prefix matches any text containing 全屏, and the anchored 播放 and 退出 entries
     * only take the bare words.
     */
    public static final Pattern[] PLAY_CTRL_PATTERNS = { 
        Pattern.compile("^(播放)$"),
        Pattern.compile("^(退出)$"),
        Pattern.compile("(退出|取消)全屏"),
        Pattern.compile("(恢复|进入)*全屏"),
        Pattern.compile("(暂停|扇平)(播放)?"),
        Pattern.compile("(停止|结束)(播放)?"),
        Pattern.compile("(开始|恢复)(播放)?"),
        Pattern.compile("(快退|会退所|会退)(\\d+(个*小时))*(\\d+(分钟*))*(\\d+(秒))*"),
        Pattern.compile("(快进|会进|外径|爱静|会计)(\\d+(个*小时))*(\\d+(分钟*))*(\\d+(秒))*"),
        Pattern.compile("(上一)(页|部|个|台|频道|节目|影片|集)"),
        Pattern.compile("(下一)(页|部|个|台|频道|节目|影片|集)"),
        Pattern.compile("^(收藏|历史)的*(.*)(节目|影片|列表|记录)*")
    };
    /**
     * Group 1 is the number, group 2 the full unit and group 3 the inner unit; the leading anchor
     * makes it fail on any text that does not start with digits.
     */
    public static final Pattern DURATION_PATTERN = Pattern.compile("^(\\d+)((个*小时|分钟|毫秒|秒))");
    public static final Pattern CHINESE_NUMBER_PATTERN = Pattern.compile("^[零一二三四五六七八九十百千万亿]+$");
    public static final Pattern WANT_PREFIX_PATTERN = Pattern.compile("^(我[想要]{0,2})");
    /**
     * The pattern is unanchored, so group() is everything after the first verb found anywhere in
     * the title.
     */
    public static final Pattern SEARCH_VERB_PATTERN = Pattern.compile("(?<=(有没有|切换到|播放|回到|打开|看一下|跳转到|搜索|启动|显示|演示|展示))(.*)");
    public static final Pattern WATCH_PREFIX_PATTERN = Pattern.compile("(?<=^(看))(.*)");

    /**
     * Empty strings and -1 indexes are the "nothing parsed" state that parseText and parseTitle
     * test with TextUtils.isEmpty and sign checks; meanType stays null so the fallback path can
     * tell whether anything set it.
     */
    public MeanParser(int mainAppType) {
        this.mainAppType = mainAppType;
        this.srcText = "";
        this.titleTextTypeName = "";
        this.timestamp = "";
        this.jumpAppPck = "";
        this.jumpAppName = "";
        this.title = "";
        this.category = "";
        this.meanType = null;
        this.mediaType = 0;
        this.playCtrlType = 0;
        this.categoryType = 0;
        this.pageIndex = -1;
        this.itemIndex = -1;
        this.seekMs = -1;
        this.dbLimit = 0;
        this.pageNum = 0;
        this.itemNum = 0;
    }

    /**
     * Reads in exactly the order writeToParcel writes; a coded field written as an empty string is
     * skipped and keeps Java's default of 0 or null, and pageIndex is not read, so it is 0 here
     * instead of -1.
     */
    public MeanParser(Parcel p) {
        String value = p.readString();
        if (!TextUtils.isEmpty(value)) {
            this.mainAppType = ParserSupport.parseMainAppType(value);
        }
        String meanTypeName = p.readString();
        if (!TextUtils.isEmpty(meanTypeName)) {
            // MeanType.valueOf throws IllegalArgumentException if the name has no matching
            // constant.
            this.meanType = MeanType.valueOf(meanTypeName);
        }
        String categoryTypeName = p.readString();
        if (!TextUtils.isEmpty(categoryTypeName)) {
            this.categoryType = ParserSupport.parseCategoryType(categoryTypeName);
        }
        String mediaTypeName = p.readString();
        if (!TextUtils.isEmpty(mediaTypeName)) {
            this.mediaType = ParserSupport.parseMediaType(mediaTypeName);
        }
        value = p.readString();
        if (!TextUtils.isEmpty(value)) {
            this.playCtrlType = ParserSupport.parsePlayCtrlType(value);
        }
        this.category = p.readString();
        this.title = p.readString();
        this.timestamp = p.readString();
        this.jumpAppName = p.readString();
        this.jumpAppPck = p.readString();
        this.queryDBCon = p.readString();
        this.titleTextTypeName = p.readString();
        this.srcText = p.readString();
        this.itemIndex = p.readLong();
        this.seekMs = p.readLong();
        this.itemNum = p.readInt();
        this.pageNum = p.readInt();
        this.dbLimit = p.readInt();
    }

    // Adds the amounts found in the seek groups to seekMs; each number is scaled by the unit that follows it.
    public final void parseSeekTime(Matcher mat) {
        long millis;
        String durationUnit;
        // The outer loop visits groups 0 to groupCount-1 of the play-control match; group 0 starts
        // with the command word, so the anchored DURATION_PATTERN only matches the hour, minute
        // and second capture groups.
        int groupsCount = mat.groupCount();
        // The scale persists across groups and is set by the unit before its number is added.
        millis = 1;
        for (int i = 0;i<groupsCount;i++) {
            String duration = mat.group(i);
            if (! TextUtils.isEmpty(duration)){
                Matcher matchDuration = DURATION_PATTERN.matcher(duration);
                if (matchDuration.find()) {
                    // Only the first duration found moves seekMs from the -1 "no seek" state to 0,
                    // so later amounts accumulate.
                    if (this.seekMs < 0) {
                        this.seekMs = 0;
                    }
                    int groupsNum = matchDuration.groupCount();
                    int j = groupsNum;
                    // Walks the duration groups backward, so the unit is read and sets the scale
                    // before the digits are added. Example: 快进1分钟30秒 gives 1分钟, whose 分钟 sets
                    // 60000 and whose 1 adds 60000, then 30秒, which sets 1000 and adds 30000, so
                    // seekMs ends at 90000.
                    while(true) {
                        --j;
                        if (j < 0) break;
                        durationUnit = matchDuration.group(j);
                        if (TextUtils.isEmpty(durationUnit)) {
                            continue;
                        }
                        if (DIGITS_ONLY_PATTERN.matcher(durationUnit).find()) {
                            this.seekMs += Long.parseLong(durationUnit) * millis;
                            continue;
                        }
                        if (!durationUnit.equals("毫秒")) {
                            if (durationUnit.equals("秒")) {
                                millis = 1000;
                            } else if (durationUnit.equals("分钟")) {
                                millis = 60000;
                            } else if (durationUnit.endsWith("小时")) {
                                millis = 3600000;
                            }
                        } else {
                            millis = 1;
                        }
                    }
                }
            }
        }
    }
    /**
     * Classifies one text segment: a play-control match returns at once; otherwise the suffix
     * stages reduce the text, an app prefix may send the remainder back through parseTitle, and a
     * leftover becomes category when isFirstSegment is true or title otherwise. Returns this so
     * calls can be chained.
     */
    public final MeanParser parseText(String text, boolean isFirstSegment) {
        boolean matched = false;
        boolean isTai = false;
        boolean isChannelTai = false;
        String category = "";
        String data = text;
        if (!TextUtils.isEmpty(text)) {
            // The first matching pattern wins, and the loop breaks after handling it.
            for(int i = 0; i<PLAY_CTRL_PATTERN_COUNT; i++) {
                Pattern playPattern = PLAY_CTRL_PATTERNS[i];
                data = text;
                Matcher matcher = playPattern.matcher(text);
                if (matcher.find()) {
                    matched = true;
                    this.meanType = MeanType.MEAN_PLAY_CTRL;
                    switch (i) {
                    case 0:this.playCtrlType = 6; break;
                    case 1:this.playCtrlType = 13; break;
                    case 2:this.playCtrlType = 9; break;
                    case 3:this.playCtrlType = 8; break;
                    case 4:this.playCtrlType = 3; break;
                    case 5:this.playCtrlType = 4; break;
                    case 6:this.playCtrlType = 6; break;
                    // Backward and forward seeks also collect the duration groups into seekMs.
                    case 7:
                        this.playCtrlType = 2;
                        parseSeekTime(matcher);
                        break;
                    case 8:
                        this.playCtrlType = 1;
                        parseSeekTime(matcher);
                        break;
                    case 9:this.playCtrlType = 11; break;
                    case 10:this.playCtrlType = 10; break;
                    // 收藏 and 历史 mean opening a list rather than controlling playback, so meanType
                    // is replaced with MEAN_OPEN.
                    case 11:
                        this.meanType = MeanType.MEAN_OPEN;
                        int groupsCount = matcher.groupCount();
                        // Group 0 is the whole match, so a phrase containing 收藏 sets categoryType
                        // 1 at once. Example: 收藏列表 gives group 0 and group 1 with 收藏 and group 2
                        // 列表, which sets MEAN_SHOW.
                        for(int q = 0;q<groupsCount;q++) {
                            String favHis = matcher.group(q);
                            String.format("test regex favhistoryPattern group[%d]=%s", q, favHis);
                            if (!TextUtils.isEmpty(favHis)) {
                                if (favHis.contains("收藏")) {
                                    this.categoryType = 1;
                                    if(isFirstSegment == false) {
                                        this.mediaType = 1;
                                    }
                                } else {
                                    if (favHis.contains("历史")) {
                                        this.categoryType = 2;
                                        if(isFirstSegment == false) {
                                            this.mediaType = 1;
                                        }
                                    } else {
                                        if (favHis.contains("列表") || favHis.contains("记录")) {
                                            this.meanType = MeanType.MEAN_SHOW;
                                        }
                                    }
                                }
                            }
                        }
                        break;
                    }
                    break;
                }
            }
        }

        // Play-control results skip every later stage, so title and category stay as they were.
        if (matched) {
            return this;
        }else {
            boolean isZhangCi = false;
            boolean isDiGe = false;
            // data starts as the full text here; each stage may shrink it, and an empty data stops
            // the loop.
            for(int idx = 0;idx<SPLIT_PATTERN_COUNT;idx++) {
                if (TextUtils.isEmpty(data)) break;
                Pattern pattern = SUFFIX_PATTERNS[idx];
                Matcher matcher = pattern.matcher(data);
                if(matcher.find()) {
                    if(0 == idx) {
                        String.format("test regex pattern2 dataBK=%s", data);
                        // The media type is decided from the whole segment before the suffix is
                        // stripped.
                        this.mediaType = (data.contains("电视剧")) ? 2 : 1;
                        String pattern2 = matcher.group();
                        // If nothing precedes the media word, as with 电影 alone, the whole text is
                        // kept so the app patterns can still match it.
                        data = TextUtils.isEmpty(pattern2)?text:pattern2;
                        String.format("test regex pattern2 group[0]=%s", data);
                        int nums = matcher.groupCount();
                        // Group 2 is the stripped suffix word; remembering 台 or 频道 lets the later
                        // paths put it back on a channel name. Example: 体育频道 becomes 体育 with
                        // isChannelTai set.
                        for(int j=2;j<=nums;j++) {
                            category = matcher.group(j);
                            String.format("test regex pattern2 group[%d]=%s", j, category);
                            if (!TextUtils.isEmpty(category)) {
                                if (category.contains("台")) {
                                    isTai = true;
                                } else if(category.contains("频道")) {
                                    isChannelTai = true;
                                }
                            }
                        }
                        // Marks that a media suffix was stripped, which lets stage 3 split a
                        // numeral from the remainder.
                        isDiGe = true;
                    }else if(1 == idx) {
                        isZhangCi = data.startsWith("第");
                        int nums = matcher.groupCount();
                        // Starts at the second-to-last group, so the greedy middle group is taken;
                        // it still holds any trailing unit such as 集. Example: 第三集 becomes 三集 and
                        // isZhangCi is set.
                        for(int j= nums;--j>=0;) {
                            category = matcher.group(j);
                            String.format("test regex pattern3 group[%d]=%s", j, category);
                            if (!TextUtils.isEmpty(category)) {
                                data = category;
                                break;
                            }
                        }
                    }else if(2 == idx) {
                        String.format("test regex pattern4 dataBK=%s", data);
                        // Mixed text has each run of ASCII digits passed to
                        // ChineseNumeralConverter.convert and spliced back in place, so 3万 becomes
                        // the converter's output followed by 万; text made only of digits skips
                        // this and is parsed directly below.
                        if(!DIGITS_ONLY_PATTERN.matcher(data).find()) {
                            StringBuilder sb = new StringBuilder();
                            StringBuilder sb2 = new StringBuilder();
                            int length = data.length();
                            for(int n = 0; n < length; n++){
                                String temp = data.substring(n, n + 1);
                                if (DIGITS_ONLY_PATTERN.matcher(temp).find()) {
                                    sb.append(temp);
                                } else {
                                    if (sb.length() > 0) {
                                        sb2.append(ChineseNumeralConverter.convert(sb.toString()));
                                        sb.setLength(0);
                                    }
                                    sb2.append(temp);
                                }
                            }
                            if (sb.length() > 0) {
                                sb2.append(ChineseNumeralConverter.convert(sb.toString()));
                                sb.setLength(0);
                            }
                            data = sb2.toString();
                        }
                        String.format("test regex pattern4 mid dataBK=%s", data);
                        // Long.MIN_VALUE marks that no number was read, so a parsed value of 0
                        // still counts.
                        long duration = Long.MIN_VALUE;
                        if (CHINESE_NUMBER_PATTERN.matcher(data).find()) {
                            // Each chunk fills four digits of a 16-digit buffer, placed by its 亿/万 position.
                            StringBuffer sb = new StringBuffer("0000000000000000");
                            List<NumberChunk> numberChunks = new ArrayList<NumberChunk>();
                            // Chunk index n picks four digits of the buffer: 0 is 万亿, 1 亿, 2 万, 3
                            // units. Splitting on 亿 and then 万 puts each part in its group.
                            if (data.contains("亿")) {
                                String[] strs = data.split("亿");
                                int n = 0;
                                for(int len = strs.length; n<len; n++) {
                                    String part = strs[n];
                                    if (part.contains("万")) {
                                        String[] subParts = part.split("万");
                                        for(int j=0; j<subParts.length; j++) {
                                            numberChunks.add(new NumberChunk(n * 2 + j, subParts[j]));
                                        }
                                    } else {
                                        // A part with no 万 goes to the lower slot of its pair,
                                        // except a one-character part after 亿, which goes to the 万
                                        // group: in 三亿五, 三 fills digits 4 to 7 and 五 fills digits
                                        // 8 to 11.
                                        numberChunks.add(new NumberChunk(n * 2 + ((n == 1 && part.length() == 1) ? 0 : 1), part));
                                    }
                                }
                            } else {
                                if (data.contains("万")) {
                                    String[] strs = data.split("万");
                                    int n = 0;
                                    for(int len = strs.length; n<len; n++) {
                                        // Without 亿, the part before 万 fills the 万 group and the
                                        // rest fills the units; split drops trailing empty
                                        // strings, so 三万 yields one chunk and the units stay 0000.
                                        numberChunks.add(new NumberChunk(n + 2, strs[n]));
                                    }
                                } else {
                                    numberChunks.add(new NumberChunk(3, data));
                                }
                            }
                            if (numberChunks.size() > 0) {
                                // Only the first chunk may start with a bare digit; in later
                                // chunks a leading digit reads 万 as the character before it.
                                numberChunks.get(0).first = true;
                            }
                            int len = numberChunks.size();
                            for(int n = 0; n < len; n++){
                                NumberChunk chunk = numberChunks.get(n);
                                int index3 = chunk.index * 4;
                                int index4 = index3 + 4;
                                int total = 0;
                                String chunkData = chunk.text;
                                for(int m = 0;m<chunkData.length();) {
                                    int index2 = m+1;
                                    String charData = chunkData.substring(m, index2);
                                    // A digit with a following character is multiplied by that
                                    // character's value; a final digit uses the value of the
                                    // character before it divided by 10, which places it one step
                                    // lower, or its plain value after 零; a lone digit adds its own
                                    // value.
                                    if ("一二三四五六七八九".contains(charData)) {
                                        String charData2 = null;
                                        if (m == 0) {
                                            if(chunk.first == false) {
                                                charData2 = "万";
                                            }
                                        }else{
                                            charData2 = chunkData.substring(m - 1, m);
                                        }
                                        String charData3 = null;
                                        if (m < chunkData.length() - 1) {
                                            charData3 = chunkData.substring(index2, m+2);
                                        }
                                        ChineseDigit chDigit = new ChineseDigit(charData, charData2, charData3);
                                        if (charData3 != null) {
                                            total += ChineseDigit.VALUES.get(charData).intValue() * ChineseDigit.VALUES.get(chDigit.next).intValue();
                                        } else if (charData2 != null) {
                                            if(charData2.equals("零")) {
                                                total += ChineseDigit.VALUES.get(chDigit.digit).intValue();
                                            }else{
                                                total += ChineseDigit.VALUES.get(chDigit.digit).intValue() * ChineseDigit.VALUES.get(chDigit.previous).intValue() / 10;
                                            }
                                        } else {
                                            total += ChineseDigit.VALUES.get(charData).intValue();
                                        }
                                    } else if (charData.equals("十")) {
                                        // 十 adds 10 only when no digit precedes it, as in 十五;
                                        // after a digit, the digit branch has already counted it.
                                        if (m == 0) {
                                            total += 10;
                                        } else if(!"一二三四五六七八九".contains(chunkData.substring(m - 1, m))) {
                                            total += 10;
                                        }
                                    }
                                    m = index2;
                                }
                                String chunkResult = Integer.toString(total);
                                // Pads the chunk total to four characters so the replace covers
                                // exactly its slot; a chunk totalling 3 in the 万 group gives
                                // 0000000000030000.
                                for(;chunkResult.length() < 4;) {
                                    chunkResult = "0"+chunkResult;
                                }
                                sb.replace(index3, index4, chunkResult);
                            }
                            // Strips leading zeros but keeps one character, so an all-zero buffer
                            // parses as 0 and the example above as 30000.
                            for (;sb.length() > 1 && sb.substring(0, 1).equals("0");) {
                                sb.delete(0, 1);
                            }
                            duration = Long.parseLong(sb.toString());
                        } else {
                            if (DIGITS_ONLY_PATTERN.matcher(data).find()) {
                                duration = Long.parseLong(data);
                            }
                        }
                        // A recognised number makes the segment a numeric switch and clears data,
                        // which ends the stage loop and skips the app patterns.
                        if (duration != Long.MIN_VALUE) {
                            this.itemIndex = duration;
                            this.meanType = MeanType.MEAN_NUM_SWITCH;
                            data = "";
                        }
                        String.format("test regex pattern4 end dataBK=%s", data);
                    }else if(3 == idx) {
                        String.format("test regex isDiNum=%b isTaiPinDao=%b", isZhangCi, isDiGe);
                        // Splits a numeral from its trailing unit only after a 第 prefix or a
                        // stripped media suffix, taking group 1, the numeral.
                        if (isZhangCi || isDiGe) {
                            int nums = matcher.groupCount();
                            for(int j= nums;--j>=0;) {
                                category = matcher.group(j);
                                String.format("test regex pattern5 group[%d]=%s", j, category);
                                if (!TextUtils.isEmpty(category)) {
                                    data = category;
                                    break;
                                }
                            }
                            // The loop's increment brings idx back to 2, so the extracted numeral
                            // goes through conversion. Example: 三集 becomes 三, and stage 2 sets
                            // itemIndex and clears data.
                            idx = 1;
                        }
                    }else if(4 == idx) {
                        // Removes a 的 left at either end after the suffix stages.
                        data = matcher.replaceAll("");
                    }
                }
            }
            if (!TextUtils.isEmpty(data)) {
                for(int k=0;k<APP_PATTERN_COUNT;k++) {
                    Pattern pattern6 = APP_TYPE_PATTERNS[k];
                    Matcher matchAppType = pattern6.matcher(data);
                    if (matchAppType.find()) {
                        matched = true;
                        data = matchAppType.group();
                        // A channel name after the app word keeps the "台" or "频道" that stage 0 stripped.
                        this.title = TextUtils.isEmpty(data)?"":data+(isTai?"台":isChannelTai?"频道":"");
                        int nums = matchAppType.groupCount();
                        for(int j=0;j<nums;j++){
                            category = matchAppType.group(j);
                            String.format("test regex checkAppType pattern%d group[%d]=%s", k, j, category);
                        }
                        switch (k) {
                            case 0:this.jumpAppName = "LIVE"; break;
                            case 1:this.jumpAppName = "VOD"; break;
                            case 2:this.jumpAppName = "CR_LIVE"; break;
                            case 3:this.jumpAppName = "CR_VOD"; break;
                            case 4:this.jumpAppName = "PLAYBACK"; break;
                            case 5:this.jumpAppName = "MARKET"; break;
                        }
                        // The text after the app word is parsed as a new title through parseTitle,
                        // which calls back into parseText on its parts; for a first segment, the
                        // result is then moved into category.
                        if (!TextUtils.isEmpty(this.title)) {
                            parseTitle(this.title);
                            if(isFirstSegment) {
                                this.category = this.title;
                                this.title = "";
                            }
                        }
                        // An app word with nothing after it becomes a jump to that app; otherwise
                        // the intent opens content inside it.
                        if (!TextUtils.isEmpty(this.jumpAppName)) {
                            if (TextUtils.isEmpty(this.title) && TextUtils.isEmpty(this.category)) {
                                this.meanType = MeanType.MEAN_JUMP_OTH_APP;
                            } else {
                                this.meanType = MeanType.MEAN_OPEN;
                            }
                        }
                        break;
                    }
                }
            }

            if (matched) {
                return this;
            } else {
                // Fallback for plain text: only fills meanType and mediaType if no earlier stage
                // or call set them.
                if (this.meanType == null) {
                    this.meanType = MeanType.MEAN_OPEN;
                }
                if (this.mediaType == 0) {
                    this.mediaType = 1;
                }
                String value = data;
                // The first segment of a split title names a category; later segments name the
                // item, with the stripped 台 or 频道 restored.
                if(isFirstSegment) {
                    this.category = value;
                }else{
                    if(!TextUtils.isEmpty(value)) {
                        if(isTai) {
                            value=value+"台";
                        }else if(isChannelTai) {
                            value=value+"频道";
                        }
                    }
                    this.title = value;
                }
            }
            return this;
        }
    }

    /**
     * Strips request words from a spoken title, splits it at the first category marker found, and
     * parses each part into this instance; the first part is treated as a category. Afterwards it
     * reconciles meanType, categoryType and itemIndex from the combined fields.
     */
    public final void parseTitle(String title) {
        String hasTai;
        Matcher matchWant = WANT_PREFIX_PATTERN.matcher(title);
        if(matchWant.find()) {
            // replaceAll uses the same pattern source, so the leading 我, 我想 or 我要 is removed.
            title = title.replaceAll(WANT_PREFIX_PATTERN.pattern(), "");
        }
        Matcher matchSearchV = SEARCH_VERB_PATTERN.matcher(title);
        // An empty remainder after the verb keeps the title as it was, but meanType is still set
        // to MEAN_OPEN.
        if(matchSearchV.find()) {
            hasTai = matchSearchV.group();
            if (!TextUtils.isEmpty(hasTai)) {
                title = hasTai;
            }
            this.meanType = MeanType.MEAN_OPEN;
        }
        Matcher matchWatch = WATCH_PREFIX_PATTERN.matcher(title);
        if(matchWatch.find()) {
            title = matchWatch.group();
        }
        String parts[] = null;
        for(int k=0;k<TITLE_SPLIT_PATTERN_COUNT;k++) {
            Pattern pattern = SPLIT_PATTERNS[k];
            Matcher matchSplit = pattern.matcher(title);
            if (matchSplit.find()) {
                parts = pattern.split(title);
                break;
            }
        }
        // With no marker found, the whole title is one non-first segment, so its text becomes
        // title, not category.
        int len = (parts == null)? 0: parts.length;
        if (len == 0) {
            parseText(title, false);
        } else {
            for(int w=0;w<len;w++) {
                parseText(parts[w], w == 0);
            }
        }

        // A list view needs a category; with only a title, it is opened instead.
        if (this.meanType != null && this.meanType.equals(MeanType.MEAN_SHOW) && !TextUtils.isEmpty(this.title) && TextUtils.isEmpty(this.category)) {
            this.meanType = MeanType.MEAN_OPEN;
        }
        // A category name without 收藏 or 历史 gets the free-category type 3.
        if (!TextUtils.isEmpty(this.category) && 0 == this.categoryType) {
            this.categoryType = 3;
        }
        // Holds when a category type is set but neither title nor category text is, as when a
        // favourites or history segment leaves no other text; the list is then switched to by
        // index 0.
        if (!(0 == this.categoryType || !TextUtils.isEmpty(this.title) || !TextUtils.isEmpty(this.category))) {
            this.itemIndex = 0;
            if (this.meanType == null || this.meanType.equals(MeanType.MEAN_OPEN)) {
                this.meanType = MeanType.MEAN_NUM_SWITCH;
            }
        }
    }

    @Override
    public final String toString() {
        // The int codes are rendered through ParserSupport's describe helpers; srcText is passed
        // separately and appended before the closing bracket.
        return ParserSupport.appendAndBuild(ParserSupport.builderOf("[MeanParser:", " mainAppType=").append(ParserSupport.describeMainAppType(this.mainAppType)).append(" category=").append(this.category)
                .append(" title=").append(this.title).append(" titleTextTypeName=").append(this.titleTextTypeName).append(" itemIndex=").append(this.itemIndex)
                .append(" jumpAppName=").append(this.jumpAppName).append(" jumpAppPck=").append(this.jumpAppPck).append(" meanType=").append(this.meanType)
                .append(" mediaType=").append(ParserSupport.describeMediaType(this.mediaType)).append(" playCtrlType=").append(ParserSupport.describePlayCtrlType(this.playCtrlType))
                .append(" categoryType=").append(ParserSupport.describeCategoryType(this.categoryType)).append(" seekMs=").append(this.seekMs)
                .append(" timestamp=").append(this.timestamp).append(" itemNum=").append(this.itemNum)
                .append(" pageNum=").append(this.pageNum).append(" dbLimit=").append(this.dbLimit).append(" queryDBCon=").append(this.queryDBCon)
                .append(" pageIndex=").append(this.pageIndex).append(" srcText="), this.srcText, " ]");
    }


    /**
     * Standard Parcelable factory used by Android to rebuild instances through the Parcel
     * constructor.
     */
    public static final Parcelable.Creator<MeanParser> CREATOR = new 
            Parcelable.Creator<MeanParser>() {
                @Override
                public MeanParser createFromParcel(Parcel p) {
                    return new MeanParser(p);
                }
                           
                @Override
                public MeanParser[] newArray(int size) {
                    return new MeanParser[size];
                }
            };

    @Override
    public final int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel p, int flags) {
        // Coded fields are written as names, with 0 or null written as an empty string that the
        // reader skips; this order must match the Parcel constructor.
        p.writeString(this.mainAppType == 0? "" : ParserSupport.mainAppTypeName(this.mainAppType));
        p.writeString(this.meanType == null ? "" : this.meanType.name());
        p.writeString(this.categoryType == 0 ? "" : ParserSupport.categoryTypeName(this.categoryType));
        p.writeString(this.mediaType == 0 ? "" : ParserSupport.mediaTypeName(this.mediaType));
        p.writeString(this.playCtrlType == 0 ? "" : ParserSupport.playCtrlTypeName(this.playCtrlType));
        p.writeString(this.category);
        p.writeString(this.title);
        p.writeString(this.timestamp);
        p.writeString(this.jumpAppName);
        p.writeString(this.jumpAppPck);
        p.writeString(this.queryDBCon);
        p.writeString(this.titleTextTypeName);
        p.writeString(this.srcText);
        // seekMs and itemIndex keep -1 across the parcel, so the reader still sees no seek and no
        // index.
        p.writeLong(this.itemIndex);
        p.writeLong(this.seekMs);
        p.writeInt(this.itemNum);
        p.writeInt(this.pageNum);
        p.writeInt(this.dbLimit);
    }
}
