package cn.m15.demo.wpalbum;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.vivid.launcher.theme.changes.flower.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import server.AlbumServer;

/**
 * The start: under Robolectric, the Android host here, it opens the app as the launcher does
 * (MAIN/LAUNCHER), with the album server of stubs/ running, prints the texts the screen shows and
 * writes target/start.png. Run it with: mvn -q test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    @Test
    public void start() throws Exception {
        Activity activity = launch().get();
        AdapterView<?> albums = activity.findViewById(R.id.rv_album);
        View wallpapers = activity.findViewById(R.id.lv_wp_album);
        idleUntil(() -> albums.getChildCount() > 0 && wallpapers.isShown());
        // Picasso hands its images on as the main looper's clock moves
        long end = System.currentTimeMillis() + 3000;
        while (System.currentTimeMillis() < end) {
            idleUntil(() -> true);
        }
        View screen = activity.getWindow().getDecorView();
        print(screen);
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to target/start.png");
    }

    /** Starts the album server and the app's launcher activity. */
    public static ActivityController<? extends Activity> launch() throws Exception {
        startAlbumServer();
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        String name = context.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
        return Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent)
                .setup();
    }

    /** Starts the album server of stubs/ at the app's setting of its address. */
    public static void startAlbumServer() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AlbumServer.start(Uri.parse(context.getString(R.string.wpa_api_url)).getPort());
    }

    /** Takes the network away; the returned Runnable gives it back. */
    public static Runnable disconnect() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo connected = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        return () -> shadowOf(cm).setActiveNetworkInfo(connected);
    }

    /** Lets the main looper run, with the clock moving, until the condition holds. */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        do {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
        } while (!condition.getAsBoolean());
    }

    private static void print(View view) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
