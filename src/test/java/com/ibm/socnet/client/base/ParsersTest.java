/*
 * Checks the service-config feed from the local server and the JsonParser on JSON, JSON with a
 * prefix, an Atom entry and malformed input.
 */
package com.ibm.socnet.client.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ibm.socnet.client.base.atom.NetworkUrlClient;
import com.ibm.socnet.client.base.json.Json;
import com.ibm.socnet.client.base.json.JsonParser;
import com.ibm.socnet.client.base.service.ConfigService;
import com.ibm.socnet.client.base.service.ServiceEntry;
import com.ibm.socnet.client.base.service.ServiceFeed;

import java.io.ByteArrayInputStream;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

public class ParsersTest {

	@BeforeClass
	public static void start() throws Exception {
		OsgiHarness.start();
	}

	static Json parse(String s) throws Exception {
		return new JsonParser(new ByteArrayInputStream(s.getBytes("UTF-8"))).parse();
	}

	@Test
	public void serviceConfig() throws Exception {
		// Fetches the config through the activities service on the local server. The second entry
		// is profiles, whose secure URL differs only in scheme, with the same host and port.
		ServiceFeed feed = new ConfigService(new NetworkUrlClient(), OsgiHarness.SERVER + "/activities").getServiceConfig();
		ServiceEntry[] entries = feed.getArray();
		String secure = OsgiHarness.SERVER.replace("http:", "https:");
		assertEquals(3, entries.length);
		assertEquals("profiles " + OsgiHarness.SERVER + "/profiles " + secure + "/profiles",
				entries[1].getName() + " " + entries[1].getUrl() + " " + entries[1].getSslUrl());
		assertEquals("4.0", feed.getVersion());
		assertTrue(feed.getHideEmail());
	}

	@Test
	public void json() throws Exception {
		// The while(1); prefix is skipped; a slash path such as "a/b" descends into nested
		// objects.
		Json json = parse("while(1);{\"a\": {\"b\": \"x\", \"c\": [\"y\", \"z\"]}, \"d\": \"q\\\"\"}");
		assertEquals("x", ((Json) json.get("a")).get("b"));
		assertEquals("x", json.get("a/b"));
		assertEquals(Arrays.asList("y", "z"), ((Json) json.get("a/c")).getList());
		assertEquals("q\"", json.get("d"));
		List list = parse("[\"1\", {\"e\": \"f\"}]").getList();
		assertEquals("f", ((Json) list.get(1)).get("e"));
		// An Atom entry also parses, and its text content comes back unescaped under
		// status_content.
		Json status = parse("<entry><title>t</title><content type=\"text\">a &amp; b &lt;c&gt;</content></entry>");
		assertEquals("a & b <c>", status.get("status_content"));
		// escapes, numbers, true, false, null and an empty array keep the keys after them
		json = parse("{\"e\": \"a\\\\b\\n\\t\\u0041\", \"n\": -1.5e3, \"t\": true, \"f\": false, \"z\": null, \"l\": [], \"k\": \"v\"}");
		assertEquals("a\\b\n\tA", json.get("e"));
		assertEquals("-1.5e3 true false null v", json.get("n") + " " + json.get("t") + " " + json.get("f") + " " + json.get("z") + " " + json.get("k"));
		// An empty array yields a null list, not an empty one.
		assertNull(((Json) json.get("l")).getList());
		// malformed: no exception
		String[] bad = { "{\"a\" \"b\"}", "{\"a\":", "[\"a\" \"b\"]", "tru", "" };
		for (int i = 0; i < bad.length; i++)
			parse(bad[i]);
	}
}
