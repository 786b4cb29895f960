/*
 * Reads the AllowSaveChat policy for a group from the Sametime policy cache.
 */
package com.ibm.socnet.client.base;

import com.ibm.collaboration.realtime.policy.Policy;
import com.ibm.collaboration.realtime.policy.PolicyCache;

/**
 * This class provides access to policies that Sametime offers. Those policies might be used to restrict the behavior
 * of some ui elements a user as access to.
 * 
 */
public class STPolicy {

	/**
	 * Retrieves the policy if a chat transcript can be saved Default return value is <code>true</code> when no
	 * policy can be found
	 */
	public static boolean canSaveChat(String groupId) {
		Policy policy = PolicyCache.getInstance().getPolicy(groupId, "AllowSaveChat"); //$NON-NLS-1$
		// Saving is allowed when the policy is absent or its value is not a Boolean; only an
		// explicit false forbids it.
		if (policy == null) {
			return true;
		}
		Object value = policy.getAttrValue();
		if (value instanceof Boolean) {
			return ((Boolean) value).booleanValue();
		} else {			
			return true;
		}
	}

}
