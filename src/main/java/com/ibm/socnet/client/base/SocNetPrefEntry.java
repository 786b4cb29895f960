/*
 * Describes one preference-backed service read from an extension element, and orders entries for
 * display. The element's class attribute must create a SocNetPreferenceSetting, which ST751Account
 * uses to store server changes.
 */
package com.ibm.socnet.client.base;

import org.eclipse.core.runtime.IConfigurationElement;

public class SocNetPrefEntry implements Comparable {
	private String name; /* servicename */
	private String prefTag; /* preference tag */
	private String prefSSLTag; /* ssl version of the tag */
	private String label; /* label */
	private String toolTip; /* tooltip */
	private String account; /* account name */
	private String description; /* description */
	/**
	 * Entries without a valid order sort after numbered ones.
	 */
	private int order = Integer.MAX_VALUE; /* show order */

	private SocNetPreferenceSetting setting;

	/**
	 * Leaves the SSL tag and setting null.
	 */
	public SocNetPrefEntry(String name, String prefTag) {
		this.name = name;
		this.prefTag = prefTag;
	}

	public SocNetPrefEntry(IConfigurationElement pref) throws Exception {
		Object o = pref.createExecutableExtension("class");
		// A class that is not a SocNetPreferenceSetting makes the constructor throw with the
		// invalid-extension message.
		if (o instanceof SocNetPreferenceSetting) {
			setting = (SocNetPreferenceSetting) o;
			name = pref.getAttribute("service");
			prefTag = pref.getAttribute("preference");
			// For example, "lcServer" gives "lcServer.ssl"; ST751Account reads and writes the
			// secure URL under this key.
			prefSSLTag = prefTag + ".ssl";
			label = pref.getAttribute("label");
			toolTip = pref.getAttribute("toolTip");
			account = pref.getAttribute("name");
			description = pref.getAttribute("description");

			String s = pref.getAttribute("order");
			if (s instanceof String) {
				try {
					// A non-numeric order keeps the default.
					order = Integer.parseInt(s);
				} catch (NumberFormatException e) {}
			}
		} else
			throw new Exception(Messages.str_invalid_extension);
	}

	public String getName() {
		return name;
	}

	public String getPrefTag() {
		return prefTag;
	}

	public String getPrefSSLTag() {
		return prefSSLTag;
	}

	public String getLabel() {
		return label;
	}

	public String getToolTip() {
		return toolTip;
	}

	public String getAccountName() {
		return account;
	}

	public String getAccountDescription() {
		return description;
	}

	public SocNetPreferenceSetting getSetting() {
		return setting;
	}

	public int compareTo(Object obj) {
		int compare = 1;

		if (obj instanceof SocNetPrefEntry) {
			SocNetPrefEntry entry = (SocNetPrefEntry) obj;

			// Sorts by order ascending, then by label. Any object that is not an entry compares as
			// greater (1).
			if (entry.order == order)
				compare = label.compareTo(entry.label);
			else
				compare = order - entry.order;
		}
		return compare;
	}

}
