/*
 * Shows a URL to the user. The program registered for .html files opens it, and only when no such
 * program is found is an SWT shell with an embedded browser built. Constructing an instance
 * performs the action at once.
 */
package com.ibm.socnet.client.base;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class OpenWebPage {
	
	public OpenWebPage(String pageTitle, String downloadURL){
		execute(pageTitle, downloadURL);
	}
	
	public void execute(String pageTitle, String downloadURL){
	      Program program = Program.findProgram(".html"); //$NON-NLS-1$
	      if (program != null) {
	         program.execute(downloadURL);
	      }else{
	    	  openPage(pageTitle, downloadURL);
	      }
	}
	
	public void openPage(String pageTitle, String downloadURL){
		
		// Must run on the UI thread, where getCurrent returns the display.
		Display display = Display.getCurrent();
        Shell browser = new Shell(display, SWT.SHELL_TRIM);
		
        browser.setText(pageTitle);
        browser.setImage(Activator.getImage("icon.ventura")); //$NON-NLS-1$
        
		browser.setLayout( new FillLayout() );
		Browser docPage = new Browser(browser, SWT.BORDER);
		docPage.setUrl(downloadURL);
		docPage.setLayout( new FillLayout() );
		docPage.setSize(700, 500);
		
        browser.setSize(browser.computeSize(700, 500));
        browser.open();
	}
}
