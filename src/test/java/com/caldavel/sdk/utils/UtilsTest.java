/*
 * Exercises the SDK's utilities under Robolectric. The update downloader is run against a local
 * HttpServer, and MyLocation's provider order is checked. Channel lookup is driven by pointing the
 * app's sourceDir at generated zips, and the light dialogs, the image ids and ActivityUtils'
 * starts are tested too. Several tests overwrite shared statics (GameBoxUtil's ids and
 * MyLocation's coordinates). restore runs after each test to stop the server and put those statics
 * back to 1, "SM1" and 0.
 */
package com.caldavel.sdk.utils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.caldavel.sdk.GameTestBase;
import com.caldavel.sdk.activity.WebActivity;
import com.caldavel.sdk.dialog.LightAlertDialog;
import com.caldavel.sdk.dialog.LightProgressDialog;
import com.sun.net.httpserver.HttpServer;
import com.zalrilin.lyss.qipa.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.util.ReflectionHelpers;

public class UtilsTest extends GameTestBase {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private HttpServer http;

	/**
	 * Runs after every test, passed or failed. Stopping the server frees its port. The ids and
	 * coordinates are reset because checkGameBox, the platform loop and located change them, and
	 * other tests read them.
	 */
	@After
	public void restore() {
		if (http != null)
			http.stop(0);
		GameBoxUtil.platformId = 1;
		GameBoxUtil.curstomId = "SM1";
		MyLocation.latitude = MyLocation.longitude = 0;
	}

	/** Serves the bytes under /ok/…, 404 elsewhere. */
	private String serve(final byte[] body) throws Exception {
		// Port 0 lets the system choose a free port, which getAddress reads back for the returned
		// base URL. A backlog of 0 asks for the system default.
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", ex -> {
			boolean ok = ex.getRequestURI().getPath().startsWith("/ok/");
			// A length of -1 sends the 404 with no body. For 200 the exact byte count is declared
			// before the body is written.
			ex.sendResponseHeaders(ok ? 200 : 404, ok ? body.length : -1);
			if (ok)
				ex.getResponseBody().write(body);
			ex.close();
		});
		http.start();
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	/** Shows the download dialog and waits till another dialog replaces it; returns the download dialog. */
	private static Dialog download(Activity act, String url) {
		UpdataVersionManager m = new UpdataVersionManager(act, 0);
		m.updateNewVersion(url, "2.7.0");
		m.showDownloadDialog();
		Dialog progress = dialog();
		assertTrue(progress.isShowing());
		// Polls up to 100 rounds of pass(100) until dialog() returns a different dialog, which is
		// the downloader's completion or failure dialog. The progress dialog must then be gone.
		for (int t = 0; t < 100 && dialog() == progress; t++)
			pass(100);
		assertFalse(progress.isShowing());
		return progress;
	}

	/** The file is downloaded with progress; 确定 on the completion dialog asks to install it. */
	@Test
	public void updateDownloadsThenOffersInstall() throws Exception {
		// Random(1) yields the same 5000 bytes on every run, so a mismatch is reproducible.
		byte[] apk = new byte[5000];
		new Random(1).nextBytes(apk);
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		String url = serve(apk) + "/ok/game.apk";
		Dialog progress = download(act, url);
		assertEquals(100, ((ProgressBar) view(progress, "download_progress")).getProgress());
		AlertDialog done = (AlertDialog) dialog();
		assertEquals("下载完成,将进行安装!", shadowOf(done).getMessage().toString());
		// The download lands in the app's private files under the fixed name qipabox.apk and must
		// match the served bytes exactly.
		InputStream in = act.openFileInput("qipabox.apk");
		assertArrayEquals(apk, in.readAllBytes());
		in.close();

		// On this completion dialog the confirming button is the negative one.
		done.getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // 确定
		pass(100);
		Intent install = shadowOf(act).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		// The install intent points at the private file through a file: URI under the app's files
		// directory, with the APK MIME type.
		assertEquals("file:///data/data/com.zalrilin.lyss.qipa/files/qipabox.apk", install.getDataString());
		assertEquals("application/vnd.android.package-archive", install.getType());
	}

	/** A failed download says so and 确定 installs nothing, not even an earlier file. */
	@Test
	public void failedDownloadInstallsNothing() throws Exception {
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		act.openFileOutput("qipabox.apk", 0).close();
		// The path lacks the /ok/ prefix, so serve answers 404 and the download fails.
		download(act, serve(new byte[1]) + "/missing.apk");
		AlertDialog done = (AlertDialog) dialog();
		assertEquals("升级失败,请检查网络是否正常或存储空间最否足够!", shadowOf(done).getMessage().toString());
		done.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		pass(100);
		assertNull(shadowOf(act).getNextStartedActivity());
	}

	private static Location at(String provider, double lat, double lon) {
		Location l = new Location(provider);
		l.setLatitude(lat);
		l.setLongitude(lon);
		l.setTime(System.currentTimeMillis());
		return l;
	}

	private void located(double lat, double lon) {
		// Zeroes the coordinates first so a value left by the previous call cannot pass the check.
		// Idling the main looper then runs callbacks posted there, such as the stub Baidu client's
		// answer.
		MyLocation.latitude = MyLocation.longitude = 0;
		MyLocation.initialize(app);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(lat, MyLocation.latitude, 1e-9);
		assertEquals(lon, MyLocation.longitude, 1e-9);
	}

	/** GPS's last fix first, then network's, then the Baidu client's (passive); an off GPS is not asked. */
	@Test
	public void locationPrefersGpsThenNetworkThenBaidu() {
		ShadowLocationManager lm = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
		for (String p : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER,
				LocationManager.PASSIVE_PROVIDER })
			lm.setProviderEnabled(p, true);
		// With every provider on but no fix anywhere, the coordinates stay 0, 0.
		located(0, 0);
		// Each step adds a fix from a more preferred provider, and the result must follow it:
		// passive (5, 6), then network (3, 4), then GPS (1, 2).
		lm.setLastKnownLocation(LocationManager.PASSIVE_PROVIDER, at(LocationManager.PASSIVE_PROVIDER, 5, 6));
		located(5, 6);
		lm.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, at(LocationManager.NETWORK_PROVIDER, 3, 4));
		located(3, 4);
		lm.setLastKnownLocation(LocationManager.GPS_PROVIDER, at(LocationManager.GPS_PROVIDER, 1, 2));
		located(1, 2);
		// Turning GPS off skips its (1, 2) fix, so the network's (3, 4) wins again.
		lm.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		located(3, 4);
	}

	/** Points the app's APK at a fresh zip with this comment and these entries. */
	private void apk(String comment, String... entries) throws Exception {
		File f = tmp.newFile();
		try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(f))) {
			// A one-byte classes.dex goes first. The later entries stay empty because only their
			// names are checked.
			z.putNextEntry(new ZipEntry("classes.dex"));
			z.write(1);
			for (String e : entries)
				z.putNextEntry(new ZipEntry(e));
			// The channel is read from the zip's comment, and a null comment writes none.
			z.setComment(comment);
		}
		// ChannelUtil looks at the file under sourceDir, so swapping this path changes the channel
		// source between steps.
		app.getApplicationInfo().sourceDir = f.getPath();
		assertEquals(f.getPath(), app.getApplicationInfo().sourceDir);
	}

	/** The channel from the APK's zip comment, split by checkGameBox into platform and custom ids. */
	@Test
	public void channelFromApkCommentSplitsIntoGameBoxIds() throws Exception {
		// Only text after the "7paboxandroid:" prefix counts. "3_XY" is then split at the
		// underscore into platform 3 and custom id "XY".
		apk("7paboxandroid:3_XY");
		assertEquals("3_XY", ChannelUtil.getChannel(app));
		GameBoxUtil.checkGameBox(app);
		assertEquals(3, GameBoxUtil.platformId);
		assertEquals("XY", GameBoxUtil.curstomId);
	}

	/** Cache, then prefs of this version, then the comment, then a META-INF/channel_ entry, then "1_SM1" (not kept). */
	@Test
	public void channelSourcesInOrder() throws Exception {
		apk(null);
		assertEquals("1_SM1", ChannelUtil.getChannel(app));
		// A comment without that prefix, "9_NO", is ignored, and the channel "2_AB" comes from the
		// META-INF entry. The earlier fallback was not cached, so this is a fresh lookup.
		apk("other:9_NO", "META-INF/channel_x_2_AB");
		assertEquals("2_AB", ChannelUtil.getChannel(app));

		// Clearing the cached mChannel and the default preferences forces a fresh lookup. With
		// both a prefixed comment and an entry present, the comment wins.
		ReflectionHelpers.setStaticField(ChannelUtil.class, "mChannel", null);
		PreferenceManager.getDefaultSharedPreferences(app).edit().clear().commit();
		apk("7paboxandroid:3_XY", "META-INF/channel_x_2_AB");
		assertEquals("3_XY", ChannelUtil.getChannel(app));
		// Once found, "3_XY" is kept both in mChannel and in preferences. So a comment-less APK
		// still yields it, and so does clearing only mChannel.
		apk(null);
		assertEquals("3_XY", ChannelUtil.getChannel(app));
		ReflectionHelpers.setStaticField(ChannelUtil.class, "mChannel", null);
		assertEquals("3_XY", ChannelUtil.getChannel(app));
		ReflectionHelpers.setStaticField(ChannelUtil.class, "mChannel", null);
		// A stored channel_version_sdk of 99 does not match this SDK's version, so the stored
		// channel is skipped. With no comment and no entry, the result is "1_SM1".
		PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("channel_version_sdk", 99).commit();
		assertEquals("1_SM1", ChannelUtil.getChannel(app));
	}

	/** Light dialogs show; the progress one shows its message, spins, and its spinner is the placeholder drawable. */
	@Test
	public void lightDialogsAndPlaceholderImages() {
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		// A button with a null listener still dismisses the dialog once the queued work runs,
		// hence pass(100) before the check.
		AlertDialog alert = LightAlertDialog.Builder.create(act).setMessage("hi").setPositiveButton("OK", null).create();
		alert.show();
		assertTrue(alert.isShowing());
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		pass(100);
		assertFalse(alert.isShowing());
		AlertDialog light = LightAlertDialog.create(act);
		light.setMessage("x");
		light.show();
		assertTrue(light.isShowing());

		ProgressDialog progress = (ProgressDialog) LightProgressDialog.create(act, "载入中");
		progress.show();
		// The progress dialog spins without a fixed amount and shows its text in the standard
		// android.R.id.message view.
		assertTrue(progress.isIndeterminate());
		assertEquals("载入中", ((TextView) progress.findViewById(android.R.id.message)).getText().toString());

		// Platforms 1 and 2 give the same three drawables.
		for (int platform : new int[] { 1, 2 }) {
			GameBoxUtil.platformId = platform;
			assertEquals(R.drawable.qp_image_title_logo, LognImageUtil.getImageID());
			assertEquals(R.drawable.qp_image_logo_circle, LognImageUtil.getLognID());
			assertEquals(R.drawable.qp_spinner, LognImageUtil.getProgressLogn());
		}
		assertNotEquals(0, R.drawable.qp_spinner);
		assertNotNull(app.getDrawable(LognImageUtil.getLognID()));
	}

	/** All three forms start from a non-activity context with NEW_TASK; the bundle and the named extra arrive. */
	@Test
	public void activityUtilsStartsWithNewTask() {
		Bundle bundle = new Bundle();
		bundle.putString("k", "v");
		// The application context is not an activity, which is why each intent must carry
		// FLAG_ACTIVITY_NEW_TASK.
		ActivityUtils.startActivity(app, WebActivity.class);
		// The plain form attaches no extras at all.
		assertNull(started().getExtras());
		ActivityUtils.startActivity(app, WebActivity.class, bundle);
		assertEquals("v", started().getStringExtra("k"));
		ActivityUtils.startActivity(app, WebActivity.class, "acticode", "A1");
		assertEquals("A1", started().getStringExtra("acticode"));
	}

	private Intent started() {
		// Takes the started intents in order, so each call checks the start just above it.
		Intent i = shadowOf(app).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), i.getComponent().getClassName());
		assertTrue((i.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		return i;
	}
}
