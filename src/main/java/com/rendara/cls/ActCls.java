/*
 * Runs an Android client's account cycle and its side jobs, and reports every result to registered
 * OnActListener and OnSpeedListener objects. It keeps the shared user, host and device singletons
 * and runs its work on two fixed thread pools. init must run once before startInitTask. After
 * that, the lifecycle listener registers a connectivity receiver when the first activity starts,
 * and that receiver refreshes the public IP and starts InitTask each time the network is
 * available. InitTask sends "1-1-2" and then repeats "1-1-3" on a server-given delay, while pay,
 * update downloads, log upload and speed sampling run as separate cancellable tasks. onStop
 * cancels those tasks when the last started activity stops, and release tears everything down and
 * nulls the fields.
 */
package com.rendara.cls;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.TrafficStats;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.rendara.R;
import com.rendara.data.Dev;
import com.rendara.data.HttpResult;
import com.rendara.data.Params;
import com.rendara.data.PingHelper;
import com.rendara.data.REGCls;
import com.rendara.data.RelativeAppHelper;
import com.rendara.data.UpdateApp;
import com.rendara.data.UsrInfo;
import com.rendara.handler.LoginParser;
import com.rendara.handler.PayParser;
import com.rendara.interfaces.OnActListener;
import com.rendara.interfaces.OnSpeedListener;
import com.rendara.utils.AppAdapter;
import com.rendara.utils.CYUtil;
import com.rendara.utils.FileLog;
import com.rendara.utils.HostUtil;
import com.rendara.utils.MLog;
import com.rendara.utils.OKHttpUtils;
import com.rendara.utils.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPClientConfig;
import org.apache.commons.net.ftp.FTPReply;

import okhttp3.ResponseBody;

public class ActCls {

    private static final String TAG = ActCls.class.getSimpleName();

    /**
     * These counters track the sizes of the two listener lists. The task loops below iterate up to
     * these counters, not the list sizes, so every add and remove must change a counter and its
     * list together, as the four add/del methods do.
     */
    private int actListenerNum;
    private int speedListenerNum;
    /**
     * Future of the running UpdateSpeedTask. startUpdateSpeed cancels it before submitting a new
     * one, so at most one sampler runs at a time.
     */
    private Future<?> updateSpeedTask;

    /**
     * Both maps are keyed by UpdateApp package name and hold at most one entry per package. The
     * Future map is used to cancel a download, and the task-object map lets downloadUpdate read a
     * task's downloading flag and release it.
     */
    private ArrayMap<String, Future<DownloadUpdateTask>> updateTaskMap = new ArrayMap<>();
    private ArrayMap<String, DownloadUpdateTask> updateTaskObjMap = new ArrayMap<>();

    private UsrInfo usrInfo;
    private HostUtil hostUtil;
    private Future<?> handlePubIPTask;
    private Dev dev;
    private List<OnActListener> actListeners;
    private List<OnSpeedListener> speedListeners;
    private MReceiver mReceiver;
    private MActivityLifeCycleListener mActivityLifeCycleListener;
    private ExecutorService taskPool;
    private ExecutorService downloadPool;
    private AppAdapter appAdapter;
    /**
     * These flags are AtomicBooleans because pool threads and the main thread both read and write
     * them. release sets them to null, which is why every getter and setter checks for null, and
     * the getters answer false after release.
     */
    private AtomicBoolean loginOK;
    private AtomicBoolean loginSerErr;

    /**
     * Each start method cancels its previous Future before submitting a new task, so at most one
     * init, pay and feedback task runs at a time.
     */
    private Future<?> initTask;
    private Future<?> payTask;
    private PayTask payTaskObj;

    private FeedBackLogTask feedBackLogTaskObj;
    private Future<?> feedBackLogTask;

    private AtomicBoolean manually;
    /**
     * Set only inside the synchronized init. startInitTask throws until it is true.
     */
    private boolean inited;

    /**
     * Sets up a 10-thread taskPool for the init, ping, pay, IP, feedback and speed tasks, and a
     * 20-thread downloadPool for package downloads. The receiver and the lifecycle listener each
     * hold a back reference to this instance.
     */
    public ActCls() {
        usrInfo = UsrInfo.Ins();
        hostUtil = HostUtil.Ins();
        dev = Dev.Ins();
        actListeners = new ArrayList<>();
        speedListeners = new ArrayList<>();
        taskPool = Executors.newFixedThreadPool(10);
        downloadPool = Executors.newFixedThreadPool(20);
        mReceiver = new MReceiver(this);
        mActivityLifeCycleListener = new MActivityLifeCycleListener(this);
        appAdapter = AppAdapter.getInstance();
        loginOK = new AtomicBoolean(false);
        loginSerErr = new AtomicBoolean(false);
        manually = new AtomicBoolean(false);
    }

    /**
     * Ignores null and a listener already present (by equals), so each listener is registered at
     * most once and actListenerNum stays equal to the list size. After release has nulled the
     * list, the call returns quietly.
     */
    public void addActListener(OnActListener onActListener) {
        if(null == onActListener || null == actListeners) {
            return;
        }
        if(actListeners.contains(onActListener)) {
            return;
        }
        actListeners.add(onActListener);
        actListenerNum ++;
    }

    /**
     * Same duplicate and null rules as addActListener, applied to the speed list and its counter.
     */
    public void addSpeedListener(OnSpeedListener onSpeedListener) {
        if(null == onSpeedListener || null == speedListeners) {
            return;
        }
        if(speedListeners.contains(onSpeedListener)) {
            return;
        }
        speedListeners.add(onSpeedListener);
        speedListenerNum ++;
    }

    /**
     * The counter is decremented only when the listener was actually present, so it cannot drift
     * below the list size.
     */
    public void delActListener(OnActListener onActListener) {
        if(null == onActListener || null == actListeners) {
            return;
        }
        if(!actListeners.contains(onActListener)) {
            return;
        }
        actListeners.remove(onActListener);
        actListenerNum --;
    }

    /**
     * Mirrors delActListener for the speed list.
     */
    public void delSpeedListener(OnSpeedListener onSpeedListener) {
        if(null == onSpeedListener || null == speedListeners) {
            return;
        }
        if(!speedListeners.contains(onSpeedListener)) {
            return;
        }
        speedListeners.remove(onSpeedListener);
        speedListenerNum --;
    }

    /**
     * Starts at most one download per package. If that package's task still reports downloadIng,
     * the call returns. Otherwise any stale task is released and its Future cancelled before a new
     * DownloadUpdateTask is submitted to downloadPool and recorded in both maps. For example, a
     * second call while the first is still writing the file does nothing; once that task's release
     * has cleared the flag, the next call replaces it.
     */
    public void downloadUpdate(Context context, UpdateApp updateApp) {
        String packageName = updateApp.getPackageName();
        boolean downloadIng = false;
        DownloadUpdateTask downloadUpdateTask = null;
        try {
            // An exception from the lookup leaves downloadUpdateTask null, so the call proceeds as
            // if no task existed.
            downloadUpdateTask = updateTaskObjMap.getOrDefault(packageName, null);
        } catch (Exception e) {
        }
        if(null != downloadUpdateTask && downloadUpdateTask.isDownloadIng()) {
            downloadIng = true;
        }
        if(downloadIng) {
            return;
        }
        if (null != downloadUpdateTask) {
            downloadUpdateTask.release();
            updateTaskObjMap.remove(packageName);
        }
        Future<DownloadUpdateTask> future = updateTaskMap.getOrDefault(packageName, null);
        if(null != future) {
            future.cancel(true);
            updateTaskMap.remove(packageName);
        }
        downloadUpdateTask = new DownloadUpdateTask(updateApp, context, this);
        // The cast is needed because submit(Runnable) returns Future<?>, while the map is declared
        // with Future<DownloadUpdateTask>.
        future = (Future) downloadPool.submit(downloadUpdateTask);
        updateTaskObjMap.put(packageName, downloadUpdateTask);
        updateTaskMap.put(packageName, future);
    }

    /**
     * Cancels any running upload first, then submits a fresh FeedBackLogTask that holds the
     * application context rather than the caller's context.
     */
    public void feedBackLog(Context context) {
        stopFeedBack();
        feedBackLogTaskObj = new FeedBackLogTask(this, context.getApplicationContext());
        feedBackLogTask = taskPool.submit(feedBackLogTaskObj);
    }

    /**
     * Builds a signed request envelope from the stored credentials. It returns null unless user
     * ID, password, SN, token and MAC are all non-empty. CYUtil.genS(method) supplies the sign at
     * index 0 and the time at index 1, and the nonce is fresh on each call. Only method "1-1-31"
     * also sets app ID "104".
     */
    public REGCls genCommonREGClsForMethod(String method) {
        REGCls regCls = null;
        String usrID = usrInfo.getUsrID();
        String usrPS = usrInfo.getUsrPS();
        String sn = usrInfo.getUsrSN();
        String tk = usrInfo.getUsrTOKEN();
        String mac = usrInfo.getUsrMAC();
        if(!TextUtils.isEmpty(usrID) && !TextUtils.isEmpty(usrPS) && !TextUtils.isEmpty(sn) && !TextUtils.isEmpty(tk) && !TextUtils.isEmpty(mac)) {
            regCls = new REGCls();
            Params params = new Params();
            params.setClient_id(usrID);
            params.setPassword(usrPS);
            params.setSn(sn);
            params.setToken(tk);
            params.setHardware(dev.getHardware());
            params.setVersion(dev.getVerCode());
            params.setDevice_id(mac);
            if(method.equals("1-1-31")) {
                params.setApp_id("104");
            }
            com.rendara.data.System system = new com.rendara.data.System();
            system.setFrom(dev.getAppID());
            system.setVersion("V1");
            system.setNonce(Utils.genNonceStr());
            regCls.setMethod(method);
            regCls.setSystem(system);
            regCls.setParams(params);
            String[] stArr = CYUtil.genS(method);
            regCls.getSystem().setTime(stArr[1]);
            regCls.getSystem().setSign(stArr[0]);
            String format = String.format("genCommonREGClsForMethod method=%s regCls -> %s", method, regCls);
        }
        return regCls;
    }

    /**
     * Sends a request for method on the caller's thread to the current API host. It returns ""
     * when the stored credentials are incomplete, and otherwise whatever OKHttpUtils returns for
     * the serialised envelope.
     */
    public String getOthMethodVal(String method) {
        REGCls regCls = genCommonREGClsForMethod(method);
        if(null == regCls) {
             MLog.d(TAG, String.format("method=%s usrInfo data member null -> %s", method, usrInfo));
             return "";
        }
        String regJson = genJsonStr(method, regCls);
        MLog.d(TAG, String.format("method=%s regJson -> %s", method, regJson));
        String host = HostUtil.Ins().getCurApiHost();
        String valStr = OKHttpUtils.getIns().getJsonUrlStr(host, regJson);
        MLog.d(TAG, String.format("method=%s valStr -> %s", method, valStr));
        return valStr;
    }

    /**
     * Same as the other overload, but with a caller-built envelope; a null envelope gives ""
     * without a request.
     */
    public String getOthMethodVal(String method, REGCls regCls) {
        if(null == regCls) {
            MLog.d(TAG, "getOthMethodVal regCls null");
            return "";
        }
        String regJson = genJsonStr(method, regCls);
        MLog.d(TAG, String.format("method=%s regJson -> %s", method, regJson));
        String host = HostUtil.Ins().getCurApiHost();
        String valStr = OKHttpUtils.getIns().getJsonUrlStr(host, regJson);
        MLog.d(TAG, String.format("method=%s valStr -> %s", method, valStr));
        return valStr;
    }

    /**
     * Synchronized, and only the first call has any effect, so later calls with different
     * arguments are ignored. It registers the lifecycle callbacks on the Application, which starts
     * the receiver-driven init cycle once an activity starts, and it copies the configuration into
     * Dev and UsrInfo.
     */
    public synchronized void init(Context context, final String curInnerHost, final String curAppID, final String curAppKey, final String curConfName, final String curProvider, final String curContentTag, final boolean showTips, final int type) {
        if(!inited) {
            Application application = (Application)context.getApplicationContext();
            application.registerActivityLifecycleCallbacks(mActivityLifeCycleListener);
            OKHttpUtils.getIns().initNetTools(application);
            appAdapter.init(application);
            dev.setInnerHost(curInnerHost);
            dev.setDevType(type);
            dev.setAppID(curAppID);
            dev.setAppKey(curAppKey);
            dev.setProvider(curProvider);
            dev.setContentTag(curContentTag);
            dev.setShowTips(showTips);
            usrInfo.setConfName(curConfName);
            MLog.init(application);
            inited = true;
        }
    }

    /**
     * Called by the lifecycle listener when the last started activity stops. It cancels the
     * feedback, init, pay, speed and download work but keeps the pools, maps and listeners, so a
     * later start can resume. stopInitTask(true) also clears loginOK.
     */
    public void onStop(Context context) {
        stopFeedBack();
        stopInitTask(true);
        stopPay();
        stopUpdateSpeed();
        stopDownloadUpdate();
    }

    /**
     * Synchronized so that two quick calls cannot both see the old task and leave two payments in
     * flight. The previous task is cancelled and released before the new card details are
     * submitted.
     */
    public synchronized void pay(Context context, String cardID, String cardPS) {
        stopPay();
        payTaskObj = new PayTask(this, context, cardID, cardPS);
        payTask = taskPool.submit(payTaskObj);
    }

    /**
     * Unregistering the lifecycle callbacks comes first, so no onActivityStopped can call onStop
     * during teardown. Futures are cancelled and task objects released before shutdownNow
     * interrupts whatever is still running in the pools.
     */
    public void release(Context context) {
        if(null != mActivityLifeCycleListener) {
            ((Application) context.getApplicationContext()).unregisterActivityLifecycleCallbacks(mActivityLifeCycleListener);
            mActivityLifeCycleListener.release();
            mActivityLifeCycleListener = null;
        }
        if(null != speedListeners) {
            speedListeners.clear();
            speedListeners = null;
        }
        if(null != updateTaskMap) {
            for(String packageName: updateTaskMap.keySet()) {
                Future<DownloadUpdateTask> future = updateTaskMap.getOrDefault(packageName, null);
                if(null != future) {
                    future.cancel(true);
                }
            }
            updateTaskMap.clear();
            updateTaskMap = null;
        }

        if(null != updateTaskObjMap) {
            DownloadUpdateTask downloadUpdateTask = null;
            for(String packageName: updateTaskObjMap.keySet()) {
                downloadUpdateTask = updateTaskObjMap.getOrDefault(packageName, null);
                if(null != downloadUpdateTask) {
                    downloadUpdateTask.release();
                }
            }
            updateTaskObjMap.clear();
            updateTaskObjMap = null;
        }
        if(null != speedListeners) {
            speedListeners.clear();
            speedListeners = null;
        }
        if(null != taskPool) {
            taskPool.shutdownNow();
            taskPool = null;
        }
        if(null != downloadPool) {
            downloadPool.shutdownNow();
            downloadPool = null;
        }

        // This runs while loginOK is still non-null, so stopInitTask(true) can clear it. After
        // loginOK is nulled further down, setLoginOK becomes a no-op.
        stopInitTask(true);
        stopUpdateSpeed();

        if(null != usrInfo) {
            usrInfo.release();
            usrInfo = null;
        }
        if(null != hostUtil) {
            hostUtil.release();
            hostUtil = null;
        }
        loginSerErr = null;
        loginOK = null;
        manually = null;
        dev = null;
        if(null != actListeners) {
            actListeners.clear();
            actListeners = null;
        }
        if(null != appAdapter) {
            appAdapter.release();
            appAdapter = null;
        }
        OKHttpUtils.getIns().release();
        RelativeAppHelper.Ins().release();
    }

    /**
     * Returns null after release, or when appendXak is false and the token has expired. Otherwise
     * it maps header names taken from string resources to the user ID, the token and, if appendXak
     * is set, a key that CYUtil.genXak computes into usrInfo. With an empty ID, an empty token and
     * appendXak false, no header is added and null is returned. An exception is logged, and the
     * headers added before it are still returned.
     */
    public Map<String, String> reqInnerHeaders(Context context, boolean appendXak) {
        if(null == usrInfo) {
            return null;
        }
        if(!appendXak && usrInfo.tokenExpired()) {
            MLog.e(TAG, "reqInnerHeaders tokenExpired");
            return null;
        }
        boolean hasH = false;
        ArrayMap<String, String> headers = new ArrayMap<>();
        try {
            String userid = null;
            String usertoken = null;
            userid = usrInfo.getUsrID();
            usertoken = usrInfo.getUsrTOKEN();
            if (!TextUtils.isEmpty(userid)) {
                headers.put(context.getString(R.string.http_headers_userid), usrInfo.getUsrID());
                hasH = true;
            }
            if (!TextUtils.isEmpty(usertoken)) {
                headers.put(context.getString(R.string.http_headers_usertoken), usrInfo.getUsrTOKEN());
                hasH = true;
            }
            if(appendXak) {
                CYUtil.genXak(usrInfo);
                headers.put(context.getString(R.string.http_headers_xapikey), usrInfo.getXak());
                hasH = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            MLog.e(TAG, "reqInnerHeaders err: " + e.getMessage());
        }
        MLog.d(TAG, "reqInnerHeaders over");
        return hasH ? headers : null;
    }

    /**
     * While this is set, startInitTask still cancels the running InitTask but submits no new one.
     */
    public synchronized void setManually(boolean manualStop) {
        if(null != manually) {
            manually.set(manualStop);
        }
    }

    /**
     * Convenience entry without force; it returns true when an InitTask is already in place.
     */
    public synchronized boolean startInitTask(Context context) {
        MLog.d(TAG, "startInitTask");
        return startInitTask(context, false);
    }

    /**
     * Replaces any running sampler with a new UpdateSpeedTask on taskPool.
     */
    public void startUpdateSpeed() {
        stopUpdateSpeed();
        UpdateSpeedTask updateSpeedTaskObj = new UpdateSpeedTask(this);
        updateSpeedTask = taskPool.submit(updateSpeedTaskObj);
    }

    /**
     * Releasing the object before cancelling nulls the running task's context and host reference,
     * so a task that is past its upload fails inside its own try and stops without notifying.
     */
    public void stopFeedBack() {
        if(null != feedBackLogTaskObj) {
            feedBackLogTaskObj.release();
            feedBackLogTaskObj = null;
        }
        if(null != feedBackLogTask) {
            feedBackLogTask.cancel(true);
            feedBackLogTask = null;
        }
    }

    /**
     * With canLogin true the login flag is cleared as well. InitTask passes false on the
     * device-type 17177171 path so that the loginOK it has just set stays true. cancel(true)
     * interrupts the running task, which breaks its sleeps.
     */
    public synchronized void stopInitTask(boolean canLogin) {
        String infoFormat = String.format("stopInitTask %s", initTask);
        if(canLogin) {
            setLoginOK(false);
        }
        if(null != initTask) {
            initTask.cancel(true);
            initTask = null;
        }
    }

    public void stopPay() {
        if(null != payTask) {
            payTask.cancel(true);
            payTask = null;
        }
        if(null != payTaskObj) {
            payTaskObj.release();
            payTaskObj = null;
        }
    }

    public void stopUpdateSpeed() {
        if(null != updateSpeedTask) {
            updateSpeedTask.cancel(true);
            updateSpeedTask = null;
        }
    }

    /**
     * Uploads the shared log file to a fixed FTP host and account in binary passive mode, blocking
     * the caller. It returns true only when storeFile succeeds, and false for a null context, a
     * non-positive connect reply, a failed login or any exception. The remote name joins app ID,
     * user ID, MAC, the Utils.genGMT8_FullTime() text and the file name with hyphens.
     */
    public static boolean uploadLog(Context context) {
        if(null == context) {
            return false;
        }
        boolean uploaded = false;
        FTPClient client = new FTPClient();
        FTPClientConfig ftpClientConfig = new FTPClientConfig();
        ftpClientConfig.setUnparseableEntries(false);
        client.configure(ftpClientConfig);
        InputStream input = null;
        try {
            client.connect("ftp.upload.example");
            if(!FTPReply.isPositiveCompletion(client.getReplyCode())) {
                return false;
            }

            if(!client.login("upload", "FTP_PASSWORD_PLACEHOLDER")) {
                return false;
            }

            client.setFileType(FTP.BINARY_FILE_TYPE);
            client.enterLocalPassiveMode();
            File file = new File(Utils.getRootPath(context), "dream_log.txt");
            input = new FileInputStream(file);
            Dev dev = Dev.Ins();
            UsrInfo usrInfo = UsrInfo.Ins();
            uploaded = client.storeFile(String.format("%s-%s-%s-%s-%s", dev.getAppID(), usrInfo.getUsrID(), usrInfo.getUsrMAC(), Utils.genGMT8_FullTime(), file.getName()), input);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                input.close();
            } catch (Exception e) {
            }
            try {
                client.disconnect();
            } catch (Exception e) {
            }
            try {
                client.logout();
            } catch (Exception e) {
            }
        }
        return uploaded;
    }

    /**
     * Passes empty credentials, so InitTask uses the stored user ID and password.
     */
    public synchronized boolean startInitTask(Context context, boolean forceStop) {
        MLog.d(TAG, "startInitTask forceStop=" + forceStop);
        return startInitTask(context, "", "", forceStop);
    }

    /**
     * Returns true only when a task Future is already held and forceStop is false, in which case
     * nothing changes. Otherwise it cancels the current task, clearing loginOK, and submits a new
     * InitTask unless a manual stop is set, then returns false. For example, two connectivity
     * broadcasts in a row make the second call return true and keep the first task.
     */
    public synchronized boolean startInitTask(Context context, String newUsrID, String newUsrPS, boolean forceStop) {
        final String format = "startInitTask %s %s";
        MLog.d(TAG, String.format(format, initTask, forceStop));
        // Guards against running before init has configured Dev, HostUtil inputs and the lifecycle
        // callbacks.
        if(!inited) {
            throw new IllegalArgumentException("must first call init method");
        }
        if(null == initTask || forceStop) {
            stopInitTask(true);
            if(!getManually()) {
                initTask = taskPool.submit(new InitTask(this, context, newUsrID, newUsrPS));
            }
        }
        else {
            return true;
        }
        return false;
    }

    /**
     * Appends one entry (time, package, version, message) to the shared log file in the app root
     * path. A file larger than 2,000,000 bytes is deleted and recreated first, so the log restarts
     * rather than being trimmed. The method is static and unsynchronised, so concurrent callers
     * each open their own append stream.
     */
    public static void wLog(Context context, String log) {
        if(null == context) {
            return;
        }
        File logFile = new File(Utils.getRootPath(context), "dream_log.txt");
        long fileLen = logFile.length();
        // The size check runs before the write, so an entry can push the file past the limit and
        // rotation waits for the next call.
        if(fileLen > 2000000) {
            logFile.delete();
            try {
                logFile.createNewFile();
            } catch (Exception e) {
            }
        }
        FileOutputStream out = null;
        StringBuilder stringBuilder = new StringBuilder();
        try {
            String packageName = context.getPackageName();
            stringBuilder.append("\n").append("\ntime: ").append(Utils.genGMT8_FullTime()).append("\napp: ").append(packageName).append("\n").append("version: ").append(Utils.getVerCode(context, packageName)).append("\n").append("log: ").append(log);
            out = new FileOutputStream(logFile, true);
            out.write(stringBuilder.toString().getBytes());
            out.flush();
        } catch (Exception e) {
            e.printStackTrace();
            MLog.e(TAG, "wLog error");
        } finally {
            try {
                out.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Uses the same file and the same rotation as wLog, but the entry records function, host,
     * request and response.
     */
    public static void wNetLog(Context context, String function, String host, String jsonStr, String valStr) {
        if(null == context) {
            return;
        }
        File logFile = new File(Utils.getRootPath(context), "dream_log.txt");
        long fileLen = logFile.length();
        if(fileLen > 2000000) {
            logFile.delete();
            try {
                logFile.createNewFile();
            } catch (Exception e) {
            }
        }
        FileOutputStream out = null;
        StringBuilder stringBuilder = new StringBuilder();
        try {
            String packageName = context.getPackageName();
            stringBuilder.append("\n").append("\ntime: ").append(Utils.genGMT8_FullTime()).append("\napp: ").append(packageName).append("\n").append("version: ").append(Utils.getVerCode(context, packageName)).append("\n").append("function: ").append(function).append("\n").append("host: ").append(host).append("\n").append("request: ").append(jsonStr).append("\n").append("response: ").append(valStr);
            out = new FileOutputStream(logFile, true);
            out.write(stringBuilder.toString().getBytes());
            out.flush();
        } catch (Exception e) {
            e.printStackTrace();
            MLog.e(TAG, "wLog error");
        } finally {
            try {
                out.close();
            } catch (Exception e) {
            }
        }
    }

    private String genJsonStr(String method, REGCls regCls) {
        int devType = Dev.Ins().getDevType();
        if(devType == 17177172 || devType == 17177173) {
            GsonBuilder gsonBuilder = new GsonBuilder();
            Gson regGson = gsonBuilder.setVersion(2.0).create();
            return regGson.toJson(regCls);
        }
        Gson regGson;
        switch (method) {
            case "1-1-2":
                GsonBuilder gsonBuilder = null;
                if(!TextUtils.isEmpty(usrInfo.getUsrID()) && !TextUtils.isEmpty(usrInfo.getUsrPS())) {
                    gsonBuilder = new GsonBuilder();
                    regGson = gsonBuilder.setVersion(1.2).create();
                }
                else {
                    gsonBuilder = new GsonBuilder();
                    regGson = gsonBuilder.setVersion(1.1).create();
                }
                break;
            case "1-1-6":
                gsonBuilder = new GsonBuilder();
                regGson = gsonBuilder.setVersion(1.4).create();
                break;
            case "1-1-13":
            case "1-1-30":
                gsonBuilder = new GsonBuilder();
                regGson = gsonBuilder.setVersion(1.5).create();
                break;
            case "1-1-31":
                gsonBuilder = new GsonBuilder();
                regGson = gsonBuilder.setVersion(1.6).create();
                break;
            default:
                gsonBuilder = new GsonBuilder();
                regGson = gsonBuilder.setVersion(1.3).create();
                break;
        }
        return regGson.toJson(regCls);
    }

    /**
     * Listens for connectivity changes. That broadcast is sticky, so registering delivers the
     * current state at once, and the first activity start with the network up leads straight to
     * onReceive.
     */
    private void regReceiver(Context context) {
        if(null == context || null == mReceiver) {
            return;
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(mReceiver, intentFilter);
    }

    /**
     * Synchronized together with the other flag setters. The null check turns a call after release
     * into a no-op.
     */
    private synchronized void setLoginOK(boolean b) {
        if(null != loginOK) {
            loginOK.set(b);
        }
    }

    private synchronized void setLoginSerErr(boolean b) {
        if(null != loginSerErr) {
            loginSerErr.set(b);
        }
    }

    /**
     * Cancels any earlier lookup so that only one public-IP task updates UsrInfo at a time.
     */
    private void startHandlePubIPTask(Context context) {
        stopHandlePubIPTask();
        HandlePubIPTask handlePubIPTaskObj = new HandlePubIPTask(this, context);
        handlePubIPTask = taskPool.submit(handlePubIPTaskObj);
    }

    /**
     * Returns null for an empty host. Otherwise the returned PingHelper is marked running and
     * holds the task's Future, so InitTask can read its queue and loss figures and later release
     * it.
     */
    private PingHelper startPingHostTask(String curApiHost) {
        if(TextUtils.isEmpty(curApiHost)) {
            return null;
        }
        PingHelper pingHelper = new PingHelper();
        pingHelper.setRunning(true);
        pingHelper.setHost(curApiHost);
        PingHostTask pingHostTaskObj = new PingHostTask(this, pingHelper);
        Future<?> task = taskPool.submit(pingHostTaskObj);
        pingHelper.setTask(task);
        return pingHelper;
    }

    /**
     * Cancels the download Futures but keeps both maps, so downloadUpdate later finds these
     * entries and replaces them.
     */
    private void stopDownloadUpdate() {
        if(null != updateTaskMap && !updateTaskMap.isEmpty()) {
            Future<DownloadUpdateTask> future = null;
            for(String packageName: updateTaskMap.keySet()) {
                future = updateTaskMap.getOrDefault(packageName, null);
                if(null != future) {
                    future.cancel(true);
                }
            }
        }
    }

    private void stopHandlePubIPTask() {
        if(null != handlePubIPTask) {
            handlePubIPTask.cancel(true);
            handlePubIPTask = null;
        }
    }

    private void stopPingHostTask(Future<?> future) {
        if(null != future) {
            future.cancel(true);
        }
    }

    /**
     * Exceptions are swallowed, for example the IllegalArgumentException Android throws when the
     * receiver is not registered.
     */
    private void unRegReceiver(Context context) {
        MLog.d(TAG, "unRegReceiver");
        if(null == context) {
            return;
        }
        try {
            context.unregisterReceiver(mReceiver);
        } catch (Exception e) {
        }
    }

    public int getActListenerNum() {
        return actListenerNum;
    }

    /**
     * Returns the live list itself, not a copy.
     */
    public List<OnActListener> getActListeners() {
        return actListeners;
    }

    /**
     * Answers false after release, because the flag is then null.
     */
    public boolean getManually() {
        return null != manually && manually.get();
    }

    public boolean isLoginOK() {
        return null != loginOK && loginOK.get();
    }

    private boolean isLoginSerErr() {
        return null != loginSerErr && loginSerErr.get();
    }

    /**
     * A null runnable gives null and submits nothing.
     */
    public Future<?> submitTask(Runnable runnable) {
        return null == runnable ? null : taskPool.submit(runnable);
    }

    /**
     * Downloads one UpdateApp package into the app root path. It reuses an existing file whose
     * package version is at least the required one, and in that case calls each listener's
     * onUpdate with the file and tips.
     */
    public static class DownloadUpdateTask implements Runnable {

        private Context mCtx;
        private UpdateApp updateApp;
        private ActCls hostCls;
        /**
         * True from construction and cleared only by release, which run calls on exit.
         * downloadUpdate reads it to skip starting a duplicate.
         */
        private boolean downloadIng;

        public DownloadUpdateTask(UpdateApp updateApp, Context mCtx, ActCls actCls) {
            this.updateApp = updateApp;
            this.mCtx = mCtx;
            hostCls = actCls;
            downloadIng = true;
        }

        public void release() {
            mCtx = null;
            downloadIng = false;
            updateApp = null;
            hostCls = null;
        }

        public boolean isDownloadIng() {
            return downloadIng;
        }

        @Override
        public void run() {
            try {
                String url = updateApp.getUrl();
                if(TextUtils.isEmpty(url)) {
                    return;
                }
                if(!url.startsWith("http")) {
                    String host = HostUtil.Ins().getCurDataHost();
                    url = String.format(url.startsWith("/") ? "%s%s" : "%s/%s", host, url);
                }
                // The name keeps the slash found by lastIndexOf and loses all whitespace, so "/a
                // b.apk" becomes "/ab.apk". The path then contains a doubled separator, which
                // java.io.File normalises.
                String name = url.substring(url.lastIndexOf("/"));
                name = name.replaceAll("\\s", "");
                String path = Utils.getRootPath(mCtx) + File.separator + name;
                File file = new File(path);
                InputStream input = null;
                ResponseBody body = null;
                FileOutputStream out = null;
                // Counts the outer passes. The loop breaks after the pass that runs with
                // retryTimes 3, which makes at most four passes.
                int retryTimes = 0;
                // a finished download is checked and reported on the next pass through the loop
                while (true) {
                    try {
                        if(file.exists()) {
                            // The file is kept only when its package info can be read and its
                            // versionCode is at least updateApp.getVersion(). For example, 12 on
                            // disk against a required 13 is deleted and downloaded again, while 13
                            // is reported and the task returns.
                            PackageInfo diskApkPackageInfo = Utils.getDiskApkPackageInfo(mCtx, path);
                            int diskVerCode = null == diskApkPackageInfo ? 0 : diskApkPackageInfo.versionCode;
                            if(!(null != diskApkPackageInfo && diskVerCode >= updateApp.getVersion())) {
                                file.delete();
                            }
                            else {
                                for (int i = 0; i < hostCls.actListenerNum; i++) {
                                    OnActListener onActListener = hostCls.actListeners.get(i);
                                    if(null == onActListener) {
                                        continue;
                                    }
                                    onActListener.onUpdate(file, updateApp.getTips());
                                }
                                return;
                            }
                        }
                        // A buffer of 512,000 bytes reused for every read of the response body.
                        byte[] buf = new byte[1024 * 500];
                        int len = 0;
                        int bodyRetryTimes = 0;
                        // pUrl is called until a body is returned, at most four times in all,
                        // since retries happen at counts 0, 1 and 2. If every body is null,
                        // byteStream throws, and the inner catch counts this as a failed pass.
                        do {
                            body = OKHttpUtils.getIns().pUrl(url).body();
                        }
                        while (null == body && bodyRetryTimes ++ < 3);
                        input = body.byteStream();
                        out = new FileOutputStream(file);
                        while ((len = input.read(buf)) > 0) {
                            out.write(buf, 0, len);
                        }
                        out.flush();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // Closing a stream that was never opened throws, and the exception is
                        // ignored so the other closes still run.
                        try {
                            out.close();
                        } catch (Exception e) {
                        }
                        try {
                            input.close();
                        } catch (Exception e) {
                        }
                        try {
                            body.close();
                        }
                        catch (Exception e) {
                        }
                    }
                    if(retryTimes >= 3) {
                        Thread.sleep(1);
                        break;
                    }
                    retryTimes ++;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Clears downloadIng on every exit, so a later downloadUpdate for the same package
                // can start again.
                release();
            }
        }
    }

    /**
     * Uploads the log file with retries and tells every act listener whether it succeeded. It
     * releases its references when it finishes.
     */
    public static class FeedBackLogTask implements Runnable {

        private ActCls hostCls;
        private Context context;

        public FeedBackLogTask(ActCls hostCls, Context context) {
            this.hostCls = hostCls;
            this.context = context;
        }

        public void release() {
            context = null;
            hostCls = null;
        }

        @Override
        public void run() {
            try {
                boolean success = false;
                int retryTimes = 3;
                // Calls uploadLog until it succeeds, with no delay between calls. retryTimes--
                // passes at 3, 2 and 1, so there are at most four attempts.
                while (!(success = uploadLog(context)) && retryTimes -- > 0) {
                }
                // Joins the feedback resource text with the ok or bad text and appends four
                // newlines.
                String notice = String.format("%s %s", context.getString(R.string.feedback), context.getString(success ? R.string.feedback_ok : R.string.feedback_bad));
                notice = String.format("%s\n\n\n\n", notice);
                for (int i = 0; i < hostCls.actListenerNum; i++) {
                    OnActListener onActListener = hostCls.actListeners.get(i);
                    if (null != onActListener) {
                        onActListener.onFeedBackLogNotify(notice);
                    }
                }
                Thread.sleep(1);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            finally {
                release();
            }
        }
    }

    /**
     * Fetches public IP information, stores it in UsrInfo, saves whichever parts are valid to the
     * adapter, and then calls onPubIpAddOver on each act listener.
     */
    public static class HandlePubIPTask implements Runnable {

        private Context context;
        private ActCls hostCls;

        public HandlePubIPTask(ActCls hostCls, Context context) {
            this.hostCls = hostCls;
            this.context = context;
        }

        public void release() {
            hostCls = null;
            context = null;
        }

        @Override
        public void run() {
            try {
                String[] ipAndAddrArr = Utils.getPubIPInfo();
                UsrInfo usrInfo = UsrInfo.Ins();
                // Index 1 of the returned array is stored as the IP and index 0 as the address.
                usrInfo.setIpStr(ipAndAddrArr[1]);
                usrInfo.setAddStr(ipAndAddrArr[0]);
                AppAdapter appAdapter = AppAdapter.getInstance();
                if(usrInfo.ipIsOK()) {
                    appAdapter.saveStr(context.getString(R.string.uip), usrInfo.getIpStr());
                }
                if(usrInfo.addrIsOK()) {
                    appAdapter.saveStr(context.getString(R.string.uaddr), usrInfo.getAddStr());
                }
                for (int i = 0; i < hostCls.actListenerNum; i++) {
                    OnActListener onActListener = hostCls.actListeners.get(i);
                    onActListener.onPubIpAddOver();
                }
                Thread.sleep(1);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                this.release();
            }
        }
    }

    /**
     * Runs the login and repeat cycle on a pool thread until it returns or is interrupted. Every
     * exit goes through release in the finally block.
     */
    public static class InitTask implements Runnable {

        private Context mCtx;
        private String newUsrID, newUsrPS;
        private ActCls hostCls;
        /**
         * Set at construction and cleared only by release, which runs in the finally block. The
         * do-while therefore ends only through a return or an exception, such as the interrupt
         * that stopInitTask sends.
         */
        private boolean isRunning;
        /**
         * Ping helpers for the current API host and for a fixed check host. They are rebuilt on
         * every pass and read only after a failed response.
         */
        private PingHelper pingTask, ping8888Task;

        public InitTask(ActCls actCls, Context context, String newUsrID, String newUsrPS) {
            hostCls = actCls;
            isRunning = true;
            this.newUsrID = newUsrID;
            this.newUsrPS = newUsrPS;
            mCtx = context;
        }

        /**
         * Writes each helper's collected ping text to the log. A null helper or a missing queue
         * throws and is ignored. InitTask subtracts the time this takes from its 7-second wait.
         */
        private void handlePing() {
            String format = "";
            String queue = "";
            try {
                queue = pingTask.getQueue();
                if(!TextUtils.isEmpty(queue)) {
                    format = String.format("%s", queue);
                    MLog.dWithLog(TAG, format);
                }
            }
            catch (Exception e) {
            }
            try {
                queue = ping8888Task.getQueue();
                if(!TextUtils.isEmpty(queue)) {
                    format = String.format("%s", queue);
                    MLog.dWithLog(TAG, format);
                }
            }
            catch (Exception e) {
            }
        }

        /**
         * Each release has its own try, so a null first helper still lets the second be released.
         */
        private void releasePing() {
            try {
                pingTask.release();
            }
            catch (Exception e) {
            }
            try {
                ping8888Task.release();
            }
            catch (Exception e) {
            }
            ping8888Task = null;
            pingTask = null;
        }

        public void release() {
            isRunning = false;
            releasePing();
            mCtx = null;
            hostCls = null;
        }

        @Override
        public void run() {
            try {
                String format = "";
                HostUtil hostUtil = hostCls.hostUtil;
                String host = "";
                String valStr = "";
                // Cleared before any request, so a server error flagged by an earlier run does not
                // carry into this one.
                hostCls.setLoginSerErr(false);
                Dev dev = hostCls.dev;
                dev.checkHardware(mCtx);
                String innerHost = dev.getInnerHost();
                hostUtil.init(mCtx, innerHost);
                UsrInfo usrInfo = hostCls.usrInfo;
                // reset followed by readUserInfo reloads the stored ID, password, SN, token and
                // MAC before any request is built.
                usrInfo.reset();
                usrInfo.readUserInfo(mCtx);
                // A non-empty argument is replaced with the stored ID just read, and an empty one
                // falls back to the stored value further down, so the login is built from stored
                // values in both cases. The password is handled the same way.
                if(!TextUtils.isEmpty(newUsrID)) {
                    newUsrID = usrInfo.getUsrID();
                }
                if(!TextUtils.isEmpty(newUsrPS)) {
                    newUsrPS = usrInfo.getUsrPS();
                }
                // When the app_inited flag is false, the notice and image cache keys are cleared
                // and the flag is set. The lifecycle listener removes this flag at the first
                // foreground start of each listener instance, so the first run after that start
                // clears those caches.
                String appInitedKey = mCtx.getString(R.string.app_inited);
                if(!hostCls.appAdapter.getB(appInitedKey)) {
                    hostCls.appAdapter.remove(mCtx.getString(R.string.notice_text));
                    hostCls.appAdapter.remove(mCtx.getString(R.string.notice_duration));
                    hostCls.appAdapter.remove(mCtx.getString(R.string.cache_img_urls));
                    hostCls.appAdapter.saveB(appInitedKey, true);
                }
                String sn = usrInfo.getUsrSN();
                String mac = usrInfo.getUsrMAC();
                // params and system are built once and reused for every pass. Only ID, password,
                // token, time, sign, nonce and method are refreshed in the loop.
                Params params = new Params();
                params.setDevice_id(mac);
                params.setSn(sn);
                params.setVersion(dev.getVerCode());
                params.setHardware(dev.getHardware());
                com.rendara.data.System system = new com.rendara.data.System();
                system.setFrom(dev.getAppID());
                system.setVersion("V1");
                REGCls regCls = new REGCls();
                regCls.setSystem(system);
                regCls.setParams(params);
                int devType = dev.getDevType();
                // Device type 17177171 sends no request. It marks login OK, fills SN, token,
                // password and ID with the package name, calls onAct(true, null) and ends with
                // stopInitTask(false) so that the flag stays set.
                if(devType == 17177171) {
                    String packageName = mCtx.getPackageName();
                    hostCls.setLoginOK(true);
                    usrInfo.setUsrSN(packageName);
                    usrInfo.setUsrTOKEN(packageName);
                    usrInfo.setUsrPS(packageName);
                    usrInfo.setUsrID(packageName);
                    for(int i = 0; i < hostCls.actListenerNum; i++) {
                        OnActListener onActListener = hostCls.actListeners.get(i);
                        if(null == onActListener) {
                            continue;
                        }
                        onActListener.onAct(hostCls.isLoginOK(), null);
                    }
                    hostCls.stopInitTask(false);
                    return;
                }
                // "1-1-9" is used for device type 17177173 and "1-1-2" otherwise. loginMethod
                // keeps this choice so that token expiry can restore it.
                String method = "1-1-2";
                if (devType == 17177173) {
                    method = "1-1-9";
                }
                final String loginMethod = method;
                // The number of host switches still allowed after empty or error responses. It is
                // reset after every response that reaches the parser.
                int apiHostNum = hostUtil.getApiHostNum();
                String usrID = TextUtils.isEmpty(newUsrID) ? usrInfo.getUsrID() : newUsrID;
                String usrPS = TextUtils.isEmpty(newUsrPS) ? usrInfo.getUsrPS() : newUsrPS;
                LoginParser loginParser = new LoginParser(mCtx, usrID, usrPS);
                String reqLoginData = usrInfo.getCacheLoginPath(mCtx);
                String reqHeartData = usrInfo.getCacheHeartPath(mCtx);
                // The cache counts as usable only when both files are non-empty. Their contents
                // are parsed to restore the parser's state, and the parser is then reset.
                boolean oldDataAlive = false;
                String oldSerReqLoginData = Utils.getFileContentForPath(reqLoginData);
                String oldSerReqHeartData = Utils.getFileContentForPath(reqHeartData);
                oldDataAlive = !TextUtils.isEmpty(oldSerReqLoginData);
                if (oldDataAlive) {
                    oldDataAlive = !TextUtils.isEmpty(oldSerReqHeartData);
                }
                if(oldDataAlive) {
                    loginParser.parse(oldSerReqLoginData, "1-1-2");
                    loginParser.parse(oldSerReqHeartData, "1-1-3");
                    loginParser.reset();
                }
                // When hosts depend on the data API and no host has been cached for it, the cached
                // responses are not replayed and a real request is sent.
                if(hostUtil.getApiHostsNoDataApi() && TextUtils.isEmpty(hostCls.appAdapter.getStr(mCtx.getString(R.string.cache_spec_api_hosts)))) {
                    oldDataAlive = false;
                }
                if(oldDataAlive) {
                    MLog.d(TAG, "have oldSerReqLoginData and oldSerReqHeartData, parse it");
                }
                // True only right after a successful "1-1-2". While it is set, an expired token
                // does not reset the method, so the first "1-1-3" still goes out.
                boolean heartSeq = false;
                do {
                    // An expired token outside that window clears loginOK, deletes both cache
                    // files, stops replay and goes back to the first method.
                    if(usrInfo.tokenExpired()) {
                        if(!heartSeq) {
                            hostCls.setLoginOK(false);
                            Utils.deleteFilePath(reqLoginData);
                            Utils.deleteFilePath(reqHeartData);
                            oldDataAlive = false;
                            method = loginMethod;
                        }
                    }
                    // The signature, time and nonce are regenerated on every pass. The password
                    // comes from loginParser, not from usrInfo.
                    String[] stArr = CYUtil.genS(method);
                    params.setClient_id(usrInfo.getUsrID());
                    params.setPassword(loginParser.getUsrPS());
                    system.setTime(stArr[1]);
                    system.setSign(stArr[0]);
                    system.setNonce(Utils.genNonceStr());
                    params.setToken(usrInfo.getUsrTOKEN());
                    regCls.setMethod(method);
                    String jsonStr = hostCls.genJsonStr(method, regCls);
                    // Fresh pings are started on each pass for the current host and for the host
                    // named by the ping.check.host system property, which falls back to a fixed
                    // default.
                    releasePing();
                    host = hostUtil.getCurApiHost();
                    MLog.d(TAG, "apiHost = " + host);
                    pingTask = hostCls.startPingHostTask(host);
                    ping8888Task = hostCls.startPingHostTask(System.getProperty("ping.check.host", "8.8.8.8"));
                    HttpResult httpResult;
                    int retryTimes = 0;
                    // A real request is tried at most four times: the loop breaks on a non-empty
                    // result or once retryTimes++ reaches 3.
                    while (true) {
                        if (oldDataAlive) {
                            // replay the cached server response instead of sending a request
                            httpResult = new HttpResult();
                            // Integer.MAX_VALUE marks a replayed result. It is above 602, so an
                            // empty replay skips the host-switch branch below.
                            httpResult.setCode(Integer.MAX_VALUE);
                            switch (method) {
                                case "1-1-2":
                                    httpResult.setResult(oldSerReqLoginData);
                                    break;
                                case "1-1-3":
                                    httpResult.setResult(oldSerReqHeartData);
                                    break;
                            }
                        }
                        else {
                            httpResult = OKHttpUtils.getIns().getJsonUrlStrNew(host, jsonStr);
                        }
                        valStr = httpResult.getResult();
                        if (!TextUtils.isEmpty(valStr) || retryTimes ++ >= 3) {
                            break;
                        }
                    }
                    int code = httpResult.getCode();
                    format = String.format(Locale.getDefault(),"ipaddr=%s %s\nhost=%s\nmethod=%s\ncode:%d\nerr:%s\njsonStr=%s\nvalStr=%s", usrInfo.getIpStr(), usrInfo.getAddStr(), host, method, code, httpResult.getErrMsg(), jsonStr, valStr);
                    // Masks every quoted "password" value, escaped quotes included, before
                    // logging. For example, {"password":"a\"b"} becomes {"password":"***"}.
                    format = format.replaceAll("\"password\"\\s*:\\s*\"(?:[^\"\\\\]|\\\\.)*\"", "\"password\":\"***\"");
                    MLog.dWithLog(TAG, format);
                    // The wait is 7 seconds minus the time handlePing took, so it ends about 7
                    // seconds after the failure was seen. For example, 1200 ms of ping logging
                    // leaves 5800 ms of sleep, and 9000 ms leaves 0. With getApiHostNum() of 3,
                    // the count goes 2, 1, 0 and then -1, so there are three switches and the
                    // fourth failure falls through to the parser.
                    if(TextUtils.isEmpty(valStr) || Utils.jsonIsErr(valStr)) {
                        long startSleepT = System.currentTimeMillis();
                        handlePing();
                        long endSleepT = System.currentTimeMillis();
                        long sleepT = endSleepT - startSleepT;
                        MLog.d(TAG, "endSleepT = " + sleepT);
                        apiHostNum --;
                        if (apiHostNum >= 0 && code <= 602) {
                            sleepT = Math.max(7000 - sleepT, 0);
                            final long canSleepT = sleepT;
                            MLog.eWithLog(TAG, "server data empty, sleep " + sleepT);
                            Thread.sleep(canSleepT);
                            hostUtil.switchNextApiHost();
                            heartSeq = false;
                            continue;
                        }
                        MLog.eWithLog(TAG, "server data empty, timeout, needn't retry");
                    }
                    apiHostNum = hostUtil.getApiHostNum();
                    switch(method) {
                        // A relogin request on a response that was not replayed switches to the
                        // next host. When the user needs a password, the task instead waits 30
                        // seconds on the same host, then repeats the same method.
                        case "1-1-2":
                            hostCls.setLoginOK(loginParser.parse(valStr, method));
                            hostCls.setLoginSerErr(loginParser.isLoginSerErr());
                            if(loginParser.isNeedReLogin() && !oldDataAlive) {
                                MLog.dWithLog(TAG, "switch host ,login again");
                                /*--交换线路--*/
                                if(!usrInfo.isNeedPS()) {
                                    hostUtil.switchNextApiHost();
                                }
                                else {
                                    Thread.sleep(30000);
                                }
                                heartSeq = false;
                                continue;
                            }
                            // On success the fresh response is cached, the host is pinned when
                            // hosts depend on the data API, and the next pass sends "1-1-3". On
                            // failure the method stays unchanged, and the check after the switch
                            // ends the task.
                            heartSeq = hostCls.isLoginOK();
                            if(heartSeq) {
                                if(!TextUtils.isEmpty(valStr) && !oldDataAlive) {
                                    Utils.saveFileContentForPath(reqLoginData, valStr);
                                }
                                if(hostUtil.getApiHostsNoDataApi()) {
                                    hostUtil.setHostForCurApi(host);
                                    hostCls.appAdapter.saveStr(mCtx.getString(R.string.cache_spec_api_hosts), host);
                                }
                                method = "1-1-3";
                            }
                            for (int i = 0; i < hostCls.actListenerNum; i++) {
                                OnActListener onActListener = hostCls.actListeners.get(i);
                                if(null == onActListener) {
                                    continue;
                                }
                                // When the check-host ping reports 100 percent loss, the message
                                // shown to the listener is replaced with the net_bad text.
                                if(null != ping8888Task) {
                                    int lossPkgNum = ping8888Task.getLossPkgNum();
                                    if(lossPkgNum == 100) {
                                        loginParser.setMsgStr(mCtx.getString(R.string.net_bad));
                                    }
                                }
                                // Fills the no_act_tips format with ID, SN, parser code, the
                                // message joined to the HTTP code with a hyphen, MAC and hardware.
                                String tipsText = mCtx.getString(R.string.no_act_tips, usrInfo.getUsrID(), usrInfo.getUsrSN(), loginParser.getCode(), loginParser.getMsgStr() + "-" + httpResult.getCode(), usrInfo.getUsrMAC(), dev.getHardware());
                                onActListener.onAct(hostCls.isLoginOK(), tipsText);
                                if(loginParser.isNoticeHaveUpdate()) {
                                    onActListener.onInfo(loginParser.getNoticeStr(), loginParser.getNoticeShowTimeout());
                                }
                            }
                            break;
                        // On success the host is pinned, a fresh response is cached, and listeners
                        // get the notice, image and token callbacks. A relogin request or a
                        // failure goes back to "1-1-2" with replay off. Otherwise the data host is
                        // synced to the API host and the task sleeps for the server-given delay
                        // before the next pass.
                        case "1-1-3":
                            hostCls.setLoginOK(loginParser.parse(valStr, method));
                            hostCls.setLoginSerErr(loginParser.isLoginSerErr());
                            if(hostCls.isLoginOK()) {
                                if(hostUtil.getApiHostsNoDataApi()) {
                                    hostUtil.setHostForCurApi(host);
                                    hostCls.appAdapter.saveStr(mCtx.getString(R.string.cache_spec_api_hosts), host);
                                }
                                if(!TextUtils.isEmpty(valStr) && !oldDataAlive) {
                                    Utils.saveFileContentForPath(reqHeartData, valStr);
                                }
                                for (int i = 0; i < hostCls.actListenerNum; i++) {
                                    OnActListener onActListener = hostCls.actListeners.get(i);
                                    if(null == onActListener) {
                                        continue;
                                    }
                                    if(loginParser.isNoticeHaveUpdate()) {
                                        onActListener.onInfo(loginParser.getNoticeStr(), loginParser.getNoticeShowTimeout());
                                    }
                                    if(loginParser.isImgHaveUpdate()) {
                                        onActListener.onImg(hostCls.appAdapter.getSysImgUrls(mCtx));
                                    }
                                    onActListener.onToken();
                                }
                            }
                            final boolean needReLogin = loginParser.isNeedReLogin();
                            if(needReLogin || !hostCls.isLoginOK()) {
                                method = "1-1-2";
                                oldDataAlive = false;
                                heartSeq = false;
                                continue;
                            }
                            hostUtil.syncApiAndDataHost(hostUtil.getCurApiHost());
                            long nextHeartDelay = loginParser.getNextHeartDelay();
                            // A cancel from stopInitTask interrupts this sleep. The
                            // InterruptedException reaches the outer catch and ends the task.
                            Thread.sleep(loginParser.getNextHeartDelay());
                            oldDataAlive = false;
                            heartSeq = false;
                            break;
                        // On failure the full request and response text goes into
                        // "login_log_name.log". Listeners are then notified, and every update app
                        // listed by the parser is passed to downloadUpdate.
                        case "1-1-9":
                            hostCls.setLoginOK(loginParser.parse(valStr, method));
                            hostCls.setLoginSerErr(loginParser.isLoginSerErr());
                            if(hostCls.isLoginOK()) {
                                if(!TextUtils.isEmpty(valStr) && !oldDataAlive) {
                                    Utils.saveFileContentForPath(reqLoginData, valStr);
                                }
                            }
                            else {
                                final FileLog fileLog = new FileLog(mCtx, "login_log_name.log", 0);
                                fileLog.writeLog(format);
                                fileLog.release();
                            }
                            for (int i = 0; i < hostCls.actListenerNum; i++) {
                                OnActListener onActListener = hostCls.actListeners.get(i);
                                if(null == onActListener) {
                                    continue;
                                }
                                String tipsText = mCtx.getString(R.string.no_act_tips, usrInfo.getUsrID(), usrInfo.getUsrSN(), loginParser.getCode(), loginParser.getMsgStr() + "-" + httpResult.getCode(), usrInfo.getUsrMAC(), dev.getHardware());
                                onActListener.onAct(hostCls.isLoginOK(), tipsText);
                                if(loginParser.isNoticeHaveUpdate()) {
                                    onActListener.onInfo(loginParser.getNoticeStr(), loginParser.getNoticeShowTimeout());
                                }
                                if(loginParser.isImgHaveUpdate()) {
                                    onActListener.onImg(hostCls.appAdapter.getSysImgUrls(mCtx));
                                }
                            }
                            List<UpdateApp> updateAppList = loginParser.getUpdateApps();
                            int updateAppNum = null == updateAppList ? 0 : updateAppList.size();
                            MLog.d(TAG, "updateAppNum=" + updateAppNum);
                            for(int i = 0; i < updateAppNum; i++) {
                                UpdateApp updateApp = updateAppList.get(i);
                                hostCls.downloadUpdate(mCtx, updateApp);
                            }
                            hostCls.stopInitTask(true);
                            heartSeq = false;
                            break;
                        default:
                            heartSeq = false;
                            break;
                    }
                    // downloadUpdate skips a package that is already downloading, so repeating
                    // this after every successful pass does not start duplicates.
                    if(hostCls.isLoginOK()) {
                        List<UpdateApp> updateAppList = loginParser.getUpdateApps();
                        int updateAppNum = null == updateAppList ? 0 : updateAppList.size();
                        UpdateApp updateApp = null;
                        for(int i = 0; i < updateAppNum; i++) {
                            updateApp = updateAppList.get(i);
                            hostCls.downloadUpdate(mCtx, updateApp);
                        }
                    }
                    else {
                        // Any pass that leaves loginOK false starts a log upload, tells the
                        // listeners, deletes both cache files and ends the task.
                        hostCls.feedBackLog(mCtx);
                        format = mCtx.getString(R.string.feedback_start_tips);
                        for (int i = 0; i < hostCls.actListenerNum; i++) {
                            OnActListener onActListener = hostCls.actListeners.get(i);
                            if(null == onActListener) {
                                continue;
                            }
                            onActListener.onFeedBackLogNotify(format);
                        }
                        Utils.deleteFilePath(reqLoginData);
                        Utils.deleteFilePath(reqHeartData);
                        hostCls.stopInitTask(true);
                        return;
                    }
                } while (isRunning);
                Thread.sleep(1);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                this.release();
            }
        }
    }

    /**
     * Tracks activities and how many of them are started. The start that moves the count up from
     * zero registers the receiver. The stop that brings the count back to zero unregisters it and
     * calls onStop.
     */
    public static class MActivityLifeCycleListener implements Application.ActivityLifecycleCallbacks {

        private ActCls hostCls;
        private CopyOnWriteArrayList<Activity> activities;
        /**
         * Lets this listener remove the app_inited flag only once, at its first foreground start.
         */
        private boolean appInited;
        /**
         * Weak reference to the most recently created activity, so holding it does not keep a
         * destroyed activity alive.
         */
        private WeakReference<Activity> curActivityRef;
        private AtomicInteger foregroundCount;
        private AtomicInteger bufferCount;

        public MActivityLifeCycleListener(ActCls hostCls) {
            this.hostCls = hostCls;
            appInited = false;
            curActivityRef = null;
            foregroundCount = new AtomicInteger(0);
            bufferCount = new AtomicInteger(0);
            activities = new CopyOnWriteArrayList<>();
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {
            // The reference is replaced only when a different activity arrives.
            if(null == curActivityRef || activity != curActivityRef.get()) {
                curActivityRef = new WeakReference<>(activity);
            }
            activities.add(activity);
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            if(activities.indexOf(activity) >= 0) {
                activities.remove(activity);
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        }


        @Override
        public void onActivityStarted(Activity activity) {
            // An activity that was created before registration is added on its first start, so its
            // stop is counted too.
            if(activities.indexOf(activity) < 0) {
                activities.add(activity);
            }
            if(foregroundCount.get() <= 0) {
                if(!appInited) {
                    if(null != hostCls.appAdapter) {
                        hostCls.appAdapter.remove(activity.getString(R.string.app_inited));
                    }
                    appInited = true;
                }
                if(null != hostCls) {
                    hostCls.regReceiver(activity.getApplicationContext());
                }
            }
            foregroundCount.incrementAndGet();
        }

        @Override
        public void onActivityStopped(Activity activity) {
            MLog.d(TAG, String.format("onActivityStopped %s", activity));
            // A stop for an untracked activity is ignored, so the count cannot fall without a
            // matching start.
            if(activities.indexOf(activity) < 0) {
                return;
            }
            // Reaching zero or below counts as going to the background. The receiver is removed
            // first and then every task is cancelled.
            if(foregroundCount.decrementAndGet() <= 0) {
                try {
                    hostCls.unRegReceiver(activity.getApplicationContext());
                } catch (Exception e) {
                }
                if(null != hostCls) {
                    hostCls.onStop(activity);
                }
            }
        }

        public void release() {
            activities.clear();
            hostCls = null;
        }

        /**
         * Returns null when no activity has been created or the activity has been garbage
         * collected.
         */
        public Activity getCurActivity() {
            return null == curActivityRef ? null : curActivityRef.get();
        }
    }

    /**
     * On a connectivity change with the network available, refreshes the public IP and starts
     * InitTask unless the last response flagged a server error. startInitTask without force keeps
     * an existing task.
     */
    public static class MReceiver extends BroadcastReceiver {

        private ActCls hostCls;

        public MReceiver(ActCls hostCls) {
            this.hostCls = hostCls;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // hostCls is null after release, and late broadcasts are then ignored.
            if(null == hostCls) {
                return;
            }
            String action = intent.getAction();
            if(TextUtils.isEmpty(action)) {
                return;
            }
            switch (action) {
                case ConnectivityManager.CONNECTIVITY_ACTION:
                    if(Utils.isNetAvailable(context)) {
                        hostCls.startHandlePubIPTask(context);
                        if(!hostCls.isLoginSerErr()) {
                            MLog.d(TAG, "onReceive startInitTask");
                            hostCls.startInitTask(context);
                        }
                    }
                    break;
            }
        }

        public void release() {
            hostCls = null;
        }
    }

    /**
     * Sends request "1-1-6" with the stored credentials and the card ID and password, parses the
     * reply, and calls each listener's onPay. Success needs the parser's message to equal one
     * fixed string exactly.
     */
    public static class PayTask implements Runnable {

        private Context mCtx;
        private ActCls hostCls;
        private String cardID, cardPS;

        public PayTask(ActCls actCls, Context context, String cardID, String cardPS) {
            mCtx = context;
            this.cardID = cardID;
            this.cardPS = cardPS;
            hostCls = actCls;
        }

        public void release() {
            mCtx = null;
            hostCls = null;
            cardPS = null;
            cardID = null;
        }

        @Override
        public void run() {
            try {
                String payMethod = "1-1-6";
                REGCls regCls = new REGCls();
                Params params = new Params();
                params.setClient_id(hostCls.usrInfo.getUsrID());
                params.setPassword(hostCls.usrInfo.getUsrPS());
                params.setSn(hostCls.usrInfo.getUsrSN());
                params.setToken(hostCls.usrInfo.getUsrTOKEN());
                params.setCard_sn(cardID);
                params.setCard_pwd(cardPS);
                params.setDevice_id(hostCls.usrInfo.getUsrMAC());
                params.setHardware(Dev.Ins().getHardware());
                params.setVersion(Dev.Ins().getVerCode());
                com.rendara.data.System system = new com.rendara.data.System();
                system.setFrom(hostCls.dev.getAppID());
                system.setVersion("V1");
                regCls.setMethod(payMethod);
                regCls.setSystem(system);
                regCls.setParams(params);
                String[] stArr = CYUtil.genS(payMethod);
                regCls.getSystem().setTime(stArr[1]);
                regCls.getSystem().setSign(stArr[0]);
                String regJson = hostCls.genJsonStr(payMethod, regCls);
                String infoFormat = String.format("PayTask regJson -> %s", regJson);
                String curApiHost = hostCls.hostUtil.getCurApiHost();
                String valStr = "";
                int retryTimes = 0;
                while (true) {
                    valStr = OKHttpUtils.getIns().getJsonUrlStr(curApiHost, regJson);
                    // An empty reply is retried while retryTimes++ < 3, so the request is sent at
                    // most four times.
                    if(TextUtils.isEmpty(valStr) && retryTimes ++ < 3) {
                        continue;
                    }
                    break;
                }
                infoFormat = String.format("PayTask valStr -> %s", valStr);
                PayParser payParser = new PayParser();
                payParser.parse(valStr);
                String tipsText = mCtx.getString(R.string.pay_success);
                boolean success = true;
                if(TextUtils.isEmpty(payParser.getMsg()) || !payParser.getMsg().equals("成功")) {
                    // On failure the tips text is the host, the request JSON and the raw reply on
                    // separate lines.
                    tipsText = String.format("%s\n%s\n%s", curApiHost, regJson, valStr);
                    success = false;
                }
                for (int i = 0; i < hostCls.actListenerNum; i++) {
                    OnActListener onActListener = hostCls.actListeners.get(i);
                    if(null != onActListener) {
                        onActListener.onPay(success, tipsText);
                    }
                }
                payParser.release();
                Thread.sleep(1);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                release();
            }
        }
    }

    /**
     * Pings the bare host once with four packets. It stores the output text and the loss
     * percentage in the PingHelper, and marks the helper not running on every exit.
     */
    public static class PingHostTask implements Runnable {

        private ActCls hostCls;
        private PingHelper pingHelper;

        public PingHostTask(ActCls hostCls, PingHelper pingHelper) {
            this.hostCls = hostCls;
            this.pingHelper = pingHelper;
        }

        public void release() {
            pingHelper = null;
            hostCls = null;
        }

        @Override
        public void run() {
            Process process = null;
            BufferedReader reader = null;
            String host = "";
            String queue = "";
            try {
                host = pingHelper.getHost();
                int index = 0;
                if (host.startsWith("http://")) {
                    index = 7;
                } else if (host.startsWith("https://")) {
                    index = 8;
                }
                else {
                    index = 0;
                }
                char[] charArr = host.toCharArray();
                int charNum = charArr.length;
                StringBuilder stringBuilder = new StringBuilder();
                for (int i = index; i < charNum; i++) {
                    char aChar = charArr[i];
                    if(aChar == ':' || aChar == '/') {
                        break;
                    }
                    stringBuilder.append(aChar);
                }
                host = stringBuilder.toString().trim();
                // until the ping output is read, the bare host is reported as the queue
                queue = host;
                MLog.d(TAG, String.format("PingHostTask %s", host));
                if(TextUtils.isEmpty(host)) {
                    queue = "ping null";
                    return;
                }
                // Runtime.exec(String) splits the command on whitespace, so the surrounding
                // newlines are dropped and the arguments are ping, -c, 4 and the host.
                String command = String.format("\nping -c 4 %s\n", host);
                process = Runtime.getRuntime().exec(command);
                // The output is read only after the process has exited.
                process.waitFor();
                reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                String line = null;
                stringBuilder.setLength(0);
                stringBuilder.append("\n").append(command);
                List<String> lastPartLineList = new ArrayList<>();
                while ((line = reader.readLine()) != null) {
                    MLog.d(TAG, String.format("PingHostTask result: %s", line));
                    stringBuilder.append("\t").append(line).append("\n");
                    lastPartLineList.add(line);
                }
                queue = stringBuilder.toString();
                if(TextUtils.isEmpty(queue)) {
                    queue = "ping null";
                }
                stringBuilder.setLength(0);
                // Takes the digits before '%' from the comma-separated "packet loss" item. For
                // example, "4 packets transmitted, 3 received, 25% packet loss, time 3004ms"
                // yields 25.
                for(int i = lastPartLineList.size() - 1; i >= 0; i --) {
                    line = lastPartLineList.get(i);
                    if(!TextUtils.isEmpty(line) && line.contains("packet loss")) {
                        String[] lineArr = line.split(",");
                        for(String item: lineArr) {
                            if(item.contains("packet loss")) {
                                charArr = item.toCharArray();
                                for(char aChar: charArr) {
                                    if(aChar == '%') {
                                        break;
                                    }
                                    if(aChar >= '0' && aChar <= '9') {
                                        stringBuilder.append(aChar);
                                    }
                                }
                            }
                        }
                    }
                }
                // Stays 100 when no loss line is found or the digits do not parse. InitTask treats
                // 100 as a dead network.
                int lossPkgNum = 100;
                if(stringBuilder.length() > 0) {
                    try {
                        lossPkgNum = Integer.parseInt(stringBuilder.toString());
                    }
                    catch (Exception e) {
                    }
                }
                pingHelper.setLossPkgNum(lossPkgNum);
                MLog.d(TAG, String.format("lossPkgNum = %s", lossPkgNum));
                Thread.sleep(1);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    process.destroy();
                } catch (Exception e) {
                }
                try {
                    reader.close();
                } catch (Exception e) {
                }
                // Runs even after an exception, so readers always find the helper not running,
                // with whatever queue text had been built by then.
                if(null != pingHelper) {
                    try {
                        pingHelper.setQueue(queue);
                    } catch (Exception e) {
                    }
                    pingHelper.setRunning(false);
                }
                release();
            }
        }
    }

    /**
     * Samples the device's total received bytes every 1.5 seconds and sends the formatted rate to
     * each speed listener until it is interrupted.
     */
    public static class UpdateSpeedTask implements Runnable {

        private boolean isRunning;
        private ActCls hostCls;

        public UpdateSpeedTask(ActCls hostCls) {
            this.hostCls = hostCls;
        }

        public void release() {
            hostCls = null;
            isRunning = false;
        }

        @Override
        public void run() {
            try {
                StringBuilder stringBuilder = new StringBuilder();
                long lastTotalRx = 0;
                long lastTimeStamp = 0;
                long totalRx;
                long timeStamp;
                long speed;
                isRunning = true;
                while (isRunning) {
                    totalRx = TrafficStats.getTotalRxBytes();
                    timeStamp = System.currentTimeMillis();
                    // When no new bytes have arrived, the builder keeps its previous text, so
                    // listeners receive the last rate again. The first pass divides by the full
                    // epoch milliseconds and reports about 0KB/S.
                    if ((totalRx - lastTotalRx) != 0 && (timeStamp - lastTimeStamp) != 0) {
                        stringBuilder.setLength(0);
                        // The long division truncates bytes per millisecond first. For example,
                        // 3,000,000 bytes in 1500 ms gives 2000, then 1953 KB/s, shown as
                        // "1.91MB/S". 100,000 bytes gives 66 and then "64KB/S", and 1000 bytes
                        // gives "0KB/S".
                        speed = (totalRx - lastTotalRx) / (timeStamp - lastTimeStamp) * 1000 / 1024;
                        if(speed >= 1000) {
                            DecimalFormat decimalFormat = new DecimalFormat("#.##");
                            stringBuilder.append(decimalFormat.format((double)speed / 1024)).append("MB/S");
                        }
                        else {
                            stringBuilder.append(speed).append("KB/S");
                        }
                    }
                    for (int i = 0; i < hostCls.speedListenerNum; i++) {
                        OnSpeedListener onSpeedListener = hostCls.speedListeners.get(i);
                        if(null == onSpeedListener) {
                            continue;
                        }
                        onSpeedListener.onSpeed(stringBuilder.toString());
                    }
                    // stopUpdateSpeed interrupts this sleep, and the exception ends the loop
                    // through the catch and release.
                    Thread.sleep(1500);
                    lastTotalRx = totalRx;
                    lastTimeStamp = timeStamp;
                }
                Thread.sleep(1);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                release();
            }
        }
    }
}
