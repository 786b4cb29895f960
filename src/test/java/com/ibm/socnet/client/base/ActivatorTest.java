/*
 * Tests the activator's start-up and host integration against the OSGi harness. It covers
 * importing managed settings into a main account with children, replacing the accounts under a
 * server policy, resetting the settings on the chat login while the plug-in runs, keeping the
 * password in the host's secure store, resource and image lookups, and the base URL that
 * ServiceBase derives. setStatic also serves AccountsTest. Each test puts the accounts,
 * preferences and host settings it changes back in finally.
 */
package com.ibm.socnet.client.base;

import static org.junit.Assert.*;

import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.rcp.accounts.Account;
import com.ibm.rcp.accounts.AccountsManager;
import com.ibm.rcp.accounts.AccountsManagerFactory;
import com.ibm.rcp.services.os.OSService;
import com.ibm.socnet.client.base.preferences.ServiceFeedUtil;
import com.ibm.socnet.client.base.service.ServiceBase;
import com.ibm.socnet.client.base.util.AccountsHelper;
import com.ibm.socnet.client.base.util.STPolicyDelegate;

import java.util.ResourceBundle;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Preferences;
import org.eclipse.swt.widgets.Display;
import org.junit.BeforeClass;
import org.junit.Test;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Version;

import stubs.host.HostSettings;

public class ActivatorTest {

	static final AccountsManager AM = AccountsManagerFactory.getAccountsManager();
	static String S;

	@BeforeClass
	public static void start() throws Exception {
		OsgiHarness.start();
		OsgiHarness.waitForJobs();
		S = OsgiHarness.SERVER;
	}

	/**
	 * Takes no instance, so it serves static fields only; setAccessible lets it reach private
	 * ones.
	 */
	static void setStatic(Class c, String name, Object value) throws Exception {
		java.lang.reflect.Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	static Account acc(String name) {
		return AM.getAccountByName(name);
	}

	@Test
	public void managedSettingsImportAtStart() {
		Account main = acc("Connections");
		assertEquals(S, main.getProperty("server"));
		assertEquals("HTTP", main.getAuthType());
		assertEquals("chatuser", main.getProperty("username"));
		assertEquals("chatpass", main.getLoginContext().getPassword());
		// Each child names the main account's UID in masterprops, and the _ssl children hold the
		// https form of the server.
		String[] kids = { "activities", "activities_ssl", "profiles", "profiles_ssl", "communities" };
		for (int i = 0; i < kids.length; i++)
			assertEquals(main.getUID(), acc(kids[i]).getProperty("masterprops"));
		assertEquals(S + "/profiles", acc("profiles").getProperty("server"));
		assertEquals(S.replace("http:", "https:") + "/activities", acc("activities_ssl").getProperty("server"));
	}

	@Test
	public void serverPolicyReplacesAccounts() throws Exception {
		String server = S + "/", auth = S + "/login";
		String uid = acc("activities").getUID(), user = acc("Connections").getProperty("username");
		String pass = acc("Connections").getLoginContext().getPassword();
		HostSettings.set("serverpolicy.server", server);
		HostSettings.set("serverpolicy.authtype", "J2EE-FORM");
		HostSettings.set("serverpolicy.authserver", auth);
		try {
			// The deleting and recreating run as jobs, so the test polls up to 200 times at 50 ms
			// for communities_ssl to carry the new authserver, then waits for the remaining jobs.
			assertTrue(STPolicyDelegate.checkAccountsForPolicy());
			// the recreating job may wait for the deleting one in 2 s steps
			for (int i = 0; i < 200 && (acc("communities_ssl") == null || !auth.equals(acc("communities_ssl").getProperty("authserver"))); i++)
				Thread.sleep(50);
			OsgiHarness.waitForJobs();
			Account main = acc("Connections");
			assertEquals(server, main.getProperty("server"));
			assertEquals("J2EE-FORM", main.getAuthType());
			assertEquals(auth, main.getProperty("authserver"));
			assertEquals(user, main.getProperty("username"));
			assertEquals(pass, main.getLoginContext().getPassword());
			Account a = acc("activities");
			// A new UID shows the account was recreated, not edited; it keeps its service URL and
			// takes the policy's auth type and server.
			assertNotEquals(uid, a.getUID());
			assertEquals(S + "/activities", a.getProperty("server"));
			assertEquals("J2EE-FORM", a.getProperty("authtype"));
			assertEquals(auth, a.getProperty("authserver"));
		} finally {
			// Clearing the policy does not bring the old accounts back, so the auth type, main
			// account, service map and settings are set up again.
			HostSettings.set("serverpolicy.server", null);
			HostSettings.set("serverpolicy.authtype", null);
			HostSettings.set("serverpolicy.authserver", null);
			AccountsHelper.getDefault().setAuthType("HTTP");
			AccountsHelper.getDefault().setServerNameUsernameAndPassword(S, user, pass);
			ServiceFeedUtil.loadServiceMap();
			SocNetSetting.reset();
		}
	}

	@Test
	public void loginResetsSettingsUntilStopped() throws Exception {
		// The stale "old" user and the userName preference show whether the login made the
		// settings read the credentials again.
		SocNetSetting.setUser("old", null);
		Activator.getDefault().getPluginPreferences().setValue("userName", "user5");
		Bundle b = Platform.getBundle(Activator.PLUGIN_ID);
		try {
			// the service map deletes and recreates the service accounts: placeholders until the login
			SocNetSetting.reset();
			ServiceFeedUtil.loadServiceMap();
			// The login of the default community makes the plug-in reset its settings; waitForJobs
			// lets that work finish before the asserts.
			CommunityUtil.getDefaultCommunity().login();
			OsgiHarness.waitForJobs();
			assertEquals("user5", SocNetSetting.getUser());
			assertEquals(S + "/activities", SocNetSetting.getSetting("activities").getSetting().getUrl());
			assertEquals(S + "/activities", new Service("activities").getBaseUrl());
			// a stopped plug-in no longer listens
			b.stop();
			SocNetSetting.setUser("old", null);
			CommunityUtil.getDefaultCommunity().login();
			OsgiHarness.waitForJobs();
			assertEquals("old", SocNetSetting.getUser());
		} finally {
			// A failure can leave the bundle stopped; starting it again keeps later tests working.
			if (b.getState() != Bundle.ACTIVE)
				b.start();
			OsgiHarness.waitForJobs();
			Activator.getDefault().getPluginPreferences().setToDefault("userName");
			SocNetSetting.reset();
		}
	}

	@Test
	public void passwordInHostSecureStore() throws Exception {
		String user = SocNetSetting.getUser(), pass = SocNetSetting.getPassword();
		try {
			// updateUser writes the password to the host's OSService secure store under the
			// plug-in id plus ".password"; reset clears the cached values, so getPassword reads it
			// back from there.
			SocNetSetting.updateUser("user12", "pass12");
			SocNetSetting.reset();
			assertEquals("user12", SocNetSetting.getUser());
			assertEquals("pass12", SocNetSetting.getPassword());
			BundleContext c = Activator.getBundleContext();
			OSService os = (OSService) c.getService(c.getServiceReference(OSService.class.getName()));
			assertEquals("pass12", os.secureRead(Activator.PLUGIN_ID + ".password"));
			// the host starts again with -clean, which deletes the bundles' data areas
			Bundle host = Platform.getBundle("host.stub");
			// The password must survive deleting the host bundle's data area and restarting the
			// bundle.
			OsgiHarness.deleteTree(host.getBundleContext().getDataFile(""));
			host.stop();
			host.start();
			os = (OSService) c.getService(c.getServiceReference(OSService.class.getName()));
			assertEquals("pass12", os.secureRead(Activator.PLUGIN_ID + ".password"));
		} finally {
			SocNetSetting.updateUser(user, pass);
		}
	}

	@Test
	public void settingVersionLoggerImage() {
		assertEquals("Social Network", Activator.getSetting("page.name"));
		assertEquals("no.such.key", Activator.getSetting("no.such.key"));
		assertEquals(new Version(8, 5, 2), Activator.getStVersion());
		ResourceBundle rb = Activator.getLogger().getResourceBundle();
		// Each key that the plug-in passes to its logger must resolve to non-empty text in the
		// logger's resource bundle.
		String[] keys = ("err.missingbundle err.unknownimagetag err.getting.managedsettings err.generic.error err.accounterror "
				+ "err.add.service.feed err.creating.account err.nullserver err.post.full err.setting.proxies err.invalid.extension "
				+ "err.load.servicemap err.form.login error.preferences.account.set warn.missing.service.entry info.disablexpd info.log.version").split(" ");
		for (int i = 0; i < keys.length; i++)
			assertTrue(keys[i], rb.getString(keys[i]).length() > 0);
		// The default SWT display exists before images are loaded; an unknown path gives null and
		// a registered tag gives an image.
		Display.getDefault();
		assertNull(Activator.getImage("icons/none.gif"));
		assertNotNull(Activator.getImage("icon.ventura"));
	}

	/**
	 * Minimal ServiceBase with a null query URL and an ignored setBaseUrl, so getBaseUrl shows
	 * only what ServiceBase derives.
	 */
	static class Service extends ServiceBase {
		Service(String name) {
			super(name);
		}

		public String getQueryUrl(String queryType) {
			return null;
		}

		public void setBaseUrl(String url) {
		}
	}

	@Test
	public void serviceBaseUrl() {
		SocNetPrefEntry a = SocNetSetting.getSetting("activities");
		LcAccountManager m = Activator.getAccountManager();
		// the setting's URL, not the child account's, for a contributed service
		a.getSetting().updateServer(m.getAccount(SocNetSetting.getSetting("profiles")));
		try {
			assertEquals(S + "/profiles", new Service("activities").getBaseUrl());
			assertEquals(S + "/communities", new Service("communities").getBaseUrl());
		} finally {
			// Hands activities its own account again.
			a.getSetting().updateServer(m.getAccount(a));
		}
	}
}
