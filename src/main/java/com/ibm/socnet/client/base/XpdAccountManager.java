package com.ibm.socnet.client.base;

import com.ibm.rcp.accounts.Account;
import com.ibm.rcp.accounts.AccountsManager;
import com.ibm.rcp.accounts.AccountsManagerFactory;

import java.util.HashMap;

public class XpdAccountManager implements LcAccountManager {

    private HashMap map = new HashMap();
    
    // Constructor
    public XpdAccountManager() {
     
    }
        
    /** 
     * implementation of the manager class to create LcAccount Object
     */
    public LcAccount getAccount(SocNetPrefEntry entry) {

        LcAccount acc = null;
        String pref = entry.getPrefTag();
        Object tmp = map.get(pref);
        if (tmp != null && !(tmp instanceof XpdPlaceHolder)) {
            return (LcAccount)tmp;
        }

        Account xAcc = null;
        
        AccountsManager mngr = AccountsManagerFactory.getAccountsManager();
        xAcc = mngr.getAccountByName(entry.getAccountName());
        // a placeholder gives way to the host account that now stands for it
        if (tmp != null && xAcc == null) {
            return (LcAccount)tmp;
        }
        try {
            if (xAcc != null) {
                // just need to wrap it.
                acc = new XpdAccount(entry);
            } else {
                String urlStr = Activator.getDefault().getPluginPreferences().getString(pref);
                if ((urlStr == null) || 
                        (urlStr.trim().equals(""))
                        || (urlStr.length() < 5)) {
                    urlStr = entry.getSetting().defaultServer();
                }

                if ((urlStr == null) || (urlStr.length() < 5))
                    // no proper URL for server so return invalid placeholder
                    acc = new XpdPlaceHolder(entry);
                else
                    acc = new XpdAccount(entry);
            }
        } catch (Exception e) {
            // account could not be created, so use a placeholder
            acc = new XpdPlaceHolder(entry);
        }
        map.put(pref, acc);     // add account to list of accounts being managed
        return acc;
    }



    /**
     * Update an account's information based on input from the Preference dialog box
     * 
     * @param entry SocNetPrefEntry to bind name of account to preference
     * @param account 
     */
    public void updateAccount(SocNetPrefEntry entry, LcAccount account) {
        map.put(entry.getPrefTag(), account);
    }
    
}
