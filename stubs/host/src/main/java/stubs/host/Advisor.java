/*
 * Stands in for the host chat client's workbench advisor: opens the host's window in its perspective and,
 * once the workbench has started, logs the default community in as the host does at start.
 */
package stubs.host;

import com.ibm.collaboration.realtime.im.community.CommunityUtil;

import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;

public class Advisor extends WorkbenchAdvisor {

	public String getInitialWindowPerspectiveId() {
		return Perspective.ID;
	}

	public WorkbenchWindowAdvisor createWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer) {
		return new WindowAdvisor(configurer);
	}

	public void postStartup() {
		CommunityUtil.getDefaultCommunity().login();
	}
}
