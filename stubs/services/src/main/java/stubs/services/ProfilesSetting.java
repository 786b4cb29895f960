/*
 * Stands in for the sibling product's profiles plug-in: the profiles service setting, with one check box
 * of its own on the plug-in's preference page, stored in this bundle's instance preferences.
 */
package stubs.services;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.osgi.service.prefs.BackingStoreException;

public class ProfilesSetting extends ServiceSetting {

	private static final String QUALIFIER = "services.stub"; //$NON-NLS-1$
	private static final String KEY = "showProfiles"; //$NON-NLS-1$

	public boolean hasPreference() {
		return true;
	}

	public Object addPreference(Composite panel) {
		Button check = new Button(panel, SWT.CHECK);
		check.setText("Show profiles of chat contacts"); //$NON-NLS-1$
		GridData gd = new GridData();
		gd.horizontalSpan = 2;
		check.setLayoutData(gd);
		check.setSelection(InstanceScope.INSTANCE.getNode(QUALIFIER).getBoolean(KEY, false));
		return check;
	}

	public void updatePreference(Object view) {
		IEclipsePreferences prefs = InstanceScope.INSTANCE.getNode(QUALIFIER);
		prefs.putBoolean(KEY, ((Button) view).getSelection());
		try {
			prefs.flush();
		} catch (BackingStoreException e) {
		}
	}

	public void setDefault(Object view) {
		((Button) view).setSelection(false);
	}
}
