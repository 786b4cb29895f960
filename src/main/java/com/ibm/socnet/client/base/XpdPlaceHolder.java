/*
 * Stands in for an entry that has no usable account: every getter returns null and isReady returns
 * false, so callers treat the entry as not configured. set and updateUrl build a real XpdAccount
 * from the given values and store it in the account manager under this entry, replacing the
 * placeholder. If construction fails, the error is only logged and the placeholder stays in place.
 */
package com.ibm.socnet.client.base;

import com.ibm.socnet.client.base.atom.NetworkClient;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * implementation of the LcAccount interface
 * for XPD specific account information
 */
public class XpdPlaceHolder implements LcAccount {

    private SocNetPrefEntry _entry = null;
    
    public XpdPlaceHolder(SocNetPrefEntry entry) {
        _entry = entry; 
    }
    
    public NetworkClient getClient() {
        return null;
    }
    
    public String getSslUrl() {
        return null;
    }
    
    public String getUrl() {
        return null;
    }

    public String getUser() {
        return null;
    }
    
    public boolean isReady() {
        return false;
    }
    
    public void set(String url, String sslUrl, String username, String pwd) {

        LcAccountManager mngr = Activator.getAccountManager();
        try {
            // If an account with the entry's name already exists, the constructor wraps it and
            // ignores these arguments; otherwise it creates and registers one from them.
            XpdAccount acc = new XpdAccount(_entry, url, sslUrl, username, pwd);
            mngr.updateAccount(_entry, acc);
        } catch(Exception e) {
            Logger log = Activator.getLogger();
            if (log.isLoggable(Level.SEVERE)) {
                log.log(Level.SEVERE, "err.creating.account", e);
            }
        }
    }

    public void updateUrl(String url, String sslUrl) {

        LcAccountManager mngr = Activator.getAccountManager();
        try {
            // User and password are null here, so XpdAccount takes them from settings and
            // preferences.
            XpdAccount acc = new XpdAccount(_entry, url, sslUrl, null, null);
            mngr.updateAccount(_entry, acc);
        } catch(Exception e) {
            Logger log = Activator.getLogger();
            if (log.isLoggable(Level.SEVERE)) {
                log.log(Level.SEVERE, "err.creating.account", e);
            }
        }
        
    }
    
}
