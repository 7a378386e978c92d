// Stand-in for the device that launches the app: the app's host is Robolectric, so this short
// launcher does the host's part and no more. Given a folder of media files and a PNG path, it lays
// the files on the device's storage, starts MainActivity from the launcher intent, lets the
// loading finish, prints the rows of the list on screen and writes a screenshot to the PNG.
// Usage: java -cp <test class path> standin.Start <media folder> <png file>
package standin;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvilix.mvplayer.audioplayer.R;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class Start {

    public static void main(String[] args) {
        if (args.length != 2) {
            System.err.println("usage: standin.Start <media folder> <png file>");
            System.exit(2);
        }
        // the sandboxed run below reads its arguments from here
        System.setProperty("standin.media", new File(args[0]).getAbsolutePath());
        System.setProperty("standin.png", new File(args[1]).getAbsolutePath());
        Result result = new JUnitCore().run(Launch.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() && result.getRunCount() == 1 ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @Config(sdk = 35)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Launch {

        @Test
        public void start() throws Exception {
            // Robolectric has created the application by now, as Android does before any activity
            Application app = RuntimeEnvironment.getApplication();
            layOnStorage(Paths.get(System.getProperty("standin.media")), Environment.getExternalStorageDirectory().toPath());
            MediaScanner.install(app);

            // AsyncTask's background work runs here on demand, so the start knows when it is done
            PausedExecutorService background = new PausedExecutorService();
            ShadowPausedAsyncTask.overrideExecutor(background);

            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Class<? extends Activity> main = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(main, launch).setup().get();
            do {
                ShadowLooper.idleMainLooper();
            } while (background.runAll() > 0);

            View screen = activity.getWindow().getDecorView();
            printRows(screen);
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            try (OutputStream out = new FileOutputStream(System.getProperty("standin.png"))) {
                if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                    throw new IllegalStateException("PNG not written");
                }
            }
        }

        /** Copies the folder's files keeping their subfolders and their modification times. */
        private static void layOnStorage(Path from, Path storage) throws Exception {
            try (Stream<Path> paths = Files.walk(from)) {
                for (Path path : paths.filter(Files::isRegularFile).collect(Collectors.toList())) {
                    Path to = storage.resolve(from.relativize(path).toString());
                    Files.createDirectories(to.getParent());
                    Files.copy(path, to, StandardCopyOption.COPY_ATTRIBUTES);
                }
            }
        }

        /** Prints "title<TAB>time" for each row of the lists shown, as list_item shows them. */
        private static void printRows(View view) {
            if (view instanceof ListView && view.isShown()) {
                ListView list = (ListView) view;
                for (int i = 0; i < list.getChildCount(); i++) {
                    TextView title = (TextView) list.getChildAt(i).findViewById(R.id.txtTitle);
                    TextView time = (TextView) list.getChildAt(i).findViewById(R.id.txtSize);
                    System.out.println(title.getText() + "\t" + time.getText());
                }
            } else if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    printRows(((ViewGroup) view).getChildAt(i));
                }
            }
        }
    }
}
