/*
 * Runs as a JUnit test under Robolectric with native graphics. It starts the backend through
 * AppTestSupport, builds MainActivity through its full lifecycle and lets the main looper run
 * posted work. It then prints each visible text on the first screen and the bottom navigation
 * tabs, and saves a PNG of the window.
 */
package com.ralmeto.adoosapp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.design.widget.BottomNavigationView;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralmeto.adoosapp.activities.MainActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start, not a test: runs the backend stand-in, launches the launcher activity under Robolectric and
 * prints what its first screen shows (README: "Start the app").
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        // Starting the backend first rewrites the stored service URLs, so the activity's first
        // requests go to it.
        System.out.println("Backend stand-in at " + AppTestSupport.startBackend().getBaseUrl());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The condition is true at once, so this idles the main looper a single time and runs the
        // work that setup posted.
        AppTestSupport.waitFor(() -> true);
        View root = activity.getWindow().getDecorView();

        StringBuilder screen = new StringBuilder("Screen of ").append(activity.getClass().getSimpleName()).append(":\n");
        printTexts(root, screen);
        BottomNavigationView tabs = activity.findViewById(R.id.bottom_navigation);
        Menu menu = tabs.getMenu();
        screen.append("Bottom tabs:");
        for (int i = 0; i < menu.size(); i++) {
            // The checked tab is wrapped in square brackets, so the line reads like "Bottom tabs:
            // [first] second third".
            screen.append(menu.getItem(i).isChecked() ? " [" : " ").append(menu.getItem(i).getTitle())
                    .append(menu.getItem(i).isChecked() ? "]" : "");
        }
        System.out.println(screen);

        // Relies on a laid-out decor view: a zero width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory; if the target folder does not exist,
        // opening the stream fails.
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // The quality value of 100 has no effect on the lossless PNG format.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    /**
     * Depth-first walk that appends each non-empty text, indented by two spaces, in child order.
     * An invisible or gone view hides its whole subtree because the walk stops there.
     */
    private static void printTexts(View view, StringBuilder screen) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            screen.append("  ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i), screen);
            }
        }
    }
}
