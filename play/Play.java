/*
 * The start: runs the game app as its users run it, under Robolectric. It starts the passport
 * stand-in on a free loopback port, points the SDK at it (qpsdk.host), starts MainActivity and then
 * plays the host's part from a script, one line at a time: Unity's calls on MainActivity and the
 * player's hand on the screen in front. After each line it prints what came of it.
 *
 *   mvn test -Dtest=Play -Dscript=play/example.txt
 *
 * Lines: Init | Login | LoginOut | ShowCenter | Pay <text> | Exit | CreateRole <text> |
 * UpdateLevel <n> | UpdatePlayerInfo <text> | type <view id> <text> | click <view id> [n] |
 * bubble | bubble <x> <y> | js <method> [args...] | link <url> | back | wait <seconds>; # starts a comment.
 */
package play;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.caldavel.sdk.FloatView.FloatBubbleView;
import com.caldavel.sdk.floatManager.MyFloatManager;
import com.caldavel.sdk.utils.ResourceUtils;
import com.zalrilin.sstx.qipa2.MainActivity;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import passport.PassportServer;

@RunWith(RobolectricTestRunner.class)
public class Play {
	private final List<ActivityController<? extends Activity>> activities = new ArrayList<ActivityController<? extends Activity>>();
	private final Set<Dialog> open = new LinkedHashSet<Dialog>();
	private int toastsSeen;
	private String bubbleSeen = "hidden";

	@Test
	public void play() throws Exception {
		String script = System.getProperty("script", "play/example.txt");
		PassportServer server = PassportServer.start(0);
		System.setProperty("qpsdk.host", "http://127.0.0.1:" + server.port());
		try {
			System.out.println("> (start) MainActivity");
			activities.add(Robolectric.buildActivity(MainActivity.class).setup());
			settle();
			for (String line : Files.readAllLines(Paths.get(script), StandardCharsets.UTF_8)) {
				line = line.replaceAll("#.*", "").trim();
				if (line.isEmpty())
					continue;
				System.out.println("> " + line);
				try {
					run(line);
				} catch (Exception e) {
					System.out.println("  ! " + (e.getCause() != null ? e.getCause() : e));
				}
				settle();
			}
		} finally {
			server.stop();
		}
	}

	private void run(String line) throws Exception {
		String[] w = line.split("\\s+", 2);
		String rest = w.length > 1 ? w[1] : "";
		MainActivity game = (MainActivity) activities.get(0).get();
		switch (w[0]) {
		case "Init": game.Init(); break;
		case "Login": game.Login(); break;
		case "LoginOut": game.LoginOut(); break;
		case "ShowCenter": game.ShowCenter(); break;
		case "Exit": game.Exit(); break;
		case "Pay": game.Pay(rest); break;
		case "CreateRole": game.CreateRole(rest); break;
		case "UpdateLevel": game.UpdateLevel(Integer.parseInt(rest)); break;
		case "UpdatePlayerInfo": game.UpdatePlayerInfo(rest); break;
		case "type": {
			String[] a = rest.split(" ", 2);
			((EditText) find(a[0], 1)).setText(a.length > 1 ? a[1] : "");
			break;
		}
		case "click": {
			String[] a = rest.split("\\s+");
			find(a[0], a.length > 1 ? Integer.parseInt(a[1]) : 1).performClick();
			break;
		}
		case "bubble": bubble(rest); break;
		case "js": js(rest); break;
		case "link": link(rest); break;
		case "back": {
			front().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			front().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			if (!front().isFinishing())
				System.out.println("  page at " + page().getUrl());
			break;
		}
		case "wait": pass((long) (Double.parseDouble(rest) * 1000)); break;
		default: throw new IllegalArgumentException("unknown line: " + line);
		}
	}

	/** The n-th shown view with this id, in the top-most window that has one. */
	private View find(String name, int n) {
		int id = ResourceUtils.getId(name);
		List<View> windows = new ArrayList<View>();
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		for (int i = dialogs.size() - 1; i >= 0; i--) {
			if (dialogs.get(i).isShowing())
				windows.add(dialogs.get(i).getWindow().getDecorView());
		}
		windows.add(front().getWindow().getDecorView());
		for (View window : windows) {
			List<View> found = new ArrayList<View>();
			collect(window, View.class, id, found);
			if (found.size() >= n)
				return found.get(n - 1);
		}
		throw new IllegalStateException("no view " + name + " #" + n + " on the screen");
	}

	private static <T extends View> void collect(View view, Class<T> type, int id, List<? super T> found) {
		if (!view.isShown())
			return;
		if (type.isInstance(view) && (id == 0 || view.getId() == id))
			found.add(type.cast(view));
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++)
				collect(group.getChildAt(i), type, id, found);
		}
	}

	private void bubble(String rest) {
		FloatBubbleView bubble = MyFloatManager.smallWindow;
		if (bubble == null)
			throw new IllegalStateException("no bubble on the screen");
		float x = FloatBubbleView.mParams.x + 10, y = FloatBubbleView.mParams.y + 10;
		touch(bubble, MotionEvent.ACTION_DOWN, x, y);
		if (!rest.isEmpty()) {
			String[] a = rest.split("\\s+");
			x = Float.parseFloat(a[0]);
			y = Float.parseFloat(a[1]);
			touch(bubble, MotionEvent.ACTION_MOVE, x, y);
		}
		touch(bubble, MotionEvent.ACTION_UP, x, y);
	}

	private static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		event.offsetLocation(-FloatBubbleView.mParams.x, -FloatBubbleView.mParams.y);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	/** The web view of the page in front. */
	private WebView page() {
		List<WebView> webViews = new ArrayList<WebView>();
		collect(front().getWindow().getDecorView(), WebView.class, 0, webViews);
		if (webViews.isEmpty())
			throw new IllegalStateException("no page in front");
		return webViews.get(0);
	}

	/** The page in front follows a link: its web view client decides where it goes. */
	private void link(String url) {
		WebView webView = page();
		String from = webView.getUrl();
		shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
		if (url.equals(webView.getUrl())) { // it stayed in the page: the history a web view keeps
			if (webView.copyBackForwardList().getSize() == 0)
				shadowOf(webView).pushEntryToHistory(from);
			shadowOf(webView).pushEntryToHistory(url);
		}
		System.out.println("  page at " + webView.getUrl());
	}

	/** What the page in front calls on its qpsdk interface; the last argument takes the rest. */
	private void js(String rest) throws Exception {
		String[] a = rest.split("\\s+", 2);
		Object bridge = shadowOf(page()).getJavascriptInterface("qpsdk");
		if (bridge == null)
			throw new IllegalStateException("no page with qpsdk in front");
		for (Method method : bridge.getClass().getMethods()) {
			if (!method.getName().equals(a[0]) || !method.isAnnotationPresent(JavascriptInterface.class))
				continue;
			Class<?>[] types = method.getParameterTypes();
			String[] args = types.length == 0 ? new String[0] : (a.length > 1 ? a[1] : "").split("\\s+", types.length);
			Object[] values = new Object[types.length];
			for (int i = 0; i < types.length; i++) {
				String arg = i < args.length ? args[i] : "";
				values[i] = types[i] == int.class ? Integer.valueOf(arg)
						: types[i] == boolean.class ? Boolean.valueOf(arg) : arg;
			}
			method.invoke(bridge, values);
			return;
		}
		throw new IllegalStateException("the page has no call " + a[0]);
	}

	/** Time passes, on the clock and for the main looper, so answers and delays arrive. */
	private static void pass(long millis) throws InterruptedException {
		for (long t = 0; t < millis; t += 100) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
	}

	private Activity front() {
		return activities.get(activities.size() - 1).get();
	}

	/** Lets the line's work run, starts and ends activities, then prints what came of it. */
	private void settle() throws Exception {
		pass(300);
		Intent intent;
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			if (intent.getComponent() == null) {
				System.out.println("  intent " + intent.getAction() + " " + intent.getData());
				continue;
			}
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			activities.add(Robolectric.buildActivity(type, intent).setup());
			System.out.println("  activity " + describe(front().getWindow().getDecorView(), type.getSimpleName()));
		}
		for (int i = activities.size() - 1; i >= 0; i--) {
			Activity activity = activities.get(i).get();
			if (activity.isFinishing() && !activity.isDestroyed()) {
				activities.get(i).pause().stop().destroy();
				System.out.println("  activity " + activity.getClass().getSimpleName() + " finished");
				if (i > 0)
					activities.remove(i);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
		List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
		for (; toastsSeen < toasts.size(); toastsSeen++) {
			System.out.println("  toast " + ReflectionHelpers.getField(Shadow.extract(toasts.get(toastsSeen)), "text"));
		}
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing() && open.add(dialog)) {
				System.out.println("  dialog " + describe(dialog.getWindow().getDecorView(), dialog.getClass().getSimpleName()));
			} else if (!dialog.isShowing() && open.remove(dialog)) {
				System.out.println("  dialog " + dialog.getClass().getSimpleName() + " closed");
			}
		}
		FloatBubbleView bubble = MyFloatManager.smallWindow;
		String state = bubble == null ? "hidden" : "at " + FloatBubbleView.mParams.x + "," + FloatBubbleView.mParams.y
				+ (bubble.imageView.getBackground() instanceof AnimationDrawable ? ", docked frames" : "");
		if (!state.equals(bubbleSeen))
			System.out.println("  bubble " + state);
		bubbleSeen = state;
	}

	/** A window's name, the address its web view loads and the texts it shows. */
	private static String describe(View window, String name) {
		StringBuilder b = new StringBuilder(name.isEmpty() ? "AlertDialog" : name);
		List<WebView> webViews = new ArrayList<WebView>();
		collect(window, WebView.class, 0, webViews);
		for (WebView webView : webViews)
			b.append(" loads ").append(shadowOf(webView).getLastLoadedUrl());
		List<TextView> texts = new ArrayList<TextView>();
		collect(window, TextView.class, 0, texts);
		for (TextView text : texts) {
			CharSequence shown = text.getText().length() > 0 || !(text instanceof EditText) ? text.getText() : text.getHint();
			if (shown != null && shown.length() > 0)
				b.append(" [").append(shown).append("]");
		}
		return b.toString();
	}
}
