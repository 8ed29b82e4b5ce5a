/*
 * Checks that an uncaught exception on a background thread is posted to AppExceptionLog.ashx
 * before CrashHandler passes it on to the handler it kept. To see the order, the test swaps that
 * kept handler for a recorder and restores it afterwards.
 */
package tw.com.bravimex.amwaysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tw.com.bravimex.rjcafe2.App;

@RunWith(RobolectricTestRunner.class)
public class CrashTest {

    @Test
    public void anUncaughtExceptionIsReportedThenHandedToTheHandlerBefore() throws Exception {
        App app = new App().start();
        CrashHandler handler = CrashHandler.instance(app.top());
        Thread.UncaughtExceptionHandler before = handler.defaultUncaughtExceptionHandler;
        List<Throwable> handedOn = new ArrayList<>();
        List<Integer> reportsWhenHandedOn = new ArrayList<>();
        // The recorder notes how many logs app.server holds at the moment of hand-on, and that
        // count is how the test tells that the report went out first.
        handler.defaultUncaughtExceptionHandler = (thread, e) -> {
            handedOn.add(e);
            reportsWhenHandedOn.add(app.server.received("/api/AppExceptionLog.ashx").size());
        };
        int reported = app.server.received("/api/AppExceptionLog.ashx").size();
        try {
            Thread thread = new Thread(() -> {
                throw new IllegalStateException("boom");
            });
            thread.start();
            thread.join();
            app.settle();
        } finally {
            // Restored even when an assertion fails, so the real handler is back for later code in
            // the process.
            handler.defaultUncaughtExceptionHandler = before;
        }

        assertEquals("boom", handedOn.get(0).getMessage());
        assertEquals("sent before the process ends", reported + 1, (int) reportsWhenHandedOn.get(0));
        List<Map<String, String>> logs = app.server.received("/api/AppExceptionLog.ashx");
        assertEquals(reported + 1, logs.size());
        String message = logs.get(reported).get("Message");
        // deviceID comes from ANDROID_ID, which App's constructor sets to device- plus a random
        // UUID.
        assertTrue(message, message.startsWith("packageName:tw.com.bravimex.rjcafe2/ app version:1.15/ deviceID:device-"));
        assertTrue(message, message.contains("java.lang.IllegalStateException: boom"));
    }
}
