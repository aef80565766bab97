package com.melredor;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lzy.imagepicker.ui.ImageGridActivity;
import com.melredor.stub.StubServer;
import com.melredor.utils.AppUtils;
import com.melredor.vo.User;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.xutils.x;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the stub server on the app's server_url port and seeds it afresh for every test; the tests run
 * in the start command's native graphics, where pictures are really decoded.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTestBase {

    @Before
    public void startServer() throws Exception {
        StubServer.start(StubServer.DEFAULT_PORT);
        StubServer.reset();
        // x.Ext.init keeps the first application it is given; each test has a new one.
        Field app = x.Ext.class.getDeclaredField("app");
        app.setAccessible(true);
        app.set(null, RuntimeEnvironment.getApplication());
    }

    /** Logs the seed account in at the stub server and fills the app's login user with the reply. */
    protected static User login(String mobile) throws Exception {
        JSONObject reply = new JSONObject(post("login", "mobile=" + mobile + "&password=123456"));
        User user = user();
        user.parseLogin(reply.getJSONObject("ret_data"));
        return user;
    }

    /** The app's login user. */
    protected static User user() {
        return AppUtils.getApplication().getLoginUser();
    }

    protected static String post(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:" + StubServer.DEFAULT_PORT + "/" + path).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Idles the main looper until the condition holds (replies land there), for at most 10 s. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            Thread.sleep(20);
        }
    }

    /** Waits for a toast since the last click and returns its text. */
    protected static String awaitToast() throws InterruptedException {
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Clicks a view, forgetting earlier toasts; xUtils drops a click that follows the last one within
     * 300 ms, so that time is reset first.
     */
    protected static void click(View view) throws Exception {
        ShadowToast.reset();
        Field last = Class.forName("org.xutils.view.EventListenerManager$DynamicHandler").getDeclaredField("lastClickTime");
        last.setAccessible(true);
        last.set(null, 0L);
        assertTrue(view.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lays the list out and returns the row view at the position. */
    protected static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 8000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    protected static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /**
     * Clicks the picker control, runs the image picker on a fresh photo in the pictures folder, taps it
     * and hands the picker's result back to the activity, then waits for the compressor's thread and its answer.
     */
    protected static void pickImage(Activity activity, View picker) throws Exception {
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        for (File old : pictures.listFiles() == null ? new File[0] : pictures.listFiles()) {
            old.delete();
        }
        pictures.mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(new File(pictures, "photo.jpg"))) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        click(picker);
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        ImageGridActivity grid = start(ImageGridActivity.class, request);
        ListView list = (ListView) ((ViewGroup) grid.findViewById(android.R.id.content)).getChildAt(0);
        list.performItemClick(null, 0, 0);
        shadowOf(activity).receiveResult(request, shadowOf(grid).getResultCode(), shadowOf(grid).getResultIntent());
        waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().equals("luban")));
        waitFor(() -> true);
    }

    protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The activity that the given one started last, if it is of the given class. */
    protected static Intent startedBy(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }
}
