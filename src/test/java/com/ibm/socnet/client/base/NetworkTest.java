/*
 * Runs the network client against local HTTP and HTTPS servers built with TestServer, after
 * OsgiHarness has started the framework with every bundle. The tests cover several areas: feed
 * loading through a redirect to another host, which creates hidden child accounts; how input
 * streams handle each status code; POST, PUT and DELETE, including the parsing of error bodies;
 * file uploads that are sent again after a 401; and a standalone account using basic and form
 * login. Several tests change shared JVM state, such as account properties, preferences, the
 * default SSL context, the registered https protocol and the default auth. Each restores that
 * state in a finally block so that later tests see the main account again.
 */
package com.ibm.socnet.client.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.lconn.client.base.exception.AuthorizationException;
import com.ibm.lconn.client.base.exception.DisconnectException;
import com.ibm.rcp.accounts.Account;
import com.ibm.rcp.accounts.AccountChangeListener;
import com.ibm.rcp.accounts.AccountsManager;
import com.ibm.rcp.accounts.AccountsManagerFactory;
import com.ibm.socnet.client.base.atom.FeedException;
import com.ibm.socnet.client.base.atom.NetworkClient;
import com.ibm.socnet.client.base.atom.NetworkUrlClient;
import com.ibm.socnet.client.base.client.AuthHttpClientFactory;
import com.ibm.socnet.client.base.service.ServiceFeed;
import com.ibm.socnet.client.base.util.AccountsHelper;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLContext;

import org.apache.commons.httpclient.protocol.Protocol;
import org.eclipse.core.runtime.Preferences;
import org.junit.BeforeClass;
import org.junit.Test;

public class NetworkTest {

	/** the basic credentials of the main account: chatuser / chatpass */
	static final String BASIC = "Basic Y2hhdHVzZXI6Y2hhdHBhc3M=";

	static final String FEED = "<feed xmlns=\"http://www.w3.org/2005/Atom\"><entry><title>x</title></entry></feed>";

	@BeforeClass
	public static void start() throws Exception {
		// The framework is started at most once per JVM, so each test class can call this safely.
		OsgiHarness.start();
		// Waits for the background jobs left by bundle start-up to finish before any test reads
		// accounts or settings.
		OsgiHarness.waitForJobs();
	}

	/**
	 * Gives the UTF-8 bytes of s as a stream, which the tests use as request bodies.
	 */
	static InputStream in(String s) throws Exception {
		return new ByteArrayInputStream(s.getBytes("UTF-8"));
	}

	/**
	 * Reads the whole stream as UTF-8; it is only called where a non-null stream is expected.
	 */
	static String read(InputStream in) throws Exception {
		return new String(in.readAllBytes(), "UTF-8");
	}

	@Test
	public void loadFeedRedirectedToAnotherHost() throws Exception {
		AccountsManager mngr = AccountsManagerFactory.getAccountsManager();
		Account acc = mngr.getAccountByName("activities");
		String server = acc.getProperty("server");
		// The server answers /go with a 302 to the main server's serviceconfigs, so the feed ends
		// up coming from a different host than the one asked.
		TestServer s = TestServer.http().on("/go", 302, null, "Location", OsgiHarness.SERVER + "/activities/serviceconfigs");
		// Both names reach the same machine, but writing localhost makes the asked host differ by
		// name from the redirect target on 127.0.0.1.
		String go = s.url("/go").replace("127.0.0.1", "localhost");
		try {
			// the activities service on host localhost, the profiles service on 127.0.0.1
			acc.setProperty("server", go.replace("/go", "/activities"));
			mngr.updateAccount(acc);
			SocNetSetting.reset();
			ServiceFeed feed = new ServiceFeed(go);
			new NetworkUrlClient().loadFeed(feed);
			// The three entries match what ParsersTest expects from the same serviceconfigs
			// document.
			assertEquals(3, feed.getArray().length);
			// The first request, to the redirecting host, already carries the main account's basic
			// credentials.
			assertEquals(BASIC, s.last("/go").headers.getFirst("Authorization"));
			// The redirect creates a child account named after the parent plus _RedirectionUrl.
			// That account points at the redirect target's host, is hidden in the UI and refers
			// back to the parent by its UID.
			Account child = mngr.getAccountByName("activities_RedirectionUrl");
			assertEquals("127.0.0.1", new URL(child.getProperty("server")).getHost());
			assertEquals("true", child.getProperty("hideinui"));
			assertEquals(acc.getUID(), child.getProperty("masterprops"));
			// No child account is made for profiles, whose URL was already on the target host.
			assertNull(mngr.getAccountByName("profiles_RedirectionUrl"));
			// a redirect to yet another host repoints the child account
			final List<Integer> events = new ArrayList<Integer>();
			// Records the event code of every change made to the child account from here on.
			AccountChangeListener l = e -> events.add(e.getEvent());
			mngr.addAccountChangeListener(l, child);
			s.on("/go2", 302, null, "Location", "http://127.0.0.2:1/none");
			try {
				new NetworkUrlClient().loadFeed(new ServiceFeed(s.url("/go2").replace("127.0.0.1", "localhost")));
				fail();
			} catch (FeedException e) {
			}
			mngr.removeAccountChangeListener(l);
			// The child's server keeps only the scheme and host of the new target, dropping the
			// port and path.
			assertEquals("http://127.0.0.2", child.getProperty("server"));
			// At least one change event with code 102 must have reached the listener.
			assertTrue(events.contains(102));
			// a service without a URL does not stop the redirect
			SocNetSetting.getSetting("profiles").getSetting().updateServer(new XpdPlaceHolder(SocNetSetting.getSetting("profiles")));
			new NetworkUrlClient().loadFeed(new ServiceFeed(go));
		} finally {
			// Restores the activities account's server and settings even when an assertion fails,
			// because the other tests use that account.
			acc.setProperty("server", server);
			mngr.updateAccount(acc);
			SocNetSetting.reset();
		}
		try {
			// This path has no registered response, so loading it must end in a FeedException.
			new NetworkUrlClient().loadFeed(new ServiceFeed(s.url("/nofeed")));
			fail();
		} catch (FeedException e) {
		}
	}

	@Test
	public void inputStreams() throws Exception {
		// /s/auth is registered twice. The assertions below rely on it answering first with 401
		// and then with 200.
		TestServer s = TestServer.http().on("/s/ok", 200, "ok").on("/s/auth", 401, null).on("/s/auth", 200, "again");
		// A 301 leads to a 302, which leads to /s/ok, so the read below follows two redirects.
		s.on("/s/moved", 301, null, "Location", s.url("/s/found")).on("/s/found", 302, null, "Location", s.url("/s/ok"));
		s.on("/s/forbidden", 403, null).on("/s/error", 500, "error");
		NetworkUrlClient c = new NetworkUrlClient();
		assertEquals("ok", read(c.getInputStream(s.url("/s/ok"))));
		assertEquals("ok", read(c.getSimpleInputStream(s.url("/s/ok"))));
		// Every request carries the client's own User-agent string.
		assertEquals(NetworkUrlClient.getUserAgent(), s.last("/s/ok").headers.getFirst("User-agent"));
		// 401, then the retry with the main account's credentials
		assertEquals("again", read(c.getInputStream(s.url("/s/auth"))));
		List<TestServer.Request> got = s.got("/s/auth");
		assertEquals(2, got.size());
		assertEquals(BASIC, got.get(1).headers.getFirst("Authorization"));
		assertEquals("ok", read(c.getInputStream(s.url("/s/moved"))));
		// On an unregistered path, getInputStream returns null rather than throwing, while a 403
		// throws a FeedException.
		assertNull(c.getInputStream(s.url("/s/none")));
		try {
			c.getInputStream(s.url("/s/forbidden"));
			fail();
		} catch (FeedException e) {
		}
		// The DisconnectException variant throws for a missing path as well as for a 500.
		String[] paths = { "/s/none", "/s/error" };
		for (int i = 0; i < paths.length; i++) {
			try {
				c.getInputStreamWithDisconnectException(s.url(paths[i]));
				fail(paths[i]);
			} catch (DisconnectException e) {
			}
		}
	}

	@Test
	public void postPutJsonDelete() throws Exception {
		// The XML error body has a code, a message and a trace. The assertion below shows the
		// cause's message is the message and the trace joined by a newline: "bad\nat x".
		String error = "<error><code>E1</code><message>bad</message><trace>at x</trace></error>";
		TestServer s = TestServer.http().on("/p/ok", 201, null).on("/p/error", 400, error).on("/p/json", 403, null).on("/p/del", 204, null);
		NetworkUrlClient c = new NetworkUrlClient();
		c.postFeed(s.url("/p/ok"), in("<entry/>"));
		TestServer.Request r = s.last("/p/ok");
		// A POST sends the body unchanged with the Atom content type.
		assertEquals("POST <entry/> application/atom+xml", r.method + " " + r.body + " " + r.headers.getFirst("Content-type"));
		// The first pass posts and the second puts to the same failing path; the method checked
		// after the loop shows the second really used PUT.
		for (int put = 0; put < 2; put++) {
			try {
				if (put == 0)
					c.postFeed(s.url("/p/error"), in("<entry/>"));
				else
					c.putFeed(s.url("/p/error"), in("<entry/>"));
				fail();
			} catch (FeedException e) {
				assertEquals("bad\nat x", e.getCause().getMessage());
			}
		}
		assertEquals("PUT", s.last("/p/error").method);
		try {
			// A 403 on the JSON post maps to AuthorizationException instead of FeedException.
			c.postJsonFeed(s.url("/p/json"), in("{}"));
			fail();
		} catch (AuthorizationException e) {
		}
		c.delete(s.url("/p/del"));
		// DELETE sends the main account's basic credentials.
		assertEquals("DELETE " + BASIC, s.last("/p/del").method + " " + s.last("/p/del").headers.getFirst("Authorization"));
		try {
			c.delete(s.url("/p/none"));
			fail();
		} catch (FeedException e) {
		}
	}

	@Test
	public void filesUploadedAndLookedUp() throws Exception {
		TestServer s = TestServer.http().on("/f/up", 201, "up").on("/f/path", 401, null).on("/f/path", 201, "path");
		s.on("/f/one", 200, "one").on("/f/many", 400, "many").on("/f/big", 401, null).on("/f/big", 201, "big");
		NetworkUrlClient c = new NetworkUrlClient();
		// The fourth argument becomes the Slug header. The assertion below expects it in MIME
		// encoded-word Q form, with each byte written as =XX.
		assertEquals("up", read(c.postFileToServer(s.url("/f/up"), in("data"), "a.t")));
		assertEquals("data =?UTF-8?Q?=61=2e=74?=", s.last("/f/up").body + " " + s.last("/f/up").headers.getFirst("Slug"));
		// a stream larger than its buffer: 401, then the whole stream again
		assertEquals("big", read(c.postFileToServer(s.url("/f/big"), new BufferedInputStream(in("big data"), 2), "b")));
		assertEquals("big data", s.last("/f/big").body);
		// by path: 401, then the file again
		File f = File.createTempFile("upload", ".txt");
		f.deleteOnExit();
		Files.write(f.toPath(), "file data".getBytes("UTF-8"));
		assertEquals("path", read(c.postFileByNameToServer(s.url("/f/path"), f.getPath(), "a.t")));
		assertEquals("file data", s.last("/f/path").body);
		// A lookup gives three results: a stream on 200, null on a missing path, and a
		// FeedException with the message MultipleFilesMatched on 400.
		assertEquals("one", read(c.getStreamForAlreadyExistingFile(s.url("/f/one"))));
		assertNull(c.getStreamForAlreadyExistingFile(s.url("/f/none")));
		try {
			c.getStreamForAlreadyExistingFile(s.url("/f/many"));
			fail();
		} catch (FeedException e) {
			assertEquals("MultipleFilesMatched", e.getMessage());
		}
	}

	@Test
	public void standaloneClientBasic() throws Exception {
		TestServer s = TestServer.http().on("/b/feed", 200, FEED).on("/b/denied", 403, FEED);
		try {
			// The standalone account gets its own client with basic auth, distinct from the main
			// account.
			NetworkClient c = new ST751Account(s.url("/b"), null, AuthType.BASIC, "u", "p").getClient();
			ServiceFeed feed = new ServiceFeed(s.url("/b/feed"));
			c.loadFeed(feed);
			assertEquals("x", feed.getArray()[0].getName());
			// The Authorization header must be the standalone account's own, not the main
			// account's BASIC value.
			assertEquals("Basic dTpw", s.last("/b/feed").headers.getFirst("Authorization"));
			try {
				c.loadFeed(new ServiceFeed(s.url("/b/denied")));
				fail();
			} catch (FeedException e) {
			}
		} finally {
			// Clears the global user and default auth so that later tests run with the main
			// account's credentials.
			SocNetSetting.setUser(null, null);
			AuthHttpClientFactory.setDefaultAuth(null);
		}
	}

	@Test
	public void formLogin() throws Exception {
		// The HTTPS server answers the login with a JSESSIONID cookie and then serves the feed.
		TestServer s = TestServer.https().on("/f/j_security_check", 200, null, "Set-Cookie", "JSESSIONID=s1; Path=/").on("/f/feed", 200, FEED);
		// a server whose http port differs from its https port; the JDK's server spells the header Set-cookie
		TestServer web = new TestServer(HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0));
		web.on("/l/j_security_check", 200, null, "Set-Cookie", "LtpaToken=t1; Path=/").on("/l/feed", 200, FEED).on("/f/feed", 200, FEED);
		// Saves the main account's auth server, the preferences, the default SSL context and the
		// https protocol, which the finally block restores.
		Account main = AccountsManagerFactory.getAccountsManager().getAccountByName("Connections");
		String authServer = main.getProperty("authserver");
		SocNetPrefEntry entry = SocNetSetting.getSetting("activities");
		Preferences prefs = Activator.getDefault().getPluginPreferences();
		SSLContext ssl = SSLContext.getDefault();
		Protocol https = Protocol.getProtocol("https");
		// commons-httpclient's own https protocol over a default SSL context that trusts the test server
		SSLContext.setDefault(TestServer.SSL);
		Protocol.unregisterProtocol("https");
		try {
			// the default account's client
			main.setAuthType(AuthType.FORM);
			main.setProperty("authserver", web.url("/l/j_security_check"));
			AccountsHelper.resetTokens();
			new NetworkUrlClient().loadFeed(new ServiceFeed(web.url("/l/feed")));
			// The cookie set by the login must go with the feed request.
			assertEquals("LtpaToken=t1", web.last("/l/feed").headers.getFirst("Cookie"));

			// This standalone account uses form login over HTTPS; its password contains a space.
			NetworkClient c = new ST751Account(s.url("/f"), null, AuthType.FORM, "u", "p w").getClient();
			ServiceFeed feed = new ServiceFeed(s.url("/f/feed"));
			c.loadFeed(feed);
			assertEquals("x", feed.getArray()[0].getName());
			TestServer.Request login = s.last("/f/j_security_check");
			// The login is a form POST, with the space in the password encoded as '+'.
			assertEquals("POST j_username=u&j_password=p+w", login.method + " " + login.body);
			assertTrue(s.last("/f/feed").headers.getFirst("Cookie").contains("JSESSIONID=s1"));
			// the login at the secure URL the preferences hold, on its own port
			prefs.setValue(entry.getPrefTag(), web.url("/f"));
			// The secure URL points at the HTTPS server, while the feed is asked for from the
			// plain HTTP one.
			prefs.setValue(entry.getPrefSSLTag(), s.url("/f"));
			int logins = s.got("/f/j_security_check").size();
			new ST751Account(entry).getClient().loadFeed(new ServiceFeed(web.url("/f/feed")));
			// Exactly one more login hits the HTTPS server. The session cookie it sets is then
			// sent to the HTTP server with the feed request.
			assertEquals(logins + 1, s.got("/f/j_security_check").size());
			assertTrue(web.last("/f/feed").headers.getFirst("Cookie").contains("JSESSIONID=s1"));
		} finally {
			// The second server was created here, so it is stopped here, along with all the global
			// state undone below.
			web._server.stop(0);
			main.setAuthType(AuthType.BASIC);
			main.setProperty("authserver", authServer);
			AccountsHelper.resetTokens();
			prefs.setToDefault(entry.getPrefTag());
			prefs.setToDefault(entry.getPrefSSLTag());
			SSLContext.setDefault(ssl);
			Protocol.registerProtocol("https", https);
			SocNetSetting.setUser(null, null);
			AuthHttpClientFactory.setDefaultAuth(null);
		}
	}
}
