/*
 * Stands in for the host chat client's perspective: its one view, no editor area.
 */
package stubs.host;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

public class Perspective implements IPerspectiveFactory {

	public static final String ID = "host.stub.perspective"; //$NON-NLS-1$

	public void createInitialLayout(IPageLayout layout) {
		layout.setEditorAreaVisible(false);
		layout.addStandaloneView(HostView.ID, false, IPageLayout.LEFT, 1.0f, layout.getEditorArea());
	}
}
