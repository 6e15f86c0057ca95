/*
 * Background runnable with two jobs, picked by the constructor used: type 0 shows the update
 * dialog for a file and URL, and type 1 parses the file at path and hands the resulting list to a
 * callback. The three shared fields hold different things for each type, so run casts them back
 * according to type.
 */
package app.handlers;

import com.zalvetor.MainActivity;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import executor.TaskExecutor;
import model.ParsedItem;
import parser.ErrorRunnable;
import parser.FileParser;
import parser.ResultRunnable;

public final class FileLoadTask implements Runnable {
    public final Object callback;
    public final Object payload;
    public final String path;
    public final int type;

    public FileLoadTask(MainActivity.ActListener listener, File file, String url) {
        this.type = 0;
        this.payload = listener;
        this.callback = file;
        this.path = url;
    }

    public FileLoadTask(String path, String lang, FileParser.Callback parseCallback) {
        this.type = 1;
        this.path = path;
        this.payload = lang;
        this.callback = parseCallback;
    }

    @Override
    public final void run() {
        switch (this.type) {
            case 0:
                MainActivity.ActListener listener = (MainActivity.ActListener) this.payload;
                File file = (File) this.callback;
                String url = this.path;
                MainActivity mainActivity = listener.activity;
                // A listener whose activity is null means the update dialog is skipped without
                // notice.
                if (mainActivity != null) {
                    MainActivity.showUpdateDialog(mainActivity, file, url);
                    return;
                }
                return;
            default:
                String path = this.path;
                String lang = (String) this.payload;
                FileParser.Callback parseCallback = (FileParser.Callback) this.callback;
                try {
                    File subtitleFile = new File(path);
                    // Entries come from a TreeMap, so their values reach buildList in key order; a
                    // null map passes null on to buildList.
                    TreeMap entries = FileParser.parse(new FileInputStream(subtitleFile), subtitleFile.getPath()).entries;
                    List<ParsedItem> list = FileParser.buildList(lang, entries == null ? null : new ArrayList<>(entries.values()));
                    if (parseCallback != null) {
                        // Results and errors are posted through the executor's delegate instead of
                        // being called on this worker thread; with no callback, both are dropped.
                        TaskExecutor.getInstance().delegate.post(new ResultRunnable(parseCallback, list, 0));
                        return;
                    }
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    if (parseCallback != null) {
                        TaskExecutor.getInstance().delegate.post(new ErrorRunnable(parseCallback, e, 0));
                        return;
                    }
                    return;
                }
        }
    }
}
