/*
 * Runs one screen under Robolectric against the local app server and then dumps it. After setup
 * brings the activity up, two seconds of main-looper idling let its requests finish. The run then
 * walks the view tree printing texts and draws the decor view into a bitmap saved under target.
 */
package com.lc.yiquan;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lc.yiquan.ui.me.BillingRecordsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import stubserver.AppServer;

/**
 * The start: -Ddata names the app server's data file, -Dactivity the screen (a full class name,
 * BillingRecordsActivity by default). Prints the texts the screen shows and writes a PNG of it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    @Test
    public void start() throws Exception {
        AppServer server = Servers.startApp(System.getProperty("data", "stubs/data.json"));
        // Class.forName throws for an unknown name and asSubclass throws for a non-Activity class,
        // so the run ends before any screen is built.
        Class<? extends Activity> screen = Class.forName(System.getProperty("activity",
                BillingRecordsActivity.class.getName())).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(screen).setup().get();
        // This is a fixed wait rather than a condition, because the screen under inspection is
        // chosen at run time.
        Servers.settle(2000);
        View root = activity.getWindow().getDecorView();
        print(root);
        // The bitmap takes the decor view's laid-out size, and createBitmap throws if that width
        // or height is zero.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target", screen.getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + png.getAbsolutePath());
        server.stop();
    }

    private static void print(View view) {
        // A view that is not visible is skipped together with its whole subtree. The rest are
        // visited depth-first in child order, and empty texts are not printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
