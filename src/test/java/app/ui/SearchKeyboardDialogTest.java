/*
 * Runs under Robolectric with the zh-rTW resource qualifier, so the device locale is Traditional
 * Chinese for Taiwan, and checks that a freshly shown keyboard dialog picks the Zhuyin input type.
 */
package app.ui;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.vallarex.VODKind;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import utils.EXVAL;

/** The on-screen keyboard, never switched before, opens in the mode of the device's locale. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rTW")
public class SearchKeyboardDialogTest {

    @Test
    public void firstOpenInTaiwanIsZhuyin() {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A bare VODKind is passed, so only the locale can decide the mode.
        final SearchKeyboardDialog keyboard = new SearchKeyboardDialog(activity, new VODKind());
        keyboard.show();
        // The field is read after show, since the mode is chosen as the dialog opens.
        assertEquals(EXVAL.TYPE_INPUT_ZHUYIN, keyboard.inputType);
    }
}
