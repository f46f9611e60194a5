/*
 * Runs the app from its launch intent under Robolectric, with a StoreServer and a StandInRobot of
 * type 8. The screen is 800 by 1280 dp and native graphics are on, so the views really draw. It
 * opens the launcher screen, waits for it to start the next screen, opens that as MainActivity and
 * waits until its section list has more than one row. show() uses print() to list the text of
 * every visible TextView in a screen's view tree. save() renders the home screen's decor view to
 * target/home.png.
 */
package examples;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;

import com.app.appstoreclient.R;
import com.dalmelia.activity.FirstActivity;
import com.dalmelia.activity.MainActivity;
import com.dalmelia.apdemo.RobotLink;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import standin.StandInRobot;
import standin.StoreServer;

/**
 * Starts the app as its users do, under Robolectric, with the stand-in store server and robot on
 * this machine: the launcher screen, then the home screen once it shows the store's sections.
 * Prints what each screen shows and saves a screenshot of the home screen under target/.
 * Run: mvn -B test -Pexample -Dexample=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h1280dp")
public class StartApp {

    @Test
    public void run() throws Exception {
        try (StoreServer store = new StoreServer(); StandInRobot robot = new StandInRobot(8)) {
            RobotLink.freshStart();
            RobotLink.onWifi("home");
            Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            FirstActivity first = RobotLink.open(FirstActivity.class, launch);
            show("Launcher screen", first);
            // peek leaves the intent in place, so getNextStartedActivity on the next line still
            // returns it.
            RobotLink.waitFor(() -> shadowOf(first).peekNextStartedActivity() != null, 10000);
            MainActivity main = RobotLink.open(MainActivity.class, shadowOf(first).getNextStartedActivity());
            ListView sections = (ListView) main.findViewById(R.id.content_view);
            // Checks the adapter for null before counting, since the list may not have one yet.
            RobotLink.waitFor(() -> sections.getAdapter() != null && sections.getAdapter().getCount() > 1, 10000);
            RobotLink.pass(1000);
            File shot = new File("target/home.png");
            save(main.getWindow().getDecorView(), shot);
            show("Home screen", main);
            System.out.println("screenshot: " + shot.getAbsolutePath());
            RobotLink.closeAll();
        }
    }

    private static void show(String title, Activity activity) {
        System.out.println("== " + title + " (" + activity.getClass().getSimpleName() + ")");
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        // An invisible or gone view ends the walk for its whole subtree, so its children are never
        // printed even if they are marked visible.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons and other TextView subclasses are printed too; empty texts are skipped.
        if (view instanceof android.widget.TextView) {
            CharSequence text = ((android.widget.TextView) view).getText();
            if (text != null && text.length() > 0) {
                System.out.println("  " + text);
            }
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }

    private static void save(View view, File file) throws Exception {
        // Measured and laid out at exactly 800 by 1280 pixels so that the view fills the bitmap
        // created below.
        view.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 800, 1280);
        Bitmap bitmap = Bitmap.createBitmap(800, 1280, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
