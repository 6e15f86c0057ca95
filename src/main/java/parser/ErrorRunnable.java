package parser;

/**
 * Hands a load or parse failure to the loader's callback on the main thread.
 */
public final class ErrorRunnable implements Runnable {
    public final FileParser.Callback callback;
    public final Exception error;
    /** What was loaded (0: a subtitle file). */
    public final int kind;

    public ErrorRunnable(FileParser.Callback callback, Exception error, int kind) {
        this.callback = callback;
        this.error = error;
        this.kind = kind;
    }

    @Override
    public final void run() {
        // Only the error reaches the callback; kind stays on this object and is not passed on.
        callback.onError(error);
    }
}
