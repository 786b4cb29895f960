/*
 * Manages the main account and its per-service child accounts through the accounts manager, and
 * adds credentials to outgoing HTTP requests. All state is static: the cached main account and its
 * name, one change listener per account name, default preferences and a cached login cookie.
 * getAccount loads or creates the main account, registers its listener and upgrades old data. The
 * instance accessors read or write through it. Child accounts point to the master's UID and are
 * mirrored as boolean flags in the service plug-in's preference store.
 */
package com.ibm.socnet.client.base.util;

import com.ibm.rcp.accounts.Account;
import com.ibm.rcp.accounts.AccountChangeListener;
import com.ibm.rcp.accounts.AccountEvent;
import com.ibm.rcp.accounts.AccountsException;
import com.ibm.rcp.accounts.AccountsManager;
import com.ibm.rcp.accounts.AccountsManagerFactory;
import com.ibm.socnet.client.base.Activator;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.preferences.ScopedPreferenceStore;

public class AccountsHelper {

	public static final String REDIRECT_ACCOUNT = "ActivitiesRedirect";
	public static final String DOWNLOAD_ACCOUNT = "ActivitiesDownload";
	public static final String BLOGS_ACCOUNT = "blogs";
	public static final String COMMUNITIES_ACCOUNT = "communities";
	public static final String DOGEAR_ACCOUNT = "dogear";
	public static final String PROFILES_ACCOUNT = "profiles";
	/**
	 * Name of the main account. switchToAccount changes it, which changes the account that
	 * getAccount and the change listener treat as main.
	 */
	private static String accountName = "Connections";
	public static final String ACTIVITIES_ACCOUNT = "activities";

	public static final String BLOGS_ACCOUNT_SSL = "blogs_ssl";
	public static final String COMMUNITIES_ACCOUNT_SSL = "communities_ssl";
	public static final String DOGEAR_ACCOUNT_SSL = "dogear_ssl";
	public static final String PROFILES_ACCOUNT_SSL = "profiles_ssl";
	public static final String ACTIVITIES_ACCOUNT_SSL = "activities_ssl";

	/**
	 * Fetched once when the class loads and shared by every method.
	 */
	private static AccountsManager _accountsManager = AccountsManagerFactory.getAccountsManager();
	private static AccountsHelper _instance;
	private static Account _account;
	/**
	 * Maps an account name to its registered listener, so registering again replaces the listener
	 * instead of adding a second one.
	 */
	private static Hashtable _accountChangeListeners = new Hashtable();
	/**
	 * Each service has a plain name and an _ssl name. Together with otherAccounts they make up
	 * allAccounts, which the bulk delete and auth-type methods walk.
	 */
	public static final String[] serviceAccounts = { BLOGS_ACCOUNT, COMMUNITIES_ACCOUNT, DOGEAR_ACCOUNT, PROFILES_ACCOUNT, ACTIVITIES_ACCOUNT,
		BLOGS_ACCOUNT_SSL, COMMUNITIES_ACCOUNT_SSL, DOGEAR_ACCOUNT_SSL, PROFILES_ACCOUNT_SSL, ACTIVITIES_ACCOUNT_SSL};
	private static final String[] otherAccounts = { REDIRECT_ACCOUNT, DOWNLOAD_ACCOUNT };

	private static String[] allAccounts;

	public static Set serviceAccountSet = new HashSet();

	private static final String connectionsName = "Connections";
	private static Set listeners = new HashSet();

	// this variable is used to transfer some default preference settings to replace connection account settings
	public static String defaultServer = null;
	public static String defaultAuthType = null;
	public static String defaultAuthUrl = null;

	// session cookie of the last form login, kept until resetTokens
	private static String _token = null;

	static {

		for (int i = 0; i < serviceAccounts.length; i++)
			serviceAccountSet.add(serviceAccounts[i].toLowerCase());

		// allAccounts holds the ten service names first, then the two other names.
		allAccounts = new String[serviceAccounts.length + otherAccounts.length];
		System.arraycopy(serviceAccounts, 0, allAccounts, 0, serviceAccounts.length);
		System.arraycopy(otherAccounts, 0, allAccounts, serviceAccounts.length, otherAccounts.length);
	}


	/**
	 * Creates the single instance on first call.
	 */
	public static AccountsHelper getDefault() {
		if (_instance == null) {
			_instance = new AccountsHelper();
		}

		return _instance;
	}

	private AccountsHelper() {
	}

	/**
	 * On first use, loads the main account by name and creates it if it is absent. Every call then
	 * re-registers the listener and runs upgradeAccount, which may write to the manager. This
	 * makes getAccount more than a plain getter.
	 */
	public static Account getAccount() {
		if (_account == null) {
			_account = _accountsManager.getAccountByName(accountName);
			if (_account == null) {
				createAccount();
			}

		}
		addAccountChangeListener(accountName);
		return upgradeAccount(_account);
	}

	/**
	 * Unlike getAccount, this returns null for a missing account and never creates or upgrades
	 * one. The cached main account is left untouched.
	 */
	public static Account getAccount(String accountName) {
		Account account = _accountsManager.getAccountByName(accountName);
		if (account == null) {
			return null;
		}
		addAccountChangeListener(accountName);
		return account;
	}

	/**
	 * Checks the current main account name. Any lookup exception counts as absent.
	 */
	public static boolean isConnectionsAccoutAvailable() {
		try {
			return _accountsManager.getAccountByName(accountName) != null;
		} catch (Exception e) {
			return false;
		}
	}

	// Access methods (i.e. get/set field values)
	public String getAccountName() {
		return getAccount().getProperty("name");
	}

	public String getServerName() {
		return getAccount().getProperty("server");
	}

	public String getServerWithContextRootUrl() {
		String serverName = getServerName();
		return getServerWithContextRootUrl(serverName);
	}

	/**
	 * If the URL has no path, the activities context root is appended. Otherwise one trailing
	 * slash is removed. For example, a server URL with path "" or "/" gets "/activities" after a
	 * single slash, while one with path "/x/" only loses its final slash. A string that cannot be
	 * parsed is treated as having no path, so it also gets "/activities".
	 */
	public static String getServerWithContextRootUrl(String serverName) {
		if (serverName == null) {
			return null;

		}
		URL url = null;
		String path = null;
		try {
			url = new URL(serverName);
			path = url.getPath();
		} catch (MalformedURLException e) {
			path = null;
		}
		if (path == null || path.equals("") || path.equals("/")) {
			if (serverName.endsWith("/")) {
				serverName += ACTIVITIES_ACCOUNT;
			} else {
				serverName += "/" + ACTIVITIES_ACCOUNT;
			}
			return serverName;
		}
		// first check if the URL ends with a  "/"
		// if the URL is not "", then simply remove that last "/"
		int lastChar = serverName.length() - 1;
		if (serverName.endsWith("/")) {
			serverName = serverName.substring(0, lastChar);
		}
		return serverName;
	}

	public String getUserName() {
		return getAccount().getProperty("username");
	}

	public String getUserPassword() {
		return getAccount().getLoginContext().getPassword();
	}

	/**
	 * An AccountsException leaves the stored account unchanged and is not reported to the caller.
	 */
	public void setAuthType(String type) {
		try {
			Account account = getAccount();
			account.setAuthType(type);
			_accountsManager.updateAccount(account);

		} catch (AccountsException e) {
		}
	}

	public void setAuthUrl(String url) {
		try {
			Account account = getAccount();
			account.setProperty("authserver", url);
			_accountsManager.updateAccount(account);

		} catch (AccountsException e) {
		}
	}

	public String getAuthType() {
		return getAccount().getAuthType();
	}

    public String getAuthServer() {
		return getAccount().getProperty("authserver");
	}

	public static void createAccount() {
		createAccountWithName(accountName);
	}

	/**
	 * Builds the account from the default template. Auth type, server and auth server come from
	 * the static defaults when they are set, and the auth type falls back to J2EE-FORM. Version 1
	 * is set so that upgradeAccount leaves the account alone. On error code 105 the stored account
	 * with that name is loaded into _account instead. Any other add failure leaves the unsaved
	 * object in _account.
	 */
	private static void createAccountWithName(String name) {
		AccountsManager accountsManager = AccountsManagerFactory.getAccountsManager();
		//creates a new Account object with the specified template
		_account = accountsManager.newAccount("DefaultAccount");
		_account.setName(name);
		_account.setType("HTTP");
		_account.setProperty("hideinui", "false");
		_account.setProperty("description", "IBM Connections");
		if (getDefaultPreference("authtype") == null) {
			_account.setAuthType("J2EE-FORM");
		} else {
			_account.setAuthType(getDefaultPreference("authtype"));
		}
		if (getDefaultPreference("server") != null) {
			_account.setProperty("server", getDefaultPreference("server"));
		}
		if (getDefaultPreference("authserver") != null) {
			_account.setProperty("authserver", getDefaultPreference("authserver"));
		}
		_account.setProperty("version", "1");
		try {
			accountsManager.addAccount(_account);
		} catch (AccountsException ex) {
			if (ex.getErrorCode() == 105) {
				_account = accountsManager.getAccountByName(name); // it already exists
			}
		}
	}


	/**
	 * Maps a preference key to one of the static default fields. Unknown keys give null.
	 */
	private static String getDefaultPreference(String prefName) {
		if (prefName.equals("authtype")) {
			return defaultAuthType;
		} else if (prefName.equals("server")) {
			return defaultServer;
		} else if (prefName.equals("authserver")) {
			return defaultAuthUrl;
		} else {
			return null;
		}
	}


	/**
	 * createAccountWithName always overwrites _account. The previous main account is therefore put
	 * back unless the new name is the main account's own name.
	 */
	public static void createAccount(String name) {
		Account mainAccount = _account;
		createAccountWithName(name);
		// _account stays the main account
		if (!name.equals(accountName))
			_account = mainAccount;
		addAccountChangeListener(name);
	}


	/**
	 * Makes the named account the main one and creates it if it is missing. After this, getAccount
	 * and the change listener use the new name.
	 */
	public static void switchToAccount(String name) {
		_account = _accountsManager.getAccountByName(name);
		if (_account == null)
			createAccountWithName(name);
		addAccountChangeListener(name);
		accountName = name;
	}

	/**
	 * Returns "" for a null or empty auth type and for HTTP. For other types, the default auth
	 * server is used if the server equals the default server. If not, an https URL gets
	 * /j_security_check appended, and any other URL is rebuilt as https on port 443 with the same
	 * host and path. For example, http with host h and path /activities gives https to
	 * h:443/activities/j_security_check. A malformed URL leaves the result "".
	 */
	public String getAuthServerUrl(String server, String currentAuthType) {
		if (currentAuthType == null || currentAuthType.equals("") || currentAuthType.length() == 0) {
			return "";
		}
		String authServerUrl = "";
		if (!currentAuthType.equals("HTTP")) {

			String defaultServer = getDefaultPreference("server");
			String defaultAuthServer = getDefaultPreference("authserver");
			if (defaultServer != null && defaultAuthServer != null && server.equals(defaultServer)) {
				return defaultAuthServer;
			}
			String url = getServerWithContextRootUrl(server);
			if (url.substring(0, 5).equalsIgnoreCase("https")) {
				authServerUrl = url + "/j_security_check";
			} else {
				try {
					URL serverUrl = new URL(url);
					authServerUrl = "https://" + serverUrl.getHost() + ":" + 443 + serverUrl.getPath() + "/j_security_check";
				} catch (MalformedURLException e) {
				}
			}
		}

		return authServerUrl;
	}


	/**
	 * A missing, empty or below-1 version counts as old. Such an account is rewritten to version 1
	 * with J2EE-FORM auth. Its auth server is derived from the server using the https rules of
	 * getAuthServerUrl, but without the default-server shortcut. A version of 1 or more is
	 * returned untouched.
	 */
	private static Account upgradeAccount(Account account) {
		String version = account.getProperty("version");
		boolean upgradeRequired = false;
		float versionNumber = 0;
		if (version == null || version.length() == 0 || version.equals("")) {
			upgradeRequired = true;
		} else {
			// check with the supported version number
			String currentVersion = "1";
			if (Float.parseFloat(version) < Float.parseFloat(currentVersion)) {
				upgradeRequired = true;
			}
		}
		if (!upgradeRequired) {
			return account;
		} else {
			// need to upgrade the account information
			account.setProperty("version", "1");
			account.setAuthType("J2EE-FORM");
			account.setProperty("description", "IBM Connections");
			account.setProperty("hideinui", "false");
			// need to get the authentication type, and build the authserver property value
			String server = account.getProperty("server");

			if (server != null && !server.equals("") && server.length() > 0) {
				String url = getServerWithContextRootUrl(server);
				if (url.substring(0, 5).equalsIgnoreCase("https")) {
					account.setProperty("authserver", url + "/j_security_check");
				} else {
					// j_security_check
					try {
						URL serverUrl = new URL(url);
						account.setProperty("authserver", "https://" + serverUrl.getHost() + ":" + 443 + serverUrl.getPath() + "/j_security_check");
					} catch (MalformedURLException e) {
					}
				}
			}
			// If the update fails, the error is ignored, but the returned in-memory account still
			// holds the upgraded values.
			try {
				_accountsManager.updateAccount(account);
			} catch (AccountsException e) {
			}
			return account;
		}

	}

	/**
	 * Any listener already registered under this name is removed before the new one is added, so
	 * each name has at most one listener in the manager.
	 */
	public static void addAccountChangeListener(String anAccountName) {
		ActivitiesAccountChangeListener oldListener = (ActivitiesAccountChangeListener)_accountChangeListeners.get(anAccountName);
		if (oldListener != null) {
			_accountsManager.removeAccountChangeListener(oldListener);
		}
		ActivitiesAccountChangeListener listener = new ActivitiesAccountChangeListener();
		_accountsManager.addAccountChangeListener(listener, _accountsManager.getAccountByName(anAccountName));
		_accountChangeListeners.put(anAccountName, listener);
	}

	/**
	 * When the main account changes, the cached copy is refreshed. Changes to the activities or
	 * communities account are passed to every listener added through addListener.
	 */
	static class ActivitiesAccountChangeListener implements AccountChangeListener {
		public void accountChanged(AccountEvent event) {
			if (accountName.equals(event.getAccount().getName())) {
				_account = _accountsManager.getAccountByName(accountName);
			}
			if (ACTIVITIES_ACCOUNT.equals(event.getAccount().getName()) ||
				COMMUNITIES_ACCOUNT.equals(event.getAccount().getName())){
				for (Iterator<AccountChangeListener> listenerIter = listeners.iterator(); listenerIter.hasNext();) {
					listenerIter.next().accountChanged(event);
				}
			}

		}
	}

	public static void addListener(AccountChangeListener listener) {
		listeners.add(listener);
	}

	public static void createChildAccount(String childName, String server) {
		createChildAccount(false, childName, server);
	}

	/**
	 * Replaces any existing child with this name by a new account. The new account links to the
	 * master's UID through masterprops and copies its type, its auth type and the auth server read
	 * at the start. Sharing is turned on for the master first. If the add fails, the method
	 * returns without setting any flag. Otherwise the child name is flagged true in the service
	 * plug-in store when that plug-in is installed.
	 */
	public static void createChildAccount(boolean hideInUi, String childName, String server) {
		Account childAccount = _accountsManager.getAccountByName(childName);
		String authServer = getAccount().getProperty("authserver");
		if (childAccount != null) {
			try {
				_accountsManager.removeAccount(childAccount.getUID());
			} catch (AccountsException e1) {
			}
		}

		enableSharingforCurrentAccount();
		Account masterAccount = getAccount();

		childAccount = _accountsManager.newAccount("DefaultAccount");
		childAccount.setName(childName);
		childAccount.setProperty("masterprops", masterAccount.getUID());
		childAccount.setProperty("server", server);
		childAccount.setProperty("type", masterAccount.getType());
		childAccount.setProperty("hideinui", hideInUi ? "true" : "false");


		childAccount.setProperty("authtype", masterAccount.getAuthType());
		childAccount.setProperty("description", "IBM Connections");
		if (authServer != null) {
			childAccount.setProperty("authserver", authServer);
		}
		

		try {
			_accountsManager.addAccount(childAccount);
		} catch (AccountsException e) {
			return;
		}

		try {
	        // make sure the plugin is available before trying to use it
	        IPreferenceStore pluginStore = getPref();
	    	if (pluginStore != null) {
	    		pluginStore.setValue(childName, true);
	            ((ScopedPreferenceStore)pluginStore).save();
	        } 
		} catch (Exception e) {
		}

	}

	/**
	 * Sets allowsharing to true unless it already is, and writes to the manager only when the
	 * value changes.
	 */
	private static void enableSharingforCurrentAccount() {
		Account masterAccount = getAccount();
		boolean needUpdate = true;
		String shareAttribute = masterAccount.getProperty("allowsharing");
		if (shareAttribute != null && shareAttribute.equals("true")) {
			needUpdate = false;
		}
		if (needUpdate) {
			masterAccount.setProperty("allowsharing", "true");
			try {
				_accountsManager.updateAccount(masterAccount);
			} catch (AccountsException e) {
			}
		}

	}

	/**
	 * Applies the auth type to each name in allAccounts that exists. Missing accounts are skipped
	 * and update errors are ignored.
	 */
	public static void setAuthTypesforChildAccounts(String authType) {
		Account childAccount;
		for (int i = 0; i < allAccounts.length; i++) {
			childAccount = _accountsManager.getAccountByName(allAccounts[i]);
			if (childAccount != null) {
				childAccount.setAuthType(authType);
				try {
					_accountsManager.updateAccount(childAccount);
				} catch (AccountsException e) {
				}
			}
		}

	}

	public static void deleteServicesAccounts() {
		for (int i = 0; i < allAccounts.length; i++) {
			removeChildAccount(allAccounts[i]);
		}
	}

	/**
	 * Removes the account if it exists and flags its name false in the service plug-in store. A
	 * missing account returns before the store is touched.
	 */
	private static void removeChildAccount(String accountName) {
		Account childAccount = _accountsManager.getAccountByName(accountName);
		if (childAccount == null) {
			return;
		}
		try {
			_accountsManager.removeAccount(childAccount.getUID());
		} catch (AccountsException e) {
		}
		
		try {
	        // make sure the plugin is available before trying to use it
	        IPreferenceStore pluginStore = getPref();
	    	if (pluginStore != null) {
	    		pluginStore.setValue(accountName, false);
	            ((ScopedPreferenceStore)pluginStore).save();
	        } 
		} catch (Exception e) {
		}
	}

	/**
	 * Deletes every service and other child account, then the main account. An error while
	 * removing the main account is ignored.
	 */
	public static void removeAllAccounts() {
		Account mainAccount = getAccount();
		try {
			deleteServicesAccounts();
			_accountsManager.removeAccount(mainAccount.getUID());
		} catch (AccountsException e1) {
		}
		for (int i = 0; i < allAccounts.length; i++) {
		}
	}

	/**
	 * Removes the default-named account only when both its server and its user name are empty, and
	 * then deletes all child accounts. If the removal throws, the child accounts are kept.
	 */
	public static void deleteUnusedDefaultAccount() {
		Account defaultAccount = _accountsManager.getAccountByName(connectionsName);

		if (defaultAccount == null) {
			// not exists, no need to do anything
			return;
		}
		String server = defaultAccount.getProperty("server");
		String username = defaultAccount.getProperty("username");
		if ((server == null || server.length() == 0 || server.equals(""))
			&&
			(username == null || username.length() == 0 || username.equals(""))) {
			// Connections account has neither server nor user name
			// remove it

			try {
				_accountsManager.removeAccount(defaultAccount.getUID());
				deleteServicesAccounts();
			} catch (AccountsException e) {
			}
		}

	}
	
		
	/**
	 * Each call returns a new instance-scope store. Callers check for null and cast the store to
	 * ScopedPreferenceStore to save it.
	 */
	public static IPreferenceStore getPref(){
		// the preference store of the service plug-in while it is installed (Platform.getPlugin finds no plug-in)
		return Platform.getBundle("com.ibm.lconn.client.service") == null ? null
				: new ScopedPreferenceStore(InstanceScope.INSTANCE, "com.ibm.lconn.client.service");
	}

	/** no network calls while the workbench is closing */
	public static boolean stopNetworkCalls() {
		// Gives false when no workbench is running, so network calls are allowed outside the UI.
		return PlatformUI.isWorkbenchRunning() && PlatformUI.getWorkbench().isClosing();
	}

	public static String getSslProtocol() {
		return "TLS";
	}

	/** forgets the session of the last form login */
	public static synchronized void resetTokens() {
		_token = null;
	}

	/** puts the main account's authorization on a request before it is sent */
	public static synchronized void addOAuthToken(HttpURLConnection conn, boolean refresh) {
		// With refresh set, the cached cookie is dropped so a new form login runs. Nothing is
		// added if the main account or its user name is missing. Synchronization makes sure only
		// one thread reads or fills the cached cookie at a time.
		if (refresh)
			resetTokens();
		Account account = _accountsManager.getAccountByName(accountName);
		String user = account == null ? null : account.getProperty("username");
		if (user == null || user.length() == 0)
			return;
		String password = account.getLoginContext().getPassword();
		if (password == null)
			password = "";
		try {
			if ("HTTP".equals(account.getAuthType())) {
				// HTTP accounts get a Basic header on every call, built by Base64-encoding
				// user:password as UTF-8. No cookie is involved.
				String credentials = Base64.getEncoder().encodeToString((user + ":" + password).getBytes("UTF-8"));
				conn.setRequestProperty("Authorization", "Basic " + credentials);
				return;
			}
			String authServer = account.getProperty("authserver");
			// Other auth types log in to the auth server only when no cookie is cached. Later
			// requests reuse that cookie until resetTokens or a refresh.
			if (_token == null && authServer != null && authServer.length() > 0)
				_token = formLogin(authServer, user, password);
			if (_token != null)
				conn.setRequestProperty("Cookie", _token);
		} catch (Exception e) {
			// Any failure is logged as a warning, and the request goes out without credentials.
			Activator.getLogger().log(Level.WARNING, "err.form.login", new Object[] { account.getProperty("authserver") });
		}
	}

	// posts the credentials to the form login and returns the session cookies it sets
	private static String formLogin(String authServer, String user, String password) throws Exception {
		// Posts the URL-encoded user name and password to the auth server and gathers its
		// Set-Cookie headers. Redirects are turned off so that the cookies come from the login
		// response itself. getResponseCode sends the request before the headers are read.
		HttpURLConnection login = (HttpURLConnection) new URL(authServer).openConnection();
		login.setInstanceFollowRedirects(false);
		login.setRequestMethod("POST");
		login.setDoOutput(true);
		login.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		OutputStream os = login.getOutputStream();
		os.write(("j_username=" + URLEncoder.encode(user, "UTF-8") + "&j_password="
				+ URLEncoder.encode(password, "UTF-8")).getBytes("UTF-8"));
		os.close();
		login.getResponseCode();
		// header names are case-insensitive
		List cookies = new ArrayList();
		for (int i = 0; login.getHeaderField(i) != null; i++) {
			if ("Set-Cookie".equalsIgnoreCase(login.getHeaderFieldKey(i)))
				cookies.add(login.getHeaderField(i));
		}
		login.disconnect();
		// No cookies gives null, so the next request tries the login again.
		if (cookies.isEmpty())
			return null;
		// Each cookie keeps only its name=value part before the first semicolon, and the parts are
		// joined with "; ". For example, "A=1; Path=/" and "B=2" give "A=1; B=2".
		StringBuffer token = new StringBuffer();
		for (int i = 0; i < cookies.size(); i++) {
			String cookie = (String) cookies.get(i);
			int end = cookie.indexOf(';');
			token.append(i == 0 ? "" : "; ").append(end == -1 ? cookie : cookie.substring(0, end));
		}
		return token.toString();
	}

	/**
	 * Stores the server, the derived auth server, the user name and the password, then reloads
	 * _account from the manager. The auth server is derived from the account's current auth type,
	 * so set the auth type before calling this when both change.
	 */
	public void setServerNameUsernameAndPassword(String serverName, String userName, String userPassword) {
		try {
			Account account = getAccount();
			account.setProperty("server", serverName);
			account.setProperty("authserver", getAuthServerUrl(serverName, account.getAuthType()));
			account.setProperty("username", userName);
			account.getLoginContext().setPassword(userPassword);
			_accountsManager.updateAccount(account);
			_account = _accountsManager.getAccountByName(accountName);
		} catch (AccountsException e) {
			e.printStackTrace();
		}
	}


	/**
	 * True only when allowsharing equals true, ignoring case. A missing account or any exception,
	 * including one from a missing property, gives false.
	 */
	public boolean isParent(String accountName) {
		try {
			Account account = _accountsManager.getAccountByName(accountName);
			if (account == null) {
				return false;
			}
			if (account.getProperty("allowsharing").toLowerCase().equals("true")) {
				return true;
			}
			return false;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Returns the first account whose name contains Activities_, has a stored password and allows
	 * sharing. Returns "" when none matches or listing fails.
	 */
	public String getUserSpecificAccount() {
		try {
			ArrayList accounts = (ArrayList)_accountsManager.getAllAccounts();
			Iterator accountQuestioned = accounts.iterator();
			while (accountQuestioned.hasNext()) {
				Account tempAccount = (Account)accountQuestioned.next();
				boolean isRight = tempAccount.getName().indexOf("Activities_") != -1 && tempAccount.getLoginContext().getPassword() != null && isParent(tempAccount.getName());
				if (isRight) {
					return tempAccount.getName();
				}
			}
			return "";
		} catch (Exception e) {
			return "";
		}

	}


	/**
	 * Reads the named account's user name, password, server and auth type before deleting all
	 * child accounts and every account whose name contains Activities_. The named account is
	 * removed too if its name matches. All errors are ignored.
	 */
	public void upgradeAccounts(String specificAccountName) {
		try {
			Account account = _accountsManager.getAccountByName(specificAccountName);
			if (account != null) {
				String userName = account.getProperty("username");
				String userPassword = account.getLoginContext().getPassword();
				String serverName = account.getProperty("server");
				String authType = account.getAuthType();
				deleteServicesAccounts();
				ArrayList allAccounts = (ArrayList)_accountsManager.getAllAccounts();
				Iterator accountQuestioned = allAccounts.iterator();
				while (accountQuestioned.hasNext()) {
					try {
						Account tempAccount = (Account)accountQuestioned.next();
						boolean isRight = tempAccount.getName().indexOf("Activities_") != -1;
						if (isRight) {
							removeChildAccount(tempAccount.getName());
						}
					} catch (Exception e) {
					}
				}
				// Setting the auth type on the cached main account first lets
				// setServerNameUsernameAndPassword derive the auth server from it and save both.
				getAccount().setAuthType(authType);
				setServerNameUsernameAndPassword(serverName, userName, userPassword);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Any lookup exception counts as unavailable.
	 */
	public static boolean isAccoutAvailable(String anAccountName) {
		try {
			return _accountsManager.getAccountByName(anAccountName) != null;
		} catch (Exception e) {
			return false;
		}
	}


}
