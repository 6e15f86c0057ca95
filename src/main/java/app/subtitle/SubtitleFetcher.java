/*
 * Downloads a subtitle file from a URL into a "subs" folder under the app's root path, then
 * reports where it was saved to a UI handler. A DownloadTask carries the context, URL, language
 * and handler, and its run method does the whole download and report on whatever thread runs it.
 * SubtitleFetcher itself is a lazily created singleton that can hold a Future for a running task.
 */
package app.subtitle;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.dream.hqyc.ai.R;
import com.rendara.utils.OKHttpUtils;
import com.rendara.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.concurrent.Future;

import app.vod.ads.VodTaskManager;
import okhttp3.ResponseBody;
import utils.MSG;

public final class SubtitleFetcher {
    public static SubtitleFetcher mInstance;
    public Future<?> runTask;

    /**
     * One download job, built with everything run needs, so it can be handed to an executor.
     */
    public static final class DownloadTask implements Runnable {
        public Context context;
        public String url;
        public String language;
        public Handler uiHandler;
        public int msgWhat;

        public DownloadTask(Context context, String url, String language, Handler handler) {
            this.context = context;
            this.url = url;
            this.language = language;
            this.uiHandler = handler;
            // Every task reports with the ADD_SUB message code, which the handler uses to tell
            // this message apart.
            this.msgWhat = MSG.ADD_SUB;
        }

        @Override // java.lang.Runnable
        public final void run() {
            FileOutputStream fileOutputStream = null;
            ResponseBody responseBody = null;
            File subFile = null;
            try {
                // With no URL, run returns before any disk or network work; the finally block then
                // finds both resources still null.
                if (TextUtils.isEmpty(this.url)) {
                    return;
                }
                File subsDir = new File(Utils.getRootPath(this.context), "subs");
                if (!subsDir.exists()) {
                    subsDir.mkdirs();
                }
                // The file name is the text after the last slash, so "/subs/en.srt" gives
                // "en.srt"; a later download with the same name overwrites the file.
                String fileName = this.url.substring(this.url.lastIndexOf("/") + 1);
                subFile = new File(subsDir, fileName);
                responseBody = OKHttpUtils.getIns().getResponseBody(this.url, VodTaskManager.getInstance().reqInnerHeaders(this.context, false));
                if (responseBody != null) {
                    InputStream inputStream = responseBody.byteStream();
                    if (inputStream != null) {
                        // Copies in 512-byte chunks until read returns -1 at end of stream.
                        byte[] buffer = new byte[512];
                        fileOutputStream = new FileOutputStream(subFile);
                        while (true) {
                            int read = inputStream.read(buffer);
                            if (read <= 0) {
                                break;
                            }
                            fileOutputStream.write(buffer, 0, read);
                        }
                        fileOutputStream.flush();
                        fileOutputStream.close();
                        // The file is whole: the catch below keeps it.
                        fileOutputStream = null;
                    }
                }
                // An already existing file is reported as well when nothing was downloaded
                if (subFile.exists() && subFile.length() > 0) {
                    String[] subValues = this.context.getResources().getStringArray(R.array.sub_val_arr);
                    Bundle bundle = new Bundle();
                    // A language equal to the first entry of sub_val_arr is sent as null; any
                    // other value is sent unchanged.
                    bundle.putString(this.context.getString(R.string.sub_lang), this.language.equals(subValues[0]) ? null : this.language);
                    bundle.putString(this.context.getString(R.string.sub_src_path), subFile.getAbsolutePath());
                    // Delivers the language and absolute file path to the UI handler.
                    Utils.sendMsg(this.uiHandler, bundle, this.msgWhat);
                }
                Thread.sleep(0L);
            } catch (Exception e) {
                e.printStackTrace();
                // A download that broke off while writing leaves no part file to be reported later
                if (fileOutputStream != null) {
                    // subFile is set by now, because the stream is only opened after it.
                    subFile.delete();
                }
            } finally {
                try {
                    // Only a download that failed mid-write still has an open stream here.
                    if (fileOutputStream != null) {
                        fileOutputStream.close();
                    }
                } catch (Exception ignored) {
                }
                // The response body is closed on every path once it was obtained.
                if (responseBody != null) {
                    responseBody.close();
                }
            }
        }
    }

    /**
     * Checks again inside the lock, so two threads racing here create one instance.
     */
    public static SubtitleFetcher getInstance() {
        if (mInstance == null) {
            synchronized (SubtitleFetcher.class) {
                if (mInstance == null) {
                    mInstance = new SubtitleFetcher();
                }
            }
        }
        return mInstance;
    }
}
