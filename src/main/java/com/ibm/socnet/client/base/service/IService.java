/*
 * Contract for a remote service: lifecycle hooks, base and query URLs, connection state and server
 * version.
 */
package com.ibm.socnet.client.base.service;

public interface IService {

	public void initService();

	public void resetService();

	public String getBaseUrl();

	public boolean isConnected();

	public String getServerVersion();

	public void setBaseUrl(String url);

	public String getQueryUrl(String queryType);



}
