/*
 * Tests the plug-in's preference defaults, the preference page on its own in a plain Shell, and
 * the page inside a running workbench. The workbench test runs the workbench on this thread and
 * drives the page from a second thread. It does so through helpers that post work to the UI thread
 * with syncExec or asyncExec, and that find controls by label or button text. The helpers use d,
 * which only preferencePageInTheWorkbench sets. The test restores the user, the preferences and
 * the activities account it changes.
 */
package com.ibm.socnet.client.base;

import static org.junit.Assert.*;

import com.ibm.rcp.accounts.Account;
import com.ibm.rcp.accounts.AccountsManager;
import com.ibm.rcp.accounts.AccountsManagerFactory;

import java.util.Collections;

import org.eclipse.core.runtime.Preferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.junit.BeforeClass;
import org.junit.Test;
import org.osgi.framework.FrameworkUtil;

import stubs.host.Advisor;
import stubs.host.HostSettings;
import stubs.services.ActivitiesSetting;

public class PreferencesTest {

	static final AccountsManager AM = AccountsManagerFactory.getAccountsManager();
	/**
	 * S holds the local server's URL, and d the workbench Display that the UI helpers post to.
	 */
	static String S;
	static Display d;

	@BeforeClass
	public static void start() throws Exception {
		OsgiHarness.start();
		OsgiHarness.waitForJobs();
		S = OsgiHarness.SERVER;
	}

	@Test
	public void defaults() {
		IPreferenceStore store = Activator.getDefault().getPreferenceStore();
		// The defaults come from the host's settings; every service has both a plain and an SSL
		// preference tag.
		assertEquals("chatuser", store.getDefaultString("userName"));
		assertEquals("J2EE-FORM", store.getDefaultString("auth"));
		SocNetPrefEntry[] list = SocNetSetting.getSettings();
		for (int i = 0; i < list.length; i++)
			assertTrue(store.contains(list[i].getPrefTag()) && store.contains(list[i].getPrefSSLTag()));
		assertEquals("", store.getDefaultString("profilesServer.ssl"));
		// no chat user: a hint
		HostSettings.set("community.user", null);
		try {
			new SocNetPreferenceInitializer().initializeDefaultPreferences();
			assertEquals("Enter your username", store.getDefaultString("userName"));
		} finally {
			HostSettings.set("community.user", "chatuser");
			new SocNetPreferenceInitializer().initializeDefaultPreferences();
		}
	}

	interface Ui {
		Object run() throws Exception;
	}

	/** runs on the UI thread */
	static Object ui(final Ui r) throws Exception {
		final Object[] out = new Object[2];
		d.syncExec(() -> {
			try {
				out[0] = r.run();
			} catch (Throwable t) {
				out[1] = t;
			}
		});
		if (out[1] instanceof Error)
			throw (Error) out[1];
		if (out[1] != null)
			throw (Exception) out[1];
		return out[0];
	}

	static void act(Runnable r) throws Exception {
		ui(() -> {
			r.run();
			return null;
		});
	}

	/** the button of that text, or the field after the label of that text */
	static Control find(Composite c, String key) {
		Control[] k = c.getChildren();
		for (int i = 0; i < k.length; i++) {
			if (k[i] instanceof Label && key.equals(((Label) k[i]).getText()))
				return k[i + 1];
			if (k[i] instanceof Button && key.equals(((Button) k[i]).getText()))
				return k[i];
			Control f = k[i] instanceof Composite ? find((Composite) k[i], key) : null;
			if (f != null)
				return f;
		}
		return null;
	}

	static void click(Shell s, String button) throws Exception {
		// Sends a synthetic Selection event on the UI thread, without any real mouse input.
		act(() -> find(s, button).notifyListeners(SWT.Selection, new Event()));
	}

	/** clicks a button that opens a blocking dialog, and closes the dialog of that title */
	static void clickExpecting(Shell s, String button, String title) throws Exception {
		d.asyncExec(() -> find(s, button).notifyListeners(SWT.Selection, new Event()));
		closeDialog(title);
	}

	static Shell dialog(String title) throws Exception {
		// Polls for up to about 10 seconds (200 times 50 ms) for a visible shell with that title.
		for (int n = 0; n < 200; n++, Thread.sleep(50)) {
			Shell f = (Shell) ui(() -> {
				Shell[] all = d.getShells();
				for (int i = 0; i < all.length; i++)
					if (all[i].isVisible() && title.equals(all[i].getText()))
						return all[i];
				return null;
			});
			if (f != null)
				return f;
		}
		throw new AssertionError("no dialog " + title);
	}

	static void closeDialog(String title) throws Exception {
		Shell s = dialog(title);
		act(() -> s.close());
	}

	static Shell open() throws Exception {
		return (Shell) ui(() -> {
			// Opens the plug-in's page by its id without blocking, so the call can return the
			// dialog's shell.
			PreferenceDialog pd = PreferencesUtil.createPreferenceDialogOn(null, "com.ibm.socnet.client.base.preferences", null, null);
			pd.setBlockOnOpen(false);
			pd.open();
			return pd.getShell();
		});
	}

	static void type(Shell s, String label, String text) throws Exception {
		act(() -> ((Text) find(s, label)).setText(text));
	}

	static String text(Shell s, String label) throws Exception {
		return (String) ui(() -> ((Text) find(s, label)).getText());
	}

	@Test
	public void pageWithoutNetworkServices() throws Exception {
		SocNetPrefEntry[] settings = SocNetSetting.getSettings();
		// Replaces the list of settings with one entry whose setting does not use the network. The
		// private field is set by reflection, and the finally block restores the list and removes
		// the account made here.
		SocNetPrefEntry e = AccountsTest.entry("1", "offline");
		java.lang.reflect.Field f = SocNetPrefEntry.class.getDeclaredField("setting");
		f.setAccessible(true);
		f.set(e, new ActivitiesSetting() {
			public boolean usesNetwork() {
				return false;
			}
		});
		ActivatorTest.setStatic(SocNetSetting.class, "_settings", new SocNetPrefEntry[] { e });
		Shell s = new Shell(Display.getDefault());
		try {
			// no user, password nor proxy fields: OK and Restore Defaults work on the service fields
			SocNetPreferences page = new SocNetPreferences();
			page.createControl(s);
			((Text) find(s, "offline")).setText(S + "/offline");
			// OK writes the typed URL to the offline account's server property.
			assertTrue(page.performOk());
			assertEquals(S + "/offline", AM.getAccountByName("offline").getProperty("server"));
			page.performDefaults();
			assertEquals("", ((Text) find(s, "offline")).getText());
		} finally {
			s.dispose();
			ActivatorTest.setStatic(SocNetSetting.class, "_settings", settings);
			if (AM.getAccountByName("offline") != null)
				AM.removeAccount(AM.getAccountByName("offline").getUID());
		}
	}

	@Test
	public void preferencePageInTheWorkbench() throws Throwable {
		// the context of a running application, which the workbench reads
		FrameworkUtil.getBundle(Activator.class).getBundleContext().registerService(IApplicationContext.class.getName(),
				java.lang.reflect.Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { IApplicationContext.class },
						(p, m, a) -> "getArguments".equals(m.getName()) ? Collections.singletonMap("application.args", new String[0]) : null), null);
		// The current user and password are saved so the finally block can put them back.
		final String user = SocNetSetting.getUser(), pass = SocNetSetting.getPassword();
		final Throwable[] failure = new Throwable[1];
		d = Display.getDefault();
		try {
			// This call runs the UI event loop on this thread until the workbench closes. The page
			// is therefore driven from another thread started after startup, which keeps the UI
			// thread free to run the helpers' syncExec calls.
			PlatformUI.createAndRunWorkbench(d, new Advisor() {
				public void postStartup() {
					super.postStartup();
					new Thread(() -> {
						try {
							drive();
						} catch (Throwable t) {
							failure[0] = t;
						}
						// Whether drive passed or failed, other shells are disposed and the
						// workbench is closed, which ends the call above; a failure is rethrown
						// after the cleanup.
						d.asyncExec(() -> {
							IWorkbenchWindow w = PlatformUI.getWorkbench().getWorkbenchWindows()[0];
							Shell[] all = d.getShells();
							for (int i = 0; i < all.length; i++)
								if (all[i] != w.getShell())
									all[i].dispose();
							PlatformUI.getWorkbench().close();
						});
					}).start();
				}
			});
		} finally {
			// Resets the preferences, the user and the activities server changed by drive, because
			// other tests depend on them.
			Preferences prefs = Activator.getDefault().getPluginPreferences();
			String[] keys = { "proxyHost", "proxyPort", "auth", "hideEmail" };
			for (int i = 0; i < keys.length; i++)
				prefs.setToDefault(keys[i]);
			SocNetSetting.updateUser(user, pass);
			Account a = AM.getAccountByName("activities");
			a.setProperty("server", S + "/activities");
			AM.updateAccount(a);
		}
		if (failure[0] != null)
			throw failure[0];
	}

	static void drive() throws Exception {
		OsgiHarness.waitForJobs();
		Shell s = open();
		// one URL field per contributed service, filled from its account
		assertEquals(S + "/activities", text(s, "Activities server:"));
		assertEquals(S + "/profiles", text(s, "Profiles server:"));
		// Clears the profiles field; Load services then fills it again later, so the field is
		// polled for up to about 10 seconds.
		type(s, "Profiles server:", "");
		click(s, Messages.str_pref_load_service);
		for (int n = 0; n < 200 && text(s, "Profiles server:").length() == 0; n++)
			Thread.sleep(50);
		assertEquals(S + "/profiles", text(s, "Profiles server:"));
		// Advanced: the auth type
		d.asyncExec(() -> find(s, Messages.str_pref_button_advanced).notifyListeners(SWT.Selection, new Event()));
		Shell adv = dialog(Messages.str_pref_select_auth_title);
		act(() -> {
			((Button) find(adv, Messages.str_pref_auth_form)).setSelection(false);
			((Button) find(adv, Messages.str_pref_auth_basic)).setSelection(true);
			find(adv, "OK").notifyListeners(SWT.Selection, new Event());
		});
		type(s, Messages.str_pref_username, "user2");
		type(s, Messages.str_pref_password, "pass2");
		type(s, Messages.str_proxy_host, "proxy.example");
		type(s, Messages.str_proxy_port, "8080");
		act(() -> ((Button) find(s, "Show profiles of chat contacts")).setSelection(true));
		click(s, "Apply and Close");
		// Apply and Close must dispose the page's shell once the values are accepted.
		assertTrue((Boolean) ui(() -> s.isDisposed()));
		Preferences prefs = Activator.getDefault().getPluginPreferences();
		assertEquals("user2", prefs.getString("userName"));
		assertEquals("pass2", SocNetSetting.getPassword());
		assertEquals("proxy.example", prefs.getString("proxyHost"));
		assertEquals(8080, prefs.getInt("proxyPort"));
		// Choosing basic auth in the dialog is stored as HTTP.
		assertEquals("HTTP", prefs.getString("auth"));
		assertTrue(prefs.getBoolean("hideEmail"));
		assertTrue(InstanceScope.INSTANCE.getNode("services.stub").getBoolean("showProfiles", false));
		Account p = AM.getAccountByName("profiles");
		// The profiles account receives the new user and password as well as its server.
		assertEquals(S + "/profiles", p.getProperty("server"));
		assertEquals("user2", p.getProperty("username"));
		assertEquals("pass2", p.getLoginContext().getPassword());

		// errors: a bad port, a server without the services, no URL to load from, bad URLs
		Shell s2 = open();
		// A non-numeric port stops both Load services and Apply with the invalid-port dialog.
		type(s2, Messages.str_proxy_port, "80a");
		clickExpecting(s2, Messages.str_pref_load_service, Messages.str_invalid_proxy_port_title);
		clickExpecting(s2, "Apply and Close", Messages.str_invalid_proxy_port_title);
		type(s2, Messages.str_proxy_port, "");
		// A URL without the services makes Load services show the load-error dialog.
		type(s2, "Activities server:", S + "/none");
		click(s2, Messages.str_pref_load_service);
		closeDialog(Messages.str_pref_load_error_title);
		// Restore Defaults empties the service and proxy fields, which leaves Load services with
		// no URL to load from.
		click(s2, "Restore &Defaults");
		assertEquals("", text(s2, "Activities server:"));
		assertEquals("", text(s2, Messages.str_proxy_host));
		clickExpecting(s2, Messages.str_pref_load_service, Messages.str_pref_no_url_for_load_title);
		// With empty URLs, Apply shows one invalid-setting dialog per service, Activities first
		// and then Profiles, and the page stays open.
		d.asyncExec(() -> find(s2, "Apply and Close").notifyListeners(SWT.Selection, new Event()));
		closeDialog("Invalid setting for Activities server:");
		closeDialog("Invalid setting for Profiles server:");
		assertFalse((Boolean) ui(() -> s2.isDisposed()));
		click(s2, "Cancel");
	}
}
