/*
 * Unit checks of small rules in the client base: the chat-saving policy per group, joining a date
 * and a time string into one Date, building an Atom request URL with encoded query modifiers, and
 * turning a server URL into its SSL form. Each test states the expected result as plain values or
 * one space-joined string of calendar fields.
 */
package com.ibm.socnet.client.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ibm.socnet.client.base.atom.AtomRequest;
import com.ibm.socnet.client.base.util.DateHelper;

import java.util.Calendar;

import org.junit.BeforeClass;
import org.junit.Test;

public class RulesTest {

	@BeforeClass
	public static void start() throws Exception {
		OsgiHarness.start();
	}

	@Test
	public void canSaveChat() {
		// group1: false, group2: "sometimes", group3: no policy
		assertFalse(STPolicy.canSaveChat("group1"));
		// A policy value that is neither true nor false, such as "sometimes", still allows saving,
		// as does a group with no policy at all.
		assertTrue(STPolicy.canSaveChat("group2"));
		assertTrue(STPolicy.canSaveChat("group3"));
	}

	@Test
	public void combineDatesTwoDigitYears() {
		Calendar c = Calendar.getInstance();
		c.setTime(DateHelper.combineDates("1/2/5", "10:30 AM"));
		// A one-digit year "5" becomes 2005; MONTH is zero-based, so "1" appears as 0.
		assertEquals("2005 0 2 10 30", c.get(Calendar.YEAR) + " " + c.get(Calendar.MONTH) + " " + c.get(Calendar.DAY_OF_MONTH) + " "
				+ c.get(Calendar.HOUR_OF_DAY) + " " + c.get(Calendar.MINUTE));
		c.setTime(DateHelper.combineDates("1/2/045", "1:05 PM"));
		// A three-digit year "045" is expected as 1945, and "1:05 PM" as hour 13 on the 24-hour
		// clock.
		assertEquals("1945 13 5", c.get(Calendar.YEAR) + " " + c.get(Calendar.HOUR_OF_DAY) + " " + c.get(Calendar.MINUTE));
	}

	@Test
	public void atomRequestModifiers() throws Exception {
		AtomRequest r = new AtomRequest("http://h/activities", "/service/atom2/activities");
		r.addModifier("search=", "a b&c");
		r.addModifier("page=", "2");
		// The base and path are joined as given; modifiers follow "?" in the order added, joined
		// by "&", with a space sent as "+" and "&" as "%26".
		assertEquals("http://h/activities/service/atom2/activities?search=a+b%26c&page=2", r.getUrl());
	}

	@Test
	public void sslServer() {
		// An http URL takes the https scheme and port 443 in place of its own port; an https URL
		// comes back unchanged and null gives null.
		assertEquals("https://h.example.com:443/activities", SocNetSetting.getSSLServer("http://h.example.com:9080/activities"));
		assertEquals("https://h:9443/a", SocNetSetting.getSSLServer("https://h:9443/a"));
		assertNull(SocNetSetting.getSSLServer(null));
	}
}
