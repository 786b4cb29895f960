/*
 * Tests how the plug-in's account managers and AccountsHelper tie services to accounts, against
 * the OSGi harness and its server. It covers the account-backed manager following host account
 * events, the preference-backed manager chosen when accounts are disabled or the host is at major
 * version 7, the derived auth-server and context-root URLs, deleting and recreating accounts, and
 * the order of setting entries. Tests restore the shared state they change in finally, and after
 * each test the activator's cached manager is cleared so that the next getAccountManager builds a
 * new one.
 */
package com.ibm.socnet.client.base;

import static com.ibm.socnet.client.base.ActivatorTest.setStatic;
import static org.junit.Assert.*;

import com.ibm.rcp.accounts.Account;
import com.ibm.rcp.accounts.AccountEvent;
import com.ibm.rcp.accounts.AccountsManager;
import com.ibm.rcp.accounts.AccountsManagerFactory;
import com.ibm.socnet.client.base.client.AuthHttpClientFactory;
import com.ibm.socnet.client.base.preferences.ServiceFeedUtil;
import com.ibm.socnet.client.base.util.AccountsHelper;
import com.ibm.socnet.client.base.util.BridgeClassForBase;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Preferences;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.host.HostSettings;
import stubs.services.ActivitiesSetting;

public class AccountsTest {

	static final AccountsManager AM = AccountsManagerFactory.getAccountsManager();
	static String S;

	@BeforeClass
	public static void start() throws Exception {
		OsgiHarness.start();
		OsgiHarness.waitForJobs();
		S = OsgiHarness.SERVER;
	}

	/** a new account manager, as at the next start */
	@After
	public void freshManager() throws Exception {
		// Nulls the activator's private _manager field; tests also call this mid-test to force a
		// new manager.
		setStatic(Activator.class, "_manager", null);
	}

	@Test
	public void xpdAccountsFollowAccountEvents() throws Exception {
		freshManager();
		LcAccountManager m = Activator.getAccountManager();
		assertTrue(m instanceof XpdAccountManager);
		SocNetPrefEntry p = SocNetSetting.getSetting("profiles");
		// The server is kept so that finally can recreate the profiles account, which the test
		// removes.
		Account acc = AM.getAccountByName("profiles");
		String url = acc.getProperty("server");
		try {
			LcAccount a = m.getAccount(p);
			assertTrue(a instanceof XpdAccount);
			assertEquals(url, a.getUrl());
			// Only the host account is updated; the setting's URL follows with no call made on the
			// setting.
			acc.setProperty("server", S + "/p102");
			AM.updateAccount(acc);
			assertEquals(S + "/p102", p.getSetting().getUrl());
			AM.removeAccount(acc.getUID());
			assertTrue(m.getAccount(p) instanceof XpdPlaceHolder);
			assertNull(p.getSetting().getUrl());
			// without account nor URL a new manager gives a placeholder, which creates the account
			freshManager();
			m = Activator.getAccountManager();
			LcAccount h = m.getAccount(p);
			assertTrue(h instanceof XpdPlaceHolder);
			h.set(S + "/p4", null, "user4", "pass4");
			a = m.getAccount(p);
			assertTrue(a instanceof XpdAccount);
			assertEquals(S + "/p4", a.getUrl());
			acc = AM.getAccountByName("profiles");
			assertEquals("user4", acc.getProperty("username"));
			assertEquals("pass4", acc.getLoginContext().getPassword());
			assertEquals("https://127.0.0.1:443/p4/j_security_check", acc.getProperty("authserver"));
		} finally {
			AccountsHelper.createChildAccount("profiles", url);
		}
	}

	@Test
	public void standaloneAccountsInPreferences() throws Exception {
		Preferences prefs = Activator.getDefault().getPluginPreferences();
		SocNetPrefEntry e = SocNetSetting.getSetting("activities");
		try {
			// The disableAccounts preference makes the activator choose ST751AccountManager, which
			// keeps URLs in the plug-in preferences.
			prefs.setValue("disableAccounts", true);
			freshManager();
			LcAccountManager m = Activator.getAccountManager();
			assertTrue(m instanceof ST751AccountManager);
			LcAccount a = m.getAccount(e);
			assertSame(a, m.getAccount(e));
			// These two URLs sit on either side of what isReady accepts.
			a.updateUrl("http:/", null);
			assertFalse(a.isReady());
			a.updateUrl("http://", null);
			assertTrue(a.isReady());
			a.set("http://h7/activities", null, "user7", "pass7");
			assertEquals("http://h7/activities", prefs.getString("activitiesServer"));
			assertEquals("https://h7:443/activities", prefs.getString("activitiesServer.ssl"));
			assertEquals("http://h7/activities", e.getSetting().getUrl());
			assertEquals("user7", a.getUser());
			// a detached account has no setting to update
			a = new ST751Account("http://h8/a", null, AuthType.BASIC, "u8", "p8");
			a.set("http://h9/a", null, "u9", "p9");
			assertEquals("http://h9/a https://h9:443/a u9", a.getUrl() + " " + a.getSslUrl() + " " + a.getUser());
			// the host's major version 7 selects it too
			prefs.setToDefault("disableAccounts");
			HostSettings.set("host.release", "7.5.1");
			// Clearing the cached stVersion makes the activator read host.release again, so 7.5.1
			// takes effect for the next manager.
			setStatic(Activator.class, "stVersion", null);
			freshManager();
			assertTrue(Activator.getAccountManager() instanceof ST751AccountManager);
		} finally {
			// Restores the defaults, release 8.5.2, a new version and manager, the settings and a
			// preference-chosen auth type, so later tests again see the account-backed manager.
			prefs.setToDefault("disableAccounts");
			prefs.setToDefault("activitiesServer");
			prefs.setToDefault("activitiesServer.ssl");
			HostSettings.set("host.release", "8.5.2");
			setStatic(Activator.class, "stVersion", null);
			freshManager();
			SocNetSetting.reset();
			AuthHttpClientFactory.setDefaultAuth(null);
		}
	}

	@Test
	public void authServerAndContextRoot() {
		AccountsHelper h = AccountsHelper.getDefault();
		// An HTTP or null auth type gives an empty string. For the form types, /j_security_check
		// is appended to an https form of the URL: a trailing slash is dropped, an http URL moves
		// to https on port 443 (h:9080 gives h:443), and a URL without a path gets /activities.
		assertEquals("", h.getAuthServerUrl("https://h/x", "HTTP"));
		assertEquals("", h.getAuthServerUrl("https://h/x", null));
		assertEquals("https://h/x/j_security_check", h.getAuthServerUrl("https://h/x/", "J2EE-FORM"));
		assertEquals("https://h:443/x/j_security_check", h.getAuthServerUrl("http://h:9080/x", "TAM-FORM"));
		assertEquals("https://h:443/activities/j_security_check", h.getAuthServerUrl("http://h", "J2EE-FORM"));
		String auth = AccountsHelper.defaultAuthUrl;
		// A set defaultAuthUrl is used in place of the derived URL; it is a shared static, so
		// finally puts the old value back.
		AccountsHelper.defaultAuthUrl = "https://sso/login";
		try {
			assertEquals("https://sso/login", h.getAuthServerUrl(S, "J2EE-FORM"));
		} finally {
			AccountsHelper.defaultAuthUrl = auth;
		}
		// A bare server gets the /activities context root, and a given path loses its trailing
		// slash.
		assertEquals("http://h/activities", AccountsHelper.getServerWithContextRootUrl("http://h/"));
		assertEquals("http://h/x", AccountsHelper.getServerWithContextRootUrl("http://h/x/"));
	}

	@Test
	public void upgradeDeleteAndRecreateAccounts() throws Exception {
		Account main = AccountsHelper.getAccount();
		String user = main.getProperty("username"), pass = main.getLoginContext().getPassword();
		// Clearing the version makes the next getAccount upgrade the main account to version 1,
		// with J2EE-FORM and a derived authserver; finally puts back HTTP and an empty authserver.
		main.setProperty("version", null);
		try {
			main = AccountsHelper.getAccount();
			assertEquals("1", main.getProperty("version"));
			assertEquals("J2EE-FORM", main.getAuthType());
			assertEquals("https://127.0.0.1:443/activities/j_security_check", main.getProperty("authserver"));
		} finally {
			main.setAuthType("HTTP");
			main.setProperty("authserver", "");
		}
		BridgeClassForBase bridge = new BridgeClassForBase();
		assertTrue(bridge.isActivitiesAvailable("activities"));
		// deleteServicesAccounts removes only the child accounts, while removeAllAccounts also
		// removes the main account.
		AccountsHelper.deleteServicesAccounts();
		assertNull(AccountsHelper.getAccount("activities_ssl"));
		assertFalse(bridge.isActivitiesAvailable("activities"));
		assertTrue(AccountsHelper.isConnectionsAccoutAvailable());
		AccountsHelper.removeAllAccounts();
		assertFalse(AccountsHelper.isConnectionsAccoutAvailable());
		// back as at start: the main account from the managed defaults, the children from the service map
		AccountsHelper.getDefault().setServerNameUsernameAndPassword(S, user, pass);
		assertEquals("HTTP", AccountsHelper.getAccount().getAuthType());
		ServiceFeedUtil.loadServiceMap();
		assertTrue(bridge.isActivitiesAvailable("activities"));
		// the listeners hear of the activities account they asked for
		final List<AccountEvent> events = new ArrayList<AccountEvent>();
		AccountsHelper.addListener(e -> events.add(e));
		Account a = AccountsHelper.getAccount("activities");
		assertEquals(S + "/activities", a.getProperty("server"));
		AM.updateAccount(a);
		assertEquals(1, events.size());
		// a child account created by name leaves the main account
		AccountsHelper.createAccount("child7");
		assertEquals("Connections", AccountsHelper.getDefault().getAccountName());
		AM.removeAccount(AM.getAccountByName("child7").getUID());
		SocNetSetting.reset();
	}

	@Test
	public void entryOrder() throws Exception {
		// Entries compare by order and then by label; an order that is not a number sorts after a
		// numeric one, and compareTo with a non-entry returns 1.
		SocNetPrefEntry a = entry("2", "b"), b = entry("2", "a");
		assertTrue(a.compareTo(b) > 0 && b.compareTo(a) < 0 && a.compareTo(entry("2", "b")) == 0);
		assertTrue(entry("x", "a").compareTo(entry("100", "z")) > 0);
		assertTrue(entry("1", "z").compareTo(entry("100", "a")) < 0);
		assertEquals(1, a.compareTo("x"));
	}

	/**
	 * Wraps a proxy IConfigurationElement: a call whose name starts with "create" returns a new
	 * ActivitiesSetting, and any other call returns the given order when its first argument is
	 * "order", else the label.
	 */
	static SocNetPrefEntry entry(final String order, final String label) throws Exception {
		return new SocNetPrefEntry((IConfigurationElement) Proxy.newProxyInstance(AccountsTest.class.getClassLoader(),
				new Class[] { IConfigurationElement.class }, new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) {
						return method.getName().startsWith("create") ? new ActivitiesSetting() : "order".equals(args[0]) ? order : label;
					}
				}));
	}
}
