/*
 * Plays one episode of a movie in a full-screen video view, with a detail panel that slides over
 * it. onCreate submits a background detail load; the handler's LOAD_MOVIE_DETAIL step then reads
 * the detail from the database and shows the panel and cover image. A play URL is requested
 * through SCAN_PLAY_URL and comes back as PLAY_URL, which resolves relative paths against the
 * current host, seeks to the saved progress and starts playback. Player callbacks, touch, keys and
 * the seek bar all post messages to MainHandler, which does the actual seeking, progress refresh,
 * control hiding and host retry. Seeks and hides are posted with a delay after any pending copy is
 * removed, so bursts of input collapse into one action.
 */
package com.zalvetor;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.core.view.GestureDetectorCompat;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.base.BaseActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.data.db.cls.DBMgr;
import com.vallarex.VODMovie;
import com.vallarex.VODMovieDetail;
import com.vallarex.VODMovieUrl;
import com.dream.hqyc.ai.R;
import com.rendara.listeners.OnSimpleActListener;
import com.rendara.utils.AppAdapter;
import com.rendara.utils.HostUtil;
import com.rendara.utils.MLog;
import com.rendara.utils.Utils;
import com.views.medias.IjkVideoView;
import com.views.subtitle.widget.SimpleSubtitleView;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.Future;

import tv.danmaku.ijk.media.player.IMediaPlayer;

import utils.DelayTask;
import utils.EXUtils;
import utils.EXVAL;
import utils.MSG;
import utils.Settings;

import adapters.CategoryAdapter;
import app.detail.DetailFragment;
import app.ui.PlaybackSettingsDialog;
import dialogs.SettingsDialog;
import app.handlers.DetailTextStyler;
import app.handlers.HideViewRunnable;
import app.ui.AppRequestOptions;
import langlist.SubLangAdapter;
import popups.SubLangWindow;
import runnables.HidePopupRunnable;
import app.search.SpeechManager;
import app.subtitle.SubtitleFetcher;
import app.vod.ads.VodTaskManager;

/**
 * Holds all playback and UI state in fields that the static nested listener classes read and write
 * directly through their activity reference; several of those references are cleared in onDestroy
 * so late callbacks return early.
 */
public class DetailActivity extends BaseActivity {
    public static final int ZERO = 0;
    private static final String TAG = DetailActivity.class.getSimpleName();
    /**
     * Values for mScrollMode: onDown resets it to NONE at the start of every gesture and onScroll
     * moves it to FF_REW once a scroll is mostly horizontal; it then stays FF_REW until the next
     * onDown.
     */
    private static final int NONE = 0, VOLUME = 1, BRIGHTNESS = 2, FF_REW = 3;

    private SimpleSubtitleView subtitleView;
    private IjkVideoView videoView;
    private FrameLayout fragment_container;
    private TextView movieTitleV;

    private LinearLayout detailLoadRootV;
    private TextView speedV;
    private FrameLayout videoRtrlRootV;
    private AppCompatSeekBar seekBarV;
    private TextView seekBarTotalTimeV;
    private ImageView opV;
    private ImageView vod_bg;

    private TextView seekBarCurTimeV;
    private ImageView seekBarImgV;
    private PlaybackSettingsDialog dSpeedDialog;
    private FrameLayout rootV;

    private VODMovie vodMovie;
    private VODMovieUrl vodMovieUrl;
    private VODMovieDetail vodMovieDetail;
    private HostUtil hostUtil;

    /**
     * True from onPrepared until an error, a completion or an episode switch; gestures, seek bar
     * drags, the center key and right-edge taps are ignored while it is false.
     */
    private boolean isParpared;
    /**
     * Set by RETRY and consumed once by PLAY_URL, which switches to the next data host before
     * resolving the new URL.
     */
    private boolean needNextHost;
    /**
     * Duration in whole seconds, set in onPrepared from getDuration() / 1000; progress math
     * multiplies it back by 1000 to get milliseconds, and it stays 0 until the first prepare.
     */
    private int totalTimestamp;
    /**
     * Also sets the progress refresh period to 1000 / mSpeed ms, so at 2.0 the seek bar refreshes
     * every 500 ms.
     */
    private float mSpeed = 1.0f;
    private float mResolution = 0;
    private float mDecode = 0;
    /**
     * Target position in ms for the next seek; gestures and keys move it and show it on the seek
     * bar before the delayed EXEC_SEEK applies it to the player.
     */
    private int curPlayPosition;
    private VodTaskManager exActer;
    public MainHandler mHandler;
    private SeekBarListener mOnSeekBarChangeListener;
    /**
     * Milliseconds moved per left or right key press, so each press is 15 seconds.
     */
    private int seekEach = 15000;
    private ActListener mActListener;
    /**
     * Set in onStop and cleared in onStart; because onRestart runs before onStart, it is still
     * true there, which lets ActListener.onToken reload the play URL after a restart.
     */
    private boolean tmpStoped;
    private DetailFragment detailFragment;
    private InfoListener mediaPlayerInfoListener;
    private CompletionListener mediaPlayerCompletionListener;
    private KeyListener mOnKeyListener;
    private PreparedListener mediaPlayerPreparedListener;
    private ErrorListener mediaPlayerErrorListener;
    /**
     * Lets showOpIcon schedule hiding of the op icon, cancelling any hide that is still pending.
     */
    public DelayTask delayTask = new DelayTask();

    private TouchListener mOnTouchListener;
    private int mScrollMode = NONE;
    private int oldVProgress;
    /**
     * Minimum number of pixels by which the horizontal scroll distance must exceed the vertical
     * one before a gesture becomes fast forward / rewind.
     */
    private int offsetX = 1;
    /**
     * Real screen width in pixels; a drag across the whole width moves the progress by 100
     * percent.
     */
    private int upDownMaxDistance;
    private SettingsDialog mSettingsDialog;
    private SubLangListener subLangListener;
    private SubLangWindow subLangWindow;

    /**
     * What the playback settings dialog reports: the chosen value and its type (0 speed, 1 aspect
     * ratio, 3 decoder, 4 subtitle language, 5 subtitle style).
     */
    public interface SettingResultListener extends PlaybackSettingsDialog.SettingsListener {
        void onSettingSelected(float value, int type);
    }

    /**
     * Static accessor so code outside this class can reach the private subtitle view.
     */
    public static SimpleSubtitleView getSubtitleView(DetailActivity activity) {
        return activity.subtitleView;
    }

    public static ImageView getOpV(DetailActivity activity) {
        return activity.opV;
    }

    /**
     * Maps touch gestures on the root view to play/pause, the settings dialog and drag seeking;
     * progress keeps the last drag percent so a gesture that starts while paused continues from
     * it.
     */
    public static final class GestureListener extends GestureDetector.SimpleOnGestureListener {
        public int progress;
        public DetailActivity activity;

        public GestureListener(DetailActivity activity) {
            this.activity = activity;
        }

        @Override
        public final boolean onDown(MotionEvent e) {
            // Returning false here does not stop later events, because TouchListener.onTouch
            // returns true for every event, so the detector still receives the rest of the
            // gesture.
            if (activity == null || !activity.isParpared()) return false;

            Utils.removeMsg(activity.mHandler, MSG.EXEC_SEEK);
            Utils.removeMsg(activity.mHandler, MSG.UPDATE_SEEKBAR_PROGRESS);

            MLog.d(TAG, "onDown " + activity.oldVProgress + " old");
            // When playing, the gesture starts from the player's position in percent: for example
            // 30000 ms into a 600 s movie gives 30000 * 100 / 600000 = 5; the long cast keeps
            // position * 100 from overflowing int.
            if (activity.isPlaying())
                activity.oldVProgress = (int) (((long) activity.videoView.getCurrentPosition()) * 100 / (activity.totalTimestamp * 1000));
            else
                activity.oldVProgress = progress;
            MLog.d(TAG, "onDown " + activity.oldVProgress + " new");

            // each gesture starts without a scroll mode
            activity.mScrollMode = NONE;
            // Restarts the periodic progress refresh one second from now and schedules the
            // controls to hide after five seconds.
            Utils.sendMsg(activity.mHandler, MSG.UPDATE_SEEKBAR_PROGRESS, 1000L);
            Utils.sendMsg(activity.mHandler, MSG.HIDE_VIDEO_CTRL, 5000L);
            return false;
        }


        @Override
        public final boolean onSingleTapUp(MotionEvent e) {
            if (activity == null) return true;

            // a tap on the right quarter of the screen opens the playback settings
            if (e.getX() > (activity.rootV.getWidth() / 4) * 3) {
                // The dialog opens only once the player is prepared and the loading overlay is
                // gone.
                if (activity.isParpared() && activity.detailLoadRootV.getVisibility() == View.GONE) {
                    activity.showSpeedDialog();
                }
            } else {
                // A tap anywhere else toggles playback; pausing shows the stop icon with no hide
                // timeout (-1) and brings up the title and controls.
                if (activity.videoView.isPlaying()) {
                    activity.videoView.pause();
                    showOpIcon(activity, R.drawable.ic_liv_stop, -1);
                    activity.seekBarImgV.setImageResource(R.drawable.pause_icon);
                    activity.setTitleAndCtrlVisible(true);
                } else {
                    activity.startPlay();
                }
                Utils.sendMsg(activity.mHandler, MSG.UPDATE_SEEKBAR_PROGRESS, 1000L);
            }
            return true;
        }

        @Override
        public final void onLongPress(MotionEvent e) {
            super.onLongPress(e);
        }

        @Override
        public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            MLog.d(TAG, String.format("onScroll distanceX=%f distanceY=%f", distanceX, distanceY));

            if (activity == null || !activity.isParpared()) return true;
            switch (activity.mScrollMode) {
                case NONE:
                    // a mostly horizontal scroll switches to fast forward / rewind
                    if (Math.abs(distanceX) - Math.abs(distanceY) > activity.offsetX) {
                        activity.mScrollMode = FF_REW;
                        Utils.removeMsg(activity.mHandler, MSG.HIDE_VIDEO_CTRL);
                        Utils.removeMsg(activity.mHandler, MSG.EXEC_SEEK);
                        // 显示快进快退
                        if (!activity.videoRtrlRootV.isShown()) {
                            activity.videoRtrlRootV.setVisibility(View.VISIBLE);
                            updateProgress(activity);
                            Utils.sendMsg(activity.mHandler, MSG.UPDATE_SEEKBAR_PROGRESS, 1000L);
                        }
                        Utils.sendMsg(activity.mHandler, MSG.HIDE_VIDEO_CTRL, 5000L);
                    }
                    break;
                case FF_REW:
                    // The drag is measured from the gesture's first event, not from the last
                    // scroll step, so progress is an absolute offset from oldVProgress.
                    float dragX = e2.getX() - e1.getX();
                    Utils.removeMsg(activity.mHandler, MSG.HIDE_VIDEO_CTRL);
                    Utils.removeMsg(activity.mHandler, MSG.EXEC_SEEK);
                    Utils.removeMsg(activity.mHandler, MSG.UPDATE_SEEKBAR_PROGRESS);
                    // horizontal distance relative to the screen width, in percent
                    progress = (int) (dragX / activity.upDownMaxDistance * 100 + activity.oldVProgress);
                    if (progress > 100) {
                        progress = 100;
                    } else if (progress < 0) {
                        progress = 0;
                    }

                    // For example 45 percent of a 600 s movie gives 600000 * 45 / 100 = 270000 ms;
                    // the long cast keeps the product from overflowing.
                    activity.curPlayPosition = (int) ((long) (activity.totalTimestamp * 1000) * progress / 100L);
                    activity.updateSeekBar(activity.curPlayPosition);
                    // The pending seek was removed above and a new one is posted 500 ms out, so
                    // only the position where the drag stops is actually seeked; arg2 carries the
                    // percent.
                    Utils.sendMsgArg12(activity.mHandler, activity.curPlayPosition, progress, MSG.EXEC_SEEK, 500L);

                    // Icon direction comes from the sign of the total drag from the gesture start,
                    // and the icon hides after 500 ms.
                    showOpIcon(activity, dragX > 0 ? R.drawable.ic_liv_right : R.drawable.ic_liv_left, 500);
                    Utils.sendMsg(activity.mHandler, MSG.HIDE_VIDEO_CTRL, 5000L);
                    break;
                default:
                    break;

            }
            return true;
        }
    }

    /**
     * Feeds every touch on the root view to the gesture detector and always reports it as
     * consumed, so the view keeps receiving move and up events even when the detector's onDown
     * returns false.
     */
    public static final class TouchListener implements View.OnTouchListener {
        public GestureDetectorCompat touchDetector;

        public TouchListener(DetailActivity activity) {
            touchDetector = new GestureDetectorCompat(activity, new GestureListener(activity));
        }

        @Override
        public final boolean onTouch(View v, MotionEvent event) {
            boolean handled = touchDetector.onTouchEvent(event);
            MLog.d(TAG, "onTouch " + handled);
            return true;
        }
    }

    /**
     * Handles D-pad and media keys on the video view on key down only; ACTION_UP returns at once,
     * so each press, and each auto-repeat down event, acts once.
     */
    public static final class KeyListener implements View.OnKeyListener {
        public DetailActivity activity;

        public KeyListener(DetailActivity activity) {
            this.activity = activity;
        }

        @Override
        public final boolean onKey(View v, int keyCode, KeyEvent event) {
            System.out.println("onKey " + event);
            if (event.getAction() == KeyEvent.ACTION_UP || activity == null) return false;

            int viewID = v.getId();
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_LEFT:
                case KeyEvent.KEYCODE_MEDIA_REWIND:
                    if (viewID == R.id.video_view) {
                        Utils.removeMsg(activity.mHandler, MSG.HIDE_VIDEO_CTRL);
                        // The first press while controls are hidden only shows them and syncs
                        // curPlayPosition with the player; later presses step by seekEach, for
                        // example three left presses from 100000 ms give 55000 ms, seeked 500 ms
                        // after the last press because each press removes the pending EXEC_SEEK.
                        if (activity.videoRtrlRootV.isShown() && activity.movieTitleV.isShown()) {
                            Utils.removeMsg(activity.mHandler, MSG.EXEC_SEEK);
                            Utils.removeMsg(activity.mHandler, MSG.UPDATE_SEEKBAR_PROGRESS);
                            activity.curPlayPosition -= activity.seekEach;
                            // Clamped at the start of the video.
                            if (activity.curPlayPosition < 0) {
                                activity.curPlayPosition = 0;
                            }
                            activity.updateSeekBar(activity.curPlayPosition);
                            Utils.sendMsgArg1(activity.mHandler, activity.curPlayPosition, MSG.EXEC_SEEK, 500L);
                            showOpIcon(activity, R.drawable.ic_liv_left, 500);
                        } else {
                            activity.setTitleAndCtrlVisible(true);
                            updateProgress(activity);
                            activity.curPlayPosition = activity.videoView.getCurrentPosition();
                            Utils.sendMsg(activity.mHandler, MSG.UPDATE_SEEKBAR_PROGRESS, 1000L);
                        }
                        Utils.sendMsg(activity.mHandler, MSG.HIDE_VIDEO_CTRL, 5000L);
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                    if (viewID == R.id.video_view) {
                        Utils.removeMsg(activity.mHandler, MSG.HIDE_VIDEO_CTRL);
                        if (activity.videoRtrlRootV.isShown() && activity.movieTitleV.isShown()) {
                            Utils.removeMsg(activity.mHandler, MSG.EXEC_SEEK);
                            Utils.removeMsg(activity.mHandler, MSG.UPDATE_SEEKBAR_PROGRESS);
                            activity.curPlayPosition += activity.seekEach;
                            // Clamped at the duration; EXEC_SEEK then backs an exact-duration
                            // target off by 15000 ms so the seek lands before the end.
                            if (activity.curPlayPosition > activity.videoView.getDuration())
                                activity.curPlayPosition = activity.videoView.getDuration();
                            activity.updateSeekBar(activity.curPlayPosition);
                            Utils.sendMsgArg1(activity.mHandler, activity.curPlayPosition, MSG.EXEC_SEEK, 500L);
                            showOpIcon(activity, R.drawable.ic_liv_right, 500);
                        } else {
                            activity.setTitleAndCtrlVisible(true);
                            updateProgress(activity);
                            activity.curPlayPosition = activity.videoView.getCurrentPosition();
                            Utils.sendMsg(activity.mHandler, MSG.UPDATE_SEEKBAR_PROGRESS, 1000L);
                        }
                        Utils.sendMsg(activity.mHandler, MSG.HIDE_VIDEO_CTRL, 5000L);
                    }
                    break;
                case KeyEvent.KEYCODE_ENTER:
                case KeyEvent.KEYCODE_DPAD_CENTER:
                    // Toggles play/pause like a tap on the left part of the screen, under the same
                    // prepared and overlay-hidden conditions as the settings tap.
                    if (viewID == R.id.video_view &&
                            activity.isParpared() &&
                            activity.detailLoadRootV.getVisibility() == View.GONE) {
                        if (activity.videoView.isPlaying()) {
                            activity.videoView.pause();
                            showOpIcon(activity, R.drawable.ic_liv_stop, -1);
                            activity.seekBarImgV.setImageResource(R.drawable.pause_icon);
                            activity.setTitleAndCtrlVisible(true);
                        } else {
                            activity.startPlay();
                        }
                        Utils.sendMsg(activity.mHandler, MSG.UPDATE_SEEKBAR_PROGRESS, 1000L);
                    }
                    break;
                // Next and previous media keys step one episode with wrap-around through
                // switchEpisode.
                case KeyEvent.KEYCODE_MEDIA_NEXT:
                    if (viewID == R.id.video_view) {
                        switchEpisode(activity, 1);
                    }
                    break;
                case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                    if (viewID == R.id.video_view) {
                        switchEpisode(activity, -1);
                    }
                    break;
            }

            return false;//默认返回false，事件向上层传递
        }
    }

    /**
     * Moves to another episode by offset (+1 or -1). With one episode or none it only shows a
     * toast. Otherwise it marks the player unprepared, stops the refresh and pending seek, resets
     * the outgoing URL's progress, fills the seek bar, computes the wrapped index and requests the
     * new play URL, which returns through PLAY_URL. For example with 5 episodes, index 4 plus 1
     * wraps to 0 and index 0 minus 1 wraps to 4; the toast shows the 1-based number.
     */
    public static void switchEpisode(DetailActivity activity, int offset) {
        int totalNum = activity.vodMovieDetail.getPlayUrlNum();
        int curPlayPos = activity.vodMovie.getPlayPos();
        Resources res = activity.getResources();

        if (totalNum <= 1) {
            EXUtils.showToast(activity, activity.getString(offset > 0 ? R.string.no_next_episode : R.string.no_previous_episode),
                    Gravity.TOP | Gravity.CENTER_HORIZONTAL,
                    0, (int) res.getDimension(R.dimen.no_previous_episode_topOffset),
                    (int) res.getDimension(R.dimen.no_previous_episode_textsize));
            return;
        }

        // reset some state
        activity.isParpared = false;
        Utils.removeMsg(activity.mHandler, MSG.UPDATE_SEEKBAR_PROGRESS);
        Utils.removeMsg(activity.mHandler, MSG.EXEC_SEEK);
        activity.vodMovieUrl.setPlayProgress(0);
        // Passing totalTimestamp in ms draws the seek bar at 100 percent while the next episode
        // loads.
        activity.updateSeekBar(activity.totalTimestamp * 1000);
        activity.opV.setVisibility(View.GONE);

        // calculate new play position
        int newPos = curPlayPos + offset;
        if (newPos >= totalNum) {
            newPos = 0; // wrap around
        } else if (newPos < 0) {
            newPos = totalNum - 1; // wrap around backward
        }

        activity.vodMovie.setPlayPos(newPos);
        VodTaskManager.getInstance().loadPlayUrl(activity, activity.vodMovie, activity.vodMovieDetail, activity.mHandler);
        EXUtils.showToast(activity, activity.getString(R.string.switch_episode, newPos + 1),
                Gravity.TOP | Gravity.CENTER_HORIZONTAL, ZERO, (int) res.getDimension(R.dimen.no_previous_episode_topOffset),
                (int) res.getDimension(R.dimen.no_previous_episode_textsize));
    }

    /**
     * Runs when the player has opened the stream: it cancels the RETRY timeout that PLAY_URL
     * armed, marks the player prepared, hides the loading overlay, records the duration (seconds
     * for the label, ms on the URL record), hands the player to the subtitle controller and starts
     * a subtitle load by calling onSelect with an empty language.
     */
    public static final class PreparedListener implements IMediaPlayer.OnPreparedListener {
        public DetailActivity activity;

        public PreparedListener(DetailActivity activity) {
            this.activity = activity;
        }

        @Override
        public final void onPrepared(IMediaPlayer mp) {
            if (activity == null) return;
            Utils.removeMsg(activity.mHandler, MSG.RETRY);
            activity.isParpared = true;
            sendLoadingState(activity, false);
            activity.totalTimestamp = activity.videoView.getDuration() / 1000;
            activity.seekBarTotalTimeV.setText(EXUtils.secToTime(activity.totalTimestamp));
            activity.vodMovieUrl.setPlayTotalProgress(activity.videoView.getDuration());
            activity.subtitleView.controller.mediaPlayer = mp;
            if (activity.subLangListener != null) {
                activity.subLangListener.onSelect("");
            }

        }
    }

    /**
     * Title and control bar always change together; the key and back handlers test both with
     * isShown to decide whether the controls are up.
     */
    public final void setTitleAndCtrlVisible(boolean visible) {
        if (visible) {
            movieTitleV.setVisibility(View.VISIBLE);
            videoRtrlRootV.setVisibility(View.VISIBLE);
        } else {
            movieTitleV.setVisibility(View.GONE);
            videoRtrlRootV.setVisibility(View.GONE);
        }
    }

    /**
     * Resyncs curPlayPosition with the player, so the next key step starts from the real position
     * rather than from an old target.
     */
    public static void updateProgress(DetailActivity activity) {
        activity.curPlayPosition = activity.videoView.getCurrentPosition();
        activity.updateSeekBar(activity.curPlayPosition);
    }

    /**
     * Converts ms to seconds and then to a percent of totalTimestamp: for example 90500 ms of a
     * 600 s movie gives 90.5 * 100 / 600 = 15, and the time label shows 90 s. Before the first
     * prepare totalTimestamp is 0, and the early return avoids dividing by it.
     */
    public final void updateSeekBar(int milliseconds) {
        float timeMilliSeconds = milliseconds / 1000f;
        if (totalTimestamp == ZERO)
            return;
        int progress = (int) (100 * timeMilliSeconds / totalTimestamp);
        seekBarV.setProgress(progress);
        seekBarCurTimeV.setText(EXUtils.secToTime((int) (timeMilliSeconds)));
    }

    /**
     * Turns seek bar drags into delayed seeks; updates from updateSeekBar arrive with fromUser
     * false and are ignored, so refreshing the bar never triggers a seek.
     */
    public static final class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
        public DetailActivity activity;

        public SeekBarListener(DetailActivity activity) {
            this.activity = activity;
        }

        @Override
        public final void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
            if (activity == null) return;

            if (fromUser) {// 如果拖动进度条改变视频播放进度
                if (!activity.isParpared()) {
                    return;
                }

                // Maps bar progress to ms: for example progress 30 of max 100 on a 600000 ms video
                // gives 600000 * 30 / 100 = 180000.
                long timeForSeek = activity.videoView.getDuration() * progress / seekbar.getMax();
                MLog.d(TAG, String.format("onProgressChanged progress=%d seekPos=%d duration=%d increment=%d max=%d",
                        progress, timeForSeek, activity.videoView.getDuration(), seekbar.getKeyProgressIncrement(), seekbar.getMax()));
                Utils.removeMsg(activity.mHandler, MSG.HIDE_VIDEO_CTRL);
                // The seek runs 500 ms later, and the controls lose their pending hide while the
                // user drags.
                Utils.sendMsgArg1(activity.mHandler, (int) timeForSeek, MSG.EXEC_SEEK, 500L);
            }
        }

        @Override
        public final void onStartTrackingTouch(SeekBar seekbar) {
            if (activity == null) return;
            MLog.d(TAG, "onStartTrackingTouch");
        }

        @Override
        public final void onStopTrackingTouch(SeekBar seekbar) {
            if (activity == null) return;
            MLog.d(TAG, "onStopTrackingTouch");
        }
    }

    /**
     * Loads subtitles for a chosen language; it is registered with the language window in
     * onResume, removed in onStop, and also called directly from onPrepared.
     */
    public static final class SubLangListener implements SubLangWindow.Callback {
        public DetailActivity activity;

        public SubLangListener(DetailActivity activity) {
            this.activity = activity;
        }

        @Override
        public final void onSelect(String lang) {
            if (activity != null) {
                SubtitleFetcher fetcher = SubtitleFetcher.getInstance();
                String subtitle = activity.getSubtitle();
                MainHandler handler = activity.mHandler;
                // only one subtitle load runs at a time
                Future task = fetcher.runTask;
                if (task != null) {
                    task.cancel(true);
                    fetcher.runTask = null;
                }
                fetcher.runTask = VodTaskManager.getInstance().submitTask(
                        new SubtitleFetcher.DownloadTask(activity, subtitle, lang, handler));
            }
        }
    }

    /**
     * Order matters here: the handler and listeners are created before the views are wired and
     * before the detail load is submitted, because the load task and the player callbacks need
     * mHandler to exist.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_detail);

        WindowManager wm = (WindowManager) com.blankj.utilcode.util.Utils.getApp().getSystemService(Context.WINDOW_SERVICE);
        Point size = wm != null ? new Point() : null;
        if (size != null) {
            // getRealSize includes the system bars, so drag percentages are relative to the full
            // physical width.
            wm.getDefaultDisplay().getRealSize(size);
            upDownMaxDistance = size.x;
        } else {
            upDownMaxDistance = WindowManager.LayoutParams.MATCH_PARENT;
        }

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // The parcelable movie is read under the load_datas string key, the same key PLAY_URL
            // uses for the URL bundle.
            this.vodMovie = bundle.getParcelable(getString(R.string.load_datas));
        }

        mHandler = new MainHandler(this);
        exActer = VodTaskManager.getInstance();
        hostUtil = HostUtil.Ins();
        mOnKeyListener = new KeyListener(this);
        mediaPlayerPreparedListener = new PreparedListener(this);
        mediaPlayerErrorListener = new ErrorListener(this);
        mediaPlayerInfoListener = new InfoListener(this);
        mediaPlayerCompletionListener = new CompletionListener(this);
        mOnTouchListener = new TouchListener(this);
        subLangListener = new SubLangListener(this);
        subLangWindow = new SubLangWindow(this);

        // get layout view from xml
        videoView = findViewById(R.id.video_view);
        fragment_container = findViewById(R.id.detail_fragment);
        detailLoadRootV = findViewById(R.id.detail_load_root_v);
        speedV = findViewById(R.id.detail_load_speed_v);
        movieTitleV = findViewById(R.id.movie_title_v);
        videoRtrlRootV = findViewById(R.id.detail_video_ctrl_root_v);
        seekBarV = findViewById(R.id.ui_seekbar);
        seekBarTotalTimeV = findViewById(R.id.total_time_v);
        opV = findViewById(R.id.detail_op_v);
        seekBarCurTimeV = findViewById(R.id.cur_time_v);
        seekBarImgV = findViewById(R.id.seekbar_play_img);
        vod_bg = findViewById(R.id.vod_bg);
        rootV = findViewById(R.id.root_v);
        subtitleView = findViewById(R.id.subtitle_view);

        videoView.setOnPreparedListener(mediaPlayerPreparedListener);
        videoView.setOnErrorListener(mediaPlayerErrorListener);
        videoView.setOnInfoListener(mediaPlayerInfoListener);
        videoView.setOnCompletionListener(mediaPlayerCompletionListener);
        videoView.setOnKeyListener(mOnKeyListener);
        rootV.setOnTouchListener(mOnTouchListener);

        if (vodMovie != null) {
            // replace any running detail load with a new one
            VodTaskManager taskManager = VodTaskManager.getInstance();
            // detailFuture is a field of the shared task manager, so a detail load still running
            // for an earlier screen is cancelled before the new one is submitted.
            Future detailFuture = taskManager.detailFuture;
            if (detailFuture != null) {
                detailFuture.cancel(true);
                taskManager.detailFuture = null;
            }
            taskManager.detailFuture = taskManager.submitTask(
                    new VodTaskManager.LoadMovieDetailTask(taskManager, this, vodMovie, mHandler));
        }

        // set seek bar drag progress listener
        seekBarV.setOnSeekBarChangeListener(mOnSeekBarChangeListener = new SeekBarListener(this));

        // Posted so it runs once the video view is attached; mResolution is still 0 here, so
        // changePlayerResolution maps it to 6 and stores 6.
        videoView.post(new Runnable() {
            @Override
            public final void run() {
                changePlayerResolution((int) mResolution);
            }
        });
    }


    /**
     * Re-registers the subtitle listener after onStop removed it; the contains check keeps
     * repeated resumes from adding it twice.
     */
    @Override
    public final void onResume() {
        super.onResume();

        if (subLangWindow != null && subLangListener != null) {
            ArrayList listeners = subLangWindow.listeners;
            if (listeners != null && !listeners.contains(subLangListener)) {
                subLangWindow.listeners.add(subLangListener);
            }
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    /**
     * Runs before onStart, while tmpStoped is still true from onStop, so onToken can reload the
     * play URL; when the detail panel is showing, playback is not resumed here.
     */
    @Override
    public final void onRestart() {
        super.onRestart();

        if (fragment_container.getVisibility() != View.VISIBLE) {
            mActListener.onToken();
        }
    }

    /**
     * Creates the token listener once, registers it with the task manager on every start, and
     * refreshes the request headers at once; onDestroy unregisters it.
     */
    @Override
    public final void onStart() {
        super.onStart();
        tmpStoped = false;
        if (this.mActListener == null) {
            this.mActListener = new ActListener(this);
        }
        if (this.exActer != null) {
            exActer.addActListener(mActListener);
        }

        if (!tmpStoped) {
            this.mActListener.onToken();
        }
    }

    /**
     * stopPlay saves progress and releases the player, so a later restart must reload the play
     * URL, which tmpStoped signals to onToken.
     */
    @Override
    public final void onStop() {
        super.onStop();
        this.stopPlay();
        tmpStoped = true;

        if (subLangWindow != null && subLangListener != null) {
            ArrayList listeners = subLangWindow.listeners;
            if (listeners != null) {
                listeners.remove(subLangListener);
            }
        }
    }

    /**
     * Tears down in an order that stops late callbacks from reaching the activity: player headers
     * and settings are released, the subtitle task is cancelled, the language window's adapter,
     * lists and back references are cleared, the token listener is unregistered, and the handler's
     * queue is emptied before its activity field is nulled.
     */
    @Override
    public final void onDestroy() {
        super.onDestroy();

        if (videoView != null) {
            IMediaPlayer mediaPlayer = videoView.mediaPlayer;
            if (mediaPlayer != null) {
                mediaPlayer.freeHeader();
            }
            Settings settings = videoView.settings;
            if (settings != null) {
                settings.release();
                videoView.settings = null;
            }
            videoView = null;
        }

        if (subLangWindow != null) {
            SubtitleFetcher fetcher = SubtitleFetcher.getInstance();
            Future task = fetcher.runTask;
            if (task != null) {
                task.cancel(true);
                fetcher.runTask = null;
            }

            RecyclerView recyclerView = subLangWindow.recyclerView;
            if (recyclerView != null) {
                recyclerView.setAdapter(null);
                subLangWindow.recyclerView = null;
            }
            SubLangAdapter adapter = subLangWindow.adapter;
            if (adapter != null) {
                adapter.delListener(subLangWindow.itemListener);
                ArrayList items = adapter.items;
                if (items != null) {
                    items.clear();
                    adapter.items = null;
                }
                SubLangAdapter.ClickListener clickListener = adapter.clickListener;
                if (clickListener != null) {
                    clickListener.owner = null;
                    adapter.clickListener = null;
                }
                adapter.listener = null;
                subLangWindow.adapter = null;
            }
            ArrayList listeners = subLangWindow.listeners;
            if (listeners != null) {
                listeners.clear();
                subLangWindow.listeners = null;
            }
            SubLangWindow.ItemListener itemListener = subLangWindow.itemListener;
            if (itemListener != null) {
                itemListener.owner = null;
                subLangWindow.itemListener = null;
            }
            subLangWindow = null;
        }

        if (subLangListener != null) {
            subLangListener.activity = null;
            subLangListener = null;
        }

        if (subtitleView != null) {
            subtitleView.destroy();
        }

        if (exActer != null) {
            exActer.delActListener(mActListener);
        }


        vodMovieUrl = null;
        vodMovie = null;

        if (mHandler != null) {
            // Passing null drops every pending message and runnable, including the RETRY timeout
            // and the self-reposting progress refresh.
            mHandler.removeCallbacksAndMessages(null);
            mHandler.activity = null;
            mHandler = null;
        }

        if (mActListener != null) {
            mActListener.activity = null;
            mActListener = null;
        }

        if (mOnKeyListener != null) {
            mOnKeyListener.activity = null;
            mOnKeyListener = null;
        }

        if (mOnSeekBarChangeListener != null) {
            mOnSeekBarChangeListener.activity = null;
            mOnSeekBarChangeListener = null;
        }
    }

    /**
     * Switches between hardware and software decoding: mDecode equal to EXVAL.MEDIA_CODEC turns on
     * all four codec flags, anything else turns them off. Progress is saved before stopping,
     * because saveProgress does nothing once the player is no longer playing; SCAN_PLAY_URL then
     * reloads the episode, and PLAY_URL seeks back to that saved position.
     */
    public void changeDec() {
        boolean useMediaCodec = ((int) mDecode) == EXVAL.MEDIA_CODEC;
        videoView.settings.setMediaCodecHandleResolutionChange(useMediaCodec);
        videoView.settings.setUsingMediaCodec(useMediaCodec);
        videoView.settings.setUsingMediaCodecAutoRotate(useMediaCodec);
        videoView.settings.setUsingMediaDataSource(useMediaCodec);

        saveProgress();
        if (videoView != null) {
            videoView.stopPlayback();
            videoView.releasePlayer();
        }

        Utils.sendMsg(mHandler, MSG.SCAN_PLAY_URL);
    }

    public void changePlayerResolution(int playerResolutionOpt) {
        int resolution = playerResolutionOpt;
        // only 4, 5 and 6 are supported, anything else falls back to 6
        if (resolution != 5 && resolution != 4 && resolution != 6)
            resolution = 6;
        // The render view is updated only when the ratio actually changes, but the value is stored
        // under app_resolution in every case.
        if (videoView != null && videoView.aspectRatio != resolution) {
            videoView.aspectRatio = resolution;
            if (videoView.renderView != null) {
                videoView.renderView.setAspectRatio(videoView.aspectRatio);
            }
        }

        AppAdapter.getInstance().saveInt(getString(R.string.app_resolution), resolution);
    }

    /**
     * Central message loop for this screen; delayed message types are removed before being
     * reposted, so each acts as a debounce, and every message is ignored once onDestroy has
     * cleared activity.
     */
    public static final class MainHandler extends Handler {
        public DetailActivity activity;

        public MainHandler(DetailActivity activity) {
            this.activity = activity;
        }

        @Override
        public final void handleMessage(Message msg) {
            if (activity == null) return;
            switch (msg.what) {
                case MSG.LOAD_MOVIE_DETAIL: {
                    // Reads the detail by the movie's mid; when the database has no row nothing on
                    // screen changes.
                    VODMovieDetail vodMovieDetail = DBMgr.Ins().queryVodMovieDetailForMid(activity.vodMovie.getMid());
                    if (vodMovieDetail != null) {
                        activity.vodMovieDetail = vodMovieDetail;

                        // The fragment is created once and reused if the detail loads again.
                        if (activity.detailFragment == null) {
                            activity.detailFragment = new DetailFragment(activity.vodMovie, activity.vodMovieDetail);
                        }

                        activity.showDetailFragment();

                        FragmentManager fm = activity.getSupportFragmentManager();
                        fm.beginTransaction().replace(R.id.detail_fragment, activity.detailFragment).commit();

                        // display the cover image as background
                        String imageUrl = vodMovieDetail.getImgUrl();
                        // Relative image paths are prefixed with the current VOD host; absolute
                        // http and https URLs are used as they are.
                        if (!imageUrl.startsWith("http://") && !imageUrl.startsWith("https://")) {
                            imageUrl = String.format("%s%s", activity.hostUtil.getCurVodHost(), imageUrl);
                        }
                        // The image is requested at the background view's current size and
                        // center-cropped to fill it.
                        RequestOptions options = new AppRequestOptions()
                                .override(activity.vod_bg.getWidth(), activity.vod_bg.getHeight())
                                .centerCrop();

                        Glide.with(activity).load(imageUrl).apply(options).into(activity.vod_bg);
                    }
                    break;
                }
                // Saves the current position first (only while playing) so the reload resumes
                // there, then requests the play URL with this handler as the reply target.
                case MSG.SCAN_PLAY_URL: {
                    // load the play url of the current episode
                    activity.vod_bg.setVisibility(View.GONE);

                    activity.saveProgress();
                    VodTaskManager.getInstance().loadPlayUrl(activity, activity.vodMovie, activity.vodMovieDetail, this);
                    break;
                }
                // Reached when a timeout armed by PLAY_URL or a buffering start is not cancelled
                // by onPrepared or buffering end, or at once from onError; it flags a host switch
                // and reloads the URL.
                case MSG.RETRY: {
                    // playback stalled, reload from the next host
                    activity.needNextHost = true;
                    Utils.sendMsg(this, MSG.SCAN_PLAY_URL);
                    break;
                }
                // The subtitle path and language are read from the message bundle under the
                // sub_src_path and sub_lang string keys.
                case MSG.ADD_SUB: {
                    Bundle bundle = msg.getData();
                    if (bundle != null && activity.subtitleView != null) {
                        activity.subtitleView.loadSubtitle(
                                bundle.getString(activity.getString(R.string.sub_src_path)),
                                bundle.getString(activity.getString(R.string.sub_lang)));
                    }

                    Utils.sendMsg(this, MSG.LOAD_SEL_SUB);
                    break;
                }
                // Starts the episode: the title gets the 1-based episode number when there are
                // several (index 2 shows 3), the host is switched first if a retry asked for it, a
                // relative URL is prefixed with the VOD host, and the player seeks to the saved
                // progress before starting. The overlay is shown and a RETRY timeout armed, which
                // onPrepared cancels; with an empty URL only the title changes and no retry is
                // armed.
                case MSG.PLAY_URL: {
                    activity.vodMovieUrl = msg.getData().getParcelable(activity.getString(R.string.load_datas));
                    if (activity.vodMovieUrl != null) {
                        // set movie title info
                        int episodeNum = activity.vodMovieDetail.getPlayUrlNum();
                        String title = activity.vodMovieDetail.getTitle();
                        if (episodeNum > 1) {
                            title = activity.getString(R.string.detail_seekbar_title_fmt,
                                    title, activity.vodMovieUrl.getUrlIndex() + 1);
                        }
                        activity.movieTitleV.setText(title);

                        // get vod server url and play video
                        if (activity.needNextHost) {
                            activity.needNextHost = false;
                            activity.hostUtil.switchNextDataHost();
                        }
                        String vodUrl = activity.vodMovieUrl.getUrl();
                        if (!TextUtils.isEmpty(vodUrl)) {
                            if (!vodUrl.startsWith("http://") && !vodUrl.startsWith("https://")) {
                                vodUrl = String.format("%s%s", activity.hostUtil.getCurVodHost(), vodUrl);
                            }

                            activity.videoView.setVideoPath(vodUrl);
                            activity.videoView.seekTo(activity.vodMovieUrl.getPlayProgress());
                            activity.startPlay();
                            sendLoadingState(activity, true);
                            Utils.sendMsg(this, MSG.RETRY, EXVAL.RETRY_PLAY_TIMEOUT);
                        }
                    }
                    break;
                }
                case MSG.DETAIL_SHOW_HIDE_CENTER:
                    // msg.obj carries the Boolean posted by sendLoadingState or stopPlay.
                    boolean isPlayerLoading = (Boolean) msg.obj;
                    LinearLayout detailLoadRootV = activity.detailLoadRootV;
                    if (detailLoadRootV != null) {
                        detailLoadRootV.setVisibility(isPlayerLoading ? View.VISIBLE : View.GONE);
                    }
                    // Showing the overlay restarts the load-speed task, built with this handler,
                    // and hiding it cancels the task.
                    if (isPlayerLoading) {
                        // restart the load speed task
                        VodTaskManager taskManager = VodTaskManager.getInstance();
                        taskManager.cancelSpeedTask();
                        taskManager.speedFuture = taskManager.submitTask(
                                taskManager.speedTask = new VodTaskManager.SpeedTask(this));
                    } else {
                        VodTaskManager.getInstance().cancelSpeedTask();
                    }
                    break;
                case MSG.LOAD_SPEED:
                    String speed = (String) msg.obj;
                    // Speed text is updated only while the overlay is visible.
                    if (activity.detailLoadRootV.isShown()) {
                        activity.speedV.setText(speed);
                    }
                    break;
                // Self-reposting loop: each run reschedules itself at 1000 / mSpeed ms, for
                // example 666 ms at speed 1.5, and stops only when another path removes the
                // message.
                case MSG.UPDATE_SEEKBAR_PROGRESS:
                    updateProgress(activity);
                    Utils.sendMsg(this, MSG.UPDATE_SEEKBAR_PROGRESS, (long) (1000 / activity.mSpeed));
                    break;
                case MSG.EXEC_SEEK:
                    int vCurPositionTimeStamp = msg.arg1;

                    // A target exactly at the duration, which the right-key clamp can produce, is
                    // moved 15000 ms back, so 600000 becomes 585000.
                    if (vCurPositionTimeStamp == activity.videoView.getDuration()) {
                        vCurPositionTimeStamp = vCurPositionTimeStamp - 15000;
                    }
                    activity.videoView.seekTo(vCurPositionTimeStamp);
                    Utils.sendMsg(this, MSG.UPDATE_SEEKBAR_PROGRESS, 1000L);
                    break;
                // Because it also drops any pending EXEC_SEEK, hiding the controls, for example
                // with the back key, before the 500 ms seek delay ends cancels that seek.
                case MSG.HIDE_VIDEO_CTRL:
                    //信息区域隐藏
                    Utils.removeMsg(this, MSG.EXEC_SEEK);
                    Utils.removeMsg(this, MSG.UPDATE_SEEKBAR_PROGRESS);

                    activity.videoRtrlRootV.setVisibility(View.GONE);
                    activity.movieTitleV.setVisibility(View.GONE);
                    break;
            }
        }
    }

    /**
     * Reacts to a new token by requesting fresh headers; a null result changes nothing. With a
     * live player the headers are pushed into it and the view's copy is cleared; without one they
     * stay on the view. If the screen was stopped and the detail is known, it clears tmpStoped and
     * reloads the play URL.
     */
    public static final class ActListener extends OnSimpleActListener {
        public DetailActivity activity;

        public ActListener(DetailActivity activity) {
            this.activity = activity;
        }

        @Override
        public final void onToken() {
            if (activity == null || activity.exActer == null) {
                return;
            }
            Map<String, String> headers = activity.exActer.reqInnerHeaders(activity, false);
            if (headers == null) return;

            if (activity.videoView != null) {
                IjkVideoView videoV = activity.videoView;
                videoV.headers = headers;
                IMediaPlayer mediaPlayer = videoV.mediaPlayer;
                if (mediaPlayer != null) {
                    mediaPlayer.updateHeader(headers);
                    videoV.headers = null;
                }
            }
            if (activity.vodMovieDetail != null && activity.tmpStoped) {
                activity.tmpStoped = false;
                Utils.sendMsg(activity.mHandler, MSG.SCAN_PLAY_URL);
            }
        }
    }

    /**
     * Shows the loading overlay and arms the RETRY timeout when buffering starts, and when
     * buffering ends removes the timeout, resumes the player and hides the overlay; it returns
     * false in every case.
     */
    public static final class InfoListener implements IMediaPlayer.OnInfoListener {
        public DetailActivity activity;

        public InfoListener(DetailActivity activity) {
            this.activity = activity;
        }

        @Override
        public final boolean onInfo(IMediaPlayer mp, int what, int extra) {
            if (activity == null) return false;

            switch (what) {
                case IMediaPlayer.MEDIA_INFO_BUFFERING_START://视频缓冲开始
                    sendLoadingState(activity, true);
                    Utils.sendMsg(activity.mHandler, MSG.RETRY, EXVAL.RETRY_PLAY_TIMEOUT);
                    break;
                case IMediaPlayer.MEDIA_INFO_BUFFERING_END://视频缓冲结束
                    Utils.removeMsg(activity.mHandler, MSG.RETRY);
                    // Calls the view's start directly rather than startPlay, so the play icon and
                    // the control visibility are left alone.
                    if (!activity.videoView.isPlaying()) activity.videoView.start();
                    sendLoadingState(activity, false);
                    break;
            }
            return false;
        }
    }

    /**
     * Marks the player unprepared and posts RETRY with no delay, so the episode reloads from the
     * next host.
     */
    public static final class ErrorListener implements IMediaPlayer.OnErrorListener {
        public DetailActivity activity;

        public ErrorListener(DetailActivity activity) {
            this.activity = activity;
        }

        @Override
        public final boolean onError(IMediaPlayer mp, int what, int extra) {
            if (activity == null) return false;
            activity.isParpared = false;
            Utils.sendMsg(activity.mHandler, MSG.RETRY);
            return false;
        }
    }

    /**
     * On end of an episode it resets progress and the seek bar, then either shows the detail panel
     * or moves on. Being on the last episode means playPos + 1 == urlNum: with 5 episodes at index
     * 4, or a single episode at index 0, the panel appears. With 5 episodes at index 2 it advances
     * to index 3, updates the fragment's episode page and reloads via SCAN_PLAY_URL.
     */
    public static final class CompletionListener implements IMediaPlayer.OnCompletionListener {
        public DetailActivity activity;

        public CompletionListener(DetailActivity activity) {
            this.activity = activity;
        }

        @Override
        public final void onCompletion(IMediaPlayer mp) {
            if (activity == null) return;

            activity.isParpared = false;
            Utils.removeMsg(activity.mHandler, MSG.UPDATE_SEEKBAR_PROGRESS);
            Utils.removeMsg(activity.mHandler, MSG.EXEC_SEEK);
            activity.vodMovieUrl.setPlayProgress(0);
            activity.updateSeekBar(activity.videoView.getDuration());
            activity.opV.setVisibility(View.GONE);

            int urlNum = activity.vodMovieDetail.getPlayUrlNum();
            if (urlNum == activity.vodMovie.getPlayPos() + 1) {//last one
                activity.showDetailFragment();
            } else if (urlNum > 1) {//not last one
                activity.vodMovie.setPlayPos(activity.vodMovie.getPlayPos() + 1);
                if (activity.detailFragment != null) {
                    DetailFragment frag = activity.detailFragment;
                    frag.movie = activity.vodMovie;
                    int pos = frag.movie.getPlayPos();
                    // episodes are grouped in pages of ten
                    int posType = pos == -1 ? -1 : pos / EXVAL.DETAIL_PLAY_URL_EACH_PAGE_NUM;
                    CategoryAdapter adapter = frag.jujiCategoryAdapter;
                    CategoryAdapter.CategoryHolder focusedHolder = adapter.focusedHolder;
                    if (focusedHolder != null) {
                        // Removes the focus color from the previously focused holder before the
                        // selection moves to another page.
                        focusedHolder.applyFocusColor(adapter, false);
                    }
                    frag.jujiCategoryAdapter.setSrcSelIndex(posType);
                    frag.jujiCategoryAdapter.setSelIndex(-1);
                    DetailFragment.JujiCategoryListener categoryListener = frag.jujiCategoryListener;
                    if (categoryListener != null) {
                        categoryListener.onItemFocused(posType > 0 ? posType : 0);
                    }
                }
                Utils.sendMsg(activity.mHandler, MSG.SCAN_PLAY_URL);
            }
        }
    }

    /**
     * Hiding the panel makes the video view focusable again, so D-pad keys reach KeyListener.
     */
    public void hideDetailFragment() {
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.detail_out_bottom_anim);
        fragment_container.startAnimation(anim);
        fragment_container.setVisibility(View.GONE);
        videoView.setFocusableInTouchMode(true);
        Utils.changeViewFocus(videoView, true, true);
    }

    /**
     * Showing the panel takes focus away from the video view, so keys go to the panel instead of
     * seeking.
     */
    public void showDetailFragment() {
        fragment_container.setVisibility(View.VISIBLE);
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.detail_in_bottom_anim);
        fragment_container.startAnimation(anim);
        videoView.setFocusableInTouchMode(false);
        Utils.changeViewFocus(videoView, false, false);
    }

    /**
     * eachTime is in ms; cancelAndDelayRun replaces the previous pending hide, so rapid presses
     * keep the icon up until the last one's delay ends.
     */
    public static void showOpIcon(DetailActivity activity, int resId, int eachTime) {
        if (activity.opV != null) {
            activity.opV.setVisibility(View.VISIBLE);
            activity.opV.setBackgroundResource(resId);
            // a negative time keeps the icon visible
            if (eachTime >= ZERO) {
                activity.delayTask.cancelAndDelayRun(new HideViewRunnable(activity), eachTime);
            }
        }
    }

    /**
     * Starting playback also hides the op icon, title and controls, and switches the seek bar icon
     * to play.
     */
    public void startPlay() {
        if (videoView != null) {
            videoView.start();
            seekBarImgV.setImageResource(R.drawable.play_icon);
            opV.setVisibility(View.GONE);
            setTitleAndCtrlVisible(false);
        }
    }

    /**
     * Stores the current position on the URL and writes it to the database only when it is below
     * the recorded total. The player is then released, and the loading overlay is hidden through
     * the handler, which also cancels the speed task.
     */
    public void stopPlay() {
        if (videoView != null) {
            if (vodMovieUrl != null) {
                int position = videoView.getCurrentPosition();
                vodMovieUrl.setPlayProgress(position);
                if (vodMovieUrl.getPlayProgress() < vodMovieUrl.getPlayTotalProgress())
                    DBMgr.Ins().insertPlayedMovieUrl(vodMovieUrl);
            }

            videoView.stopPlayback();
            videoView.releasePlayer();
        }

        Utils.sendMsg(mHandler, false, MSG.DETAIL_SHOW_HIDE_CENTER);
        vod_bg.setVisibility(View.VISIBLE);
    }

    public void setVodMovie(VODMovie vodMovie) {
        this.vodMovie = vodMovie;
    }

    public String getSubtitle() {
        // Takes the subtitle path for the current URL index and prefixes it with the data host and
        // a slash; it returns null when no detail is loaded, and an empty path stays empty.
        String subtitle = vodMovieDetail == null ? null : vodMovieDetail.getSubtitle(vodMovieUrl.getUrlIndex());
        if (!TextUtils.isEmpty(subtitle)) {
            subtitle = HostUtil.Ins().getCurDataHost() + "/" + subtitle;
        }

        return subtitle;
    }

    public static void sendLoadingState(DetailActivity activity, boolean isPlayerLoading) {
        Utils.sendMsg(activity.mHandler, isPlayerLoading, MSG.DETAIL_SHOW_HIDE_CENTER);
    }

    /**
     * Replaces any open dialog with a new one seeded with the current speed, ratio and decoder
     * values; the type codes in the callback match the SettingResultListener codes.
     */
    public final void showSpeedDialog() {
        if (dSpeedDialog != null) {
            dSpeedDialog.dismiss();
            dSpeedDialog = null;
        }
        dSpeedDialog = new PlaybackSettingsDialog(this, mSpeed, mResolution, mDecode);
        dSpeedDialog.show();
        dSpeedDialog.setOnResultListener(new SettingResultListener() {
            @Override
            public final void onSettingSelected(float result, int type) {
                if (type == ZERO) {//use speed
                    mSpeed = result;
                    videoView.setSpeed(mSpeed);
                } else if (type == 1) {// resolution
                    mResolution = result;
                    changePlayerResolution((int) mResolution);
                } else if (type == 3) {// decoder
                    mDecode = result;
                    changeDec();
                } else if (type == 4) {// subtitle language
                    if (subLangWindow != null) {
                        PopupWindow popupWindow = subLangWindow.popupWindow;
                        if (popupWindow != null) {
                            // The language popup is centered on the root view, and
                            // HidePopupRunnable is posted 50 ms later with the window and the
                            // value 3.
                            popupWindow.showAtLocation(rootV, Gravity.CENTER, 0, 0);
                        }
                        RecyclerView recyclerView = subLangWindow.recyclerView;
                        if (recyclerView != null && subLangWindow.adapter != null) {
                            recyclerView.postDelayed(new HidePopupRunnable(subLangWindow, 3), 50L);
                        }
                    }
                } else if (type == 5) { // 设置
                    showSettingsDialog(DetailActivity.this);
                }
            }
        });
    }

    /**
     * The settings dialog is created once and reused, with DetailTextStyler receiving its setting
     * changes.
     */
    public static void showSettingsDialog(DetailActivity activity) {
        if (activity.mSettingsDialog == null) {
            activity.mSettingsDialog = new SettingsDialog();
            activity.mSettingsDialog.setOnSettingListener(new DetailTextStyler(activity));
        }
        activity.mSettingsDialog.show(activity.getSupportFragmentManager(), "SettingsDialog");
    }

    public boolean isPlaying() {
        return videoView != null && videoView.isPlaying();
    }

    public boolean isParpared() {
        return isParpared;
    }

    /**
     * Saves only while playing; a position below 0 or at or past the total is stored as 0, so with
     * a 600000 ms total a position of 600000 resumes from the start.
     */
    public final void saveProgress() {
        if (vodMovieUrl == null || videoView == null || !videoView.isPlaying()) {
            return;
        }

        int position = videoView.getCurrentPosition();
        if (position < ZERO || position >= vodMovieUrl.getPlayTotalProgress()) {
            position = ZERO;
        }

        vodMovieUrl.setPlayProgress(position);
        DBMgr.Ins().insertPlayedMovieUrl(vodMovieUrl);
    }

    /**
     * Menu opens the playback dialog only when the panel and controls are hidden and the video is
     * playing. Back first hides the controls, then reveals the panel, and only otherwise reaches
     * super. The early returns skip super, so the default back handling it would start never runs
     * for those presses.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:
                if (fragment_container.getVisibility() == View.GONE &&
                        !videoRtrlRootV.isShown() && !movieTitleV.isShown()
                        && videoView.isPlaying()) {
                    showSpeedDialog();
                    return false;
                }
                break;
            case KeyEvent.KEYCODE_BACK:
                if (videoRtrlRootV.isShown() && movieTitleV.isShown()) {
                    Utils.sendMsg(mHandler, MSG.HIDE_VIDEO_CTRL);
                    return false;
                } else if (fragment_container.getVisibility() == View.GONE) {
                    showDetailFragment();
                    return false;
                }
                break;
            case KeyEvent.KEYCODE_SEARCH:
            case 217:
                // Search keys start speech recognition when the speech data is ready and otherwise
                // speak a message; as the last case it falls through to super.
                if (SpeechManager.getInstance().isDataReady()) {
                    SpeechManager.getInstance().stopSpeaking();
                    SpeechManager.getInstance().startRecognizeIntent(this);
                } else {
                    SpeechManager.getInstance().speak(getString(R.string.speech_not_work_no_init_over));
                }
        }
        return super.onKeyDown(keyCode, event);
    }

}
