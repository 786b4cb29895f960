/*
 * Plug-in activator that keeps the shared instance and bundle context, supplies a package logger,
 * resource-bundle settings, cached images and a parsed client release version, and picks the
 * account manager. On start it may schedule a background job that seeds a Connections account from
 * managed settings. On stop it clears the context and unregisters the community listener. The
 * static getters depend on the constructor having set the shared instance, and getAccountManager
 * also reads plug-in preferences, so they are meant for use after activation.
 */
package com.ibm.socnet.client.base;

import com.ibm.collaboration.realtime.util.ProductVersion;
import com.ibm.lconn.client.base.common.platform.PolicyHelper;
import com.ibm.rcp.managedsettings.ManagedSettingsScope;
import com.ibm.socnet.client.base.preferences.ServiceFeedUtil;
import com.ibm.socnet.client.base.util.AccountsHelper;
import com.ibm.socnet.client.base.util.STPolicyDelegate;

import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Version;

/**
 * The activator class controls the plug-in life cycle
 */
public class Activator extends AbstractUIPlugin {

	public static final String PLUGIN_ID = "com.ibm.socnet.client.base"; //$NON-NLS-1$

	/**
	 * Set to true as soon as initManagedSettings is called, before its job has run or finished.
	 */
	public static boolean INIT_EXEC = false;

	private static final SocNetPrefEntry entry = null;;
	private static Logger _logger = null;
	private static ResourceBundle defaults = null;;

	private static BundleContext context = null;
	// The shared instance
	private static Activator _plugin = null;
	/**
	 * Cached result of getStVersion, parsed once and then reused.
	 */
	private static Version stVersion = null;
	/**
	 * Chosen once by getAccountManager and kept for the life of the class.
	 */
	private static LcAccountManager _manager = null;

	/**
	 * The constructor
	 */
	public Activator() {
		super();
		// Sets the shared instance that getDefault, getImage and getAccountManager read.
		_plugin = this;
	}

	/** returns the current plugin */
	public static Activator getDefault() {
		return _plugin;
	}

	public void start(BundleContext context) throws Exception {
		super.start(context);
		Activator.context = context;
		logVersion();
		
		// The managed-settings import runs only when PolicyHelper has not overwritten accounts and
		// STPolicyDelegate.checkAccountsForPolicy() returns false.
		if (!PolicyHelper.overwritenAccounts && !STPolicyDelegate.checkAccountsForPolicy()) {
			initManagedSettings();
		}
		SocNetCommunityListener.addListener();
	}

	public void stop(BundleContext context) throws Exception {
		super.stop(context);
		Activator.context = null;
		// Unregisters the community listener so it receives no login events after the bundle
		// stops.
		SocNetCommunityListener.removeListener();
	}

	public static Logger getLogger() {
		if (_logger == null) {
			String name = Activator.class.getPackage().getName();
			// Uses the package name as the logger name and appends its last segment for the bundle
			// base, so com.ibm.socnet.client.base gives the bundle
			// com.ibm.socnet.client.base.base. Message keys such as "err.missingbundle" are
			// resolved there.
			_logger = Logger.getLogger(name, name + "." + name.substring(name.lastIndexOf('.') + 1)); //$NON-NLS-1$
		}
		return _logger;
	}

	/***
	 * Try to load our default resource bundle
	 */
	private static void getDefaults() {
		Bundle bundle = Platform.getBundle(Activator.PLUGIN_ID);
		if (bundle != null) {
			try {
				// Any failure leaves defaults null, so the next getSetting call tries to load the
				// bundle again.
				defaults = Platform.getResourceBundle(bundle);
			} catch (Throwable e) {
				Logger logger = Activator.getLogger();
				if (logger.isLoggable(Level.SEVERE))
					logger.log(Level.SEVERE, "err.missingbundle"); //$NON-NLS-1$
			}
		}
	}

	/** returns the current bundle context */
	public static BundleContext getBundleContext() {
		return context;
	}

	/** gets a setting from the default resource bundle, or the key itself if there is none */
	public static String getSetting(String key) {
		String ret;
		// Loads the bundle on first use and retries on every call while it is still null.
		if (defaults == null)
			getDefaults();
		if (defaults != null) {
			try {
				ret = defaults.getString(key);
			} catch (MissingResourceException e) {
				// A key missing from the bundle comes back unchanged, e.g. getSetting("x.y")
				// yields "x.y".
				ret = key;
			}
		} else {
			ret = key;
		}
		return ret;
	}

	public static ImageDescriptor getImageDescriptor(String key) {
		return AbstractUIPlugin.imageDescriptorFromPlugin(PLUGIN_ID, key);
	}

	public static Image getImage(String key) {
		if (_plugin == null)
			return null;

		// Cached images are returned directly; the registry is keyed by the caller's key, not by
		// the resolved path.
		Image image = _plugin.getImageRegistry().get(key);
		if (image != null)
			return image;

		// True for left-to-right orientation. Messages.getImageKey returns the key unchanged, so
		// the key itself is used as the path inside the plug-in.
		boolean b = Window.getDefaultOrientation() != SWT.RIGHT_TO_LEFT;
		ImageDescriptor descr = getImageDescriptor(Messages.getImageKey(key, b));
		if (descr != null) {
			Image img = descr.createImage();
			// Stores the new image so later calls reuse it instead of creating another.
			_plugin.getImageRegistry().put(key, img);
			return img;
		}
		return null;
	}

	public static void setUserAgent() {}

	private static void logVersion() {
		Bundle bundle = Platform.getBundle(PLUGIN_ID);
		if (bundle != null) {
			Object ver = bundle.getHeaders().get("Bundle-Version"); //$NON-NLS-1$
			if (ver != null) {
				String vstr = ver.toString();
				Logger logger = getLogger();
				if (logger.isLoggable(Level.INFO)) {
					logger.log(Level.INFO, "info.log.version", new Object[] { vstr }); //$NON-NLS-1$
				}
			}
		}
	}

	public static String getStVersionString() {
		return ProductVersion.getRelease();
	}

	public static Version getStVersion() {
		if (stVersion == null) {
			String version = ProductVersion.getRelease();

			StringTokenizer tok = new StringTokenizer(version, "."); //$NON-NLS-1$
			int v[] = new int[3];
			for (int i = 0; i < v.length; i++) {
				v[i] = 0;
				if (tok.hasMoreTokens()) {
					try {
						v[i] = Integer.parseInt(tok.nextToken());
					} catch (Exception e) {
					}
				}
			}
			stVersion = new Version(v[0], v[1], v[2]);
		}
		return stVersion;
	}

	public static LcAccountManager getAccountManager() {
		if (_manager == null) {
			Version v = getStVersion();
			// Needs getDefault() to be non-null, meaning the plug-in instance must already exist.
			boolean disableAccounts = getDefault().getPluginPreferences().getBoolean(
					SocNetPreferenceConstants.P_DISABLEACCOUNTS);
			// The standalone manager is used when accounts are disabled in preferences or the
			// client major version is 7. Otherwise XpdAccountManager is used.
			if (disableAccounts || v.getMajor() == 7) {
				_manager = new ST751AccountManager();
				Logger logger = getLogger();
				if (disableAccounts && logger.isLoggable(Level.INFO))
					logger.log(Level.INFO, "info.disablexpd"); //$NON-NLS-1$
			} else {
				_manager = new XpdAccountManager();
			}
		}
		return _manager;
	}
	
	public void initManagedSettings() {
		INIT_EXEC = true;
		// The import runs as a background job, so start returns without waiting for managed
		// settings.
		Job job = new Job("Initialize Managed Settings") { //$NON-NLS-1$
			protected IStatus run(IProgressMonitor monitor) {

				Activator.getDefault().getPreferenceStore();
				String server = ""; //$NON-NLS-1$
				String user = "";//$NON-NLS-1$
				int count = 0;
				try {
					ManagedSettingsScope ms_global = new ManagedSettingsScope();
					IEclipsePreferences settings = ms_global.getNode("com.ibm.lconn.client.base"); //$NON-NLS-1$

					server = settings.get("Server", ""); //$NON-NLS-1$ //$NON-NLS-2$

					// Falls back to the lower-case "server" key when "Server" is empty or absent.
					if (server == null || server.length() == 0)
						server = settings.get("server", ""); //$NON-NLS-1$ //$NON-NLS-2$

					String auth_type = settings.get("authtype", ""); //$NON-NLS-1$ //$NON-NLS-2$
					String auth_server = settings.get("authserver", ""); //$NON-NLS-1$ //$NON-NLS-2$
					boolean defaultCreds = settings.getBoolean("useSametimeCredentialsForConnections", false); //$NON-NLS-1$

					// check to see if account already exists
					if (!AccountsHelper.isConnectionsAccoutAvailable()) {

						// Everything in this block runs only when no Connections account exists
						// yet. Non-empty managed values overwrite the AccountsHelper defaults, and
						// empty ones leave them as they were. The service map loads whether or not
						// an account was created.
						if (server != null && server.length() != 0)
							AccountsHelper.defaultServer = server;
						
						if (auth_type != null && auth_type.length() != 0)
							AccountsHelper.defaultAuthType = auth_type;
						
						if (auth_server != null && auth_server.length() != 0)
							AccountsHelper.defaultAuthUrl = auth_server;
						
						// create account
						if (server != null && server.length() != 0)
							AccountsHelper.createAccount();
						
						// load service map
						ServiceFeedUtil.loadServiceMap();

						// When useSametimeCredentialsForConnections is set, the Sametime user and
						// password from SocNetSetting are applied to the default server. If the
						// managed server was empty, that may be an earlier default.
						if (defaultCreds) {
							user = SocNetSetting.getDefaultUser();
							String pass = SocNetSetting.getDefaultPassword();
							if (AccountsHelper.defaultServer != null) {
								AccountsHelper.getDefault().setServerNameUsernameAndPassword(
										AccountsHelper.defaultServer, user, pass);
							}
						}
					}
				} catch (Exception e) {
					// Any failure is only logged, and the job still returns OK_STATUS.
					Logger logger = Activator.getLogger();
					if (logger.isLoggable(Level.SEVERE)) {
						logger.log(Level.SEVERE, "err.getting.managedsettings", e); //$NON-NLS-1$
					}
				}

				return Status.OK_STATUS;
			}

		};
		job.schedule();

	}
}
