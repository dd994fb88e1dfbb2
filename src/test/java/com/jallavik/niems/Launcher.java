/*
 * The start (not a test): hosts the app under Robolectric as Android would, with the real manifest,
 * resources, assets and provider; starts MainActivity or the activity named by -Dactivity, lets it
 * settle, prints the action bar title and the visible text on screen, dialogs included, and writes
 * target/screenshot.png.
 */
package com.jallavik.niems;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jallavik.niems.providers.DatabaseContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics mode makes root.draw paint real pixels, so the screenshot shows the screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {
    @Test
    public void launch() throws Exception {
        // Permissions are granted before the activity starts, so its permission checks pass with
        // no prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.ACCESS_FINE_LOCATION",
                "android.permission.ACCESS_COARSE_LOCATION", "android.permission.CALL_PHONE", "android.permission.CAMERA");
        // -Dactivity takes a simple class name in the activities package:
        // -Dactivity=ContentActivity loads com.jallavik.niems.activities.ContentActivity. An
        // unknown name throws ClassNotFoundException, and a class that is not an Activity throws
        // ClassCastException.
        Class<? extends Activity> type = Class.forName("com.jallavik.niems.activities."
                + System.getProperty("activity", "MainActivity")).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type).setup().get();
        // Thirty rounds of idling and 100 ms sleeps give background loaders about three seconds to
        // post. There is no end condition, so the full time always passes.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        System.out.println("Title: " + activity.getActionBar().getTitle());
        View root = activity.getWindow().getDecorView();
        print(root);
        // Dialogs have windows of their own outside the activity's decor view, so each one still
        // showing is printed apart.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                System.out.println("Dialog:");
                print(dialog.getWindow().getDecorView());
            }
        }
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        // The path is relative to the working directory, and the target directory must already
        // exist.
        try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Depth first; a view that is not shown is skipped along with its whole subtree, and each
     * TextView with text, buttons included, prints one indented line.
     */
    private static void print(View view) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
