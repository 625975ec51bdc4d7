/*
 * Adapter tests. BubbleMenuAdapter loads each row's icon from a per-row "y" or "n" address, served
 * by a local HttpServer that records every path requested, so the log shows which icon each row
 * drew. DialogAdapter turns each DialogContent into a row whose tap starts BubbleMenuActivity.
 * QPApi.mContext is captured when the test object is built and restored after each test, because
 * the second test overwrites it.
 */
package com.caldavel.sdk.adapter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.caldavel.sdk.GameTestBase;
import com.caldavel.sdk.QPApi;
import com.caldavel.sdk.activity.BubbleMenuActivity;
import com.caldavel.sdk.model.BubbleMenu;
import com.caldavel.sdk.utils.DialogContent;
import com.caldavel.sdk.utils.ResourceUtils;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

public class AdaptersTest extends GameTestBase {
	private HttpServer http;
	private final List<String> asked = Collections.synchronizedList(new ArrayList<String>());
	private final Context before = QPApi.mContext;

	@After
	public void stopHttp() {
		if (http != null)
			http.stop(0);
		QPApi.mContext = before;
	}

	/** Icons come from their addresses: first row lit with no choice, then the chosen row lit and the rest not. */
	@Test
	public void bubbleMenuLightsTheChosenIcon() throws Exception {
		// Any real PNG will do; the server returns it for every path, so each icon decodes.
		final byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/qp_spinner.png"));
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", ex -> {
			asked.add(ex.getRequestURI().getPath());
			ex.sendResponseHeaders(200, png.length);
			ex.getResponseBody().write(png);
			ex.close();
		});
		http.start();
		String base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
		List<BubbleMenu> menus = new ArrayList<>();
		for (int i = 0; i < 3; i++) {
			BubbleMenu m = new BubbleMenu();
			// Row i gets the addresses base + "iy" and base + "in", so a logged path such as /2y
			// names both the row and the state it drew.
			m.setMenu_action_y(base + i + "y");
			m.setMenu_action_n(base + i + "n");
			menus.add(m);
		}
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		GridView grid = new GridView(act);
		BubbleMenuAdapter adapter = new BubbleMenuAdapter(act, menus, grid);
		View[] rows = new View[3];
		for (int i = 0; i < 3; i++)
			rows[i] = shown(adapter.getView(i, null, grid));
		// With nothing chosen, row 0 shows its y icon and the other rows their n icons.
		assertEquals(Arrays.asList("/0y", "/1n", "/2n"), asked);

		asked.clear();
		adapter.updateList(menus, 2, true);
		// Passing each old row back must return that same view, so choosing a row rebinds the
		// existing views instead of building new ones.
		for (int i = 0; i < 3; i++)
			assertSame(rows[i], shown(adapter.getView(i, rows[i], grid)));
		assertEquals(Arrays.asList("/0n", "/2y"), asked); // 1n was fetched already
	}

	private static View shown(View row) {
		ImageView icon = row.findViewById(ResourceUtils.getId("ig_menu_icon"));
		// A null drawable here means the row's icon never loaded.
		assertNotNull(icon.getDrawable());
		return row;
	}

	/** A row per entry; tapping one opens the bubble menu page with that entry as "head". */
	@Test
	public void dialogEntryOpensBubbleMenuWithIt() {
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		// Set to this activity so the intent started by a row's tap can be read from its shadow.
		QPApi.mContext = act;
		DialogAdapter adapter = new DialogAdapter(act, Arrays.asList(new DialogContent("礼包"), new DialogContent("论坛")));
		ListView list = new ListView(act);
		assertEquals(2, adapter.getCount());
		// Going from the last row to the first shows that each row's name comes from its position,
		// not from the order of the taps.
		for (int i = 1; i >= 0; i--) {
			TextView row = adapter.getView(i, null, list).findViewById(ResourceUtils.getId("qp_sdk_dialog_adapter_tv"));
			assertEquals(i == 0 ? "礼包" : "论坛", row.getText().toString());
			row.performClick();
			Intent started = shadowOf(act).getNextStartedActivity();
			assertEquals(BubbleMenuActivity.class.getName(), started.getComponent().getClassName());
			// The "head" extra carries the DialogContent of the row that was tapped.
			assertEquals(row.getText().toString(), ((DialogContent) started.getSerializableExtra("head")).getName());
		}
	}
}
