/*
 * Searches per-category Lucene indexes for spoken queries and writes the hits, with a best score,
 * into a result database. A caller creates it with a root directory and then calls initIndexes,
 * which sets up pinyin conversion, the database manager and one LuceneIndex per SpeechCategory.
 * refreshIndexes or updateIndexes then match each index's folders to a JSON config, read from disk
 * or downloaded. buildSearchKeywords turns raw text into keyword variants. Each search method
 * queries one category's index with a SpeechQuery, in tiers of text, pinyin and fuzzy matching,
 * and hands its hits to saveResults, whose return value becomes the method's score. rootPath, the
 * indexes map and dbMgr are the state all methods share.
 */
package app.search2;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseIntArray;

import androidx.collection.ArrayMap;
import androidx.collection.SimpleArrayMap;

import com.bumptech.glide.StringDistance;
import com.github.promeg.pinyinhelper.Pinyin;
import com.github.promeg.tinypinyin.lexicons.java.cncity.CnCityDict;
import com.rendara.utils.SortUtils;
import com.melmeria.R;
import com.melmeria.db.cls.DBQueryHelper;
import com.melmeria.db.cls.SpeechDBMgr;
import com.melmeria.db.datas.TitleData;
import com.melmeria.db.gens.TitleDataDao;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.lucene.document.Document;
import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.FuzzyQuery;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.TopDocs;
import org.apache.lucene.search.WildcardQuery;
import org.apache.lucene.store.FSDirectory;
import org.apache.lucene.util.IOUtils;

import okhttp3.Response;
import okhttp3.ResponseBody;

import app.search.LuceneIndex;
import numeral.ChineseNumeralConverter;
import searchmodel.IndexInfo;
import searchmodel.PinyinCombination;
import searchmodel.SpeechQuery;

//基于 Lucene 索引的语音搜索
public final class SpeechSearchIndex {

    static public final int FLAG_NONE       = 0x00;

    /**
     * Directory that holds the config JSON, its .bak copy, each LuceneIndex's folders and the
     * databases opened by initDBs. The constructor guarantees it is non-empty.
     */
    public String rootPath;
    /**
     * Holds one LuceneIndex per name. initIndexes keys it by SpeechCategory.name(), and
     * refreshIndexes and updateIndexes key it by config entry names. The three search methods look
     * a category up here; when it is absent they fail inside their try blocks and return 0.
     */
    public ArrayMap<String, LuceneIndex> indexes;
    /**
     * Set only by initIndexes. saveResults and insertRelatedTitles write through it, so
     * initIndexes has to run before any search stores results.
     */
    public SpeechDBMgr dbMgr;

    /**
     * Only records the root path and creates an empty map. No index, database or pinyin setup
     * happens until initIndexes.
     */
    public SpeechSearchIndex(String speechRootPath) {

        if (TextUtils.isEmpty(speechRootPath)) {
            throw new IllegalArgumentException("speechRootPath null");
        }

        indexes = new ArrayMap<>();
        rootPath = speechRootPath;
    }

    /**
     * Reads the index config, a JSON array of objects with name, version and c_file_num, into a
     * map from name to IndexInfo. Entries with an empty name or version, or a file count of zero
     * or less, are dropped. Any read or parse error ends parsing and keeps only the entries taken
     * so far; this includes an object missing one of these keys. An empty map is returned as null.
     * With isServer true the text is downloaded and, when that works, also saved as the .bak file
     * for restoreConfig.
     */
    public final ArrayMap<String, IndexInfo> loadConfItems(boolean isServer) {
        String result = null;
        ArrayMap<String, IndexInfo> ret = new ArrayMap<>();
        try {
            if (isServer) {
                String url = String.format("%s/%s/%s", "https://static.speechdata.example", "lucene", "lucene_conf_json_20267");
                // Allows up to four download attempts: the first plus three retries. tryCount-- >
                // 0 is tested after each empty result, so 3, 2 and 1 pass and 0 fails. An
                // exception while reading the body counts as empty, and a non-empty body ends the
                // loop at once. An exception thrown by download itself is not retried and reaches
                // the outer catch.
                int tryCount = 3;
                do {
                    Response dr = DownloadManager.getInstance().download(url);
                    ResponseBody rb = null;
                    try {
                        rb = dr.body();
                        result = rb.string();
                    } catch (Exception e) {
                        result = null;
                    } finally {
                        // The body is closed in finally whether or not reading it succeeded.
                        if (null != rb) {
                            rb.close();
                        }
                    }
                    if (TextUtils.isEmpty(result) && tryCount-- > 0) {
                        continue;
                    }
                    break;
                } while (true);
                String.format("getConfItemsFromServer url=%s result=%s", url, result);
            } else {
                // Reads the same file name under rootPath that restoreConfig writes.
                File file = new File(rootPath, "lucene_conf_json_20267");
                result = FileUtils.readText(file.getAbsolutePath());
            }

            // A null result, or text that is not a JSON array, throws here and is caught below.
            // That leaves ret empty, so the method returns null.
            com.google.gson.JsonArray array = com.google.gson.JsonParser.parseString(result).getAsJsonArray();

            int size = array.size();
            for (int i = 0; i < size; i++) {
                com.google.gson.JsonObject obj = array.get(i).getAsJsonObject();
                String name = obj.get("name").getAsString();
                String version = obj.get("version").getAsString();
                int file_num = obj.get("c_file_num").getAsInt();
                if (!TextUtils.isEmpty(name)
                        && !TextUtils.isEmpty(version)
                        && file_num > 0
                ) {
                    IndexInfo ii = new IndexInfo();
                    ii.version = version;
                    ii.fileNum = file_num;
                    ret.put(name, ii);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            e.getMessage();
        }
        // Returning here skips the backup step, so a download that yields no usable entry leaves
        // any earlier .bak in place.
        if (ret.isEmpty()) {
            return null;
        }

        // The backup is written only for downloaded text and replaces any older .bak.
        // refreshIndexes and updateIndexes later copy it over the local config through
        // restoreConfig.
        try {
            if (!TextUtils.isEmpty(result) && isServer) {
                File file = new File(rootPath, "lucene_conf_json.bak");
                if (file.exists()) {
                    file.delete();
                }
                String dst = file.getAbsolutePath();
                FileUtils.writeText(dst, result);
            }
        } catch (Exception e) {
            e.printStackTrace();
            e.getMessage();
        }

        return ret;
    }


    /**
     * Configures Pinyin with the city dictionary, takes the SpeechDBMgr instance and opens its
     * databases under rootPath. It then adds a LuceneIndex for every SpeechCategory name not yet
     * in indexes, so a second call keeps the existing entries.
     */
    public final void initIndexes(Context context) {

        Pinyin.init(
                Pinyin.newConfig()
                        .with(CnCityDict.getInstance())
        );

        dbMgr = SpeechDBMgr.Ins();
        dbMgr.initDBs(context, rootPath);

        for (SpeechCategory speechCategory : SpeechCategory.values()) {
            String key = speechCategory.name();
            LuceneIndex ii = indexes.getOrDefault(key, null);
            if (null == ii) {
                ii = new LuceneIndex(rootPath, key);
                indexes.put(key, ii);
            }
        }
    }

    /**
     * Expands one raw title into keyword variants with no duplicates. First it strips the &amp;
     * entity and bracketed runs that hold only ASCII letters, digits, punctuation or symbols. It
     * also cuts a trailing resolution tag after a Chinese character, then removes all punctuation,
     * symbols and separators. Next it adds variants with parenthesised groups removed and a
     * trailing HD dropped. Each variant holding an ASCII digit is then written three ways, while a
     * word without digits passes through once.
     */
    public final List<String> buildSearchKeywords(String merge_keyword) {

        StringBuilder sb = new StringBuilder();
        StringBuilder sbTmp = new StringBuilder();
        StringBuilder sbNum = new StringBuilder();
        StringBuilder sbNum1 = new StringBuilder();
        StringBuilder sbRaw = new StringBuilder();

        int i = 0, cnt, len;
        char c;

        // Java's \d here matches only ASCII 0-9. A word whose only digits are full-width therefore
        // never enters the conversion branch and is kept as it is.
        Pattern pattern = Pattern.compile("\\d+");
        List<String> words = new ArrayList<>();
        // The lookbehind rule cuts everything after a Chinese character that is followed by
        // optional dots, optional letter-plus-D pairs such as HD, more dots and a digit run ending
        // in 0P or 0p. For example, 电影.HD.1080P.mkv keeps only 电影.
        String keyword = merge_keyword
            .replaceAll("&amp;","")//替换
            .replaceAll("（[A-Za-z0-9|\\p{P}|\\p{S}]*）","")
            .replaceAll("\\([A-Za-z0-9|\\p{P}|\\p{S}]*\\)","")
            .replaceAll("\\[[A-Za-z0-9|\\p{P}|\\p{S}]*\\]","")
            .replaceAll("【[A-Za-z0-9|\\p{P}|\\p{S}]*】","")
            .replaceAll("(?<=[\\u4e00-\\u9fa5])\\.*([A-Za-z]D)*\\.*([\\d]+0[P|p]).*","")
            .replaceAll("\\p{P}|\\p{S}|\\p{Z}", "")
            .replaceAll("\\p{Z}", "");

        // words.get(0) is the cleaned text. Every later variant is checked with contains before it
        // is added, so the list never holds duplicates.
        words.add(keyword);

        // The PLUS variant below starts again from words.get(0), not from the 加 variant, so the
        // two spellings are independent. Each is added only when it differs from everything
        // already listed.
        keyword = keyword.replaceAll("\\+", "加");
        if (!words.contains(keyword)) {
            words.add(keyword);
        }
        keyword = words.get(0).replaceAll("\\+", "PLUS");
        if (!words.contains(keyword)) {
            words.add(keyword);
        }

        // cnt is fixed before the loop, so variants appended inside it are not expanded again.
        cnt = words.size();
        i=0;
        while (i < cnt) {
            keyword = words.get(i).replaceAll("\\p{P}", "");
            if (!words.contains(keyword)) {
                words.add(keyword);
            }

            // This second variant also drops whole parenthesised groups together with their text.
            // The HD check below works on this variant.
            keyword = words.get(i).replaceAll("（.*?）|\\(.*?\\)|\\p{P}", "");
            if (!words.contains(keyword)) {
                words.add(keyword);
            }

            // The HD check looks at the last three characters. If HD starts them, all three are
            // dropped: 西游HD2 becomes 西游. If HD ends them, two are dropped: 西游记HD becomes 西游记.
            // Words shorter than four characters are never trimmed.
            len = keyword.length();
            if (len >= 4) {
                sbTmp.setLength(0);
                sbTmp.append(keyword.substring(len - 3));

                int removeCnt = 0;
                if (sbTmp.toString().startsWith("HD")) {
                    removeCnt = 3;
                } else if (sbTmp.toString().endsWith("HD")) {
                    removeCnt = 2;
                }
                if (removeCnt > 0) {
                    sbTmp.setLength(0);
                    sbTmp.append(keyword.substring(0, len - removeCnt));
                    keyword = sbTmp.toString();
                    if (!words.contains(keyword)) {
                        words.add(keyword);
                    }
                }
            }
            i++;
        }

        //含数字的关键词另外生成数字转中文的写法
        List<String> results = new ArrayList<>();
        // results receives the final list. cnt is read again because the loop above grew words.
        cnt = words.size();

        for (i = 0; i < cnt; i++) {
            keyword = words.get(i);
            Matcher matcher = pattern.matcher(keyword);
            if (!matcher.find()) {
                if (!results.contains(keyword)) {
                    results.add(keyword);
                }
                continue;
            }

            // One pass fills three builders. sbRaw keeps every character, with full-width digits
            // changed to ASCII. sbNum1 converts each digit on its own. sb collects a digit run in
            // sbNum and converts it as one number when a non-digit or the end of the word is
            // reached. For 第12集 the three forms are 第12集, then 第 + convert("1") + convert("2") +
            // 集, then 第 + convert("12") + 集.
            char[] clist = keyword.toCharArray();
            len = clist.length;
            int _len = 0;
            for (int j = 0; j < len; j++) {
                c = clist[j];
                final char marker = '-';
                char digit = c;
                if (c >= '0' && c <= '9') {
                    //半角阿拉伯数字
                } else if (c >= '０' && c <= '９') {
                    //全角阿拉伯数字
                    digit = (char) ('0' + (c - '０'));
                } else {
                    digit = marker;//无法识别的字符暂时用unicode的"-"来表示
                }

                if (digit != marker) {
                    sbNum.append(digit);
                    // digit - '0' gives the digit's int value, so ChineseNumeralConverter sees one
                    // digit at a time here, for example "7".
                    sbNum1.append(ChineseNumeralConverter.convert(String.valueOf(digit - '0')));
                    sbRaw.append(digit);
                    _len++;
                } else {
                    if (_len > 0) {
                        sb.append(ChineseNumeralConverter.convert(sbNum.toString()));
                        sbNum.setLength(0);
                        _len = 0;
                    }
                    sb.append(c);
                    sbNum1.append(c);
                    sbRaw.append(c);
                }
            }
            // Flushes a digit run that ends the word; the non-digit branch never sees such a run.
            if (_len > 0) {
                sb.append(ChineseNumeralConverter.convert(sbNum.toString()));
            }

            // The raw, per-digit and whole-number forms are added in that order, and any form
            // equal to one already in results is skipped.
            keyword = sbRaw.toString();
            if (!results.contains(keyword)) {
                results.add(keyword);
            }

            keyword = sbNum1.toString();
            if (!results.contains(keyword)) {
                results.add(keyword);
            }

            keyword = sb.toString();
            if (!results.contains(keyword)) {
                results.add(keyword);
            }

            // All four builders are shared across words, so they are emptied here. Otherwise text
            // from one word would carry into the next.
            sbRaw.setLength(0);
            sbNum1.setLength(0);
            sb.setLength(0);
            sbNum.setLength(0);

        }

        return results;
    }


    /**
     * Stores the hits of one search in the result database and passes the score through. Entries
     * equal under TitleData's equals are kept once, and each kept entry is stamped with the given
     * category flag and timestamp. The score is returned only when the list is non-empty and the
     * insert throws nothing. An empty list or any exception gives 0; this includes a null dbMgr
     * when initIndexes has not run.
     */
    public final float saveResults(List<TitleData> tdList, float score, boolean is_category, String timestamp) {
        float finall_score = 0;
        try {
            if (!tdList.isEmpty()) {
                List<TitleData> tds = new ArrayList<>();
                for (TitleData td : tdList) {
                    if (!tds.contains(td)) {
                        td.setIsCategory(is_category);
                        td.setTimestamp(timestamp);
                        tds.add(td);
                    }
                }
                // A new helper, typed for RESULT_DB, is created on each call to carry the list to
                // dbMgr.
                final DBQueryHelper dbHelper = new DBQueryHelper(SpeechDBMgr.DB_TYPE.RESULT_DB);
                dbHelper.setData(tds);
                dbMgr.insertTitleDatas(dbHelper);
                finall_score = score;
            }
        } catch (Exception e) {}
        return finall_score;
    }


    /**
     * Matches each index's folders to the config and reports whether every configured index is
     * usable. The local config is tried first. If it yields nothing, the server copy is fetched,
     * which also writes the .bak, and restoreConfig then makes that copy the local config. Returns
     * false when neither source gives any entry.
     */
    public final boolean refreshIndexes(Context context) {
        boolean needServer = false;
        boolean is_ready = true;

        ArrayMap<String, IndexInfo> items = loadConfItems(needServer);

        if (null == items) {
            //Dont have local json
            items = loadConfItems(!needServer);
            if (null == items) {
                return false;
            }
            needServer = true;
        } else {
            needServer = false;
        }

        // is_ready starts true and is ANDed once per entry. One entry without a matching folder
        // makes the call return false, but every entry is still processed.
        for (String key : items.keySet()) {
            IndexInfo ii = items.getOrDefault(key, null);

            LuceneIndex li = indexes.getOrDefault(key, null);
            if (null == li) {
                li = new LuceneIndex(rootPath, key);
                indexes.put(key, li);
            }

            boolean ready = false;
            if (null != ii) {
                //只保留与配置版本一致且文件完整的索引目录，其余删除
                li.luceneDir = null;
                // Both fields are cleared first so that a folder accepted by an earlier call
                // cannot remain once it stops matching. Inside indexPath, the entry named exactly
                // as the config version that passes checkIndexFiles becomes luceneDir, and every
                // other entry is deleted. With version v2 and folders v1 and v2, only v2 is left.
                // If listFiles returns null, count is 0 and the entry is not ready.
                li.version = null;
                File[] files = new File(li.indexPath).listFiles();
                int count = null == files ? 0 : files.length;
                for (int i = 0; i < count; i++) {
                    File file = files[i];
                    if (file.getName().equals(ii.version) && li.checkIndexFiles(file, ii)) {
                        li.version = file.getName();
                        li.luceneDir = file.getAbsolutePath();
                    } else {
                        FileUtils.deleteFile(file.getAbsolutePath(), "", "");
                    }
                }
                ready = !TextUtils.isEmpty(li.version) && !TextUtils.isEmpty(li.luceneDir);
            }

            is_ready &= ready;
        }

        // Runs only after a server fallback: the downloaded text in .bak replaces the local
        // config.
        if (needServer) {
            restoreConfig();
        }
        return is_ready;
    }

    /**
     * Replaces the local config with the .bak copy, then deletes the .bak. The local file is
     * deleted first even when no .bak exists, so calling this without a backup leaves no local
     * config.
     */
    public final void restoreConfig() {
        File json = new File(rootPath, "lucene_conf_json_20267");
        File bak = new File(rootPath, "lucene_conf_json.bak");

        if (json.exists()) {
            json.delete();
        }
        if (bak.exists()) {
            FileUtils.writeText(json.getAbsolutePath(), FileUtils.readText(bak.getAbsolutePath()));
            bak.delete();
        }
    }

    /**
     * Substring search on the Chinese-text field of one category's index; pinyin is tried only
     * when no keyword hits. Hits are scored in tiers, and the method returns the score passed back
     * by saveResults. It returns 0 when nothing matches, when the category has no index, or when
     * any step throws. is_category is true when the category name ends in the category_suffix
     * resource, and it is stored with each result.
     */
    public final float searchByChsText(Context context, SpeechCategory category, SpeechQuery query, String timestamp) {
        System.currentTimeMillis();

        String str_category = category.name();
        boolean is_category = str_category.endsWith(context.getString(R.string.category_suffix));

        LuceneIndex li = indexes.getOrDefault(str_category, null);
        ArrayList<String> keywords = query.keywords;
        SimpleArrayMap<String, String> pinYinMap = query.pinYinMap;
        ArrayList<TitleData> tdList = new ArrayList<TitleData>();
        final String FIELD_CHS_TEXT = TitleDataDao.Properties.ChsText.columnName;
        int i;

        // keywords and pinYinMap come straight from the query. An empty keyword list skips both
        // loops and returns 0.
        int size = keywords.size();

        tdList.clear();
        float finalScore = 0;
        try {

            //Chs Text
            ArrayList<TitleData> startWithList = new ArrayList<>();//以关键字开头或结尾
            ArrayList<TitleData> endWithList = new ArrayList<>();//其余包含关键字的

            // For each keyword, *keyword* matches any title that contains it. Titles starting with
            // the keyword score 100 and titles ending with it score 99.99; both go into
            // startWithList. Other titles that contain it score 99 and go into endWithList.
            // finalScore keeps the first non-zero tier reached across keywords, except that a new
            // prefix hit raises it to 100. Example: keyword A finds only a middle hit (99), then
            // keyword B finds a suffix hit, and finalScore stays 99.
            for (i = 0; i < size; i++) {
                String keyword = keywords.get(i);
                List<TitleData> tdTmpList = li.searchTitles(new WildcardQuery(new Term(FIELD_CHS_TEXT, String.format("*%s*", keyword))));
                if (null == tdTmpList || tdTmpList.isEmpty()) {
                    continue;
                } else {
                    Collections.sort(tdTmpList, SortUtils.CHS_TEXT_COMPARATOR);
                }

                int earlierHits = startWithList.size();
                for (TitleData data : tdTmpList) {
                    if (data.getChsText().startsWith(keyword)) {
                        data.setSecore(100);
                        startWithList.add(data);
                    }
                }
                // 100 is assigned without a zero check, so a prefix hit of this keyword can replace
                // a lower tier that an earlier keyword set.
                if (startWithList.size() > earlierHits) {
                    finalScore = 100F;
                }
                // removeAll drops items that already have a tier, so a title gets one tier per
                // keyword. Because startWithList spans all keywords, equal items found by earlier
                // keywords are removed too.
                tdTmpList.removeAll(startWithList);

                for (TitleData data : tdTmpList) {
                    if (data.getChsText().endsWith(keyword)) {
                        data.setSecore(99.99F);
                        startWithList.add(data);
                    }
                }
                if (finalScore == 0F && !startWithList.isEmpty()) {
                    finalScore = 99.99F;
                }
                tdTmpList.removeAll(startWithList);

                for (TitleData data : tdTmpList) {
                    data.setSecore(99F);
                    endWithList.add(data);
                }
                if (finalScore == 0F && !endWithList.isEmpty()) {
                    finalScore = 99F;
                }

            }
            // startWithList is added first, so prefix and suffix hits come before plain
            // containment hits in what saveResults stores.
            if (!startWithList.isEmpty()) {
                tdList.addAll(startWithList);
            }
            if (!endWithList.isEmpty()) {
                tdList.addAll(endWithList);
            }

            //PinYin
            if (tdList.isEmpty()) {
                // The pinyin fallback uses the same three-way split on the pinyin field, with
                // lower tiers of 98.99, 98 and 97.99, so a Chinese-text hit always outranks a
                // pinyin hit. finalScore is still 0 here, because tdList is empty only when both
                // lists were empty.
                String keyword;
                final String FIELD_PINYIN = TitleDataDao.Properties.PinYin.columnName;
                startWithList.clear();
                endWithList.clear();

                for (i = 0; i < size; i++) {
                    keyword = pinYinMap.getOrDefault(keywords.get(i), null);
                    String pinyin = String.format("*%s*", keyword);
                    List<TitleData> tdTmpList = li.searchTitles(new WildcardQuery(new Term(FIELD_PINYIN, pinyin)));
                    // The asterisks are stripped again to get the bare pinyin for the startsWith
                    // and endsWith checks on each title's pinyin.
                    keyword = pinyin.replaceAll("\\*", "");

                    if (null == tdTmpList || tdTmpList.isEmpty()) {
                        continue;
                    } else {
                        Collections.sort(tdTmpList, SortUtils.PINYIN_COMPARATOR);
                    }
                    for (TitleData td : tdTmpList) {
                        if (td.getPinYin().startsWith(keyword)) {
                            td.setSecore(98.99F);
                            startWithList.add(td);
                        }
                    }

                    if (finalScore == 0F && !startWithList.isEmpty()) {
                        finalScore = 98.99F;
                    }
                    tdTmpList.removeAll(startWithList);

                    for (TitleData data : tdTmpList) {
                        if (data.getPinYin().endsWith(keyword)) {
                            data.setSecore(98F);
                            startWithList.add(data);
                        }
                    }

                    if (finalScore == 0F && !startWithList.isEmpty()) {
                        finalScore = 98F;
                    }
                    tdTmpList.removeAll(startWithList);

                    for (TitleData data : tdTmpList) {
                        data.setSecore(97.99F);
                        endWithList.add(data);
                    }
                    if (finalScore == 0F && !endWithList.isEmpty()) {
                        finalScore = 97.99F;
                    }
                }
                if (!startWithList.isEmpty()) {
                    tdList.addAll(startWithList);
                }
                if (!endWithList.isEmpty()) {
                    tdList.addAll(endWithList);
                }

            }

            // Saving turns the tier into the return value. With an empty tdList, finalScore stays
            // 0.
            if (!tdList.isEmpty()) {
                finalScore = saveResults(tdList, finalScore, is_category, timestamp);
            }
        } catch (Exception e) {
            e.printStackTrace();
            finalScore = 0F;
        }

        return finalScore;
    }


    /**
     * Similarity search over the pinyin field of one category, with two fallbacks. The first stage
     * builds wildcard patterns from syllable pairs of each keyword and scores every matching
     * document out of 100. It keeps documents at or above a floor: 50 for categories ending in the
     * title_suffix resource, 95 otherwise. If none survive, a fuzzy Chinese-text search scored 96
     * is tried, then a fuzzy pinyin search scored 95.99. The first stage that yields titles saves
     * them and returns its score; otherwise, or on any exception, the method returns 0.
     */
    public final float searchSimilarTitles(Context context, SpeechCategory category, SpeechQuery query, String timestamp) {
        System.currentTimeMillis();

        String category_str = category.name();
        boolean is_category = category_str.endsWith(context.getString(R.string.category_suffix));
        //结果入选的最低分数
        float additional_score;
        if (category_str.endsWith(context.getString(R.string.title_suffix))) {
            additional_score = 50;
        } else additional_score = 95;

        LuceneIndex lu = indexes.get(category_str);
        List<String> keywords = query.getKeywords();
        SimpleArrayMap<String, String> pinYinMap = query.getPinYinMap();
        SimpleArrayMap<String, String> pinYinNoSpaceMap = query.getPinYinNoSpaceMap();
        SimpleArrayMap<String, String> letterMap = query.getLetterMap();
        final String FIELD_PINYIN = TitleDataDao.Properties.PinYin.columnName;
        ArrayList<TitleData> titleDataListBK = new ArrayList<>();
        int size = keywords.size();

        titleDataListBK.clear();
        float finalScore = 0;
        FSDirectory dir = null;
        IndexReader reader = null;
        try {
            String keyword;
            String pinyin;
            String letter;
            String pinyin_nospace;
            ArrayList<PinyinCombination> zuheLists = new ArrayList<>();//组合词列表
            ArrayList<String> matchedKeywords = new ArrayList<>(); //已有匹配结果的组合词
            String[] smallKws;
            String[] nums;
            ArrayList<String[]> zuhes; //单个组合情况
            StringBuilder sb = new StringBuilder();

            // The index is read through its own IndexReader so that each document's stored fields
            // can be scored. The reader and directory are closed before the fuzzy stages, and in
            // the catch if an exception occurs.
            dir = FSDirectory.open(new File(lu.getLuceneDir()));
            reader = DirectoryReader.open(dir);
            //IndexSearcher是通过本地的搜索索引
            IndexSearcher searcher = new IndexSearcher(reader);
            Pattern pattern = Pattern.compile("\\d+");
            //首个关键词含数字时从第二个关键词开始
            int startIndex = pattern.matcher(keywords.get(0)).find() ? 1 : 0;
            // An empty keyword list throws at keywords.get(0), and the method returns 0.
            for (int kw_index = startIndex; kw_index < size; kw_index++) {
                keyword = keywords.get(kw_index);
                pinyin = pinYinMap.get(keyword);
                letter = letterMap.get(keyword);
                pinyin_nospace = pinYinNoSpaceMap.get(keyword);
                //拆分拼音组合词
                String[] keywordmakeup = pinyin.split(" ");
                // Element 0 of the split pinyin is never used as a syllable: the pair indexes,
                // match_state and the matching loop all start at 1. zuheTotal counts the syllables
                // after element 0. For example, a split with four elements gives zuheTotal 3 and
                // nums "1", "2", "3".
                int zuheTotal = keywordmakeup.length - 1;

                nums = new String[zuheTotal];
                for (int index = 1; index < keywordmakeup.length; index++) {
                    nums[index - 1] = String.valueOf(index);
                }
                // smallcount is clamped to zuheTotal, and the loop runs only while it is above 1.
                // So only pairs are built, and only when there are at least two syllables; a
                // one-syllable keyword adds no pattern.
                int smallcount = 2;//每个组合取两个拼音
                zuhes = new ArrayList<>();
                smallcount = Math.min(smallcount, zuheTotal);
                int flag = 0;
                while (smallcount > 1) {
                    FileUtils.combine(zuhes, nums, smallcount);
                    //遍历每一种组合情况
                    int sumCount = zuhes.size();
                    int dis;
                    for (int jj = 0; jj < sumCount; jj++) {
                        smallKws = zuhes.get(jj);
                        sb.setLength(0);
                        // Each pair becomes a wildcard such as * ni hao * for neighbouring
                        // syllables, or * ni * ma * when a gap separates them. flag carries over
                        // between pairs of this keyword. A gap gets its inner * only when this is
                        // the first pair or the previous pair was adjacent.
                        sb.append("* ").append(keywordmakeup[Integer.parseInt(smallKws[0])]);
                        int prenum = Integer.parseInt(smallKws[0]);
                        for (int numsidx = 1; numsidx < smallcount; numsidx++) {
                            int nownum = Integer.parseInt(smallKws[numsidx]);
                            dis = nownum - prenum;
                            sb.append(" ");
                            if (dis != 1 && flag == 0) {
                                sb.append("* ");
                            }
                            flag = dis != 1 ? 1 : 0;
                            sb.append(keywordmakeup[nownum]);
                            prenum = nownum;
                        }
                        sb.append(" *");
                        String zuheString = sb.toString();
                        PinyinCombination zuhec = new PinyinCombination(zuheString, smallcount);
                        // zuheLists is declared outside the keyword loop and never cleared, so
                        // patterns from earlier keywords are searched again for later ones. The
                        // contains check keeps each pattern once, using PinyinCombination's
                        // equality.
                        if (!zuheLists.contains(zuhec)) {
                            zuheLists.add(zuhec);
                        }
                    }
                    smallcount -= 1;
                }
                // The result list, the matched patterns and the score are reset for each keyword,
                // so the saved results come from the last keyword processed.
                titleDataListBK.clear();
                matchedKeywords.clear();
                finalScore = 0;
                //根据zuheLists 遍历匹配
                for (final PinyinCombination zuheStr : zuheLists) {
                    String wildcard = zuheStr.getText();
                    String actual_keyword = wildcard.replaceAll("^(\\*)|(\\*)$", "");
                    //已被匹配过的组合词包含时跳过
                    int j = 0;
                    // A pattern is skipped when its text, with the outer asterisks removed, is
                    // contained in the text of a pattern that already returned hits for this
                    // keyword.
                    while (j < matchedKeywords.size() && !matchedKeywords.get(j).contains(actual_keyword)) {
                        j++;
                    }
                    if (j < matchedKeywords.size()) {
                        String.format("searchSimilarTitleDatas %s skip %s", lu.getIndexName(), zuheStr);
                        continue;
                    }
                    // Integer.MAX_VALUE asks for every hit, and each hit is scored below.
                    TopDocs docs = searcher.search(new WildcardQuery(new Term(FIELD_PINYIN, wildcard)), Integer.MAX_VALUE);
                    if (docs.totalHits > 0) {
                        matchedKeywords.add(actual_keyword);
                    }

                    for (int i = 0; i < docs.totalHits; i++) {
                        final float MAX_SCORE = 100;
                        float score = 0;
                        int final_num = 0;

                        final Document doc = searcher.doc(docs.scoreDocs[i].doc);
                        final String t_src_text = doc.get(TitleDataDao.Properties.SrcText.columnName);
                        final String t_pinyin = doc.get(TitleDataDao.Properties.PinYin.columnName);
                        final String t_letter = doc.get(TitleDataDao.Properties.Letter.columnName);
                        final String t_pinyin_nospace = doc.get(TitleDataDao.Properties.PinYinNoSpace.columnName);
                        final String[] t_pinyinmakeup = t_pinyin.split(" ");

                        // len_diff is the difference in syllable counts. When it is 2 or less,
                        // each query syllable is searched from the document's syllable 1.
                        // Otherwise the search resumes at the index of the previous match. A
                        // syllable matches when either one is a prefix of the other, and
                        // matched_indexs stops a document syllable from being used twice.
                        final int len_diff = Math.abs(t_pinyinmakeup.length - keywordmakeup.length);
                        final int[] match_state = new int[keywordmakeup.length];
                        Arrays.fill(match_state, 0);
                        final boolean long_ready = len_diff <= 2;//长度相差2以内时每次从头查找
                        int search_start_index = 1;
                        SparseIntArray matched_indexs = new SparseIntArray();
                        int consecutive_count = 0;
                        int continuous_consecutive_cnt = 0;

                        for (int index = 1; index < keywordmakeup.length; index++) {
                            final String key_pinyin = keywordmakeup[index];

                            if (long_ready) {
                                search_start_index = 1;
                            }

                            int jj = search_start_index;
                            for (; jj < t_pinyinmakeup.length; jj++) {
                                if (matched_indexs.indexOfValue(jj) >= 0) {
                                    continue;
                                }
                                final String makeup_pinyin = t_pinyinmakeup[jj];
                                if (makeup_pinyin.startsWith(key_pinyin) || key_pinyin.startsWith(makeup_pinyin)) {
                                    final_num++;
                                    consecutive_count++;
                                    match_state[index - 1] = 1;
                                    matched_indexs.put(matched_indexs.size(), jj);
                                    break;
                                }
                            }
                            // consecutive_count rises with every match and is never reset, so it
                            // always equals final_num. index reaches zuheTotal on the last pass,
                            // so continuous_consecutive_cnt ends equal to final_num. A miss also
                            // sends the next search back to syllable 1.
                            if (jj >= t_pinyinmakeup.length || index == zuheTotal) {
                                continuous_consecutive_cnt = Math.max(continuous_consecutive_cnt, consecutive_count);
                                jj = 1;
                            }
                            search_start_index = jj;
                        }

                        ///计分器
                        float score_m = 0.3F - (zuheTotal - final_num) / 100.0F + 0.0F;

                        //最长连续匹配加分
                        {
                            // Scores are built as fractions and multiplied by 100 at the end. The
                            // base above is 0.3 minus 0.01 per unmatched syllable. The run bonus
                            // adds 0.2 when every syllable matched and drops by 0.01 per 5% step
                            // down, to 0.09 at 40%; below that it adds nothing. Example: zuheTotal
                            // 4 and final_num 3 give a base of 0.29. Since 3 >= 0.75 * 4, the
                            // bonus is 0.16, for 0.45.
                            final float f_continuous = continuous_consecutive_cnt;
                            final float f_len = zuheTotal;
                            if (continuous_consecutive_cnt >= zuheTotal) {
                                score_m += 0.2F;
                            } else if (f_continuous >= f_len * 0.9F) {
                                score_m += 0.19F;
                            } else if (f_continuous >= 0.85F * f_len) {
                                score_m += 0.18F;
                            } else if (f_continuous >= f_len * 0.8F) {
                                score_m += 0.17F;
                            } else if (f_continuous >= 0.75F * f_len) {
                                score_m += 0.16F;
                            } else if (f_continuous >= f_len * 0.7F) {
                                score_m += 0.15F;
                            } else if (f_continuous >= 0.65F * f_len) {
                                score_m += 0.14F;
                            } else if (f_continuous >= f_len * 0.6F) {
                                score_m += 0.13F;
                            } else if (f_continuous >= 0.55F * f_len) {
                                score_m += 0.12F;
                            } else if (f_continuous >= f_len * 0.5F) {
                                score_m += 0.11F;
                            } else if (f_continuous >= 0.45F * f_len) {
                                score_m += 0.1F;
                            } else if (f_continuous >= f_len * 0.4F) {
                                score_m += 0.09F;
                            }
                        }


                        float float_score = score_m;
                        //首尾连续匹配加分
                        float after_sore = 0.03F;
                        float score_rnk = 0.02F;
                        {
                            // The head bonus is 0.03 if the first syllable matched, plus
                            // 0.03/zuheTotal for each syllable in the leading run of matches. The
                            // tail bonus works the same way from the end, using 0.02. With
                            // match_state 1,1,1,0 and zuheTotal 4, this adds 0.03 + 3 * 0.0075 =
                            // 0.0525 and no tail bonus, so 0.45 becomes 0.5025. A full match earns
                            // 0.06 + 0.04.
                            if (1 == match_state[0]) {
                                float_score += after_sore;
                                for (int index = 0; index < zuheTotal; index++) {
                                    if (0 != match_state[index]) {
                                        float_score += after_sore / zuheTotal;
                                        continue;
                                    }
                                    break;
                                }
                            }

                            if (1 == match_state[zuheTotal - 1]) {
                                float_score += score_rnk;
                                for (int index = zuheTotal - 1; index >= 0; index--) {
                                    if (0 != match_state[index]) {
                                        float_score += score_rnk / zuheTotal;
                                        continue;
                                    }
                                    break;
                                }
                            }
                        }
                        score += float_score;


                        ///拼音匹配度计分
                        {
                            // ratio is the common subsequence length divided by the keyword's pinyin
                            // length. A common length of 3 on 10 characters gives 0.3, which adds 0.03. An empty
                            // keyword pinyin makes the ratio infinite or NaN.
                            final float float_key_length = pinyin_nospace.length();
                            final int commonLength = StringDistance.longestCommonSubsequence(pinyin_nospace, t_pinyin_nospace);
                            float ratio = commonLength / float_key_length;
                            if (ratio == 1) {
                                score += 0.1F;
                            } else if (ratio >= 0.9F) {
                                score += 0.09F;
                            } else if (ratio >= 0.8F) {
                                score += 0.08F;
                            } else if (ratio >= 0.7F) {
                                score += 0.07F;
                            } else if (ratio >= 0.6F) {
                                score += 0.06F;
                            } else if (ratio >= 0.5F) {
                                score += 0.05F;
                            } else if (ratio >= 0.4F) {
                                score += 0.04F;
                            } else if (ratio >= 0.3F) {
                                score += 0.03F;
                            } else if (ratio >= 0.2F) {
                                score += 0.02F;
                            } else if (ratio >= 0.1F) {
                                score += 0.01F;
                            }
                        }


                        ///首字母相似度计分
                        {
                            // The initial-letter score uses the same ratio against the query's
                            // letter string. It adds 0.2 for a full match, 0.15 from 0.8, 0.1 from
                            // 0.6 and 0.05 from 0.5. A ratio of 0.75 (3 of 4 letters) adds 0.1.
                            final float float_key_length = letter.length();
                            final int commonLength = StringDistance.longestCommonSubsequence(letter, t_letter);
                            float ratio = commonLength / float_key_length;
                            if (ratio == 1) {
                                score += 0.2F;
                            } else if (ratio >= 0.8F) {
                                score += 0.15F;
                            } else if (ratio >= 0.6F) {
                                score += 0.1F;
                            } else if (ratio >= 0.5F) {
                                score += 0.05F;
                            }
                        }

                        ///长度相差计分
                        {
                            // The length score is 0.1 minus 0.01 per syllable of difference,
                            // floored at 0, so a difference of 10 or more adds nothing. Continuing
                            // the example: pinyin ratio 0.8 adds 0.08, letter ratio 0.75 adds 0.1,
                            // and len_diff 1 adds 0.09. That gives 0.5025 + 0.27 = 0.7725, or
                            // 77.25 after scaling, which passes the title floor of 50 and fails
                            // 95. A perfect match sums to exactly 1.0, so the top score is 100.
                            float dis_pos = 0.1F - len_diff / 100.0F;
                            if (dis_pos < 0F) {
                                dis_pos = 0F;
                            }
                            score += dis_pos;
                        }
                        score *= MAX_SCORE;
                        if (!(score >= additional_score)) {
                            continue;
                        }

                        // A probe TitleData holding only srcText is used for the indexOf lookup. A
                        // hit scoring no higher than the one already kept is skipped. A
                        // higher-scoring hit is filled in, removed and re-added, which moves it to
                        // the end of the list.
                        final TitleData data = new TitleData();
                        data.setSrcText(t_src_text);//相同srcText覆盖index score
                        float old_score = 0F;
                        int idx = titleDataListBK.indexOf(data);
                        if (idx >= 0) {
                            old_score = titleDataListBK.get(idx).getSecore();
                        }
                        if (old_score >= score) {
                            continue;
                        }

                        //是否覆盖取决是比较分数
                        data.setMid(Integer.parseInt(doc.get(TitleDataDao.Properties.Mid.columnName)));
                        data.setChsText(doc.get(TitleDataDao.Properties.ChsText.columnName));
                        data.setTextType(doc.get(TitleDataDao.Properties.TextType.columnName));
                        data.setCid(doc.get(TitleDataDao.Properties.Cid.columnName));
                        data.setPid(doc.get(TitleDataDao.Properties.Pid.columnName));
                        data.setImg(doc.get(TitleDataDao.Properties.Img.columnName));
                        data.setLetter(t_letter);
                        data.setPinYinNoSpace(t_pinyin_nospace);
                        data.setPinYin(t_pinyin);
                        // The syllable count leaves out element 0, the same way zuheTotal is
                        // counted for the query.
                        data.setPinYinNum(t_pinyinmakeup.length - 1);

                        data.setSecore(score);
                        titleDataListBK.remove(data);
                        titleDataListBK.add(data);
                        finalScore = Math.max(finalScore, score);
                    }
                }

                // Once a keyword's best document reaches 80, later keywords are not searched.
                if (finalScore >= 80F) {
                    break;
                }

            }
            // 当reader使用完之后要把它关闭掉，这里跟jdbc中的rs是一样的
            reader.close();
            // 这里跟jdbc的conn也是一样的
            dir.close();

            String.format("searchSimilarTitleDatas DB resultTDListBK=%s", titleDataListBK);

            // The pattern stage wins whenever it kept any title, and finalScore is then its best
            // document score.
            if (!titleDataListBK.isEmpty()) {
                return saveResults(titleDataListBK, finalScore, is_category, timestamp);
            }

            //ChsText 模糊搜索
            titleDataListBK.clear();
            // Fuzzy Chinese-text stage. A keyword with more than one hit keeps only the hits also
            // found by a fuzzy search on the query's spaceless pinyin, each scored 96. A keyword
            // with exactly one hit keeps that hit at 96. The first keyword that keeps anything
            // makes the method return 96 through saveResults.
            for (int i = 0; i < size; i++) {
                keyword = keywords.get(i);
                FuzzyQuery query2 = new FuzzyQuery(new Term(TitleDataDao.Properties.ChsText.columnName, keyword));
                List<TitleData> items = lu.searchTitles(query2);
                int itemCount = null == items ? 0 : items.size();
                if (1 < itemCount) {
                    titleDataListBK.clear();
                    FuzzyQuery fuzzyQuery1 = new FuzzyQuery(new Term(TitleDataDao.Properties.PinYinNoSpace.columnName, pinYinNoSpaceMap.get(keyword)));
                    List<TitleData> items1 = lu.searchTitles(fuzzyQuery1);
                    int count1 = null == items1 ? 0 : items1.size();
                    //itemCount 被循环复用，只有一个结果时才回退到 ChsText 的结果
                    for (itemCount = count1 - 1; itemCount >= 0; itemCount--) {
                        final TitleData data = items1.get(itemCount);
                        if (items.contains(data)) {
                            data.setSecore(96);
                            titleDataListBK.add(data);
                        }
                    }
                }

                if (titleDataListBK.isEmpty() && 0 < itemCount) {
                    for (TitleData data : items) {
                        data.setSecore(96);
                        titleDataListBK.add(data);
                    }
                }
                if (!titleDataListBK.isEmpty()) {
                    return saveResults(titleDataListBK, 96F, is_category, timestamp);
                }
            }

            //PinYin 模糊搜索
            titleDataListBK.clear();
            // Last fallback: the first keyword whose full spaced pinyin fuzzily matches anything
            // returns all those hits at 95.99.
            for (int i = 0; i < size; i++) {
                keyword = keywords.get(i);
                pinyin = pinYinMap.get(keyword);
                FuzzyQuery fuzzyQuery = new FuzzyQuery(new Term(FIELD_PINYIN, pinyin));

                List<TitleData> infos = lu.searchTitles(fuzzyQuery);
                if (null != infos && !infos.isEmpty()) {
                    titleDataListBK.clear();
                    for (TitleData data : infos) {
                        data.setSecore(95.99F);
                        titleDataListBK.add(data);
                    }
                    finalScore = 95.99F;
                    break;
                }
            }
            if (!titleDataListBK.isEmpty()) {
                return saveResults(titleDataListBK, finalScore, is_category, timestamp);
            }
        } catch (Exception e) {
            // closeWhileHandlingException closes the reader and directory without letting a close
            // error escape. The method then returns 0.
            e.printStackTrace();
            IOUtils.closeWhileHandlingException(reader, dir);
            finalScore = 0F;
        }

        return finalScore;
    }

    /**
     * Runs the same three-tier containment search as searchByChsText, but against the tag field
     * and with no pinyin fallback. Titles are found by matching *keyword* on the tag, while the
     * prefix and suffix tiers test the title's Chinese text. A tag hit whose text neither starts
     * nor ends with the keyword therefore lands in the 99 tier. Results are always saved with
     * is_category false.
     */
    public final float searchByTag(Context context, SpeechCategory category, SpeechQuery query, String timestamp) {
        System.currentTimeMillis();

        String str_category = category.name();
        LuceneIndex li = indexes.getOrDefault(str_category, null);

        ArrayList<String> keywords = query.keywords;
        ArrayList<TitleData> tdList = new ArrayList<TitleData>();
        final String FIELD_TAG = TitleDataDao.Properties.Tag.columnName;
        int i;

        int size = keywords.size();

        tdList.clear();
        float finalScore = 0;
        try {
            String keyword;
            //Tag
            ArrayList<TitleData> startWithList = new ArrayList<>();//以关键字开头或结尾
            ArrayList<TitleData> endWithList = new ArrayList<>();//其余包含关键字的
            for (i = 0; i < size; i++) {
                keyword = keywords.get(i);
                List<TitleData> tdTmpList = li.searchTitles(new WildcardQuery(new Term(FIELD_TAG, String.format("*%s*", keyword))));
                if (null == tdTmpList || tdTmpList.isEmpty()) {
                    continue;
                } else {
                    Collections.sort(tdTmpList, SortUtils.TAG_COMPARATOR);
                }
                int earlierHits = startWithList.size();
                for (TitleData data : tdTmpList) {
                    if (data.getChsText().startsWith(keyword)) {
                        data.setSecore(100);
                        startWithList.add(data);
                    }
                }
                if (startWithList.size() > earlierHits) {
                    finalScore = 100F;
                }
                tdTmpList.removeAll(startWithList);

                for (TitleData data : tdTmpList) {
                    if (data.getChsText().endsWith(keyword)) {
                        data.setSecore(99.99F);
                        startWithList.add(data);
                    }
                }
                if (finalScore == 0F && !startWithList.isEmpty()) {
                    finalScore = 99.99F;
                }
                tdTmpList.removeAll(startWithList);

                for (TitleData data : tdTmpList) {
                    data.setSecore(99F);
                    endWithList.add(data);
                }
                if (finalScore == 0F && !endWithList.isEmpty()) {
                    finalScore = 99F;
                }

            }
            if (!startWithList.isEmpty()) {
                tdList.addAll(startWithList);
            }
            if (!endWithList.isEmpty()) {
                tdList.addAll(endWithList);
            }
            if (!tdList.isEmpty()) {
                finalScore = saveResults(tdList, finalScore, false, timestamp);
            }
        } catch (Exception e) {
            e.printStackTrace();
            finalScore = 0F;
        }

        return finalScore;
    }

    /**
     * For each given result, looks up related titles in the categoryName + title_suffix index and
     * inserts them into the result database with the source item's score and the timestamp. The
     * field searched depends on the ordinal of the SpeechCategory named by the item's text type.
     * For ordinals 7 and 12 the item's cid is matched exactly; for the others, *chsText* is
     * matched as a wildcard. An unknown text type makes valueOf throw, and this method does not
     * catch it.
     */
    public final void insertRelatedTitles(Context context, String categoryName, List<TitleData> items, DBQueryHelper dbQueryHelper, String timestamp) {

        if (null == indexes) {
            return;
        }

        int size = items.size();
        LuceneIndex li = indexes.getOrDefault(categoryName + context.getString(R.string.title_suffix), null);
        ArrayList<TitleData> tdLists = new ArrayList<>();
        ArrayList<String> field_list = new ArrayList<>();
        ArrayList<String> keyword_list = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            TitleData data = items.get(i);
            String textType = data.getTextType();
            String field, keyword, term;
            boolean is_number = false;
            //按文本类型的枚举序号选择查询字段
            switch (SpeechCategory.valueOf(textType).ordinal()) {
                case 3:
                    field = TitleDataDao.Properties.Actor.columnName;
                    break;
                case 4:
                    field = TitleDataDao.Properties.Director.columnName;
                    break;
                case 5:
                    field = TitleDataDao.Properties.Language.columnName;
                    break;
                case 6:
                    field = TitleDataDao.Properties.Area.columnName;
                    break;
                case 7:
                case 12:
                    field = TitleDataDao.Properties.Cid.columnName;
                    is_number = true;
                    break;
                case 14:
                    field = TitleDataDao.Properties.Area.columnName;
                    break;
                case 15:
                    field = TitleDataDao.Properties.Language.columnName;
                    break;
                default:
                    field = "";
                    break;
            }
            if (is_number) {
                keyword = data.getCid();
                term = keyword;
            } else {
                term = String.format("*%s*", data.getChsText());
                // The repeat check below uses the text with whitespace removed, while the query
                // term keeps the whitespace.
                keyword = data.getChsText().replaceAll("\\s", "");
            }

            boolean is_contains = false;
            // Only the first earlier keyword that this one contains (equals, for a numeric id) is
            // checked. The item is skipped only when that keyword used the same field.
            LabelContainsCheck:
            {
                for (int k = 0; k < keyword_list.size(); k++) {
                    if (is_number ? keyword.equals(keyword_list.get(k)) : keyword.contains(keyword_list.get(k))) {
                        String keyfield = field_list.get(k);
                        is_contains = keyfield.equals(field);
                        break LabelContainsCheck;
                    }
                }
            }
            if (is_contains) {
                continue;
            }

            // The item's field and keyword are recorded even when the search finds nothing, so
            // later items can still be skipped against them.
            field_list.add(field);
            keyword_list.add(keyword);

            List<TitleData> items2 = li.searchTitles(new WildcardQuery(new Term(field, term)));
            if (!items2.isEmpty()) {
                // tdLists is cleared for each item, so each insert carries only that item's
                // related titles, without repeats, all at the source item's score. The shared
                // dbQueryHelper is reset to RESULT_DB before it is reused.
                tdLists.clear();
                for (TitleData data2 : items2) {
                    if (!tdLists.contains(data2)) {
                        data2.setSecore(data.getSecore());
                        data2.setTimestamp(timestamp);
                        tdLists.add(data2);
                    }
                }
                dbQueryHelper.reset(SpeechDBMgr.DB_TYPE.RESULT_DB);
                dbQueryHelper.setData(tdLists);
                dbMgr.insertTitleDatas(dbQueryHelper);
            }
        }

    }

    /**
     * Downloads the config and asks each named LuceneIndex, creating it if missing, to update
     * itself to its entry. The result is true when any handleUpdate call returns true, and only
     * then does restoreConfig make the downloaded text the local config. If the download yields no
     * usable entry, loadConfItems returns null, the keySet call throws, and false is returned.
     */
    public final boolean updateIndexes(Context context) {
        boolean retVal = false;
        try {
            ArrayMap<String, IndexInfo> info_items = loadConfItems(true);
            for (String key : info_items.keySet()) {
                IndexInfo ii = info_items.getOrDefault(key, null);
                LuceneIndex li = indexes.getOrDefault(key, null);
                if (null == li) {
                    li = new LuceneIndex(rootPath, key);
                    indexes.put(key, li);
                }
                // |= evaluates handleUpdate for every entry, so each index is updated even after
                // an earlier one returned true.
                retVal |= li.handleUpdate(ii);
            }
            if (retVal) {
                restoreConfig();
            }
        } catch (Exception e) {
            e.printStackTrace();
            e.getMessage();
        }
        return retVal;
    }
}
