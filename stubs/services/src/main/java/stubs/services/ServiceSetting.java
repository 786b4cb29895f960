/*
 * Stands in for what the sibling product's service plug-ins share: a service setting that keeps the
 * URL of the account the plug-in hands it and accepts only http and https URLs.
 */
package stubs.services;

import com.ibm.socnet.client.base.LcAccount;
import com.ibm.socnet.client.base.SocNetPreferenceSetting;

import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.swt.widgets.Composite;

public abstract class ServiceSetting implements SocNetPreferenceSetting {

	private String _url = null;

	public void updateServer(LcAccount account) {
		_url = account.getUrl();
	}

	public String defaultServer() {
		return _url;
	}

	public String getUrl() {
		return _url;
	}

	public String validate(String urlText) {
		try {
			URL url = new URL(urlText);
			String protocol = url.getProtocol();
			if (("http".equals(protocol) || "https".equals(protocol)) && url.getHost().length() > 0) //$NON-NLS-1$ //$NON-NLS-2$
				return null;
		} catch (MalformedURLException e) {
		}
		return "Enter an http or https URL, for example http://server.example.com"; //$NON-NLS-1$
	}

	public String getMyId() {
		return null;
	}

	public boolean hasGetMyId() {
		return false;
	}

	public boolean hasPreference() {
		return false;
	}

	public Object addPreference(Composite panel) {
		return null;
	}

	public void updatePreference(Object view) {
	}

	public void setDefault(Object view) {
	}

	public boolean usesNetwork() {
		return true;
	}
}
