/*
 * Drives the app's PIN lock through its screens in Robolectric, checking what is shown, the toasts
 * and what ServerStore saves. A PIN is either set through the settings screen's switch or written
 * straight into the stored settings by storePin before MainActivity is launched. Keys are pressed
 * by finding the keypad's digit TextViews in the window, and the delays behind confirmations,
 * relocking and the lockout countdown are run by advancing the main looper's clock.
 */
package app.ui;

import static app.ui.SettingsScreenTest.row;
import static app.ui.SettingsScreenTest.tap;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jalveno.client.AppHost;
import com.jalveno.client.MainActivity;
import com.jalveno.client.VexSettings;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The PIN lock: set, unlock at start, relock, wrong-PIN lockout, change, disable. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h800dp-xhdpi")
public class PinLockTest {
    /**
     * UNLOCK is the prompt that launchLocked waits for, and PIN_ROW is the label of the settings
     * row whose switch turns the lock on and off.
     */
    static final String UNLOCK = "رمز ورود را وارد کن", PIN_ROW = "قفل برنامه با رمز";
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Robolectric keeps statics between tests, so without this reset a LockScreen.showing or
        // prefs value from an earlier test would carry over.
        AppHost.freshStart();
    }

    /**
     * Saves the PIN's SHA-256 hash and its length, so the next launch opens on the lock screen
     * without going through the set-PIN flow.
     */
    void storePin(String pin) {
        ServerStore st = new ServerStore(app);
        st.settings.setPinHash(LockScreen.hashSha256(pin));
        st.settings.setPinLen(pin.length());
        st.saveSettings();
    }

    static ActivityController<MainActivity> launchLocked() throws Exception {
        // setup() takes the activity through create, start and resume; runUntil then waits up to
        // 20 s of real time for the unlock prompt.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(AppHost.runUntil(20000, () -> AppHost.shows(c.get(), UNLOCK)));
        return c;
    }

    static void idle(long ms) {
        // Moves the main looper's clock forward by ms and runs everything posted for that span,
        // which is how the countdowns and delayed saves are reached.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Presses keys of the lock screen's keypad: digits, and 'c' for the check key. */
    static void press(Activity a, String keys) {
        for (char k : keys.toCharArray()) {
            TextView zero = key(a, "0");
            // A digit's TextView sits in a FrameLayout, and that parent takes the click; the check
            // key is child 2 of the row holding the "0" key's FrameLayout, so "12c" clicks the
            // parents of "1" and "2" and then that child.
            View v = k == 'c' ? ((ViewGroup) zero.getParent().getParent()).getChildAt(2) : (View) key(a, String.valueOf(k)).getParent();
            v.performClick();
        }
    }

    static TextView key(Activity a, String digit) {
        for (TextView t : SettingsScreenTest.all(a.getWindow().getDecorView(), TextView.class, new ArrayList<>())) {
            // Only TextViews directly inside a FrameLayout count as keys, so a digit that appears
            // in a message on the same screen is skipped.
            if (t.getParent() instanceof FrameLayout && t.getText().toString().equals(digit)) return t;
        }
        throw new AssertionError("no key " + digit);
    }

    static boolean pinSwitchOn(Activity a) {
        // Child 1 of the row is its ToggleSwitchView, and its checked field gives the switch's
        // state.
        return ((ToggleSwitchView) row(a, PIN_ROW).getChildAt(1)).checked;
    }

    @Test
    public void settingThePinAsksTwiceRefusesShortOrDifferentEntriesAndSurvivesAReset() throws Exception {
        MainActivity a = SettingsScreenTest.launch();
        a.getGearBtn().performClick();
        tap(a, "تغییر رمز برنامه");
        assertEquals("اول قفل برنامه را فعال کن", ShadowToast.getTextOfLatestToast());
        tap(row(a, PIN_ROW));
        assertTrue(AppHost.shows(a, "رمز جدید را وارد کن"));
        tap(a, "انصراف از گذاشتن رمز");
        assertTrue(a.getScreenSettings().isShown());
        assertFalse(pinSwitchOn(a));

        tap(row(a, PIN_ROW));
        // The digits are kept after the too-short refusal: "12" plus "34" is the four-digit entry
        // that moves on to the repeat prompt.
        press(a, "12c");
        assertTrue(AppHost.shows(a, "حداقل 4 رقم لازم است"));
        press(a, "34c");
        assertTrue(AppHost.shows(a, "حالا تکرار همان رمز را بزن"));
        press(a, "1235c");
        assertTrue(AppHost.shows(a, "رمزها یکی نبود — از اول"));
        press(a, "1234c1234c");
        assertTrue(AppHost.shows(a, "رمز ثبت شد"));
        // The confirmation shows before anything is saved; the hash is still empty until the 300
        // ms delay below has run.
        assertEquals("", new ServerStore(app).settings.getPinHash());
        idle(300);
        assertEquals("قفل برنامه فعال شد 🎉", ShadowToast.getTextOfLatestToast());
        VexSettings expected = new VexSettings();
        expected.setPinHash(LockScreen.hashSha256("1234"));
        expected.setPinLen(4);
        // Comparing the whole VexSettings with the defaults plus the PIN shows that setting the
        // PIN changed nothing else.
        assertEquals(expected, new ServerStore(app).settings);
        assertTrue(a.getScreenSettings().isShown());
        assertTrue(pinSwitchOn(a));

        tap(row(a, "پروتکل IPv6"));
        a.getSettingsUi().mtuEdit.setText("1400");
        // The reset undoes the IPv6 toggle and the MTU of 1400, bringing it back to 1500, yet
        // keeps the PIN hash and length.
        tap(a, "بازنشانی همه‌ی تنظیمات");
        assertEquals("تنظیمات بازنشانی شد", ShadowToast.getTextOfLatestToast());
        assertEquals(expected, new ServerStore(app).settings);
        assertEquals("1500", a.getSettingsUi().mtuEdit.getText().toString());
        assertTrue(a.getScreenSettings().isShown());
        assertTrue(pinSwitchOn(a));
    }

    @Test
    public void unlockAtStartCountsWrongPinsAndLocksOutWithACountdown() throws Exception {
        storePin("2468");
        MainActivity a = launchLocked().get();
        assertFalse(AppHost.shows(a, "خانه"));
        // Without the check key an entry is tried once it reaches the stored length of 4, so
        // "11111111" counts as two wrong tries; the fifth wrong try starts the lockout.
        press(a, "1111");
        assertTrue(AppHost.shows(a, "رمز اشتباه است — دوباره تلاش کن"));
        press(a, "11111111");
        assertTrue(AppHost.shows(a, "رمز اشتباه است — 2 تلاش تا قفل شدن"));
        press(a, "1111");
        assertTrue(AppHost.shows(a, "رمز اشتباه است — 1 تلاش تا قفل شدن"));
        press(a, "1111");
        assertTrue(AppHost.shows(a, "تلاش زیاد — صفحه موقتاً قفل شد"));
        idle(100);
        assertTrue(AppHost.shows(a, "تلاش زیاد — 30 ثانیه صبر کن"));
        // The correct PIN entered during the 30 s countdown is ignored; 10 s later the countdown
        // reads 20, and after 20 s more entry is allowed again.
        press(a, "2468");
        idle(10000);
        assertTrue(AppHost.shows(a, "تلاش زیاد — 20 ثانیه صبر کن"));
        idle(20000);
        assertTrue(AppHost.shows(a, "می‌توانی دوباره تلاش کنی"));
        press(a, "2468");
        assertTrue(AppHost.shows(a, "درست است — خوش آمدی"));
        idle(300);
        assertTrue(AppHost.shows(a, "خانه"));
        assertFalse(LockScreen.showing);
    }

    @Test
    public void relocksAfterMoreThanTenSecondsAwayUnlessTurnedOff() throws Exception {
        storePin("2468");
        ActivityController<MainActivity> c = launchLocked();
        MainActivity a = c.get();
        press(a, "2468");
        idle(300);
        c.pause();
        // Ten seconds away exactly does not relock, while 10.1 s does, so the limit is more than
        // ten seconds.
        idle(10000);
        c.resume();
        assertTrue(AppHost.shows(a, "خانه"));
        c.pause();
        idle(10100);
        c.resume();
        assertTrue(AppHost.shows(a, UNLOCK));
        press(a, "2468");
        idle(300);
        a.getGearBtn().performClick();
        // Tapping this row turns relocking off and saves it, after which 60 s away returns
        // straight to the settings screen.
        tap(row(a, "قفل دوباره پس از ترک برنامه"));
        assertFalse(new ServerStore(app).settings.getRelockOnExit());
        c.pause();
        idle(60000);
        c.resume();
        assertTrue(a.getScreenSettings().isShown());
    }

    @Test
    public void changingAndDisablingAskForTheCurrentPin() throws Exception {
        storePin("2468");
        MainActivity a = launchLocked().get();
        press(a, "2468");
        idle(300);
        a.getGearBtn().performClick();
        tap(a, "تغییر رمز برنامه");
        assertTrue(AppHost.shows(a, "رمز فعلی را وارد کن"));
        // Here the check key submits the entry, and the wrong PIN gets a shorter message than the
        // one on the start lock screen.
        press(a, "1111c");
        assertTrue(AppHost.shows(a, "رمز اشتباه است"));
        press(a, "2468c");
        assertTrue(AppHost.shows(a, "تأیید شد"));
        idle(300);
        // The new five-digit PIN is entered twice and saved with length 5.
        press(a, "13579c13579c");
        idle(300);
        assertEquals("رمز برنامه عوض شد", ShadowToast.getTextOfLatestToast());
        assertEquals(LockScreen.hashSha256("13579"), new ServerStore(app).settings.getPinHash());
        assertEquals(5, new ServerStore(app).settings.getPinLen());

        tap(row(a, PIN_ROW));
        assertTrue(AppHost.shows(a, "برای برداشتن قفل، رمز را وارد کن"));
        tap(a, "انصراف");
        assertTrue(pinSwitchOn(a));
        tap(row(a, PIN_ROW));
        press(a, "13579c");
        idle(300);
        assertEquals("قفل برنامه برداشته شد", ShadowToast.getTextOfLatestToast());
        // Turning the lock off after the PIN is checked empties the hash and sets the length back
        // to 0.
        assertEquals("", new ServerStore(app).settings.getPinHash());
        assertEquals(0, new ServerStore(app).settings.getPinLen());
        assertFalse(pinSwitchOn(a));
    }
}
