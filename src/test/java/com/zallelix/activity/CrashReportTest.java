/*
 * Checks the crash path set up in the base screen. An exception thrown on a background thread must
 * reach the default handler, which kills the process and starts ShowErrorActivity. That screen's
 * scrolling text has to name the exception and carry the three section headings.
 */
package com.zallelix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Process;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zallelix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {

    @Test
    public void uncaughtExceptionShowsTheReport() throws Exception {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        Thread failing = new Thread(() -> {
            throw new IllegalStateException("Broken mark");
        });
        failing.start();
        // Joining waits until the handler has run on the failing thread, so the kill and the
        // started intent are recorded before the assertions; under Robolectric the kill is only
        // recorded.
        failing.join();

        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        // The handler starts the report from the main screen's context, so the report is that
        // activity's next started intent.
        Intent report = shadowOf(main).getNextStartedActivity();
        assertEquals(ShowErrorActivity.class.getName(), report.getComponent().getClassName());
        ShowErrorActivity screen = Robolectric.buildActivity(ShowErrorActivity.class, report).setup().get();
        TextView text = screen.findViewById(R.id.textViewError);
        assertTrue(text.getParent() instanceof ScrollView);
        String shown = text.getText().toString();
        assertTrue(shown, shown.contains("IllegalStateException: Broken mark"));
        for (String heading : new String[] {"SOFTWARE", "ERROR", "DEVICE"}) {
            assertTrue(shown, shown.contains("************ " + heading + " ************"));
        }
    }
}
