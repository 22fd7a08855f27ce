package in.alvonix.zoomdraw;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: opens one screen under Robolectric, lets it lay out and writes a PNG of its content view.
 * Run by ./start [activity class] [png path]; not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class StartScreen {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        // The system properties screen and png pick the activity and the output file. Otherwise
        // MainActivity and target/screen.png are used.
        String name = System.getProperty("screen", MainActivity.class.getName());
        File png = new File(System.getProperty("png", "target/screen.png")).getAbsoluteFile();
        Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(name);
        Activity activity = Robolectric.buildActivity(screen, new Intent()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View v = activity.findViewById(android.R.id.content);
        // createBitmap rejects a width or height of 0, which a view that got no layout reports.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(bitmap));
        // Creates the output directory when it is absent.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen " + name + " written to " + png);
    }
}
