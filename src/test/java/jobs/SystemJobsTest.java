package jobs;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.widget.TextView;

import com.dream.hqyc.ai.R;
import com.rendara.cls.ActCls;
import com.rendara.data.UsrInfo;
import com.zalvetor.MainActivity;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import app.ui.LoginMsgDialog;
import app.ui.UpdateDialog;
import app.vod.ads.VodTaskManager;
import standin.DataHostHandler;
import standin.StandIn;
import start.MainActivityTest.ExitTrap;
import start.Start;
import utils.AppMain;
import utils.MSG;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static start.Start.Driver.showing;

/**
 * Update, country check and lifecycle from the running MainActivity, against the stand-in
 * servers. The licence refuses every login, so the update and country tests set the account state
 * themselves. (Exit and the start's refused login: start.MainActivityTest; log upload:
 * com.rendara.cls.ActClsTest.)
 * In a package Robolectric does not instrument, so the exit trap works.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi") // the start command's Session: a TV screen
public class SystemJobsTest {

    @BeforeClass
    public static void servers() throws Exception {
        StandIn.start();
    }

    @AfterClass
    public static void stopServers() {
        StandIn.stop();
    }

    /** The process ends after each start: its account client and databases go with it. */
    @After
    public void processEnds() {
        Start.Driver.processEnds();
    }

    /** The started app behind its refused login, the login dialog closed. */
    private static MainActivity startedBehindTheLicence(Start.Driver driver) {
        final MainActivity activity = (MainActivity) driver.top();
        assertNotNull(driver.await(LoginMsgDialog.class));
        activity.dismissLoginMsgDialog();
        driver.settle(100);
        return activity;
    }

    /** The test's own account state: logged in (the licence stand-in never lets a login pass). */
    private static void setLoggedIn(ActCls actCls) throws Exception {
        // loginOK is private to ActCls and only a passed login would set it, so it is set by
        // reflection here.
        final Field loginOK = ActCls.class.getDeclaredField("loginOK");
        loginOK.setAccessible(true);
        ((AtomicBoolean) loginOK.get(actCls)).set(true);
    }

    /** Update: an equal version shows nothing; a newer one is downloaded, shown, and installed. */
    @Test
    public void newerVersionShowsTheUpdateDialogWhoseButtonStartsTheInstall() throws Exception {
        final Start.Driver driver = Start.Driver.launch();
        final MainActivity activity = startedBehindTheLicence(driver);
        final VodTaskManager manager = MainActivity.getExActer(activity);
        try {
            // the app's own version (manifest versionCode 1)
            DataHostHandler.setUpdateList("[{\"url\":\"/static/ug2ydw78/20267/hqyc.apk\",\"version\":\"1\","
                    + "\"package_name\":\"com.dream.hqyc.ai\"}]");
            // Runs the config scan directly and waits up to 30 s, so it is done before the check
            // that no dialog shows. get rethrows anything the task threw.
            manager.submitTask(new VodTaskManager.ScanConfigTask(manager)).get(30, TimeUnit.SECONDS);
            driver.settle(300);
            assertNull(showing(UpdateDialog.class));

            DataHostHandler.setUpdateList("[{\"url\":\"/static/ug2ydw78/20267/hqyc.apk\",\"version\":\"2\","
                    + "\"package_name\":\"com.dream.hqyc.ai\"}]");
            // after the login is accepted (code 24): the config scan finds the newer version
            MainActivity.mHandler.sendEmptyMessage(MSG.LOGIN_OK);
            final UpdateDialog update = driver.await(UpdateDialog.class);
            assertNotNull(update);
            // The downloaded file is the version 2 package, not the app's own.
            assertEquals(2, activity.getPackageManager().getPackageArchiveInfo(update.apkFile.getPath(), 0).versionCode);

            // OK on the focused install button
            assertTrue(update.installButton.isFocused());
            driver.key(KeyEvent.KEYCODE_ENTER);
            // The install is started outside the app, so it appears as the driver's first outside
            // start.
            final Intent install = driver.startedOutside.get(0);
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals("application/vnd.android.package-archive", install.getType());
            assertEquals("com.dream.hqyc.ai.fileprovider", install.getData().getAuthority());
            assertTrue(install.getData().getPath().endsWith(update.apkFile.getName()));
        } finally {
            // Clears the list even when an assert fails, so the newer version does not reach later
            // tests.
            DataHostHandler.setUpdateList(null);
        }
    }

    private static void lookUpCountry(Start.Driver driver, MainActivity activity, String country, int days) throws Exception {
        StandIn.setCountry(country);
        // The account days are set before the lookup, since the country answer is judged against
        // them.
        MainActivity.setUserDays(activity, days);
        // as after the login (code 24): the country comes back to the activity as code 40
        MainActivity.getExActer(activity).submitTask(new VodTaskManager.LoadCountryCodeTask(MainActivity.mHandler))
                .get(30, TimeUnit.SECONDS);
        driver.settle(200);
    }

    /** Country check: CN with 1080 or more days blocks the app, and its only button exits. */
    @Test
    public void chinaWithALongAccountShowsTheBlockingDialogWhoseButtonExits() throws Exception {
        final Start.Driver driver = Start.Driver.launch();
        final MainActivity activity = startedBehindTheLicence(driver);
        setLoggedIn(MainActivity.getExActer(activity));

        // Boundary checks: another country never blocks, and CN at 1079 days is one day short of
        // blocking.
        lookUpCountry(driver, activity, "US", 1080);
        assertNull(showing(AlertDialog.class));
        lookUpCountry(driver, activity, "CN", 1079);
        assertNull(showing(AlertDialog.class));

        lookUpCountry(driver, activity, "CN", 1080);
        final AlertDialog blocking = driver.await(AlertDialog.class);
        assertNotNull(blocking);
        assertEquals(activity.getString(R.string.close_china),
                ((TextView) blocking.findViewById(android.R.id.message)).getText().toString());
        assertTrue(blocking.getButton(AlertDialog.BUTTON_POSITIVE).isFocused());
        final ExitTrap trap = new ExitTrap();
        // The trap turns the app's System.exit into a SecurityException and records its status.
        // The old manager is restored in finally so later code can exit normally.
        final SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(trap);
        try {
            driver.key(KeyEvent.KEYCODE_ENTER);
        } catch (SecurityException expected) {
        } finally {
            System.setSecurityManager(before);
        }
        // Exit status 0: the blocking dialog closes the app without an error code.
        assertEquals(Integer.valueOf(0), trap.status);
    }

    /** Lifecycle: the background flag follows the activities; the network back, the login runs again. */
    @Test
    public void backgroundFlagFollowsTheActivitiesAndConnectivityRestartsTheLogin() throws Exception {
        // no server reachable at the start: the login gets no answer
        StandIn.stop();
        final Start.Driver driver = Start.Driver.launch();
        startedBehindTheLicence(driver);
        assertFalse(AppMain.isBackground());

        // ActCls's receiver: the network is back, so the account init runs again and reaches the licence server
        StandIn.start();
        // The servers are back before the broadcast, so the repeated init reaches the licence and
        // gets refused again.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertNotNull(driver.await(LoginMsgDialog.class));

        // Stopping the top activity sends the app to the background; restarting it brings the app
        // back.
        driver.stack.peek().pause().stop();
        assertTrue(AppMain.isBackground());
        driver.stack.peek().restart().resume();
        assertFalse(AppMain.isBackground());
    }
}
