package com.views.medias;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * The video view over the player stand-in: a stream it can open plays with a clock and completes;
 * a missing file is an error.
 */
@RunWith(RobolectricTestRunner.class)
public class IjkVideoViewTest {
    private HttpServer server;
    private final List<String> tokens = Collections.synchronizedList(new ArrayList<String>());
    private final List<String> events = new ArrayList<>();

    /** ftyp + moov/mvhd (version 0) of a movie lasting seconds. */
    static byte[] movie(int seconds) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(16);
        out.writeBytes("ftypisom");
        out.writeInt(512);
        out.writeInt(8 + 8 + 100);
        out.writeBytes("moov");
        out.writeInt(8 + 100);
        out.writeBytes("mvhd");
        out.writeInt(0);
        out.writeInt(0);
        out.writeInt(0);
        out.writeInt(1000);
        out.writeInt(seconds * 1000);
        out.write(new byte[80]);
        return bytes.toByteArray();
    }

    @Before
    public void startServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        final byte[] movie = movie(10);
        server.createContext("/", exchange -> {
            tokens.add(exchange.getRequestHeaders().getFirst("usertoken"));
            boolean found = exchange.getRequestURI().getPath().equals("/vod/1.mp4");
            exchange.sendResponseHeaders(found ? 200 : 404, found ? movie.length : -1);
            try (OutputStream body = exchange.getResponseBody()) {
                if (found) body.write(movie);
            }
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private IjkVideoView view() {
        IjkVideoView view = new IjkVideoView(RuntimeEnvironment.getApplication());
        view.setOnPreparedListener(mp -> events.add("prepared"));
        view.setOnErrorListener((mp, what, extra) -> events.add("error " + extra) && false);
        view.setOnCompletionListener(mp -> events.add("completed"));
        return view;
    }

    private void waitFor(int count) throws InterruptedException {
        for (int i = 0; i < 100 && events.size() < count; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    @Test
    public void playsWithHeadersFromSeekPositionToCompletion() throws Exception {
        IjkVideoView view = view();
        view.headers = Collections.singletonMap("usertoken", "t1");
        view.setVideoPath(url("/vod/1.mp4"));
        view.seekTo(2000);
        view.start();
        waitFor(1);
        assertEquals(Collections.singletonList("prepared"), events);
        assertEquals("t1", tokens.get(0));
        assertEquals(10000, view.getDuration());
        assertTrue(view.isPlaying());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(5000, view.getCurrentPosition());
        view.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(5000, view.getCurrentPosition());

        // a token pushed into the live player serves the next stream opened by the view
        view.mediaPlayer.updateHeader(Collections.singletonMap("usertoken", "t2"));
        view.headers = null;
        view.setVideoPath(url("/vod/1.mp4"));
        view.seekTo(9000);
        view.start();
        waitFor(2);
        assertEquals("t2", tokens.get(1));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("completed", events.get(events.size() - 1));
        assertFalse(view.isPlaying());
    }

    @Test
    public void missingFileIsAnError() throws Exception {
        IjkVideoView view = view();
        view.setVideoPath(url("/vod/missing.mp4"));
        view.start();
        waitFor(1);
        assertEquals(Collections.singletonList("error -404"), events);
        assertFalse(view.isPlaying());
        assertEquals(-1, view.getDuration());
    }
}
