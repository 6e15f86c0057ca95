package start;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.view.InputDevice;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewRootImpl;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

import app.vod.ads.VodTaskManager;
import com.data.db.cls.DBMgr;
import com.garnonix.db.GarnoNix;
import com.rendara.data.UsrInfo;

/**
 * The start command: brings up the stand-in servers and runs the app's launcher activity under
 * Robolectric, driven by remote-control commands read from stdin (README "Running").
 */
public final class Start {

    public static void main(String[] args) throws Exception {
        // The host-name map must be in force before the JVM first resolves a name; under
        // exec:java that JVM is Maven's, so the session runs in a child JVM of its own.
        if (!"--session".equals(args.length > 0 ? args[0] : "")) {
            // The parent only relays stdin and returns the child's exit status as its own.
            System.exit(runChild());
        }
        standin.StandIn.start();
        // The app ends its process itself (exit confirmed, login refused and cancelled).
        Runtime.getRuntime().addShutdownHook(new Thread(() -> System.out.println("[process ended]")));
        // JUnitCore honours Session's RunWith, so the session's single test runs inside
        // Robolectric's Android environment.
        final Result result = JUnitCore.runClasses(Session.class);
        result.getFailures().forEach(f -> System.out.println("failed: " + f.getTrace()));
        // System.exit also runs the shutdown hook above, so "[process ended]" is printed at every
        // end.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * Under exec:java the project's classes come from URLClassLoaders, not from java.class.path,
     * so each loader up the parent chain is asked for its URLs. Repeated entries do no harm; the
     * first one wins.
     */
    private static int runChild() throws Exception {
        final StringBuilder classPath = new StringBuilder();
        for (ClassLoader loader = Start.class.getClassLoader(); null != loader; loader = loader.getParent()) {
            if (loader instanceof URLClassLoader)
                for (URL url : ((URLClassLoader) loader).getURLs())
                    classPath.append(new File(url.toURI()).getPath()).append(File.pathSeparator);
        }
        classPath.append(System.getProperty("java.class.path"));
        // The child runs on the same Java as this JVM.
        final File java = new File(System.getProperty("java.home"), "bin/java");
        // The hosts file is read at the child's first name lookup, which is why it is set on the
        // command line rather than as a property later.
        final Process child = new ProcessBuilder(java.getPath(),
                "-Djdk.net.hosts.file=" + new File("stubs/hosts").getAbsolutePath(),
                "-Drobolectric.usePreinstrumentedJars=false", "-Dping.check.host=127.0.0.1",
                "-cp", classPath.toString(), Start.class.getName(), "--session")
                .redirectOutput(ProcessBuilder.Redirect.INHERIT).redirectError(ProcessBuilder.Redirect.INHERIT).start();
        // This JVM's stdin is handed on by copying: its file descriptor need not be the caller's.
        final Thread feeder = new Thread(() -> {
            // Closing the child's stdin at the end gives its readLine null, which ends the
            // session.
            try (OutputStream toChild = child.getOutputStream()) {
                final byte[] buffer = new byte[4096];
                // read blocks until input comes and returns -1 only at the end of stdin; each
                // chunk is flushed so a typed line reaches the child at once.
                for (int n; (n = System.in.read(buffer)) > 0;) {
                    toChild.write(buffer, 0, n);
                    toChild.flush();
                }
            } catch (java.io.IOException e) {
                // The session ended.
            }
        });
        // A daemon, so a read still blocked on stdin does not keep this JVM alive once the child
        // has exited.
        feeder.setDaemon(true);
        feeder.start();
        return child.waitFor();
    }

    /** The session inside Robolectric: launch, then one command per stdin line. */
    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w1280dp-h720dp-land-mdpi")
    public static final class Session {
        @Test
        public void run() throws Exception {
            final Driver driver = Driver.launch();
            // Four seconds for the start-up work before the first screen is printed.
            driver.settle(4000);
            driver.print();
            final BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
            // The end of stdin ends the session the same way "quit" does.
            for (String line; null != (line = in.readLine());) {
                line = line.trim();
                if (line.isEmpty()) continue;
                if (line.equals("quit")) break;
                System.out.println("> " + line);
                if (!driver.command(line)) System.out.println("unknown command: " + line);
                // Every activity has finished, e.g. after a confirmed exit, so there is nothing
                // left to drive.
                if (driver.stack.isEmpty()) {
                    System.out.println("[app closed]");
                    break;
                }
                driver.print();
            }
        }
    }

    /**
     * Drives the app as a TV's remote control and a user would: windows are out of touch mode (a
     * TV has no touchscreen), keys come from the remote's D-pad and go to the top window, asked
     * permissions are granted, started activities are run and finished ones closed.
     */
    public static final class Driver {
        public final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
        /** What the app started in other apps, oldest first. */
        public final List<Intent> startedOutside = new ArrayList<>();
        private ShadowActivity.PermissionsRequest grantedRequest;
        private Intent recognizerRequest;
        private int toastCount;
        private String lastSpoken;
        private TextToSpeech readyEngine;

        public Driver() {
            // Frames come at the display's own beat, as on a device: a frame's time is its vsync,
            // after the work that asked for it, so a scroll begun with a key has moved by the
            // first layout (unpaused, a frame's time is the instant it was asked for).
            ShadowChoreographer.setPaused(true);
            // Out of touch mode, views take the focus from D-pad keys as on a TV.
            InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        }

        public static Driver launch() {
            final Application app = RuntimeEnvironment.getApplication();
            final Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
            // found.get(0) throws when no launcher activity matches, and takes the first when
            // several do.
            final List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, PackageManager.MATCH_ALL);
            final Driver driver = new Driver();
            driver.start(main.setClassName(app, found.get(0).activityInfo.name));
            return driver;
        }

        public Activity top() {
            return stack.isEmpty() ? null : stack.peek().get();
        }

        @SuppressWarnings("unchecked")
        private void start(Intent intent) {
            // Android's order: the old activity pauses, the new one is created and resumed, then
            // the old one stops.
            final ActivityController<? extends Activity> previous = stack.peek();
            if (null != previous) previous.pause();
            try {
                // Only intents with a component reach here: launch sets one and follow checks for
                // it.
                final Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
                stack.push(Robolectric.buildActivity(cls, intent).setup());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            if (null != previous) previous.stop();
        }

        /** Runs the main looper for about ms milliseconds while background work finishes. */
        public void settle(long ms) {
            // The looper's clock is moved on with the real one, so delayed messages run in time.
            for (long waited = 0; waited < ms && !stack.isEmpty(); waited += 25) {
                // Steps of 25 ms: settle(1500) makes 60 steps, each followed by the app's
                // requests; the loop stops early once the stack is empty.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
                follow();
                try {
                    Thread.sleep(25);
                } catch (InterruptedException e) {
                    return;
                }
            }
            // Runs what is due now without moving the clock; with ms 0 this is all settle does.
            shadowOf(Looper.getMainLooper()).idle();
        }

        private void follow() {
            final Activity top = top();
            if (null == top) return;
            final ShadowActivity.PermissionsRequest request = shadowOf(top).getLastRequestedPermission();
            // Compared by identity, so each request is answered once, however many times follow
            // runs.
            if (null != request && request != grantedRequest) {
                grantedRequest = request;
                shadowOf(top.getApplication()).grantPermissions(request.requestedPermissions);
                // All zeros: 0 is PERMISSION_GRANTED, so every permission is answered as granted.
                final int[] results = new int[request.requestedPermissions.length];
                top.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
            }
            // The device's speech engine reports ready to the TextToSpeech the app made.
            final TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
            // Each new engine is told once, and only after the app has set its listener.
            if (null != tts && tts != readyEngine && null != shadowOf(tts).getOnInitListener()) {
                readyEngine = tts;
                shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
            }
            final Application app = top.getApplication();
            // Drains every activity started since the last call; none is left for the next one.
            for (Intent next; null != (next = shadowOf(app).getNextStartedActivity());) {
                if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.getAction())) {
                    continue; // Granted above, as the user answers the system's permission dialog.
                } else if (RecognizerIntent.ACTION_RECOGNIZE_SPEECH.equals(next.getAction())) {
                    recognizerRequest = next;
                    System.out.println("[listening: say <words>]");
                } else if (null != next.getComponent() && app.getPackageName().equals(next.getComponent().getPackageName())) {
                    start(next);
                } else {
                    startedOutside.add(next);
                    System.out.println("[started outside the app: " + next + "]");
                }
            }
            // Finished activities are closed from the top down; the one beneath is restarted and
            // resumed, and may itself be finishing.
            while (!stack.isEmpty() && stack.peek().get().isFinishing()) {
                stack.pop().pause().stop().destroy();
                if (!stack.isEmpty()) stack.peek().restart().resume();
            }
        }

        /** One stdin command; false when it is not one. */
        public boolean command(String line) throws Exception {
            // Limit 2 keeps the argument's inner spaces: "text hello world" gives arg "hello
            // world".
            final String[] parts = line.split("\\s+", 2);
            final String arg = parts.length > 1 ? parts[1] : "";
            switch (parts[0]) {
                case "say":
                    say(arg);
                    return true;
                case "shot":
                    shot(new File(arg));
                    return true;
                case "text":
                    type(arg);
                    return true;
                case "wait":
                    // An empty or non-numeric argument throws NumberFormatException out of
                    // command, which ends the session.
                    settle(Long.parseLong(arg));
                    return true;
                default:
                    // Any other line is a key name: "dpad_down" becomes KEYCODE_DPAD_DOWN; a line
                    // with an argument matches no key.
                    final int keyCode = KeyEvent.keyCodeFromString("KEYCODE_" + line.toUpperCase());
                    if (KeyEvent.KEYCODE_UNKNOWN == keyCode) return false;
                    key(keyCode);
                    return true;
            }
        }

        /** The showing dialog of this type, or null. */
        public static <T extends Dialog> T showing(Class<T> type) {
            // Only dialogs still showing count; when several match, the last one listed is
            // returned.
            T found = null;
            for (Dialog d : ShadowDialog.getShownDialogs())
                if (type.isInstance(d) && d.isShowing()) found = type.cast(d);
            return found;
        }

        /** Runs for up to 40 s until a dialog of this type shows, then its first frames; that dialog, or null. */
        public <T extends Dialog> T await(Class<T> type) {
            // 160 rounds of 250 ms make the 40 s limit.
            for (int i = 0; i < 160 && null == showing(type); i++) settle(250);
            settle(100); // its window lays out and gives the focus
            return showing(type);
        }

        /** The app's process ends (the tests' JVM goes on): its account client and databases go with it. */
        public static void processEnds() {
            VodTaskManager.getInstance().release(RuntimeEnvironment.getApplication());
            // The static instance is cleared too, so the released manager is not reached through
            // it again.
            VodTaskManager.instance = null;
            DBMgr.Ins().release();
            GarnoNix.Ins().release();
            UsrInfo.Ins().release();
        }

        /** The window keys go to: a focusable popup, else the newest showing dialog, else the top activity. */
        public View focusWindow() {
            final PopupWindow popup = shadowOf(top().getApplication()).getLatestPopupWindow();
            // Only the latest popup is looked at, and only when it is showing and focusable.
            if (null != popup && popup.isShowing() && popup.isFocusable()) return popup.getContentView().getRootView();
            // A later showing dialog in the list replaces an earlier one, so the last listed
            // counts as the newest; top() must not be null here.
            View window = top().getWindow().getDecorView();
            for (Dialog d : ShadowDialog.getShownDialogs())
                if (d.isShowing() && null != d.getWindow()) window = d.getWindow().getDecorView();
            return window;
        }

        public void key(int keyCode) {
            final ViewRootImpl root = focusWindow().getViewRootImpl();
            // The window must have the focus for its focused view to receive the key.
            root.windowFocusChanged(true);
            shadowOf(Looper.getMainLooper()).idle();
            final long now = SystemClock.uptimeMillis();
            for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
                // Down and up share one time, with repeat count 0; the D-pad source marks the
                // event as a remote's key.
                root.dispatchInputEvent(new KeyEvent(now, now, action, keyCode, 0, 0,
                        KeyCharacterMap.VIRTUAL_KEYBOARD, 0, 0, InputDevice.SOURCE_KEYBOARD | InputDevice.SOURCE_DPAD));
                shadowOf(Looper.getMainLooper()).idle();
            }
            // Each key is followed by 1.5 s, so keys with three codes takes about 4.5 s.
            settle(1500);
        }

        /** Keys one after another. */
        public void keys(int... keyCodes) {
            for (int keyCode : keyCodes) key(keyCode);
        }

        /** Text for the focused field. */
        public void type(String text) {
            final View focused = focusWindow().findFocus();
            // Appends to what the field holds; it does not replace it.
            if (focused instanceof EditText) ((EditText) focused).append(text);
            else System.out.println("[no field has focus]");
            settle(1500);
        }

        /** Answers the recogniser the app started with the spoken words. */
        public void say(String words) {
            if (null == recognizerRequest) {
                System.out.println("[the recogniser is not listening]");
                return;
            }
            final ArrayList<String> results = new ArrayList<>();
            results.add(words);
            final Intent data = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, results);
            // The result goes to the top activity, with the recogniser's intent as the request.
            shadowOf(top()).receiveResult(recognizerRequest, Activity.RESULT_OK, data);
            // One answer per listening: a further say is refused until the app starts the
            // recogniser again.
            recognizerRequest = null;
            settle(3000);
        }

        public void shot(File file) throws Exception {
            final View decor = top().getWindow().getDecorView();
            // createBitmap throws on a zero width or height, so a window not yet laid out still
            // gets a 1 by 1 bitmap.
            final Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
            final Canvas canvas = new Canvas(bitmap);
            decor.draw(canvas);
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (!d.isShowing() || null == d.getWindow()) continue;
                final View v = d.getWindow().getDecorView();
                canvas.save();
                // Dialogs are drawn centred: on a 1280 by 720 window, a 400 by 300 dialog starts
                // at 440, 210.
                canvas.translate((bitmap.getWidth() - v.getWidth()) / 2f, (bitmap.getHeight() - v.getHeight()) / 2f);
                v.draw(canvas);
                canvas.restore();
            }
            try (OutputStream out = new FileOutputStream(file)) {
                // PNG is lossless, so the quality of 100 is ignored.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("[saved " + file.getAbsolutePath() + "]");
        }

        /** The visible texts of each window; the focused view is marked with '*'. */
        public List<String> texts() {
            final List<String> lines = new ArrayList<>();
            final Activity top = top();
            if (null == top) return lines;
            lines.add("[" + top.getClass().getSimpleName() + "] " + texts(top.getWindow().getDecorView()));
            for (Dialog d : ShadowDialog.getShownDialogs())
                if (d.isShowing() && null != d.getWindow())
                    lines.add("[" + d.getClass().getSimpleName() + "] " + texts(d.getWindow().getDecorView()));
            return lines;
        }

        private static String texts(View root) {
            final StringBuilder out = new StringBuilder();
            collect(root, out);
            return out.toString().trim();
        }

        private static void collect(View v, StringBuilder out) {
            // An invisible view hides its whole subtree.
            if (v.getVisibility() != View.VISIBLE) return;
            CharSequence text = null;
            if (v instanceof TextView) {
                final TextView tv = (TextView) v;
                // An empty EditText shows its hint in brackets; other empty TextViews show
                // nothing.
                text = tv.getText().length() > 0 ? tv.getText() : (v instanceof EditText && null != tv.getHint() ? "(" + tv.getHint() + ")" : null);
            } else if (v instanceof ImageView && v.isFocusable()) {
                // Focusable images are named by their content description, so a focused icon
                // button can be seen.
                text = v.getContentDescription();
            }
            if (null != text && text.length() > 0)
                out.append(v.isFocused() ? " *" : " ").append('"').append(text.toString().replace('\n', ' ')).append('"');
            else if (v.isFocused() && !(v instanceof ViewGroup && ((ViewGroup) v).getChildCount() > 0)) out.append(" *[").append(v.getClass().getSimpleName()).append(']');
            if (v instanceof ViewGroup) {
                final ViewGroup g = (ViewGroup) v;
                // A focused group wraps its children in "*{ }".
                if (v.isFocused()) out.append(" *{");
                for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), out);
                if (v.isFocused()) out.append(" }");
            }
        }

        /** The texts, new toasts and the last spoken words. */
        public void print() {
            for (String line : texts()) System.out.println(line);
            // Only the latest new toast is printed; several shown between two prints give one
            // line.
            if (ShadowToast.shownToastCount() > toastCount) {
                toastCount = ShadowToast.shownToastCount();
                final Toast toast = ShadowToast.getLatestToast();
                System.out.println("[toast] " + (null != toast.getView() ? texts(toast.getView()) : ShadowToast.getTextOfLatestToast()));
            }
            final TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
            final String spoken = null == tts ? null : shadowOf(tts).getLastSpokenText();
            // Printed only when it changes; the same words spoken twice in a row print once.
            if (null != spoken && !spoken.equals(lastSpoken)) System.out.println("[spoken] " + spoken);
            lastSpoken = spoken;
            System.out.flush();
        }
    }
}
