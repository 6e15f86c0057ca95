/*
 * Runs speech-driven title search behind a lazily created singleton that holds a search index
 * store, a single-thread manager pool, a fixed worker pool and shared flags. Setup runs in order:
 * PrepareDatabaseTask picks or creates the index folder, builds the store and orders the
 * categories in speechTypes, then InitDatasTask refreshes or updates the indexes and sets
 * dataReady, and each posts a Handler message. handleSpeechResult cancels earlier work and queues
 * HandleSpeechResultTask on mgrPool. That task parses the first clause, fans RecognizeTask jobs
 * out through startRecognize, waits for one score per job on a blocking queue, then reads the
 * result database and posts a MeanParser. Text-to-speech output and launching the system
 * recognizer sit alongside.
 */
package app.search;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.support.v4.media.MainAppTypes;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.melmeria.R;
import com.melmeria.datas.MeanParser;
import com.melmeria.db.cls.DBQueryHelper;
import com.melmeria.db.cls.SpeechDBMgr;
import com.melmeria.db.datas.TitleData;
import com.melmeria.db.gens.TitleDataDao;
import com.zqc.opencc.android.lib.ChineseConverter;
import com.zqc.opencc.android.lib.ConversionType;

import com.rendara.utils.SortUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

import app.util.FlagUtils;

import app.search2.DownloadManager;
import app.search2.FileUtils;
import app.search2.MeanType;
import app.search2.SpeechCategory;
import app.search2.SpeechSearchIndex;

import searchmodel.SpeechQuery;

import utils.MSG;

public final class SpeechManager {
    public static volatile SpeechManager instance;
    /**
     * Stays null until assigned from outside this class; speak also requires ttsReady before using
     * it.
     */
    public TextToSpeech tts = null;
    public SpeechSearchIndex store;
    /**
     * Keyed by category name, so at most one recognize future per category is tracked; read and
     * changed only while holding the manager's monitor.
     */
    public ArrayMap<String, Future<?>> recognizeFutures;
    public Future<?> initFuture, resultFuture, pendingFuture;
    /**
     * mgrPool has a single thread, so result-handling tasks run one at a time in submission order;
     * workerPool runs the per-category searches in parallel.
     */
    public ExecutorService workerPool, mgrPool = Executors.newSingleThreadExecutor();//work & mrg pool
    public String dataPath;
    public ArrayList<SpeechCategory> speechTypes = new ArrayList<>();
    /**
     * Mirrors the size of speechTypes once preparation finishes; result tasks use it as the
     * category loop bound and as the result queue capacity.
     */
    public AtomicInteger typeCount = new AtomicInteger(0);
    public AtomicBoolean dataReady = new AtomicBoolean(false);//数据是否可用(是否已经完成数据初始化)
    public AtomicBoolean crEnabled = new AtomicBoolean(false);
    public AtomicBoolean ttsReady = new AtomicBoolean(false);

    {
        // Runs before the constructor body; the map is sized to the number of categories because
        // each category name holds at most one entry.
        int count = SpeechCategory.values().length;
        recognizeFutures = new ArrayMap<>(count); //识别线程
        // Stays 1 if listing the CPU directory throws, for example when listFiles returns null and
        // .length fails.
        int cpus = 1;
        try {
            Pattern pattern = Pattern.compile("cpu\\d+");
            cpus = new File("/sys/devices/system/cpu/").listFiles(new NameFilter(pattern, 1)).length;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // One core is left free when there are several: 4 matching entries give 3 threads, 1 entry
        // gives 1 thread.
        workerPool = Executors.newFixedThreadPool(cpus > 1 ? (cpus - 1) : cpus);
    }

    public SpeechManager() {
        super();
    }

    /**
     * Double-checked lazy singleton. The field is volatile, so no thread sees a manager that is
     * not fully built.
     */
    public static SpeechManager getInstance() {
        if (null == instance) {
            synchronized (SpeechManager.class) {
                if (null == instance)
                    instance = new SpeechManager();
            }
        }
        return instance;
    }

    /**
     * Must run before InitDatasTask, which uses the store built here; mainAppType defaults to 3
     * and decides which categories come first.
     */
    public static final class PrepareDatabaseTask implements Runnable {
        public SpeechManager manager;
        public Context context;
        public Handler handler;
        public String dbFolderName = "dream_speech";
        public int mainAppType = 3, doneWhat = MSG.SPEECH_LIB_INIT_OVER;

        public PrepareDatabaseTask(SpeechManager manager, Context context, Handler handler) {
            this.manager = manager;
            this.context = context;
            this.handler = handler;
        }

        /**
         * Drops every reference once run ends, so the finished task keeps no Context, Handler or
         * manager alive.
         */
        public final void release() {
            manager = null;
            context = null;
            mainAppType = 0;
            handler = null;
        }

        /**
         * The completion message is sent from finally, so the caller is told even when a step
         * throws.
         */
        public final void run() {
            try {
                File dbRootDir = new File(FileUtils.getDataDir(context), dbFolderName);
                if (!dbRootDir.exists())
                    dbRootDir.mkdirs();
                File[] speechDirs = dbRootDir.listFiles(new NameFilter(this, 0));
                // A null listing counts as zero folders, and destDir then stays the root folder
                // itself.
                int dbFolderCount = speechDirs == null ? 0 : speechDirs.length, prefixLength;
                File destDir = dbRootDir;
                String prefix = String.format("%s%s", dbFolderName, '_');
                prefixLength = prefix.length();
                if (dbFolderCount > 0) {
                    // Folders are sorted by the number after the "dream_speech_" prefix, and the
                    // first is used. prefixLength is the prefix length, here 13.
                    Arrays.sort(speechDirs, new NumericSuffixComparator(prefixLength));
                    destDir = speechDirs[0];
                }
                // Set before the validity check so the check reads the folder chosen above;
                // replaced below only when that folder is not a valid index.
                manager.dataPath = destDir.getAbsolutePath();
                // A damaged index directory is never reused. The next numbered folder is made,
                // e.g. dream_speech_3 becomes dream_speech_4. If the name has no number (the bare
                // root), folderNumber stays -1 and the new folder is dream_speech_0.
                if (!FileUtils.isIndexDirValid(manager.dataPath)) { //若lucene目录损坏,创建下一个
                    int folderNumber = -1;
                    try {
                        String folderName = destDir.getName();
                        folderName = folderName.substring(prefixLength, folderName.length());
                        folderNumber = Integer.parseInt(folderName);
                    } catch (Exception ignore) {
                    }
                    destDir = new File(dbRootDir, prefix + (++folderNumber));
                    if (!destDir.exists())
                        destDir.mkdirs();
                    manager.dataPath = destDir.getAbsolutePath();
                }
                //执行各字典等初始化
                manager.store = new SpeechSearchIndex(manager.dataPath);
                manager.store.initIndexes(context);
                DownloadManager.getInstance().init();
                //初始化搜索项
                if (manager.speechTypes != null)
                    manager.speechTypes.clear();
                if (manager.typeCount != null)
                    manager.typeCount.set(0);
                SpeechCategory[] types = SpeechCategory.values();
                int typeSize = types.length;
                String mainAppTypeName = MainAppTypes.nameOf(mainAppType);
                // The CR categories are kept only when the app type name for mainAppType contains
                // "CR".
                manager.crEnabled.set(mainAppTypeName.contains("CR"));
                ArrayList<SpeechCategory> otherTypes = new ArrayList<>(); //其它category
                for (int index = 0; index < typeSize; index++) {
                    SpeechCategory type = types[index];
                    // VOD_DIRECTOR is skipped on every run, whatever the app type.
                    if (type == SpeechCategory.VOD_DIRECTOR)
                        continue;
                    String name = type.name();
                    if (!manager.crEnabled.get() && name.startsWith("CR"))
                        continue;//若改语种不识别CR格式影片,跳过
                    // Categories whose name starts with the app type name go first, and all others
                    // are appended after them. The order of speechTypes sets the order recognize
                    // tasks are submitted in.
                    if (name.startsWith(mainAppTypeName))
                        manager.speechTypes.add(type);
                    else
                        otherTypes.add(type);
                }
                // Non-matching categories keep their enum order after the matching ones.
                manager.speechTypes.addAll(otherTypes);
                // Set only after the list is final, because result tasks read typeCount as the
                // number of valid entries in speechTypes.
                manager.typeCount.set(manager.speechTypes.size());
                Thread.sleep(1L);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (handler != null)
                    handler.sendEmptyMessage(doneWhat);
                release();
            }
        }
    }

    /**
     * Needs manager.store from PrepareDatabaseTask; a null store throws on the first line of run
     * and ends in the catch.
     */
    public static final class InitDatasTask implements Runnable {
        public SpeechManager manager;
        public Context context;
        public Handler handler;
        public int messageWhat = MSG.SPEECH_LIB_INIT_DATAS_OVER;
        public boolean needsRefresh = true; //执行索引更新

        public InitDatasTask(SpeechManager manager, Context context, Handler handler) {
            this.manager = manager;
            this.context = context;
            this.handler = handler;
        }

        public final void release() {
            manager = null;
            context = null;
            handler = null;
        }

        public final void run() {
            try {
                // A failed refresh forces an update; needsRefresh starts true, so an update is
                // tried even after a good refresh unless the caller sets it false first.
                boolean success = manager.store.refreshIndexes(context); //索引是否已经可用
                if (!success)
                    needsRefresh = true;
                if (needsRefresh) { //需要更新
                    if (manager.store.updateIndexes(context)) //更新成功后重新加载索引
                        success = manager.store.refreshIndexes(context);
                }
                // If the update fails, success keeps the result of the first refresh. The message
                // below is sent only when nothing threw before it, so on an exception dataReady
                // keeps its old value and no message is posted.
                manager.dataReady.set(success);
                if (handler != null)
                    handler.sendEmptyMessage(messageWhat);
                Thread.sleep(1L);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                release();
            }
        }
    }

    /**
     * Cancels all recognize tasks and the previous result task first, so only the newest utterance
     * keeps running; nothing is queued when mgrPool is null.
     */
    public final void handleSpeechResult(Context context, Handler handler, List<String> clauses) {
        cancelPendingTasks();
        if (mgrPool != null)
            resultFuture = mgrPool.submit(new HandleSpeechResultTask(this, context, handler, clauses));
    }

    /**
     * Returns one page of rows for a single textType from one result run, identified by its
     * timestamp, highest Secore first.
     */
    public final List<TitleData> queryTitleDataList(String textType, int pageIndex, int limit, String timestamp) {
        DBQueryHelper helper = new DBQueryHelper(SpeechDBMgr.DB_TYPE.RESULT_DB);
        helper.addToEqMap(TitleDataDao.Properties.TextType, textType);
        helper.addToEqMap(TitleDataDao.Properties.Timestamp, timestamp);
        helper.setOrderProperty(TitleDataDao.Properties.Secore);
        helper.setDesc(true);
        helper.setPageIndex(pageIndex);
        helper.setLimit(limit);
        return SpeechDBMgr.Ins().queryTitleDataList(helper);
    }

    public static final class HandleSpeechResultTask implements Runnable {
        public SpeechManager manager;
        public Context context;
        /**
         * mainAppType 3 matches the default in PrepareDatabaseTask; with skipSearch false an open
         * request takes the search path.
         */
        public int mainAppType = 2 + 1, messageWhat = MSG.SPEECH_LIB_RESULT;
        public Handler handler;
        public List<String> texts;
        public boolean skipSearch = false;

        public HandleSpeechResultTask(SpeechManager manager, Context context, Handler handler, List<String> texts) {
            this.manager = manager;
            this.context = context;
            this.handler = handler;
            this.texts = texts;
        }

        public final void release() {
            manager = null;
            context = null;
            handler = null;
            mainAppType = 0;
            texts = null;
        }

        public final void run() {
            MeanParser parser = null;
            // Its string form tags every row written in this run, and every later query filters by
            // it.
            long current = System.currentTimeMillis();
            try {
                int clauseSize = texts == null ? 0 : texts.size();
                // With no clauses the finally block still posts a message, carrying a null parser.
                if (clauseSize == 0)
                    return; //下发空Parser
                String timestamp = String.valueOf(current);
                SpeechDBMgr mgr = SpeechDBMgr.Ins();
                DBQueryHelper helper = new DBQueryHelper(SpeechDBMgr.DB_TYPE.RESULT_DB);
                // Clears the result database before the new search so earlier runs' rows are gone.
                mgr.clearTitleDatas(helper);
                // Only the first clause is used; it is converted from Traditional to Simplified
                // Chinese before parsing.
                String clause = texts.get(0);
                clause = ChineseConverter.convert(clause, ConversionType.T2S, context);
                parser = new MeanParser(mainAppType);
                parser.parseTitle(clause);
                parser.timestamp = timestamp;
                MeanType meanType = parser.meanType;
                int categoryType = parser.categoryType;
                // A parse with no meaning is posted as MEAN_UNKNOWN without any search.
                if (meanType == null) {
                    parser.meanType = MeanType.MEAN_UNKNOWN;
                    return;
                }
                boolean needQuery = false;
                if (meanType.equals(MeanType.MEAN_OPEN) && (categoryType == 0 || FlagUtils.hasFlag(categoryType, 3))) {
                    //执行数据库等模糊查询
                    String categoryText = parser.category;
                    String title = parser.title;
                    // With neither category text nor title the meaning becomes MEAN_NOTHING;
                    // needQuery stays false, so the method returns and the parser is posted.
                    if (!TextUtils.isEmpty(categoryText) || !TextUtils.isEmpty(title)) {
                        // step1. 相似度查询
                        if (!skipSearch) {
                            ArrayList<String> topTags = new ArrayList<>();
                            String suffix = context.getString(R.string.title_suffix);
                            int typesNum = manager.typeCount.get(), taskCount = 0;
                            // Each started RecognizeTask puts exactly one score here, and
                            // taskCount never exceeds typesNum, so put never waits for space.
                            LinkedBlockingQueue<Float> resultQueue = new LinkedBlockingQueue<Float>(typesNum);
                            // The title is searched when present; otherwise the category text is.
                            String searchStr = TextUtils.isEmpty(title) ? categoryText : title;
                            SpeechQuery speechQuery = new SpeechQuery(context, manager.store, searchStr);
                            // Pass 0 passes anyType true as partialMatch, and pass 1 passes false.
                            // Pass 0 tries tag search on title-suffix categories and falls back to
                            // Chinese-text search on all categories if the best score is not
                            // positive. Pass 1 skips the tag stage, so count stays 0 and it always
                            // runs similar-title search on title-suffix categories.
                            for (int loop = 0; loop < 2; loop++) {
                                boolean anyType = (loop == 0);
                                topTags.clear();
                                resultQueue.clear();
                                taskCount = 0;
                                if (anyType) {
                                    for (int i = 0; i < typesNum; i++) {
                                        SpeechCategory category = manager.speechTypes.get(i);
                                        String name = category.name();
                                        if (name.endsWith(suffix)) {
                                            // Only categories whose name ends with the title
                                            // suffix run on the first pass, with exact tag
                                            // matching; taskCount counts them so the loop
                                            // below knows how many results to take.
                                            SpeechManager.startRecognize(manager, context, manager.workerPool, category, speechQuery, resultQueue, anyType, true, parser.timestamp);
                                            taskCount++; //任务数
                                        }
                                    }
                                }
                                float count = 0F;
                                for (int i = 0; i < taskCount; i++)
                                    count = Math.max(count, resultQueue.take());
                                if (count <= 0) {
                                    taskCount = 0;
                                    for (int i = 0; i < typesNum; i++) {
                                        SpeechCategory category = manager.speechTypes.get(i);
                                        String name = category.name();
                                        boolean isTitleType = name.endsWith(suffix);
                                        if (anyType || isTitleType) {
                                            SpeechManager.startRecognize(manager, context, manager.workerPool, category, speechQuery, resultQueue, anyType, false, parser.timestamp);
                                            taskCount++; //任务数
                                        }
                                    }
                                    // Fallback scores are not compared; waiting only makes sure
                                    // every search has written its rows before the database is
                                    // read.
                                    for (int i = 0; i < taskCount; i++)
                                        resultQueue.take();
                                }
                                // step 2.查询对应影片的相关信息
                                SpeechDBMgr.DB_TYPE dbType = SpeechDBMgr.DB_TYPE.RESULT_DB;
                                helper.reset(dbType);
                                helper.setOrderProperty(TitleDataDao.Properties.Secore);
                                helper.setDesc(true);
                                helper.addToEqMap(TitleDataDao.Properties.Timestamp, timestamp);
                                // The highest-Secore row of this run decides which textType group
                                // wins.
                                TitleData bestMatch = mgr.queryTitleData(helper);
                                String textType = bestMatch == null ? "" : bestMatch.getTextType();
                                // No row: pass 0 moves on to pass 1, and pass 1 leaves the loop
                                // with queryDBCon unset.
                                if (TextUtils.isEmpty(textType)) { //无数据
                                    if (loop == 1)
                                        break;
                                    else
                                        continue;
                                }
                                // Keeps the text before the last underscore, e.g. "abc_x" becomes
                                // "abc"; a textType without '_' makes substring throw and ends the
                                // run with nothing posted.
                                textType = textType.substring(0, textType.lastIndexOf("_")); //取前缀
                                //搜索前缀相对该影片的相关影片
                                List<String> textTypes = mgr.queryTextTypeList(dbType, timestamp);
                                int txtTypeSize = textTypes.size();
                                ArrayList<TitleData> relatedTitles = new ArrayList<>();
                                helper.reset(dbType);
                                for (int i = 0; i < txtTypeSize; i++) {
                                    String type = textTypes.get(i);
                                    // Related types share the winning prefix but are not the title
                                    // type itself, whose rows are read directly in step 3.
                                    boolean isRelate = type.startsWith(textType) && !type.endsWith(suffix);
                                    if (!isRelate)
                                        continue;
                                    helper.emptyEqMap();
                                    helper.addToEqMap(TitleDataDao.Properties.TextType, type);
                                    List<TitleData> relates = mgr.queryTitleDataList(helper);
                                    int relatedSize = relates == null ? 0 : relates.size();
                                    for (int index = 0; index < relatedSize; index++) {
                                        TitleData data = relates.get(index);
                                        // Duplicates are skipped as judged by TitleData.equals, so
                                        // the same title from two types is passed on once.
                                        if (!relatedTitles.contains(data))
                                            relatedTitles.add(data);
                                    }
                                }
                                if (!relatedTitles.isEmpty()) {
                                    Collections.sort(relatedTitles, SortUtils.TITLE_COMPARATOR);
                                    manager.store.insertRelatedTitles(context, textType, relatedTitles, helper, timestamp);
                                }
                                // Names the title-type rows that step 3 counts and reads, rebuilt
                                // from the prefix plus the suffix.
                                parser.queryDBCon = String.format("%s%s", textType, suffix);
                                // end step 2.查询对应影片的相关信息
                                if (anyType)
                                    break; //有结果就不再全量搜索
                            }
                            // end step1. 相似度查询
                            //step 3. 下发Parser
                            String textType = parser.queryDBCon;
                            SpeechDBMgr.DB_TYPE dbType = SpeechDBMgr.DB_TYPE.RESULT_DB;
                            helper.reset(dbType);
                            helper.addToEqMap(TitleDataDao.Properties.TextType, parser.queryDBCon);
                            helper.addToEqMap(TitleDataDao.Properties.Timestamp, timestamp);
                            int relationNum = TextUtils.isEmpty(textType) ? 0 : mgr.countTitleData(helper);
                            if (relationNum == 0)
                                parser.meanType = MeanType.MEAN_NOTHING;
                            else { // 有查询结果,查询DB
                                // Every matching row is offered as a single page starting at index
                                // 0.
                                parser.itemNum = relationNum;
                                parser.dbLimit = relationNum;
                                if (relationNum > 0) {
                                    parser.pageNum = 1;
                                    parser.pageIndex = 0;
                                }
                                helper.setOrderProperty(TitleDataDao.Properties.Secore);
                                helper.setDesc(true);
                                // The top-scoring row supplies the title and type name shown with
                                // the result.
                                TitleData data = mgr.queryTitleData(helper);
                                if (data != null) {
                                    parser.title = data.getSrcText();
                                    parser.titleTextTypeName = data.getTextType();
                                }
                                Thread.sleep(1L);
                            }
                            // Returning here still runs finally, which posts the filled parser.
                            return;
                        }
                        // Reached only when skipSearch is true, so the clause is handed to a
                        // media-search app instead.
                        needQuery = true;
                    } else
                        parser.meanType = MeanType.MEAN_NOTHING;
                    //数据库等模糊查询-- 结束
                }
                // Meanings other than an open request take this return, and the parser is posted
                // as parsed.
                if (!needQuery)
                    return;
                parser.srcText = clause;
                parser.meanType = MeanType.MEAN_OTH_APP_SEARCH_MEDIA;//执行搜索应用
            } catch (Exception e) {
                e.printStackTrace();
                // Clearing context makes finally skip the message, so a failed or interrupted run
                // posts nothing.
                context = null; //出错时不下发结果
            } finally {
                if (handler != null && context != null) {
                    String key = context.getString(R.string.speech_mean_parser);
                    Bundle bundle = new Bundle();
                    // The parser is stored as a Parcelable under the key string from
                    // R.string.speech_mean_parser, and may be null when there were no clauses.
                    bundle.putParcelable(key, parser);
                    Message message = Message.obtain(handler, messageWhat);
                    message.setData(bundle);
                    handler.sendMessage(message);
                }
                release();
            }
        }
    }

    /**
     * Runs one search for one category and always puts a score, 0 on error or null category, so
     * the waiting result thread can count replies.
     */
    public static final class RecognizeTask implements Runnable {
        public SpeechManager manager;
        public Context context;
        public SpeechCategory category;
        public SpeechQuery query;
        public LinkedBlockingQueue<Float> blockingQueue;
        public boolean partialMatch, exactMatch;
        public String timestamp;

        public RecognizeTask(SpeechManager manager, Context context, SpeechCategory category, SpeechQuery query, LinkedBlockingQueue<Float> blockingQueue, boolean partialMatch, boolean exactMatch, String timestamp) {
            this.manager = manager;
            this.context = context;
            this.category = category;
            this.query = query;
            this.blockingQueue = blockingQueue;
            this.partialMatch = partialMatch;
            this.exactMatch = exactMatch;
            this.timestamp = timestamp;
        }

        public final void release() {
            manager = null;
            context = null;
            category = null;
            query = null;
            blockingQueue = null;
            timestamp = null;
        }

        public final void run() {
            Float result = 0f;
            try {
                if (category == null)
                    return;
                // exactMatch takes priority over partialMatch; with neither set, similar-title
                // search runs.
                if (exactMatch)
                    result = manager.store.searchByTag(context, category, query, timestamp);
                else if (partialMatch)
                    result = manager.store.searchByChsText(context, category, query, timestamp);
                else
                    result = manager.store.searchSimilarTitles(context, category, query, timestamp);
                Thread.sleep(1L);
            } catch (Exception e) {
                e.printStackTrace();
                result = 0f;
            } finally {
                // A failed put is ignored, and release still runs.
                try {
                    if (blockingQueue != null)
                        blockingQueue.put(result);
                } catch (Exception e) {
                }
                release();
            }
        }
    }

    /**
     * Replaces any earlier future for the same category by cancelling it first. Nothing is
     * submitted when workerPool is null or the calling thread was interrupted, which is how a
     * cancelled result task stops fanning out.
     */
    public static void startRecognize(SpeechManager manager, Context context, ExecutorService workerPool, SpeechCategory category, SpeechQuery query, LinkedBlockingQueue<Float> blockingQueue, boolean partialMatch, boolean exactMatch, String timestamp) {
        if (manager.recognizeFutures == null)
            return;
        String name = category.name();
        ArrayMap<String, Future<?>> futureList = manager.recognizeFutures;
        // The map is shared with cancelPendingTasks on the main thread: both change it under the
        // manager's lock, and a result task that was cancelled submits nothing more.
        synchronized (manager) {
            Future<?> future = futureList == null ? null : futureList.remove(name);
            if (future != null) //取消正在执行或者待执行任务
                future.cancel(true);
            if (workerPool != null && !Thread.currentThread().isInterrupted()) {
                RecognizeTask task = new RecognizeTask(manager, context, category, query, blockingQueue, partialMatch, exactMatch, timestamp);
                manager.recognizeFutures.put(category.name(), workerPool.submit(task));
            }
        }
    }

    /**
     * Synchronized on the same monitor as startRecognize's block, so a cancel cannot interleave
     * with a submit.
     */
    public final synchronized void cancelPendingTasks() {
        if (recognizeFutures != null) {
            // Iterates a copy of the key set so removing entries does not disturb the iteration.
            Iterator<String> iterator = new ArrayList<>(recognizeFutures.keySet()).iterator();
            while (iterator.hasNext()) {
                String name = iterator.next();
                if (recognizeFutures == null)
                    continue;
                Future<?> future = recognizeFutures.remove(name);
                if (future != null)
                    future.cancel(true);
            }
        }
        if (resultFuture != null) {
            // cancel(true) interrupts the result thread if it is running, which makes its blocking
            // take throw.
            resultFuture.cancel(true);
            resultFuture = null;
        }
    }

    /**
     * Cancels only pendingFuture, leaving recognize and result tasks running.
     */
    public final void cancelNext() {
        if (pendingFuture != null) {
            pendingFuture.cancel(true);
            pendingFuture = null;
        }
    }

    public final void stopSpeaking() {
        if (tts != null)
            tts.stop();
    }

    public final void speak(String input) {
        if (TextUtils.isEmpty(input))
            return;
        if (tts == null || !ttsReady.get())
            return;
        // QUEUE_FLUSH drops any speech still queued, so the newest text is heard at once; the
        // utterance id is always "0".
        tts.speak(input, TextToSpeech.QUEUE_FLUSH, null, "0");
    }

    /**
     * The result comes back through the activity's onActivityResult with request code 65534; false
     * means no installed activity handles speech recognition.
     */
    public final boolean startRecognizeIntent(Activity activity) {
        Intent recognizeIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        recognizeIntent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, activity.getPackageName());
        recognizeIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        String lang = "";
        // lang is empty here, so no language extra is added and the recognizer uses its default
        // language.
        if (!TextUtils.isEmpty(lang))
            recognizeIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, lang);
        recognizeIntent.putExtra(RecognizerIntent.EXTRA_PROMPT, activity.getString(R.string.speech_tips));
        try {
            activity.startActivityForResult(recognizeIntent, 65534);
            return true;
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * True only after InitDatasTask has stored a successful refresh result.
     */
    public final boolean isDataReady() {
        return dataReady != null && dataReady.get();
    }
}
