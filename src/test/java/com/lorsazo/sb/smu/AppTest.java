package com.lorsazo.sb.smu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import backend.Backend;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs the app as Android would, from launcher_activity, against the stand-in backend started
 * in-process on the port of the app's server_url setting.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    static final String RETAILER = "9000000003", DISTRIBUTOR = "9000000002", MASTER = "9000000001";
    static final Map<String, String> PASSWORDS = Map.of(RETAILER, "retail@123", "9000000004", "retail@456",
            DISTRIBUTOR, "dist@123", MASTER, "master@123");

    Backend backend;
    HttpServer faulty;

    @Before
    public void startBackend() throws Exception {
        backend = new Backend(Path.of("stubs/seed.txt"));
        backend.start(URI.create(RuntimeEnvironment.getApplication().getString(R.string.server_url)).getPort());
    }

    @After
    public void stopBackend() {
        backend.stop();
        if (faulty != null) faulty.stop(0);
    }

    /** Points the app at a server that answers every request with this status and body, as a failing backend would. */
    void faultyServer(int status, String body) throws IOException {
        faulty = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        faulty.createContext("/", ex -> {
            byte[] out = body.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Cache-Control", "no-store");
            ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        });
        faulty.start();
        launcher_activity.globalurl = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + faulty.getAddress().getPort() + "/";
    }

    /** Points the app back at the stand-in backend, as the launcher does. */
    void backendServer() {
        faulty.stop(0);
        launcher_activity.globalurl = RuntimeEnvironment.getApplication().getString(R.string.server_url);
    }

    /** Posts to the backend as a screen does, with the signed-in token, and expects ERROR "0". */
    Map<String, Object> post(String endpoint, Object... pairs) {
        Map<String, String> p = new HashMap<>();
        p.put("TOKENID", login.tokendata);
        for (int i = 0; i < pairs.length; i += 2) p.put((String) pairs[i], (String) pairs[i + 1]);
        Map<String, Object> reply = backend.handle(endpoint, p);
        assertEquals(endpoint + " " + reply, "0", reply.get("ERROR"));
        return reply;
    }

    /** Idles the main looper until the condition holds, while Volley's threads talk to the backend. */
    static void await(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    /** Starts the activity that the app started last, as Android would. */
    static <T extends Activity> T next(Class<T> type) {
        await("a screen to start", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Waits for a toast with that text, then forgets the toasts shown so far. */
    static void toast(String text) {
        await("toast " + text, () -> ShadowToast.showedToast(text));
        ShadowToast.reset();
    }

    /** Waits for a toast that starts with that text, then forgets the toasts shown so far. */
    static void toastStarting(String prefix) {
        await("toast " + prefix, () -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().startsWith(prefix));
        ShadowToast.reset();
    }

    static login open() {
        Robolectric.buildActivity(launcher_activity.class).setup();
        return next(login.class);
    }

    /** Types the number and password on a fresh login screen and taps sign in. */
    static login signInAs(String mobile, String password) {
        login screen = open();
        type(screen, R.id.mobile_no, mobile);
        type(screen, R.id.user_password, password);
        click(screen, R.id.login_button);
        return screen;
    }

    /** Signs in a seeded member from the start screen and returns the home screen that opens. */
    static <T extends Activity> T signIn(String mobile, Class<T> home) {
        signInAs(mobile, PASSWORDS.get(mobile));
        return next(home);
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static void click(Activity a, int id) {
        View v = a.findViewById(id);
        assertNotNull(v);
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void waitText(Activity a, int id, String expected) {
        await(expected + " shown", () -> expected.equals(text(a, id)));
    }

    /** Answers the confirm dialog shown last. */
    static void confirm(boolean yes) {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertNotNull(dialog);
        dialog.getButton(yes ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
