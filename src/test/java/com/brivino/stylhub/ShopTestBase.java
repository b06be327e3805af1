package com.brivino.stylhub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import utility.SessionManager;
import utility.Variables;

/**
 * Starts the shop API stand-in (stubs/shop_api.py) once for the whole run, points the app at it
 * and drives the app's screens against it. Its state lives as long as the run, so tests read what
 * they compare against from it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ShopTestBase {

    static final String ASHA = "9000000001", ASHA_PASSWORD = "asha123", RAVI = "9000000002", RAVI_PASSWORD = "ravi123";

    static {
        // Robolectric may load this class once per sandbox: the property marks a running stand-in.
        if (System.getProperty("shop.api.base") == null) {
            try {
                int port;
                try (ServerSocket socket = new ServerSocket(0)) {
                    port = socket.getLocalPort();
                }
                Process process = new ProcessBuilder("python3", "stubs/shop_api.py", String.valueOf(port))
                        .redirectErrorStream(true).redirectOutput(new File("target/shop_api.log")).start();
                Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
                for (int i = 0; ; i++) {
                    try (Socket ignored = new Socket("127.0.0.1", port)) {
                        break;
                    } catch (java.io.IOException e) {
                        if (i == 100) throw e;
                        Thread.sleep(100);
                    }
                }
                System.setProperty("shop.api.base", "http://127.0.0.1:" + port + "/app/Api/");
            } catch (Exception e) {
                throw new ExceptionInInitializerError(e);
            }
        }
    }

    SessionManager session;

    @Before
    public void emptyCart() {
        Variables.cart_list.clear();
        Variables.totalCartCount = 0;
        session = new SessionManager(RuntimeEnvironment.getApplication());
    }

    /** Asks the stand-in directly, as a check on what the app did. */
    static JSONObject api(String name, String... keysAndValues) throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(keysAndValues[i]).append('=')
                    .append(URLEncoder.encode(keysAndValues[i + 1], "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("shop.api.base") + name).openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** Runs the main looper, clock included, until the condition holds (Volley answers on it). */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    static <T extends Activity> T start(Class<T> screen) {
        return Robolectric.buildActivity(screen).setup().get();
    }

    /** The screen the app started last must be this one; it is built from the app's intent. */
    static <T extends Activity> T next(Class<T> screen) {
        Intent intent = waitForNextIntent();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static Intent waitForNextIntent() {
        Intent[] intent = new Intent[1];
        waitFor(() -> (intent[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return intent[0];
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static void waitForToast(String text) {
        waitFor(() -> text.equals(toast()));
    }

    /** The drawable resource a view's background was made from. */
    static int background(View view) {
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    /** Signs in through the sign-in screen, as a user does. */
    static void signIn(String mobile, String password) {
        LoginActivity login = start(LoginActivity.class);
        ((EditText) login.findViewById(R.id.et_mobile)).setText(mobile);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        assertEquals(HomeActivity.class.getName(), waitForNextIntent().getComponent().getClassName());
    }

    /** Adds a product to the cart from its details screen. */
    void addToCart(String productId) {
        session.setProductID(productId, "");
        ProductDetails details = start(ProductDetails.class);
        waitFor(() -> text(details, R.id.tvTitle).length() > 0);
        click(details, R.id.btnAddToCart);
    }

    /** Waits for the list to hold count rows, then scrolls to the row and returns its view. */
    static View row(RecyclerView list, int position, int count) {
        waitFor(() -> list.getAdapter().getItemCount() == count);
        list.scrollToPosition(position);
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** A finger's tap on a row: down and up at its middle. */
    static void tap(RecyclerView list, View row) {
        long now = SystemClock.uptimeMillis();
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    static String text(View root, int id) {
        View view = root.findViewById(id);
        assertNotNull(view);
        return ((TextView) view).getText().toString();
    }

    static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
    }
}
