package parser;

import java.util.List;

import model.ParsedItem;

/**
 * Hands parsed cues to the loader's callback on the main thread.
 */
public final class ResultRunnable implements Runnable {
    public final FileParser.Callback callback;
    public final List<ParsedItem> items;
    /** What was loaded (0: a subtitle file). */
    public final int kind;

    public ResultRunnable(FileParser.Callback callback, List<ParsedItem> items, int kind) {
        this.callback = callback;
        this.items = items;
        this.kind = kind;
    }

    @Override
    public final void run() {
        // Only the items reach the callback; kind stays on this object and is not passed on.
        callback.onSuccess(items);
    }
}
