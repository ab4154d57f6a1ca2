/*
 * Builds MainActivity under Robolectric against the LoanServer that AppTestBase starts. It lets
 * the main looper run for about two seconds so network replies can reach the screen. Then it
 * prints every visible non-empty text in the view tree and renders the decor view into a 1080×1920
 * PNG.
 */
package com.daldafen.sudai;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daldafen.sudai.ui.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app in Robolectric (its host here) against the stand-in server:
 * prints the texts on screen and saves a screenshot to target/screenshots/main.png.
 * Run with: mvn -B test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher extends AppTestBase {

    @Test
    public void launch() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // waitUntil with a condition that is always true idles the main looper once and returns,
        // so the loop below keeps draining posted work for the full two seconds.
        long end = System.currentTimeMillis() + 2000;
        while (System.currentTimeMillis() < end) waitUntil(() -> true);
        View root = activity.getWindow().getDecorView();
        printTexts(root);
        // EXACTLY specs force a 1080×1920 layout, because no real window measures or lays out the
        // decor view here.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/screenshots/main.png");
        // Creates target/screenshots when it is missing; its result is ignored, so a failure
        // surfaces when the stream is opened.
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("screenshot: " + out.getAbsolutePath());
    }

    private static void printTexts(View view) {
        // A view that is not VISIBLE is skipped together with its whole subtree, so texts inside
        // GONE or INVISIBLE containers are not printed.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("[text] " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
