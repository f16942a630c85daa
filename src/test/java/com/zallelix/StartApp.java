/*
 * Runs the app's launcher screen under Robolectric from a plain main method. main hands this class
 * to JUnit, and the single test builds whichever activity the manifest marks as launcher. The test
 * then walks its content view, printing the visible text and list widgets, and draws the whole
 * window to a PNG file. The exit status is 0 only when the test passes.
 */
package com.zallelix;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Starts the app under Robolectric as the launcher would, prints what its first screen shows and
 * writes a screenshot to target/screen.png. Run with: mvn -q test-compile exec:exec
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(StartApp.class);
        // runClasses prints nothing by itself, so each failure's full trace is written to standard
        // error here.
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.zallelix");
        // The class is loaded from the launch intent's component name, so the test starts the
        // activity the manifest declares as launcher rather than a fixed class.
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher =
                (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        // setup() runs create, start and resume and makes the window visible, so the views are
        // laid out before they are printed and drawn.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

        System.out.println("Screen: " + activity.getTitle() + " (" + launcher.getSimpleName() + ")");
        View root = activity.getWindow().getDecorView();
        print(root.findViewById(android.R.id.content));

        // The decor view's size is used, so the image also holds the window decoration around the
        // content.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/screen.png");
    }

    /**
     * Depth-first walk over the view tree. Hidden views are skipped together with their children.
     * Text views, which include buttons and edit texts, print their text and any hint. Adapter
     * views print their item count and selected item and are not descended into. Other groups
     * recurse into their children, and leaf views print only their class name.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            System.out.println("  " + view.getClass().getSimpleName() + ": \"" + tv.getText() + "\""
                    + (tv.getHint() != null ? " hint \"" + tv.getHint() + "\"" : ""));
        } else if (view instanceof AdapterView) {
            AdapterView<?> av = (AdapterView<?>) view;
            System.out.println("  " + view.getClass().getSimpleName() + ": " + av.getCount() + " item(s)"
                    + (av.getSelectedItem() != null ? ", shows \"" + av.getSelectedItem() + "\"" : ""));
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        } else {
            System.out.println("  " + view.getClass().getSimpleName());
        }
    }
}
