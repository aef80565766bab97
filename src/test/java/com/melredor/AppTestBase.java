package com.melredor;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.melredor.stub.StubServer;
import com.melredor.utils.AppUtils;
import com.melredor.vo.User;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Starts the stub server on the app's server_url port and seeds it afresh for every test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    @Before
    public void startServer() throws Exception {
        StubServer.start(StubServer.DEFAULT_PORT);
        StubServer.reset();
    }

    /** Logs the seed account in at the stub server and fills the app's login user with the reply. */
    protected static User login(String mobile) throws Exception {
        JSONObject reply = new JSONObject(post("login", "mobile=" + mobile + "&password=123456"));
        User user = AppUtils.getApplication().getLoginUser();
        user.parseLogin(reply.getJSONObject("ret_data"));
        return user;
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

    /** Waits for the next toast and returns its text. */
    protected static String awaitToast() throws InterruptedException {
        ShadowToast.reset();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The activity that the given one started last, if it is of the given class. */
    protected static Intent startedBy(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }
}
