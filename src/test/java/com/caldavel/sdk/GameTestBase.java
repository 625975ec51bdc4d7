/*
 * Base for the Robolectric tests. Before each test it resets the SDK's static state (saved user,
 * dialogs, play flag, bubble window, channel, task util and recorded Unity messages), so no test
 * sees another's leftovers. It then starts a PassportServer and points the SDK at it through the
 * qpsdk.host system property. Helpers advance time, start the game activity, register and log in
 * accounts directly on the server, and read the latest dialog, view or Unity message.
 */
package com.caldavel.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;

import com.caldavel.sdk.dialog.base.BaseDialog;
import com.caldavel.sdk.floatManager.MyFloatManager;
import com.caldavel.sdk.utils.ChannelUtil;
import com.caldavel.sdk.utils.ResourceUtils;
import com.caldavel.sdk.utils.SaveUser;
import com.caldavel.sdk.utils.SubmiteTaskUtil;
import com.caldavel.sdk.view.OutGameDialog;
import com.unity3d.player.UnityPlayer;
import com.zalrilin.sstx.qipa2.MainActivity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import passport.PassportServer;

/** Clears the SDK's statics, starts the passport stand-in and points the SDK at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {
	protected PassportServer server;
	protected Application app;

	@Before
	public void resetAndStartServer() {
		// Must come first, because view() and every ResourceUtils lookup give 0 until the package
		// is set.
		ResourceUtils.setPackageName("com.zalrilin.lyss.qipa");
		app = RuntimeEnvironment.getApplication();
		SaveUser.sharedPreferences = null;
		SaveUser.ids = null;
		BaseDialog.dailog = null;
		// The private dailogs map is reached by reflection and cleared in place, so the class
		// keeps the same map instance.
		ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(BaseDialog.class, "dailogs").clear();
		BaseDialog.listener = null;
		QPApi.is_play_game = false;
		MyFloatManager.smallWindow = null;
		ReflectionHelpers.setStaticField(ChannelUtil.class, "mChannel", null);
		ReflectionHelpers.setStaticField(OutGameDialog.class, "dialog", null);
		ReflectionHelpers.setStaticField(SubmiteTaskUtil.class, "mSubmiteTaskUtil", null);
		SubmiteTaskUtil.mGMType = false;
		UnityPlayer.messages.clear();
		// The port that start(0) and port() settle on is used by both the host property and
		// call(), so the SDK and the helpers reach the same server.
		server = PassportServer.start(0);
		System.setProperty("qpsdk.host", "http://127.0.0.1:" + server.port());
	}

	@After
	public void stopServer() {
		// Also reset here, so a test that sets the flag does not leave it set even if the next
		// test's reset order changes.
		SubmiteTaskUtil.mGMType = false;
		server.stop();
	}

	/** Time passes, on the clock (threads, answers) and for the main looper. */
	protected static void pass(long millis) {
		// Sleeps in 100 ms steps and idles the main looper by the same amount after each one, so
		// background threads and posted UI work interleave. Example: pass(350) runs four steps, as
		// t goes 0, 100, 200, 300, which is 400 ms.
		for (long t = 0; t < millis; t += 100) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				// Rethrown unchecked, so callers need no throws clause for the sleep.
				throw new RuntimeException(e);
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
	}

	protected static MainActivity startGame() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** Registers and logs in on the server, then saves the account as a login does: {uid, token}. */
	protected String[] signIn(String name, String pass) throws Exception {
		// The register reply is ignored; only the login reply's uid and token are used.
		call("/api/register?username=" + name + "&password=" + pass, null);
		JSONObject data = new JSONObject(call("/api/login?username=" + name + "&password=" + pass, null))
				.getJSONObject("data");
		// Saves the uid and token from the login reply, the same record a login through the dialog
		// writes.
		SaveUser.insert_user(name, pass, data.getString("token"), data.getString("uid"), app);
		return new String[] { data.getString("uid"), data.getString("token") };
	}

	/** A request to the passport stand-in: GET, or POST of the form when there is one. */
	protected String call(String path, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + path).openConnection();
		// A form turns the request into a POST by enabling output; without one, HttpURLConnection
		// sends a GET.
		if (form != null) {
			c.setDoOutput(true);
			OutputStream out = c.getOutputStream();
			out.write(form.getBytes(StandardCharsets.UTF_8));
			out.close();
		}
		// Status 400 and above is read from the error stream, so tests can assert on error bodies
		// too.
		InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		// Copies the body into memory until the stream reports its end.
		for (int n; (n = in.read(buf)) > 0;)
			body.write(buf, 0, n);
		return body.toString("UTF-8");
	}

	protected static String lastUnity() {
		// Throws if no message was recorded; tests that expect none check messages.isEmpty()
		// instead.
		return UnityPlayer.messages.get(UnityPlayer.messages.size() - 1);
	}

	protected static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	protected static View view(Dialog dialog, String id) {
		// The id name is resolved through ResourceUtils, so it depends on the package set before
		// each test.
		return dialog.findViewById(ResourceUtils.getId(id));
	}
}
