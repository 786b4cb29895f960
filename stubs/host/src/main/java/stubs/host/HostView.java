/*
 * Stands in for the host chat client's main view: a label saying what runs here.
 */
package stubs.host;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.part.ViewPart;

public class HostView extends ViewPart {

	public static final String ID = "host.stub.view"; //$NON-NLS-1$

	private Label _label;

	public void createPartControl(Composite parent) {
		_label = new Label(parent, SWT.WRAP);
		_label.setText("Chat client host (stand-in). File > Preferences... opens the plug-in's settings."); //$NON-NLS-1$
	}

	public void setFocus() {
		_label.setFocus();
	}
}
