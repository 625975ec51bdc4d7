/*
 * Checks, key by key, what each of Bean's serialisations emits for the GameTestBase app. The
 * outputs covered are the login query, the wrapped and flat JSON, the "?"-prefixed query from
 * toString, the fresh and caller-filled maps, and the name-value pairs. The helpers query and keys
 * turn each output into a map or a set of names, so the tests compare only names and a few fixed
 * values, never whole strings.
 */
package com.caldavel.sdk.model;

import static org.junit.Assert.*;

import com.caldavel.sdk.GameTestBase;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.json.JSONObject;
import org.junit.Test;

public class BeanTest extends GameTestBase {

	private static Set<String> set(String... keys) {
		return new HashSet<>(Arrays.asList(keys));
	}

	/** "k=v&k=v" (an optional "?" first) into a map. */
	private static Map<String, String> query(String q) {
		Map<String, String> m = new HashMap<>();
		// Splits each pair at its first '=', so a value that itself holds '=' stays whole. A pair
		// with no '=' makes substring(0, -1) throw, and a repeated name keeps its last value.
		for (String kv : q.replaceFirst("^\\?", "").split("&"))
			m.put(kv.substring(0, kv.indexOf('=')), kv.substring(kv.indexOf('=') + 1));
		return m;
	}

	/** The login request's device block, as LoginApi sends it: the channel under "cid", no imsi nor operation. */
	@Test
	public void loginParamsCarryDeviceAndChannel() {
		Map<String, String> p = query(new Bean(app).toRequestParams().toString());
		assertEquals(set("imei", "net_type", "mode", "sdk", "productVersion", "mac", "product", "cid"), p.keySet());
		assertEquals("1_SM1", p.get("cid"));
		assertEquals("qipa_sdk", p.get("product"));
		assertEquals("2.5.0", p.get("productVersion"));
	}

	/** Each serialisation's own keys: "stat" block, flat JSON, query names, both maps, name-value pairs. */
	@Test
	public void eachSerialisationHasItsOwnKeys() throws Exception {
		Bean bean = new Bean(app);
		JSONObject wrapped = new JSONObject(bean.toJsonString("uid", "42"));
		assertEquals(set("stat", "uid"), keys(wrapped));
		assertEquals("42", wrapped.getString("uid"));
		JSONObject flat = new JSONObject(bean.toJsonString());
		// The "stat" block must equal the flat JSON text, so the wrapped form nests the same
		// object and adds only uid beside it.
		assertEquals(flat.toString(), wrapped.getJSONObject("stat").toString());
		Set<String> all = set("imei", "imsi", "net_type", "mode", "sdk", "productVersion", "mac", "cid", "product",
				"operation", "resourceId");
		assertEquals(all, keys(flat));
		assertEquals("1_SM1", flat.getString("cid"));
		assertEquals(1, flat.getInt("operation"));

		String q = bean.toString();
		assertTrue(q, q.startsWith("?productCode=qipa_sdk&"));
		assertEquals(set("productCode", "productVersion", "sdk", "net_type", "cid", "imei", "imsi", "model", "mac",
				"operation"), query(q).keySet());
		// The query names the device model "model", while the field and the maps call it "mode".
		assertEquals(bean.mode, query(q).get("model"));

		Set<String> map = set("imei", "net_type", "mode", "sdk", "productVersion", "mac", "product", "operation");
		assertEquals(map, bean.toMap().keySet());
		assertEquals("1", bean.toMap().get("operation"));

		HashMap<String, String> mine = new HashMap<>();
		mine.put("uid", "42");
		mine.put("imei", "old");
		// toMap(map) fills and returns the caller's own map. It overwrites imei's "old", keeps
		// uid, and names the version "version" rather than "productVersion".
		assertSame(mine, bean.toMap(mine));
		assertEquals(set("uid", "imei", "net_type", "mode", "sdk", "version", "mac", "product", "operation"), mine.keySet());
		assertEquals("2.5.0", mine.get("version"));
		assertEquals(bean.IMEI, mine.get("imei"));

		Set<String> pairs = new HashSet<>();
		for (NameValuePair p : bean.toNameValuePair())
			pairs.add(p.getName());
		assertEquals(set("imei", "net_type", "sdk", "productVersion", "mac", "product", "operation"), pairs);
	}

	private static Set<String> keys(JSONObject o) {
		Set<String> s = new HashSet<>();
		for (Iterator<String> it = o.keys(); it.hasNext();)
			s.add(it.next());
		return s;
	}
}
