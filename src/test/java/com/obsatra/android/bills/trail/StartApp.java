package com.obsatra.android.bills.trail;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Not a test (its name keeps it out of the normal run): the README's start command,
 * {@code mvn -B test -Dtest=StartApp}, launches Main from the launcher intent, follows the
 * activities it hands over to, and prints the screen it ends on with the texts shown there.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity activity = Robolectric.buildActivity(Main.class, intent).setup().get();
        for (int i = 0; i < 5 && activity.isFinishing(); i++) {
            intent = shadowOf(activity).getNextStartedActivity();
            if (intent == null) break;
            activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup().get();
        }
        shadowOf(Looper.getMainLooper()).idle();
        StringBuilder out = new StringBuilder("\n=== Screen: " + activity.getClass().getSimpleName() + "\n");
        print(activity.getWindow().getDecorView(), out);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            out.append("=== Dialog\n");
            print(dialog.getWindow().getDecorView(), out);
        }
        System.out.println(out);
    }

    private static void print(View view, StringBuilder out) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            out.append("  ").append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i), out);
    }
}
