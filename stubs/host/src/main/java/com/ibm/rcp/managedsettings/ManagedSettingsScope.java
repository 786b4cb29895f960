/*
 * Stand-in for the host chat client's managed-settings scope: the values an administrator pushed,
 * taken from the settings managed.<qualifier>.<key>, in a preferences node that is not persisted.
 */
package com.ibm.rcp.managedsettings;

import java.util.Iterator;

import org.eclipse.core.runtime.preferences.DefaultScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.osgi.service.prefs.BackingStoreException;

import stubs.host.HostSettings;

public class ManagedSettingsScope {

	public ManagedSettingsScope() {
	}

	/** the pushed values for a qualifier, read again from the settings on each call */
	public IEclipsePreferences getNode(String qualifier) {
		IEclipsePreferences node = DefaultScope.INSTANCE.getNode("managed/" + qualifier); //$NON-NLS-1$
		try {
			node.clear();
		} catch (BackingStoreException e) {
		}
		String prefix = "managed." + qualifier + "."; //$NON-NLS-1$ //$NON-NLS-2$
		for (Iterator it = HostSettings.names().iterator(); it.hasNext();) {
			String name = (String) it.next();
			if (name.startsWith(prefix) && name.length() > prefix.length())
				node.put(name.substring(prefix.length()), HostSettings.get(name));
		}
		return node;
	}
}
