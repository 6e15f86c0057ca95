/*
 * prepareAsync copies the headers and opens the stream on its own thread, and the result is posted
 * to the main looper, where it sets the duration and marks the player prepared. Position is
 * basePosition plus uptime since startedAt times speed; start, pause, seekTo and setSpeed
 * re-anchor these two values. completionCheck is posted for the remaining time and fires
 * completion once the clock reaches the duration.
 */
package tv.danmaku.ijk.media.player;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Stands in for ijkplayer's IjkMediaPlayer, a native FFmpeg renderer that is not served here. It
 * decodes and draws nothing: it opens the stream over HTTP with the given headers (a missing file
 * or a refused request is an error), reads the duration from the MP4 movie header, and then keeps
 * a clock for the position (advancing with time and speed while playing), reporting prepared,
 * completion and errors on the main thread as the real player does.
 */
public class IjkMediaPlayer implements IMediaPlayer {
    public static final int OPT_CATEGORY_PLAYER = 4;

    private static final OkHttpClient CLIENT = new OkHttpClient();
    /** Bytes read at most while looking for the movie header. */
    private static final int HEADER_LIMIT = 4 * 1024 * 1024;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, Long> options = new HashMap<>();
    private String path;
    private Map<String, String> headers;
    private OnPreparedListener preparedListener;
    private OnCompletionListener completionListener;
    private OnErrorListener errorListener;
    /**
     * Stored but never called, so the buffering start and end codes never arrive, whereas
     * ijkplayer reports them through onInfo.
     */
    private OnInfoListener infoListener;

    private volatile boolean released;
    private boolean prepared;
    private boolean playing;
    private long duration;
    private long basePosition;
    private long startedAt;
    private float speed = 1.0f;

    private final Runnable completionCheck = new Runnable() {
        @Override
        public void run() {
            if (playing && getCurrentPosition() >= duration) {
                basePosition = duration;
                playing = false;
                if (completionListener != null) completionListener.onCompletion(IjkMediaPlayer.this);
            } else if (playing) {
                scheduleCompletion();
            }
        }
    };

    /**
     * The option is only kept in the map under its name, with the category ignored, and nothing
     * here reads it back; ijkplayer passes it on to its native player.
     */
    public void setOption(int category, String name, long value) {
        options.put(name, value);
    }

    @Override
    public void setDataSource(String path, Map<String, String> headers) {
        this.path = path;
        this.headers = headers;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    @Override
    public void updateHeader(Map<String, String> headers) {
        this.headers = headers;
    }

    @Override
    public void freeHeader() {
        headers = null;
    }

    @Override
    public void prepareAsync() {
        final String url = path;
        final Map<String, String> requestHeaders = headers == null ? new HashMap<String, String>() : new HashMap<>(headers);
        new Thread(new Runnable() {
            @Override
            public void run() {
                open(url, requestHeaders);
            }
        }, "IjkMediaPlayer-prepare").start();
    }

    private void open(String url, Map<String, String> requestHeaders) {
        int what = MEDIA_ERROR_UNKNOWN;
        int extra = MEDIA_ERROR_IO;
        long movieDuration = -1;
        try {
            Request.Builder builder = new Request.Builder().url(url);
            for (Map.Entry<String, String> header : requestHeaders.entrySet()) {
                builder.header(header.getKey(), header.getValue());
            }
            try (Response response = CLIENT.newCall(builder.build()).execute()) {
                if (response.isSuccessful() && response.body() != null) {
                    movieDuration = readMovieDuration(response.body().byteStream());
                    if (movieDuration < 0) extra = MEDIA_ERROR_UNSUPPORTED;
                } else {
                    // ijkplayer reports an HTTP failure as a negative code: -(400+) as extra
                    extra = -response.code();
                }
            }
        } catch (Exception e) {
            extra = MEDIA_ERROR_IO;
        }
        final long found = movieDuration;
        final int errorExtra = extra;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (released) return;
                if (found >= 0) {
                    duration = found;
                    prepared = true;
                    if (preparedListener != null) preparedListener.onPrepared(IjkMediaPlayer.this);
                } else if (errorListener != null) {
                    errorListener.onError(IjkMediaPlayer.this, what, errorExtra);
                }
            }
        });
    }

    /**
     * Walks the ISO base media boxes to moov/mvhd and returns duration/timescale in ms, or -1
     * when the stream holds no movie header.
     */
    static long readMovieDuration(InputStream stream) throws IOException {
        DataInputStream in = new DataInputStream(stream);
        long read = 0;
        try {
            while (read < HEADER_LIMIT) {
                long size = in.readInt() & 0xffffffffL;
                String type = readType(in);
                long header = 8;
                if (size == 1) {
                    size = in.readLong();
                    header = 16;
                }
                read += header;
                if (type.equals("moov")) continue;
                if (type.equals("mvhd")) {
                    int version = in.readUnsignedByte();
                    in.skipBytes(3);
                    long timescale;
                    long units;
                    if (version == 1) {
                        in.skipBytes(16);
                        timescale = in.readInt() & 0xffffffffL;
                        units = in.readLong();
                    } else {
                        in.skipBytes(8);
                        timescale = in.readInt() & 0xffffffffL;
                        units = in.readInt() & 0xffffffffL;
                    }
                    return timescale == 0 ? -1 : units * 1000 / timescale;
                }
                if (size == 0) return -1;
                long skip = size - header;
                read += skip;
                while (skip > 0) {
                    int n = in.skipBytes((int) Math.min(skip, Integer.MAX_VALUE));
                    if (n <= 0) return -1;
                    skip -= n;
                }
            }
        } catch (EOFException e) {
            return -1;
        }
        return -1;
    }

    private static String readType(DataInputStream in) throws IOException {
        byte[] type = new byte[4];
        in.readFully(type);
        return new String(type, "ISO-8859-1");
    }

    @Override
    public void start() {
        if (!prepared || playing) return;
        if (basePosition >= duration) basePosition = 0;
        startedAt = SystemClock.uptimeMillis();
        playing = true;
        scheduleCompletion();
    }

    @Override
    public void pause() {
        if (!playing) return;
        basePosition = getCurrentPosition();
        playing = false;
        mainHandler.removeCallbacks(completionCheck);
    }

    @Override
    public void stop() {
        pause();
        prepared = false;
    }

    @Override
    public void release() {
        stop();
        released = true;
        preparedListener = null;
        completionListener = null;
        errorListener = null;
        infoListener = null;
    }

    @Override
    public boolean isPlaying() {
        return playing;
    }

    @Override
    public void seekTo(long msec) {
        if (!prepared) return;
        basePosition = Math.max(0, Math.min(msec, duration));
        startedAt = SystemClock.uptimeMillis();
        if (playing) scheduleCompletion();
    }

    @Override
    public long getCurrentPosition() {
        if (!playing) return basePosition;
        long position = basePosition + (long) ((SystemClock.uptimeMillis() - startedAt) * speed);
        return Math.min(position, duration);
    }

    @Override
    public long getDuration() {
        return prepared ? duration : 0;
    }

    public void setSpeed(float speed) {
        if (playing) {
            basePosition = getCurrentPosition();
            startedAt = SystemClock.uptimeMillis();
        }
        this.speed = speed;
        if (playing) scheduleCompletion();
    }

    private void scheduleCompletion() {
        mainHandler.removeCallbacks(completionCheck);
        long left = (long) Math.ceil((duration - getCurrentPosition()) / speed);
        mainHandler.postDelayed(completionCheck, Math.max(left, 1));
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        preparedListener = listener;
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        completionListener = listener;
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        errorListener = listener;
    }

    @Override
    public void setOnInfoListener(OnInfoListener listener) {
        infoListener = listener;
    }
}
