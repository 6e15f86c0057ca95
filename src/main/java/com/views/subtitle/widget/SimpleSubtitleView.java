package com.views.subtitle.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import app.handlers.FileLoadTask;
import executor.TaskExecutor;
import model.ParsedItem;
import parser.FileParser;
import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Subtitle line over the video: loads a downloaded subtitle file off the main thread and shows the
 * cue that covers the player's current position.
 */
public class SimpleSubtitleView extends TextView {
    /** How often the shown line follows the player, in ms. */
    private static final long REFRESH_INTERVAL = 100;

    public final Controller controller = new Controller(this);

    /**
     * Follows the player: each tick looks up the cue at its position.
     */
    public static final class Controller implements Runnable {
        public IMediaPlayer mediaPlayer;
        public SimpleSubtitleView view;
        public TreeMap<Integer, ParsedItem> cues;
        /** The newest load; older results that arrive late are dropped. */
        public int loadCount;

        public Controller(SimpleSubtitleView view) {
            this.view = view;
        }

        @Override
        public final void run() {
            // Ends the tick loop: with no view or no cues, nothing is reposted.
            if (view == null || cues == null) return;
            String text = "";
            if (mediaPlayer != null) {
                long position = mediaPlayer.getCurrentPosition();
                // The last cue starting at or before the position. Example: cues 1000–3000 and
                // 5000–7000 at 4000 ms find the first one; 4000 ≥ 3000, so the line is blank.
                Map.Entry<Integer, ParsedItem> cue = cues.floorEntry((int) position);
                if (cue != null && position < cue.getValue().end) {
                    text = cue.getValue().text;
                }
            }
            // Sets text only on a change, not on every 100 ms tick.
            if (!text.contentEquals(view.getText())) {
                view.setText(text);
            }
            view.postDelayed(this, REFRESH_INTERVAL);
        }

        public final void show(List<ParsedItem> items) {
            TreeMap<Integer, ParsedItem> loaded = new TreeMap<>();
            for (ParsedItem item : items) {
                // Keyed by start; of two cues with the same start, the later in the list wins.
                loaded.put(item.start, item);
            }
            cues = loaded;
            // Removes any posted tick so that only one loop runs.
            view.removeCallbacks(this);
            run();
        }

        public final void clear() {
            cues = null;
            view.removeCallbacks(this);
            view.setText("");
        }
    }

    /**
     * Result of one load; it reaches the controller only while it is the newest load.
     */
    public static final class LoadCallback implements FileParser.Callback {
        public final Controller controller;
        public final int load;

        public LoadCallback(Controller controller, int load) {
            this.controller = controller;
            this.load = load;
        }

        @Override
        public final void onSuccess(List<ParsedItem> items) {
            // A null view means destroyed. A different loadCount means a newer load has started,
            // so this result is dropped.
            if (controller.view != null && controller.loadCount == load) controller.show(items);
        }

        @Override
        public final void onError(Exception error) {
            // A failed newest load clears the old subtitle rather than leaving it up.
            if (controller.view != null && controller.loadCount == load) controller.clear();
        }
    }

    public SimpleSubtitleView(Context context) {
        super(context);
    }

    public SimpleSubtitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the subtitle file at path (in the chosen language) from now on, in place of the one
     * shown before.
     */
    public void loadSubtitle(String path, String lang) {
        // A null path leaves the current subtitle and any pending load as they are.
        if (path == null) return;
        // Each load gets a new number, so every earlier callback now fails the loadCount check.
        int load = ++controller.loadCount;
        TaskExecutor.getInstance().executeOnDiskIO(new FileLoadTask(path, lang, new LoadCallback(controller, load)));
    }

    public void destroy() {
        removeCallbacks(controller);
        controller.cues = null;
        controller.mediaPlayer = null;
        // With view null, pending load callbacks are ignored and a running tick stops.
        controller.view = null;
        setText("");
    }
}
