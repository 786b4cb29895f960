/*
 * Wraps one named account in the platform accounts manager, creating and registering it from the
 * supplied values or from plugin preferences when no account exists under the entry's account
 * name. Most getters look the account up by name on every call, so they return null or false once
 * it is gone; only the SSL URL is kept in a field. The setters rewrite the server, auth server and
 * proxy properties and copy proxy values into the platform HTTP preference node. A listener added
 * in the constructor passes account events to the entry's preference setting and can swap this
 * wrapper for an XpdPlaceHolder. createChildAccount adds a hidden child account that points at a
 * redirection host, and later calls repoint it.
 */
package com.ibm.socnet.client.base;

import com.ibm.rcp.accounts.Account;
import com.ibm.rcp.accounts.AccountChangeListener;
import com.ibm.rcp.accounts.AccountEvent;
import com.ibm.rcp.accounts.AccountsException;
import com.ibm.rcp.accounts.AccountsLoginContextService;
import com.ibm.rcp.accounts.AccountsManager;
import com.ibm.rcp.accounts.AccountsManagerFactory;
import com.ibm.socnet.client.base.atom.NetworkClient;
import com.ibm.socnet.client.base.atom.NetworkUrlClient;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.eclipse.core.runtime.Preferences;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.IScopeContext;
import org.eclipse.core.runtime.preferences.InstanceScope;

/**
 * implementation of the LcAccount interface
 * for XPD specific account information
 */
public class XpdAccount implements LcAccount {


    /**
     * Supplies the account name and the preference tags that every lookup and fallback uses.
     */
    private SocNetPrefEntry _entry;
    /**
     * Set by createAccount or by the constructor, so it is always non-null once construction ends;
     * updateUrl reads it without a null check.
     */
    private Preferences _prefs;
    private String _sslUrl;
    /**
     * Proxy values last read by createAccount or updateUrl; a null host tells setProxySettings to
     * remove the proxy keys.
     */
    private String _proxyHost = null;
    private int _proxyPort = -1;
    /**
     * Becomes true once createChildAccount has added the child or found that it already exists,
     * which switches later calls to the repoint path.
     */
    private boolean redirectionChildAccountIsCreated = false;
    
    private static final String PPORT = "proxy_port";

    private static final String PHOST = "proxy_host";

    
    /**
     * constructor for creating an LcAccount object.
     * If account exists, this will reference that existing account.  Otherwise,
     * it will create a new one, using the provided information.
     * 
     * @param entry SocNetPrefEntry corresponding to this account in the preference object.
     * @param url server URL string to use for the new account
     * @param user user name string for query
     * @param password password string for query 
     */
    
    public XpdAccount(SocNetPrefEntry entry, String url, String sslUrl,
            String user, String password) throws Exception {
        // Must be assigned before getAccount, because the lookup uses the entry's account name.
        _entry = entry;
        AccountsManager mngr = AccountsManagerFactory.getAccountsManager();
        Account account = getAccount();
        
        // With no existing account, one is built from the arguments and preference fallbacks; a
        // registration failure is logged with its error code and account name, then rethrown so
        // the caller never gets the wrapper.
        if (account == null) {
            account = createAccount(mngr, url, sslUrl, user, password);
            try {
                mngr.addAccount(account);
            } catch (AccountsException je) {
                Logger log = Activator.getLogger();
                if (log.isLoggable(Level.SEVERE)) {
                    int errorCode = je.getErrorCode();
                    String accountName = entry.getAccountName();
                    
                    LogRecord rec = new LogRecord(Level.SEVERE, "err.accounterror");
                    rec.setParameters(new Object[] {new Integer(errorCode), accountName});
                    rec.setThrown(je);
                    log.log(rec);
                }
                throw je;
            }
        }

        // Each construction adds another listener, whether the account is new or already existed.
        mngr.addAccountChangeListener(new XpdAccountListener(), account);
                
        if (_prefs == null)
            _prefs = Activator.getDefault().getPluginPreferences();
        // Read from the entry's SSL preference tag, not from the sslUrl argument or the account's
        // authserver property.
        _sslUrl = _prefs.getString(_entry.getPrefSSLTag());
    }
    
    public XpdAccount(SocNetPrefEntry entry) throws Exception {
        // Wraps an existing account; if none exists, every value falls back to preferences and
        // settings.
        this(entry, null, null, null, null);
    }
    
    /**
     * Builds the account but does not register it; the caller adds or updates it.
     */
    private Account createAccount(AccountsManager mngr,String url, String sslUrl,
            String user, String password) {
        
        if (_prefs == null)
            _prefs = Activator.getDefault().getPluginPreferences();
        Account account = mngr.newAccount("DefaultAccount");
        account.setName(_entry.getAccountName());
        account.setType("HTTP");
        account.setProperty("hideinui", "false");
        
        String desc = _entry.getAccountDescription();
        if (desc != null)
            account.setDescription(desc);
        
        // An empty or missing "auth" preference defaults the auth type to BASIC.
        String s = _prefs.getString("auth");
        if (s == null || s.length() == 0)
            s = "BASIC";
        account.setAuthType(s);
        
        // Fallback order for the user: argument, SocNetSetting.getUser(), then the "userName"
        // preference.
        if (user == null || user.length() == 0)
            user = SocNetSetting.getUser();
        if (user == null || user.length() == 0)
            user = _prefs.getString("userName");
        account.setProperty("username", user);
        
        // Fallback order for the server: argument, "server" preference, then the entry's own
        // preference tag; a whitespace-only value also reaches the last step through the trim
        // check.
        if (url == null || url.length() == 0)
            url = _prefs.getString("server");
        if (url == null || url.trim().equals("")) {
            url = _prefs.getString(_entry.getPrefTag());
        }
        if (url != null) {
            account.setProperty("server", url);
            
            // An SSL URL under 2 characters counts as missing; it is then taken from the entry's
            // SSL tag, or else derived from the server URL.
            if (sslUrl == null || sslUrl.length() < 2) {
                sslUrl = _prefs.getString(_entry.getPrefSSLTag());
                if ((sslUrl == null) || (sslUrl.length() < 2))
                    sslUrl = SocNetSetting.getSSLServer(url);
            }

            if (sslUrl == null || sslUrl.length() == 0)
                sslUrl = _prefs.getString("authserver");
            else
                sslUrl = sslUrl + "/j_security_check";

            account.setProperty("authserver", sslUrl);

            account.setProperty("personalizedHome", url);
        }
        AccountsLoginContextService loginCtx = account.getLoginContext();
        // The password is set only when the argument or SocNetSetting.getPassword() yields
        // non-null.
        if (password == null || password.length() == 0)
            password = SocNetSetting.getPassword();
        if (password != null) loginCtx.setPassword(password);
        
        // update proxy related changes
        try {
            String phost = _prefs.getString("proxyHost");
            int pport = _prefs.getInt("proxyPort");
            // The proxy applies only with a host longer than 2 characters and a positive port, so
            // "px" or port 0 clears it; the port is stored as its preference string.
            if ((phost instanceof String) && (phost.length() > 2) && (pport > 0)) {
                account.setProperty(PHOST, phost);
                account.setProperty(PPORT, _prefs.getString("proxyPort"));
                _proxyHost = phost;
                _proxyPort = pport;
            } else {
                _proxyHost = null;
            }
            setProxySettings();
        } catch (Exception jex) {
            // A proxy failure is only logged; the account is still returned.
            Logger log= Activator.getLogger();
            if (log.isLoggable(Level.SEVERE)) {
                log.log(Level.SEVERE, "Error setting account proxies", jex);
            }
        }
       
        return account;
    }
    
    /**
     * Writes to the instance-scope preference node for the HTTP service: with a proxy host it sets
     * port, host and a loopback non-proxy list; without one it removes host and port but leaves
     * the non-proxy list.
     */
    private void setProxySettings() {
        IEclipsePreferences prefs = null;
        String ROOT_PROPS = null;
        
        try {
            if (prefs == null) {
                IScopeContext instanceScope = new InstanceScope();
                ROOT_PROPS = "com.ibm.rcp.net.http";
                prefs = instanceScope.getNode(ROOT_PROPS);
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        if (_proxyHost != null){
            prefs.putInt("http.ProxyPort", _proxyPort);
            prefs.put("http.ProxyHost", _proxyHost);
            prefs.put("http.nonProxyHosts", "127.0.0.1|localhost");
        } else {
            prefs.remove("http.ProxyPort");
            prefs.remove("http.ProxyHost");
        }
    }
    
    /**
     * A fresh lookup on every call, so callers see removals and renames at once.
     */
    private Account getAccount() {
        AccountsManager mngr = AccountsManagerFactory.getAccountsManager();
        
        // look for the account that matched the SocNetEntry
        return mngr.getAccountByName(_entry.getAccountName());
    }

    
    public NetworkClient getClient() {
        Account account = getAccount();
        
        if (account == null) return null;
        
        // Returns a new client on each call and passes it no account data; only the account's
        // existence is checked.
        return new NetworkUrlClient();
    }
    
    public String getUrl() {
        Account account = getAccount();
        
        if (account == null) return null;
        else
            return account.getProperty("server");
    }

    public String getSslUrl() {
        // Cached at construction; set and updateUrl do not refresh it.
        return _sslUrl;
    }
    
    public String getUser() {
        Account account = getAccount();
        
        if (account == null) return null;
        else
            return account.getProperty("username");
    }
    
    public boolean isReady() {
        Account account = getAccount();
        
        if (account == null) return false;
        
        String server = account.getProperty("server");
        
        // Ready means an account exists and its server property is longer than 2 characters.
        if (server != null && server.length() > 2)
            return true;
        else
            return false;
    }
    
    /**
     * Creates and registers a missing account, logging but not rethrowing a failure, then writes
     * the arguments as given, with no preference fallback for user or password, and lets updateUrl
     * store the URLs and register or update again.
     */
    public void set(String url, String sslUrl, String username, String password) {


        AccountsManager mngr = AccountsManagerFactory.getAccountsManager();
        Account account = getAccount();
        
        if (account == null) {
            account = createAccount(mngr, url, sslUrl, username, password);
            try {
                mngr.addAccount(account);
            } catch (AccountsException e) {
                Activator.getLogger().log(Level.SEVERE, "error.preferences.account.set", e);
            }
        }
        account.setProperty("username", username);
        account.getLoginContext().setPassword(password);
        
        updateUrl(url, sslUrl);
    }

    /**
     * Sets the server exactly as given, normalizes the SSL URL, reapplies the proxy rules used by
     * createAccount, then saves through the accounts manager.
     */
    public void updateUrl(String url, String sslUrl) {
        AccountsManager mngr = AccountsManagerFactory.getAccountsManager();
        Account account = getAccount();

        if (account == null) {
            account = createAccount(mngr, url, sslUrl, null, null);
        }
        
        account.setProperty("server", url);
        // SSL URLs of 5 characters or fewer count as undefined, e.g. "https" is replaced with the
        // value derived from the server URL.
        if (!(sslUrl instanceof String)|| (sslUrl.length() <= 5)) {
            // undefined - update to default
            sslUrl = SocNetSetting.getSSLServer(url);
        }
        // Unlike createAccount, the login path is appended in every case.
        sslUrl += "/j_security_check";
        account.setProperty("authserver", sslUrl);
        account.setProperty("personalizedHome", url);
        
        // update proxy related changes
        try {
            String phost = _prefs.getString("proxyHost");
            int pport = _prefs.getInt("proxyPort");
            if ((phost instanceof String) && (phost.length() > 2) && (pport > 0)) {
                // valid values
                account.setProperty(PHOST, phost);
                account.setProperty(PPORT, _prefs.getString("proxyPort"));
                _proxyHost = phost;
                _proxyPort = pport;
            } else {
                _proxyHost = null;
            }
            setProxySettings();
        } catch (Exception jex) {
            Logger log = Activator.getLogger();
            if (log.isLoggable(Level.SEVERE)) {
                log.log(Level.SEVERE, "err.setting.proxies", jex);
            }
        }
        
        try {
            // Looks the account up again because the one built at the top may not be registered
            // yet; this decides between add and update.
            if (getAccount() == null)
                mngr.addAccount(account);
            else
                mngr.updateAccount(account);
        } catch (AccountsException e) {
            Logger log = Activator.getLogger();
            if (log.isLoggable(Level.SEVERE)) {
                log.log(Level.SEVERE, "err.nullserver", e);
            }
        }
        
    }
    
    /**
     * Receives events for the wrapped account and acts only on event codes 102 and 104.
     */
    private class XpdAccountListener implements AccountChangeListener {

        public void accountChanged(AccountEvent acctEv) {
            
            final int evt = acctEv.getEvent();
            
            switch(evt) {
            
                case 102:
                {
                    // Need to update the pref settings
                    SocNetPreferenceSetting root = _entry.getSetting();
                    // Passes this wrapper so the setting can read the account's current values.
                    root.updateServer(XpdAccount.this);
                    break;
                }
                
                // Puts a placeholder into both the setting and the account manager's map, and
                // unregisters this listener so the stale wrapper gets no further events.
                case 104:
                {
                    SocNetPreferenceSetting root = _entry.getSetting();
                    XpdPlaceHolder holder = new XpdPlaceHolder(_entry);
                    root.updateServer(holder);
                    AccountsManagerFactory.getAccountsManager().removeAccountChangeListener(this);
                    Activator.getAccountManager().updateAccount(_entry, holder);
                    break;
                }
            
            }
            
        }
        
    }
    
    public void createChildAccount(String childName, String redirectionUrl){
    	System.out.println("someone called me fdsa");
    	if (!redirectionChildAccountIsCreated){
    		enableSharingforCurrentAccount();
    		
    		Account parentAccount = getAccount();
    		
            AccountsManager mngr = AccountsManagerFactory.getAccountsManager();
            Account childAccount = mngr.newAccount("DefaultAccount");
            childAccount.setName(childName);
            childAccount.setProperty("masterprops", parentAccount.getUID());
    		URL sourceUrl = null;
			try {
				sourceUrl = new URL(redirectionUrl);
			} catch (MalformedURLException e3) {
				Activator.getLogger().log(Level.SEVERE, "error.preferences.account.set", e3);
				// Returns before the flag is set, so the next call tries to create the child
				// again.
				return;
			}
    		
    		childAccount.setProperty("server", sourceUrl.getProtocol() + "://" + sourceUrl.getHost());
    		childAccount.setProperty("type", parentAccount.getType());
    		childAccount.setProperty("hideinui", Boolean.TRUE.toString());
    		childAccount.setProperty("authtype", parentAccount.getAuthType());
    		// The auth server is copied only when the parent has one.
    		if (parentAccount.getProperty("authserver") != null)
    			childAccount.setProperty("authserver", parentAccount.getProperty("authserver"));	
    		try {
				mngr.addAccount(childAccount);
			} catch (AccountsException e1) {
				Activator.getLogger().log(Level.SEVERE, "error.preferences.account.set", e1);
				// 105: the child account exists already
				if (e1.getErrorCode() != 105)
					return;
			}
    		// Reached after a successful add or after error 105; any other add failure returned
    		// above and leaves the flag false.
    		redirectionChildAccountIsCreated = true;
    	} else {
    		AccountsManager mngr = AccountsManagerFactory.getAccountsManager();
    		// Looked up by childName with getAccount rather than getAccountByName.
    		Account childAccount = mngr.getAccount(childName);
    		URL childUrl = null;
    		URL redirectUrl = null;
    		
			try {
				
				childUrl = new URL(childAccount.getProperty("server"));
				redirectUrl = new URL(redirectionUrl);				
				
				// only repoint the child account when the redirection host differs
				if (!childUrl.getHost().equals(redirectUrl.getHost())){
					URL sourceUrl = new URL(redirectionUrl);

					childAccount.setProperty("server", sourceUrl.getProtocol() + "://" + sourceUrl.getHost());
					mngr.updateAccount(childAccount);
				}				
				
				
			} catch (MalformedURLException e) {
				Activator.getLogger().log(Level.SEVERE, "error.preferences.account.set", e);
			} catch (AccountsException e1) {
				Activator.getLogger().log(Level.SEVERE, "error.preferences.account.set", e1);
			}
    		

    	}
    }
    
    /**
     * Sets allowsharing to "true" and saves the account unless the property already equals "true";
     * any other value, including "false", is overwritten.
     */
    private void enableSharingforCurrentAccount(){
    	Account currentAccount = getAccount();
    	boolean booShare = true;
    	String value = currentAccount.getProperty("allowsharing");
    	if (value != null) booShare = value.equals("true") ? false : true; 
		if (booShare) {
			currentAccount.setProperty("allowsharing", "true");
			try {
				AccountsManagerFactory.getAccountsManager().updateAccount(currentAccount);
			} catch (AccountsException e) {
				Activator.getLogger().log(Level.SEVERE, "error.preferences.account.set", e);
			}
		}
    }
    
}
