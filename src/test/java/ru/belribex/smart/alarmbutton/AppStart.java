/*
 * Native graphics mode makes the final draw produce real pixels instead of a blank bitmap.
 */
package ru.belribex.smart.alarmbutton;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import ru.belribex.smart.alarmbutton.AlarmButton.AlarmButton;
import ru.belribex.smart.alarmbutton.AppData.SettingManager;

/**
 * The start: does the host's part that a phone's launcher would. It starts the replacement alarm
 * server, launches ActivitySplash, follows it into ActivityMain, waits until AlarmButton is
 * connected and writes the screen to target/start-screen.png. Run: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        TestEnv.start();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class, launcher).setup().get();
        // A one-element array lets the polling lambda keep the intent it found.
        Intent[] next = new Intent[1];
        TestEnv.waitFor("the splash to open the main screen", () -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class, next[0]).setup().get();
        AlarmButton alarmButton = TestEnv.connected(AlarmButton.getInstance(main));

        View screen = main.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size after setup.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so Android ignores the quality value of 100.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("ActivityMain is up: " + alarmButton.tcpStatus + ", button id "
                + SettingManager.getInstance(main).buttonId + "; screen written to " + png.getAbsolutePath());
        TestEnv.stop();
    }
}
