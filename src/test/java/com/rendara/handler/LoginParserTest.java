/*
 * Feeds LoginParser raw reply strings and checks both its getters and what parsing writes into the
 * shared UsrInfo singleton. setUp resets that singleton and reloads it from storage, so one test's
 * account state does not carry into the next. The tests cover three cases: an accepted reply with
 * code 0, a refusal carrying a code, and a body that is not JSON.
 */
package com.rendara.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.rendara.data.UpdateApp;
import com.rendara.data.UsrInfo;
import com.rendara.utils.AppAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The login and heartbeat reply format (README "Account replies"). */
@RunWith(RobolectricTestRunner.class)
public class LoginParserTest {

    private Application app;
    private UsrInfo usrInfo;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppAdapter.getInstance().init(app);
        usrInfo = UsrInfo.Ins();
        usrInfo.reset();
        usrInfo.readUserInfo(app);
    }

    @Test
    public void anAcceptedLoginFillsTheAccount() {
        LoginParser parser = new LoginParser(app, "", "");
        // The second argument is the method code the reply answers. A code-0 reply fills token,
        // expiry, need_pay, password, heartbeat delay and the app update list.
        boolean ok = parser.parse("{\"code\":0,\"msg\":\"ok\",\"client_id\":\"u1\",\"password\":\"p1\",\"token\":\"t1\","
                + "\"expire\":1200,\"heart_delay\":60000,\"need_pay\":false,"
                + "\"apps\":[{\"package_name\":\"com.dream.hqyc.ai\",\"url\":\"/hqyc.apk\",\"version\":7,\"tips\":\"new\"}]}", "1-1-2");
        assertTrue(ok);
        assertEquals("t1", usrInfo.getUsrTOKEN());
        assertEquals(1200, Integer.parseInt(usrInfo.getExpire()));
        assertFalse(usrInfo.isNeedPay());
        assertEquals("p1", parser.getUsrPS());
        assertEquals(60000L, parser.getNextHeartDelay());
        UpdateApp app7 = parser.getUpdateApps().get(0);
        assertEquals(7, app7.getVersion());
        assertEquals("/hqyc.apk", app7.getUrl());

        // Resetting and then reading back from storage shows that the client id was persisted, not
        // just held in memory.
        usrInfo.reset();
        usrInfo.readUserInfo(app);
        assertEquals("the account the server gave is kept", "u1", usrInfo.getUsrID());
    }

    @Test
    public void aRefusalKeepsNeedPayAndDropsTheToken() {
        // A token set beforehand lets tokenExpired show that the refusal cleared it.
        usrInfo.setUsrTOKEN("old");
        LoginParser parser = new LoginParser(app, "", "");
        assertFalse(parser.parse("{\"code\":4001,\"msg\":\"no subscription\",\"need_pay\":true}", "1-1-3"));
        assertTrue(parser.isLoginSerErr());
        assertEquals("no subscription", parser.getMsgStr());
        assertTrue(usrInfo.isNeedPay());
        assertTrue(usrInfo.tokenExpired());
    }

    @Test
    public void aBrokenReplyIsNoServerRefusal() {
        LoginParser parser = new LoginParser(app, "", "");
        // A non-JSON body fails the parse without counting as a server refusal. The connectivity
        // path uses isLoginSerErr to tell the two apart.
        assertFalse(parser.parse("<html>502</html>", "1-1-2"));
        assertFalse("the connectivity receiver may try again", parser.isLoginSerErr());
    }
}
