/*
 * Waits for the server, grants permissions and gives a location fix. It then resolves the launcher
 * activity from the manifest through the package manager and starts it. Finally it prints the
 * class of the screen reached within 30 s and the visible text in that screen's view tree.
 */
package com.dallarex.customer;

import static com.dallarex.customer.AppDriver.*;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start command (README), not a test: launches the manifest's launcher activity under Robolectric
 * against the server replacement, with permissions granted and a location fix given to the device,
 * and prints the screen it reaches.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        waitForServer();
        grantAll();
        fix(LAT, LNG);
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The first launcher match is used, and if there is none, get(0) throws.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0).get(0);
        Class<? extends Activity> type = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        Activity screen = Robolectric.buildActivity(type, launch).setup().get();
        System.out.println("Started: " + type.getName());
        // Given again after start, so the started screen has a fix to receive.
        fix(LAT, LNG);
        screen = next(30_000);
        System.out.println("Screen reached: " + screen.getClass().getName());
        print(screen.getWindow().getDecorView(), "  ");
    }

    /**
     * Walks only visible views, depth first: a hidden group skips its whole subtree. Every
     * TextView with text, buttons and edit fields included, prints one line with its simple class
     * name. The indent stays the same at every depth.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i), indent);
    }
}
