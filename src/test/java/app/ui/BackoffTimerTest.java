package app.ui;

import static org.junit.Assert.*;

import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BackoffTimerTest {
    @Test
    public void locksFromTheFifthFailureAndGrowsEveryThree() {
        BackoffTimer t = new BackoffTimer();
        for (int i = 0; i < 4; i++) t.recordFailure();
        assertEquals(0, t.remainingMillis());
        t.recordFailure();
        assertEquals(30000, t.remainingMillis());
        t.recordFailure();
        t.recordFailure();
        assertEquals(30000, t.remainingMillis());
        t.recordFailure();
        assertEquals(60000, t.remainingMillis());
        SystemClock.sleep(45000);
        assertEquals(15000, t.remainingMillis());
        SystemClock.sleep(20000);
        assertEquals(0, t.remainingMillis());
    }
}
