/*
 * Contract each service setting meets so the preference page can validate its URL, learn whether
 * it uses the network, and add, update or reset its own extra preference widgets.
 */
package com.ibm.socnet.client.base;

import org.eclipse.swt.widgets.Composite;

public interface SocNetPreferenceSetting {
    public void updateServer(LcAccount account);
    public String defaultServer();
    public String validate(String urlText);
    public String getUrl();
    public String getMyId();
    public boolean hasGetMyId();
    public boolean hasPreference();
    public Object addPreference(Composite panel);
    public void updatePreference(Object view);
    public void setDefault(Object view);
    public boolean usesNetwork();
}
