/*
 * Playback runs through one IjkMediaPlayer at a time, built anew by setVideoPath through
 * openVideo, which releases the previous player, applies the decoder options from settings,
 * registers the internal listeners and starts asynchronous preparation. Two fields carry the
 * state: currentState follows what the player has reported, and targetState records what the
 * caller last asked for. Calls made before preparation finishes are stored rather than sent. start
 * records the target, seekTo stores the position, and the prepared callback replays both. Each
 * internal listener updates the state first and then passes the event to the listener set from
 * outside.
 */
package com.views.medias;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import java.util.Map;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

import utils.Settings;

/**
 * Video view over an IMediaPlayer: opens a path with the account headers, keeps a seek and a start
 * asked for before the player is prepared, and hands the player's events to the listeners.
 */
public class IjkVideoView extends FrameLayout {
    /**
     * In ERROR, IDLE and PREPARING, isInPlaybackState is false, so start, pause, seekTo and the
     * getters leave the player alone.
     */
    private static final int STATE_ERROR = -1;
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PREPARED = 2;
    private static final int STATE_PLAYING = 3;
    private static final int STATE_PAUSED = 4;
    private static final int STATE_PLAYBACK_COMPLETED = 5;

    /** 16:9, 4:3 and 21:9 inside the view; anything else fills it. */
    public static final int AR_16_9_FIT_PARENT = 4;
    public static final int AR_4_3_FIT_PARENT = 5;
    public static final int AR_21_9_FIT_PARENT = 6;

    public IMediaPlayer mediaPlayer;
    public Settings settings;
    /** Headers for the next player; null keeps those the last player was given. */
    public Map<String, String> headers;
    public int aspectRatio;
    public RenderView renderView;

    /**
     * Headers actually handed to the player. openVideo replaces them from headers only when
     * headers is non-null, and releasePlayer reads them back from the outgoing player.
     */
    private Map<String, String> playerHeaders;
    private String path;
    /**
     * What the player is in; targetState below is what the caller last asked for and may lead it.
     */
    private int currentState = STATE_IDLE;
    private int targetState = STATE_IDLE;
    /**
     * Position in ms to seek to once prepared; 0 means no pending seek.
     */
    private long seekWhenPrepared;
    /**
     * Kept so that each new player in openVideo starts at the last chosen speed.
     */
    private float speed = 1.0f;

    private IMediaPlayer.OnPreparedListener onPreparedListener;
    private IMediaPlayer.OnErrorListener onErrorListener;
    private IMediaPlayer.OnInfoListener onInfoListener;
    private IMediaPlayer.OnCompletionListener onCompletionListener;

    /**
     * The state becomes PREPARED before anything else, so the seekTo and start calls below pass
     * isInPlaybackState. The outside listener runs before the pending seek and start.
     */
    private final IMediaPlayer.OnPreparedListener preparedListener = new IMediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(IMediaPlayer mp) {
            currentState = STATE_PREPARED;
            if (onPreparedListener != null) onPreparedListener.onPrepared(mp);
            // seekTo now reaches the player directly and resets seekWhenPrepared to 0.
            if (seekWhenPrepared != 0) seekTo(seekWhenPrepared);
            if (targetState == STATE_PLAYING) start();
        }
    };

    /**
     * Both states become ERROR, so later calls are not passed to the failed player and a pending
     * start is dropped. The result is false when no outside listener is set.
     */
    private final IMediaPlayer.OnErrorListener errorListener = new IMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(IMediaPlayer mp, int what, int extra) {
            currentState = STATE_ERROR;
            targetState = STATE_ERROR;
            return onErrorListener != null && onErrorListener.onError(mp, what, extra);
        }
    };

    /**
     * COMPLETED still counts as a playback state, so start() after completion reaches the player.
     */
    private final IMediaPlayer.OnCompletionListener completionListener = new IMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(IMediaPlayer mp) {
            currentState = STATE_PLAYBACK_COMPLETED;
            targetState = STATE_PLAYBACK_COMPLETED;
            if (onCompletionListener != null) onCompletionListener.onCompletion(mp);
        }
    };

    /**
     * Returns false when no outside listener is set.
     */
    private final IMediaPlayer.OnInfoListener infoListener = new IMediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(IMediaPlayer mp, int what, int extra) {
            return onInfoListener != null && onInfoListener.onInfo(mp, what, extra);
        }
    };

    public IjkVideoView(Context context) {
        this(context, null);
    }

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Each view gets its own Settings; openVideo reads its decoder choices each time a path is
        // opened.
        settings = new Settings();
        renderView = new RenderView(context);
        addView(renderView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        // Focusable both with keys and in touch mode.
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener listener) {
        onErrorListener = listener;
    }

    public void setOnInfoListener(IMediaPlayer.OnInfoListener listener) {
        onInfoListener = listener;
    }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setVideoPath(String path) {
        this.path = path;
        // A seek meant for the previous path must not be applied to the new one.
        seekWhenPrepared = 0;
        openVideo();
    }

    private void openVideo() {
        // With a null path the current player, if any, is kept and nothing is opened.
        if (path == null) return;
        // Release comes first because releasePlayer copies the live player's headers into
        // playerHeaders; the check below then lets new headers override them.
        releasePlayer();
        if (headers != null) {
            playerHeaders = headers;
        }
        IjkMediaPlayer player = new IjkMediaPlayer();
        // With settings null, hardware decoding is off and the two mediacodec options are skipped,
        // which is why settings is safe to dereference inside the if.
        int mediaCodec = settings != null && settings.getUsingMediaCodec() ? 1 : 0;
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", mediaCodec);
        if (mediaCodec == 1) {
            player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-auto-rotate",
                    settings.getUsingMediaCodecAutoRotate() ? 1 : 0);
            player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-handle-resolution-change",
                    settings.getMediaCodecHandleResolutionChange() ? 1 : 0);
        }
        // The listeners are attached before prepareAsync so this preparation's callbacks reach the
        // internal listeners.
        player.setOnPreparedListener(preparedListener);
        player.setOnErrorListener(errorListener);
        player.setOnInfoListener(infoListener);
        player.setOnCompletionListener(completionListener);
        player.setDataSource(path, playerHeaders);
        player.setSpeed(speed);
        // mediaPlayer is assigned before prepareAsync because the prepared callback's seekTo and
        // start go through this field.
        mediaPlayer = player;
        player.prepareAsync();
        currentState = STATE_PREPARING;
    }

    /**
     * True only for PREPARED, PLAYING, PAUSED and PLAYBACK_COMPLETED with a player present.
     */
    private boolean isInPlaybackState() {
        return mediaPlayer != null && currentState != STATE_ERROR
                && currentState != STATE_IDLE && currentState != STATE_PREPARING;
    }

    /**
     * Before preparation this only sets targetState; preparedListener then calls start again.
     */
    public void start() {
        if (isInPlaybackState()) {
            mediaPlayer.start();
            currentState = STATE_PLAYING;
        }
        targetState = STATE_PLAYING;
    }

    /**
     * Setting targetState even when nothing is playing cancels a start still waiting for
     * preparation.
     */
    public void pause() {
        if (isInPlaybackState() && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            currentState = STATE_PAUSED;
        }
        targetState = STATE_PAUSED;
    }

    /**
     * Example: seekTo(30000) while PREPARING stores 30000, and onPrepared then seeks there.
     */
    public void seekTo(long msec) {
        if (isInPlaybackState()) {
            mediaPlayer.seekTo(msec);
            seekWhenPrepared = 0;
        } else {
            seekWhenPrepared = msec;
        }
    }

    public boolean isPlaying() {
        return isInPlaybackState() && mediaPlayer.isPlaying();
    }

    /**
     * Returns 0 outside a playback state, while getDuration below returns -1.
     */
    public int getCurrentPosition() {
        return isInPlaybackState() ? (int) mediaPlayer.getCurrentPosition() : 0;
    }

    public int getDuration() {
        return isInPlaybackState() ? (int) mediaPlayer.getDuration() : -1;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
        // The speed is applied live only when the current player is an IjkMediaPlayer; otherwise
        // it waits for the next openVideo.
        if (mediaPlayer instanceof IjkMediaPlayer) {
            ((IjkMediaPlayer) mediaPlayer).setSpeed(speed);
        }
    }

    /**
     * The player object is kept, but IDLE shuts it out of isInPlaybackState until a new path is
     * opened or it is released.
     */
    public void stopPlayback() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            currentState = STATE_IDLE;
            targetState = STATE_IDLE;
        }
    }

    public void releasePlayer() {
        if (mediaPlayer != null) {
            if (mediaPlayer instanceof IjkMediaPlayer) {
                // headers pushed to the live player (updateHeader) serve the next one too
                playerHeaders = ((IjkMediaPlayer) mediaPlayer).getHeaders();
            }
            mediaPlayer.release();
            mediaPlayer = null;
            currentState = STATE_IDLE;
            targetState = STATE_IDLE;
        }
    }

    /**
     * Where the picture would be drawn: it takes the chosen aspect ratio inside the view. The
     * stand-in player renders nothing into it.
     */
    public static class RenderView extends View {
        private int aspectRatio;

        public RenderView(Context context) {
            super(context);
        }

        /**
         * requestLayout makes onMeasure run again with the new ratio.
         */
        public void setAspectRatio(int aspectRatio) {
            this.aspectRatio = aspectRatio;
            requestLayout();
        }

        /**
         * Both spec sizes are used whatever their mode. Example at 16:9 in 1920x1200: 1920 is not
         * above 1200*16/9≈2133, so the height becomes 1920/(16/9)=1080. At 4:3 in 1920x1080, 1920
         * > 1440, so the width becomes 1440.
         */
        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);
            float ratio;
            switch (aspectRatio) {
                case AR_16_9_FIT_PARENT:
                    ratio = 16f / 9f;
                    break;
                case AR_4_3_FIT_PARENT:
                    ratio = 4f / 3f;
                    break;
                case AR_21_9_FIT_PARENT:
                    ratio = 21f / 9f;
                    break;
                default:
                    setMeasuredDimension(width, height);
                    return;
            }
            // With height 0 the width decides. With both 0 the size stays 0x0.
            if (height > 0 && width > height * ratio) {
                width = (int) (height * ratio);
            } else if (width > 0) {
                height = (int) (width / ratio);
            }
            setMeasuredDimension(width, height);
        }
    }
}
