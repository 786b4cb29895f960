/*
 * Stands in for the host chat client's menu bar: a File menu with Preferences... and Exit.
 */
package stubs.host;

import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;

/**
 * Builds and registers the standard workbench Preferences and Quit actions before fillMenuBar
 * places them under File.
 */
public class ActionBars extends ActionBarAdvisor {

	private ActionFactory.IWorkbenchAction _preferences;
	private ActionFactory.IWorkbenchAction _exit;

	public ActionBars(IActionBarConfigurer configurer) {
		super(configurer);
	}

	protected void makeActions(IWorkbenchWindow window) {
		_preferences = ActionFactory.PREFERENCES.create(window);
		register(_preferences);
		_exit = ActionFactory.QUIT.create(window);
		register(_exit);
	}

	protected void fillMenuBar(IMenuManager menuBar) {
		MenuManager file = new MenuManager("&File", "file"); //$NON-NLS-1$ //$NON-NLS-2$
		file.add(_preferences);
		file.add(_exit);
		menuBar.add(file);
	}
}
