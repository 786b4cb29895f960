package com.ibm.socnet.client.base.util;

/**
 * Acts as a bridge between the core of the base plugin.
 */
public class BridgeClassForBase {

	/**
	 * Checks, against the Eclipse preferences, if the activities component is activated.
	 * 
	 * @param serverName the name of the Hub server
	 * 
	 * @return true if activities component is activated, false otherwise
	 *
	 */
	public boolean isActivitiesAvailable(String serverName)
	{
		boolean isActivitiesAvailable = com.ibm.socnet.client.base.util.AccountsHelper.getPref().getBoolean(serverName);
				
		if ( isActivitiesAvailable )
		{
			return true;
		}else
		{
			return false;
		}
		
	}
}
