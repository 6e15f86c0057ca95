package start;

import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.view.KeyEvent;
import android.widget.TextView;

import com.dream.hqyc.ai.R;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.security.Permission;
import java.util.Arrays;

import app.detail.MainFragment;
import app.detail.NavFragment;
import app.ui.CardInputDialog;
import app.ui.ExitDialog;
import app.ui.LoginMsgDialog;
import com.zalvetor.MainActivity;
import standin.StandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static start.Start.Driver.showing;

/**
 * Start, card payment and exit: MainActivity as the start command runs it, against the stand-in
 * servers (in this package, which Robolectric does not instrument, so the exit trap works).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi") // the start command's Session: a TV screen
public class MainActivityTest {

    @Before
    public void servers() throws Exception {
        // started (once) inside the test environment, where its HTTPS stand-ins work
        StandIn.start();
    }

    @AfterClass
    public static void stopServers() {
        // Runs once after all tests of the class, while the start in @Before runs before each.
        StandIn.stop();
    }

    /** The process ends after each start: its account client and databases go with it. */
    @After
    public void processEnds() {
        // Runs after every test, failed ones too, so the next launch does not find this one's
        // account client and databases.
        Start.Driver.processEnds();
    }

    /** Start: the refused login shows the server's message with the pay button; then the card payment by keys. */
    @Test
    public void refusedLoginOffersTheCardPaymentThatTheBillingServerRefuses() {
        final Start.Driver driver = Start.Driver.launch();
        final MainActivity activity = (MainActivity) driver.top();
        // await runs the looper until the login dialog shows (at most 40 s), so the server's
        // refusal has arrived before anything is checked.
        final LoginMsgDialog login = driver.await(LoginMsgDialog.class);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.nav_fragment) instanceof NavFragment);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.main_fragment_container) instanceof MainFragment);
        assertNotNull(login);
        assertTrue(login.messageText.getText().toString().contains("This device has no active subscription"));
        // The pay button has the focus as the dialog opens, so the ENTER below presses it.
        assertTrue(login.leftButton.isFocused());
        assertEquals(activity.getString(R.string.pay_kind), login.leftButton.getText().toString());

        // OK on the pay button: the card dialog; DOWN to its OK with both fields empty: the unpaid card is refused.
        driver.key(KeyEvent.KEYCODE_ENTER);
        final CardInputDialog card = driver.await(CardInputDialog.class);
        assertNotNull(card);
        assertTrue(card.cardIdInput.isFocused());
        // Two DOWNs: card number to password, password to OK.
        driver.keys(KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_ENTER);
        AlertDialog refused = driver.await(AlertDialog.class);
        assertNotNull(refused);
        assertTrue(((TextView) refused.findViewById(android.R.id.message)).getText().toString()
                .startsWith(activity.getString(R.string.card_pay_err)));

        // RIGHT to "input again", OK; a card number, DOWN, a password, DOWN to OK, OK: refused too.
        driver.keys(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_ENTER);
        // Input again brings the card dialog back with the focus on the card number.
        assertTrue(driver.await(CardInputDialog.class).cardIdInput.isFocused());
        driver.type("1234567890");
        driver.key(KeyEvent.KEYCODE_DPAD_DOWN);
        driver.type("4321");
        driver.keys(KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_ENTER);
        refused = driver.await(AlertDialog.class);
        assertNotNull(refused);
        assertTrue(((TextView) refused.findViewById(android.R.id.message)).getText().toString().contains("card not paid"));

        // "input again", both fields, then RIGHT to Cancel, OK: the card typed is not paid
        driver.keys(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_ENTER);
        driver.await(CardInputDialog.class);
        driver.type("1234567890");
        driver.key(KeyEvent.KEYCODE_DPAD_DOWN);
        driver.type("4321");
        // DOWN from the password lands on OK, and RIGHT moves on to Cancel.
        driver.keys(KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_ENTER);
        refused = driver.await(AlertDialog.class);
        // Cancel also ends in a refusal alert; its message must not repeat the card number typed.
        assertFalse(((TextView) refused.findViewById(android.R.id.message)).getText().toString().contains("1234567890"));
    }

    /** Start: permissions the user denied for good are not asked again (the system would deny them at once, for ever). */
    @Test
    public void permissionsDeniedForGoodAreNotAskedAgain() {
        final MainActivity activity = (MainActivity) Start.Driver.launch().top();
        final ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        final int[] denied = new int[asked.requestedPermissions.length];
        // Every permission asked is answered as denied, one result per permission.
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, denied);
        // Same object: no new request was made after the denial, which would have become the last
        // one recorded.
        assertSame(asked, shadowOf(activity).getLastRequestedPermission());
    }

    /** Stands in for the process end the exit confirmation (or another dialog) asks for. */
    public static final class ExitTrap extends SecurityManager {
        /**
         * Null until the app calls System.exit.
         */
        public Integer status;

        /**
         * Everything else is allowed; restoring the previous manager in the finally block is
         * checked against this one.
         */
        @Override
        public void checkPermission(Permission perm) {
        }

        @Override
        public void checkExit(int status) {
            this.status = status;
            // Thrown so that System.exit returns to the test instead of ending the JVM.
            throw new SecurityException("exit " + status);
        }
    }

    /** Exit: BACK shows the exit dialog, cancel stays, confirm runs the clean-up and ends the process. */
    @Test
    public void backAsksBeforeExitAndConfirmEndsTheApp() {
        final Start.Driver driver = Start.Driver.launch();
        final MainActivity activity = (MainActivity) driver.top();
        driver.await(LoginMsgDialog.class);
        // The login message is closed first so that BACK goes to the activity, not to the dialog.
        activity.dismissLoginMsgDialog();
        driver.settle(200);

        driver.key(KeyEvent.KEYCODE_BACK);
        final ExitDialog exit = showing(ExitDialog.class);
        assertNotNull(exit);
        // Confirm has the focus, so DOWN moves to cancel.
        assertTrue(exit.sureCard.isFocused());
        driver.keys(KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_ENTER);
        assertNull(showing(ExitDialog.class));
        assertFalse(activity.isFinishing());

        driver.key(KeyEvent.KEYCODE_BACK);
        assertTrue(showing(ExitDialog.class).sureCard.isFocused());
        final ExitTrap trap = new ExitTrap();
        final SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(trap);
        try {
            // The exit comes out of key() as the expected SecurityException; the asserts below
            // check what ran before it.
            driver.key(KeyEvent.KEYCODE_ENTER);
        } catch (SecurityException expected) {
        } finally {
            System.setSecurityManager(before);
        }
        // The app ends its process with status -1.
        assertEquals(Integer.valueOf(-1), trap.status);
        assertTrue(activity.execDestroyed);
        // The clean-up also clears the activity's static handler.
        assertNull(MainActivity.mHandler);
    }
}
