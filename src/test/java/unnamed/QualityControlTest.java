/*
 * Drives QualityControl's static API against Robolectric's main looper, expecting reports only
 * while the looper stalls, one per stall until reportSent(), and none after stop().
 */
package unnamed;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static unnamed.QualityControl.*;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QualityControlTest {

    // The main looper runs only when idled here: idling answers, sleeping stalls.
    private static String after(boolean answer) throws InterruptedException {
        // 200 rounds of 5 ms give the watchdog about one second to ping.
        for(int i = 0; i < 200; i++) {
            if(answer) shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        return getReport();
    }

    @Test
    public void watchesTheMainLooper() throws Exception {
        reportSent();
        assertNull(getReport());
        create();
        QualityControl first = instance;
        create();
        assertSame(first, instance);

        start();
        assertNull(after(true));
        // The stalled looper's thread is the test thread, so the stack is expected to show it
        // inside after.
        assertTrue(after(false).contains("QualityControlTest.after"));
        // Reading a report once is expected to clear it.
        assertNull(getReport());
        assertNull("paused", after(false));
        reportSent();
        assertNotNull(after(false));
        // Starting again while running is expected to keep reporting.
        start();
        assertNotNull(after(false));

        start();
        stop();
        assertNull(after(true));
        assertNull("stopped", after(false));
        start();
        assertNotNull(after(false));
        stop();
    }
}
