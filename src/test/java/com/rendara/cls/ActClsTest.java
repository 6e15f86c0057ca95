package com.rendara.cls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.rendara.R;
import com.rendara.data.UsrInfo;
import com.rendara.listeners.OnSimpleActListener;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import standin.StandIn;

/** The account client against the licence, billing and log stand-ins, as MainActivity drives it. */
@RunWith(RobolectricTestRunner.class)
public class ActClsTest {

    private static final String REFUSED_MSG = "This device has no active subscription";

    private Application app;
    private ActCls actCls;
    /**
     * Each entry is {isOk, msg} from onAct. The queues carry callbacks from the client's threads
     * to the test thread.
     */
    private final BlockingQueue<Object[]> acts = new LinkedBlockingQueue<>();
    private final BlockingQueue<Object[]> pays = new LinkedBlockingQueue<>();
    private final BlockingQueue<String> feedBackNotices = new LinkedBlockingQueue<>();
    /**
     * Set by loginRefused. Together with uploadResult, it tells tearDown whether an upload may
     * still be running.
     */
    private boolean loginStarted;
    /**
     * Null until awaitUploadResult has taken the result notice. tearDown relies on this because
     * that notice is consumed only once, so a second wait would time out.
     */
    private String uploadResult;

    @BeforeClass
    public static void startStandIn() throws Exception {
        StandIn.start();
    }

    @AfterClass
    public static void stopStandIn() {
        StandIn.stop();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        actCls = new ActCls();
        actCls.init(app, "http://api.media-server.example/api/YOUR_APP_ID", "9999", "forcetv", "conf",
                "com.dream.hqyc.ai.fileprovider", "vod", true, 17177175);
        actCls.addActListener(new OnSimpleActListener() {
            @Override
            public void onAct(boolean isOk, String msg) {
                acts.add(new Object[]{isOk, msg});
            }

            @Override
            public void onPay(boolean isOk, String msg) {
                pays.add(new Object[]{isOk, msg});
            }

            @Override
            public void onFeedBackLogNotify(String msg) {
                feedBackNotices.add(msg);
            }
        });
    }

    @After
    public void tearDown() throws InterruptedException {
        // a refused login uploads the log: let it end before the tasks are stopped
        if (loginStarted && null == uploadResult) {
            // Release stops the client's tasks, so the upload must finish before it.
            awaitUploadResult();
        }
        actCls.release(app);
    }

    private Object[] loginRefused() throws InterruptedException {
        loginStarted = true;
        actCls.startInitTask(app);
        // poll returns null after 30 s, which turns a missing callback into a failed assertion
        // instead of a hang. Callers decide what to check in the returned pair.
        Object[] act = acts.poll(30, TimeUnit.SECONDS);
        assertNotNull("no onAct", act);
        return act;
    }

    /** The notice FeedBackLogTask sends when the upload has ended ("feedback ok/bad"). */
    private String awaitUploadResult() throws InterruptedException {
        // Notices not starting with this prefix are skipped. For example, a progress notice
        // arrives first, then "<feedback> <result>" ends the loop.
        String feedback = app.getString(R.string.feedback) + " ";
        String notice;
        do {
            // Each notice gets its own 30-second wait, so the total wait grows with the number of
            // skipped notices.
            notice = feedBackNotices.poll(30, TimeUnit.SECONDS);
            assertNotNull("no upload result", notice);
        } while (!notice.startsWith(feedback));
        uploadResult = notice;
        return notice;
    }

    @Test
    public void aCardTheBillingServerHoldsPaidIsAccepted() throws Exception {
        loginRefused();
        StandIn.setCardPaid("card-paid");
        actCls.pay(app, "card-paid", "1234");
        Object[] pay = pays.poll(30, TimeUnit.SECONDS);
        assertNotNull("no onPay", pay);
        assertTrue((Boolean) pay[0]);
        assertEquals(app.getString(R.string.pay_success), pay[1]);
    }

    /** The stored account's login is logged and uploaded, its password left out. */
    @Test
    public void afterARefusedLoginTheLogIsUploadedByFtpWithoutThePassword() throws Exception {
        // Emptying the log directory is what lets the filter below expect exactly one matching
        // file.
        for (File old : StandIn.getLogDir().listFiles()) {
            old.delete();
        }
        UsrInfo.Ins().setUsrID("client-7");
        UsrInfo.Ins().setUsrPS("pass-7");
        // The saved account is what the login sends, so its id and password can be looked for in
        // the uploaded log.
        UsrInfo.Ins().saveUserInfo(app);
        loginRefused();
        // The expected notice is the feedback string, one space, then the success string. trim
        // drops any trailing space.
        String done = String.format("%s %s", app.getString(R.string.feedback), app.getString(R.string.feedback_ok));
        assertEquals(done, awaitUploadResult().trim());
        // The "9999-" prefix matches the second argument given to init in setUp.
        File[] logs = StandIn.getLogDir().listFiles((dir, name) -> name.startsWith("9999-") && name.endsWith("-dream_log.txt"));
        assertEquals(1, logs.length);
        String log = new String(Files.readAllBytes(logs[0].toPath()), StandardCharsets.UTF_8);
        assertTrue(log, log.contains("method=1-1-2") && log.contains(REFUSED_MSG) && log.contains("client-7"));
        // The password was stored and sent with the login, but it must not reach the uploaded log.
        assertFalse(log, log.contains("pass-7"));
    }
}
