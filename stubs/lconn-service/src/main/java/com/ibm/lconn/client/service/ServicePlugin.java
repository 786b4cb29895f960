/*
 * Stands in for the sibling product's service plug-in: its preference store holds one boolean flag per
 * child account, which the plug-in sets when it creates a child account and clears when it removes one.
 */
package com.ibm.lconn.client.service;

import org.eclipse.ui.plugin.AbstractUIPlugin;

public class ServicePlugin extends AbstractUIPlugin {
}
