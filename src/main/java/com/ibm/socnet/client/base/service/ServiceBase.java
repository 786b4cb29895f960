/*
 * Default IService that finds its settings entry by service name and leaves getQueryUrl to
 * subclasses. The lifecycle hooks do nothing, isConnected gives false and getServerVersion gives
 * null.
 */
package com.ibm.socnet.client.base.service;

import com.ibm.socnet.client.base.SocNetPrefEntry;
import com.ibm.socnet.client.base.SocNetSetting;

public abstract class ServiceBase implements IService {

	protected SocNetPrefEntry _entry = null;
	private String _name = null;

	protected ServiceBase(String name) {
		_entry = SocNetSetting.getSetting(name);
		_name = name;
	}

	public void initService() {

	}

	public void resetService() {
	}
	
	
	public boolean isConnected() {
		return false;
	}

	
	public String getBaseUrl() {
		
		// The settings lookup is retried here in case it returned null at construction. If it is
		// still null, the service URL is looked up by name.
		if (_entry == null)
			_entry = SocNetSetting.getSetting(_name);
		
		
		if (_entry == null)
			return SocNetSetting.getServiceUrl(_name);
		
		return _entry.getSetting().getUrl();
	}

	public String getServerVersion() {

		return null;
	}

	public abstract String getQueryUrl(String queryType);
	
	

}
