/*
 * Eclipse preference page with one URL field per service entry from SocNetSetting.getSettings().
 * User, password and proxy widgets, plus the Advanced and Load buttons, appear only when some
 * entry's setting uses the network. Load takes the first field that validates and fetches the
 * service config in a background Job, with the page's proxy values in preferences for the
 * duration. A UIJob then fills the other fields. performOk validates every field, stores the
 * credentials, proxy, accounts and extra settings, and sets up email hiding from the loaded feed
 * only if one of its URLs matches a stored account.
 */
package com.ibm.socnet.client.base;

import com.ibm.socnet.client.base.atom.NetworkClient;
import com.ibm.socnet.client.base.service.ConfigService;
import com.ibm.socnet.client.base.service.ServiceEntry;
import com.ibm.socnet.client.base.service.ServiceFeed;

import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Preferences;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.progress.UIJob;

public class SocNetPreferences extends PreferencePage
		implements IWorkbenchPreferencePage {

	private Text inputUserText;
	private Text inputPassText;
	private Text pHostText;
	private Text pPortText;
	/**
	 * fields, sslServers and _otherPrefs run parallel to list: slot i in each belongs to the same
	 * service entry.
	 */
	private Text[] fields;
	private String[] sslServers;
	private SocNetPrefEntry[] list;
	/**
	 * Set by the load job; performOk passes it to configHideEmail only when feedMatches finds a
	 * matching URL.
	 */
	private ServiceFeed _feed = null;
	/**
	 * Filled on the job thread and read by the UI job; a null slot leaves that field's text as it
	 * is.
	 */
	private String[] _update;
	private Object[] _otherPrefs;
	/**
	 * Edited only through the Advanced dialog; written to preferences in performOk only when the
	 * network section is shown.
	 */
	private String _authType;
	/**
	 * When false, the user, password, host and port widgets stay null; each use sits behind this
	 * flag or behind a button that exists only when it is true.
	 */
	private boolean _useNetwork = false;
		
	@Override
	protected Control createContents(Composite parent) {
		// The arrays are rebuilt from the current settings each time the contents are created, and
		// any previously loaded feed is dropped.
		list = SocNetSetting.getSettings();
		fields = new Text[list.length];
		sslServers = new String[list.length];
		_otherPrefs = new Object[list.length];
		_feed = null;
		
		// A single network-using setting is enough to show the credential and proxy section.
		for (int i=0; i < list.length; i++) {
			if (list[i].getSetting().usesNetwork()) {
				_useNetwork = true;
				break;
			}
		}
		
		// create container
		Composite group = new Composite(parent, SWT.NONE);
		// Two-column grid: each row is a right-aligned label followed by a field that takes the
		// spare width.
		group.setLayout(new GridLayout(2, false));
		
		// Create username and password fields
		Object uaAdvanced = null;
	
		// add some labels, text fields and some checkboxes
		if (_useNetwork) {
			Label l1 = new Label(group, SWT.NONE);
			l1.setText(Messages.str_pref_username);
			GridData gd1 = new GridData();
			gd1.horizontalAlignment = GridData.END;
			l1.setLayoutData(gd1);
			inputUserText = new Text(group, SWT.BORDER);
			String temp = SocNetSetting.getUser();
			if (temp != null && temp.length() > 0)
				inputUserText.setText(temp);
			GridData gd2 = new GridData(SWT.FILL, SWT.CENTER, true, false);
			inputUserText.setLayoutData(gd2);
			
			final Label label23 = new Label(group, SWT.NONE);
			label23.setText(Messages.str_pref_password);
			GridData gd21 = new GridData();
			gd21.horizontalAlignment = GridData.END;
			label23.setLayoutData(gd21);
			inputPassText = new Text(group,SWT.BORDER | SWT.PASSWORD );
			temp = SocNetSetting.getPassword();
			if(temp != null && temp.length() > 0)
				inputPassText.setText(temp);
			GridData gd22 = new GridData(SWT.FILL,SWT.CENTER,true,false);
			inputPassText.setLayoutData(gd22);
			
			Label space1 = new Label(group, SWT.NONE);
			GridData gsp1 = new GridData(SWT.FILL, SWT.LEFT, true, false);
			gsp1.horizontalSpan = 2;
			space1.setLayoutData(gsp1);
		}
		
		Preferences prefStore = Activator.getDefault().getPluginPreferences();
		LcAccountManager am = Activator.getAccountManager();
		
		for (int i=0; i < list.length; i++) {
			Label label1 = new Label(group, SWT.NONE);
			label1.setText(list[i].getLabel());
			GridData gd1 = new GridData();
			gd1.horizontalAlignment = GridData.END;
			label1.setLayoutData(gd1);
			fields[i] = new Text(group, SWT.BORDER);
			
			// Each field shows the account's current URL, while its SSL URL is kept hidden in
			// sslServers and written back with the account in performOk.
			LcAccount acct = am.getAccount(list[i]);		
			String val = acct.getUrl();
			if (val != null) {
				fields[i].setText(val);
			}
			val = list[i].getToolTip();
			if (val != null && val.length() > 0)
				fields[i].setToolTipText(val);
			GridData gd2 = new GridData(SWT.FILL, SWT.CENTER, true, false);
			fields[i].setLayoutData(gd2);
	
			sslServers[i] = acct.getSslUrl();
		}
		
		Label space2 = new Label(group, SWT.NONE);
		GridData gsp2 = new GridData(SWT.FILL, SWT.LEFT, true, false);
		gsp2.horizontalSpan = 2;
		space2.setLayoutData(gsp2);

		if (_useNetwork) {
			Group group2 = new Group(group, SWT.NONE);
			group2.setText(Messages.str_proxy_settings);
			GridData gd2g = new GridData(SWT.FILL, SWT.LEFT, true, false);
			gd2g.horizontalSpan = 4;
			gd2g.verticalSpan = 2;
			group2.setLayoutData(gd2g);
			group2.setLayout(new GridLayout(4, false));
			
			Label label2 = new Label(group2, SWT.NONE);
			label2.setText(Messages.str_proxy_host);
			GridData gd3 = new GridData();
			gd3.horizontalAlignment = GridData.END;
			label2.setLayoutData(gd3);
			pHostText = new Text(group2, SWT.BORDER);
			GridData gd4 = new GridData(SWT.FILL, SWT.LEFT, true, false);
			pHostText.setLayoutData(gd4);
			pHostText.setText(prefStore.getString("proxyHost"));
	
			Label label3 = new Label(group2, SWT.NONE);
			label3.setText(Messages.str_proxy_port);
			GridData gd5 = new GridData();
			gd5.horizontalAlignment = GridData.END;
			label3.setLayoutData(gd5);
			pPortText = new Text(group2, SWT.BORDER);
			GridData gd6 = new GridData(SWT.FILL, SWT.LEFT, false, false);
			pPortText.setLayoutData(gd6);
			// A port of zero or less, including the -1 that performOk stores for an empty port,
			// leaves the field empty.
			int iTmp = prefStore.getInt("proxyPort");
			if (iTmp > 0)
				pPortText.setText(Integer.toString(iTmp));
			
			Label space3 = new Label(group, SWT.NONE);
			GridData gsp3 = new GridData(SWT.FILL, SWT.LEFT, true, false);
			gsp3.horizontalSpan = 2;
			space3.setLayoutData(gsp3);
		
			Composite comp = new Composite(group, SWT.NONE);
			GridData g = new GridData(SWT.CENTER, SWT.CENTER, false, false);
			g.horizontalSpan = 2;
			comp.setLayoutData(g);
			GridLayout compLayout = new GridLayout(2, false);
			compLayout.horizontalSpacing = 2;
			comp.setLayout(compLayout);
	
			Button advancedButton = new Button(comp, SWT.PUSH);
			GridData gd10 = new GridData(SWT.LEFT, SWT.CENTER, false, false);
			gd10.horizontalSpan = 1;
			advancedButton.setLayoutData(gd10);
			advancedButton.setText(Messages.str_pref_button_advanced);
			// The dialog edits a copy of the auth type, and only an OK result replaces _authType.
			_authType = prefStore.getString("auth");
			advancedButton.addSelectionListener(new SelectionListener() {
					public void widgetSelected( SelectionEvent e ) { 
						Shell shell = Display.getDefault().getActiveShell();
						AdvancedSettingsDialog log = new AdvancedSettingsDialog(shell);
						log.setValue(_authType);
						if (log.open() == AdvancedSettingsDialog.OK) {
							_authType = log.getValue();
						}
					}
		            public void widgetDefaultSelected( SelectionEvent e ) {} });
			
			comp.pack();
			comp.layout();
			
			// The Load button appears only when there are at least two fields, since the loaded
			// config fills the fields other than the source.
			if (fields.length > 1) {
				Label space4 = new Label(group, SWT.NONE);
				GridData gsp4 = new GridData(SWT.FILL, SWT.LEFT, true, false);
				gsp4.horizontalSpan = 2;
				space4.setLayoutData(gsp4);
	
				Button loadButton = new Button(group, SWT.PUSH);
				GridData gd11 = new GridData(SWT.CENTER, SWT.CENTER, false, false);
				gd11.horizontalSpan = 2;
				loadButton.setLayoutData(gd11);
				loadButton.setText(Messages.str_pref_load_service);
				loadButton.addSelectionListener(new SelectionListener() {
					public void widgetSelected( SelectionEvent e ) { 
						// The source is the first field that validates; with none, an error dialog
						// appears and nothing is loaded.
						int idx = getSource();
						if (idx == -1) {
							MessageDialog.openError(
									Display.getDefault().getActiveShell(), 
									Messages.str_pref_no_url_for_load_title,
									Messages.str_pref_no_url_for_load);
						} else {
							loadConnectionServers(idx);
						}
					}
					public void widgetDefaultSelected( SelectionEvent e ) {}
				});
			}
		}
		
		// Extra widgets are added last, and the object each returns is kept in _otherPrefs for
		// updatePreference and setDefault.
		for (int i = 0; i < list.length; i++) {
			if (list[i].getSetting().hasPreference()) {
				_otherPrefs[i] = list[i].getSetting().addPreference(group);
			}
		}
        
		return group;
	}
	
	/**
	 * Returns the index of the first field whose text is longer than 6 characters and gets a null
	 * message from its setting's validate, or -1. For example, with the first field empty and a
	 * valid URL in the second, it returns 1.
	 */
	private int getSource() {
		for (int i=0; i < fields.length; i++) {
			String s = fields[i].getText();
			// Make sure that we can find the 
			//   implementation for the particular
			//   field support service connection.
			if (s != null) {
				if (s.length() > 6) {
					SocNetPreferenceSetting setting = list[i].getSetting();
					String errMess = setting.validate(s);
					if (errMess == null) {
						return i;
					}
				}
			}
		}
		return -1;
	}
	
	/**
	 * The page's proxy host and port go into the preferences before the job runs, and the old
	 * values are written back at the job's end, whether it succeeds or fails.
	 */
	private void loadConnectionServers(final int index) {
		final String base = buildServiceUrl(index);
		String host = pHostText.getText();
		if (host != null && host.length() == 0) {
			host = "";
		}
		String portStr = pPortText.getText();		
		int port = -1;
		// An empty port leaves -1. A non-numeric port shows an error and returns before any
		// preference is changed.
		if (portStr != null && portStr.length() > 0) {
			try {
				port = Integer.parseInt(portStr);
			} catch (NumberFormatException e) {
				MessageDialog.openError(Display.getCurrent().getActiveShell(), 
						Messages.str_invalid_proxy_port_title, Messages.str_invalid_proxy_port);
				return;
			}
		}
		
		final Preferences prefStore = Activator.getDefault().getPluginPreferences();
		final String oldHost = prefStore.getString("proxyHost");
		final int oldPort = prefStore.getInt("proxyPort");
		prefStore.setValue("proxyHost", host);
		prefStore.setValue("proxyPort", port);
		
		Job job = new Job("Load Services") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				Logger logger = Activator.getLogger();
				try {
					LcAccountManager am = Activator.getAccountManager();
					// The source account is updated with the built base URL, keeping its SSL URL,
					// and is looked up again before its client is used.
					LcAccount acct = am.getAccount(list[index]);
					acct.updateUrl(base, acct.getSslUrl());
					acct = am.getAccount(list[index]);
					NetworkClient client = acct.getClient();
					ConfigService cService = new ConfigService(client, base);
					_feed = cService.getServiceConfig();
					ServiceEntry[] entries = _feed.getArray();
					
					// All links should be SSL when in SSL mode
					boolean isSsl = base.startsWith("https:");
					_update = new String[list.length];
					for (int i=0; i < list.length; i++) {
						ServiceEntry val = 
							SocNetSetting.getEntry(list[i].getName(), entries);
								
						//
						// Ignore the entry we are currently using 
						//
						if (i == index && val != null) {
							sslServers[i] = val.getSslUrl();
							continue;
						}
						
						// A service missing from the feed is logged and skipped, so its _update
						// slot stays null and its field is not changed.
						if (val == null) {
							if (logger.isLoggable(Level.WARNING)) {
								logger.log(Level.WARNING, "warn.missing.service.entry", list[i].getLabel());
							}
							continue;
						}
						String strVal = isSsl ? val.getSslUrl() : val.getUrl();
						// Falls back to the plain URL when no SSL URL exists. For a non-https
						// base, strVal is already the plain URL.
						if  (strVal == null) {
							// This URL is not defined in SSL so
							// use it anyway.
							strVal = val.getUrl();
						}

						_update[i] = strVal;
						sslServers[i] = val.getSslUrl();
					}
					// SWT widgets may only be changed on the UI thread, so the fields are filled
					// by a UIJob.
					UIJob uijob = new UIJob("Update Servers") {
						@Override
						public IStatus runInUIThread(IProgressMonitor monitor) {
							for (int i=0; i < fields.length; i++) {
								if (_update[i] != null) {
									fields[i].setText(_update[i]);
								}
							}
							return Status.OK_STATUS;
						}
					};
					uijob.setUser(false);
					uijob.setSystem(true);
					uijob.schedule();
				} catch (Throwable ex) {
					if (logger.isLoggable(Level.SEVERE)) {
						LogRecord record = new LogRecord(Level.SEVERE, "err.add.service.feed");
						record.setThrown(ex);
						record.setParameters(new Object[] { base });
						logger.log(record);
					}
					final String url = base;
					UIJob uijob = new UIJob("Show Error") {
						@Override
						public IStatus runInUIThread(IProgressMonitor monitor) {
							MessageDialog.openError(Display.getCurrent().getActiveShell(), 
									Messages.str_pref_load_error_title, 
									NLS.bind(Messages.str_pref_load_error, url));
							return Status.OK_STATUS;
						}
					};
					uijob.setUser(false);
					uijob.setSystem(true);
					uijob.schedule();
				}
				
				// Runs on both paths, putting back the proxy values read before the job was
				// scheduled.
				Preferences t = Activator.getDefault().getPluginPreferences();
				t.setValue("proxyHost", oldHost);
				t.setValue("proxyPort", oldPort);
				return Status.OK_STATUS;
			}
		};
		
		job.setSystem(true);
		job.setUser(false);
		job.schedule();
	}
		
	public String buildServiceUrl(int index) {
		String val = fields[index].getText();
		
		String serviceName = list[index].getName();
		if (val.endsWith("/")) {
			val = val.substring(0, val.length()-1);
		}
		return val.endsWith(serviceName) ? val : val + "/" + serviceName;
	}

	@Override
	public void init(IWorkbench workbench) {
	}
	
	@Override
	public boolean performOk() {
		boolean good = true;
		// without the user, password and proxy fields the credentials stay as they are
		String userid = _useNetwork ? inputUserText.getText() : SocNetSetting.getUser();
		String passVal = _useNetwork ? inputPassText.getText() : SocNetSetting.getPassword();
		if (_useNetwork) {
			SocNetSetting.updateUser(userid,passVal);
		
			// Save proxy info.
			Preferences p = Activator.getDefault().getPluginPreferences();
		
			String host = pHostText.getText();
			if (host != null && host.length() == 0) {
				host = null;
			}
			p.setValue("proxyHost", pHostText.getText());

			// An empty port is stored as -1. An unparsable port shows an error, still stores -1
			// and makes the page refuse to close.
			String portStr = pPortText.getText();
			int port = -1;
			if (portStr != null && portStr.length() > 0) {
				try {
					port = Integer.parseInt(portStr);
					p.setValue("proxyPort", portStr);
				} catch (Exception e) {
					MessageDialog.openError(Display.getCurrent().getActiveShell(), 
							Messages.str_invalid_proxy_port_title, Messages.str_invalid_proxy_port);
					good = false;
				}
			}
			p.setValue("proxyPort", port);
			p.setValue("auth", _authType);
		}

		// Make sure the user has set reasonable values for the
		//   field support service connections.
		for (int i=0; i < list.length; i++) {
			String urlText = fields[i].getText();
			SocNetPreferenceSetting setting = list[i].getSetting();
            String errMess = setting.validate(urlText);
			if (errMess != null) {
				String head = NLS.bind(Messages.str_error_preference_title, list[i].getLabel());
				MessageDialog.openError(Display.getCurrent().getActiveShell(), head, errMess);
				good = false;
			}
		}
		
		// Nothing is written to accounts if any check failed, though by this point the credentials
		// and proxy settings have already been saved.
		if (good == false) {
			return false;
		}
		
		LcAccountManager am = Activator.getAccountManager();
		//store what needs to be stored
		for (int i=0; i < list.length; i++) {
			String urlText = fields[i].getText();
			LcAccount acct = am.getAccount(list[i]);
			// Every account gets the same user id and password, along with its own URL and the SSL
			// URL kept for it.
			acct.set(urlText, sslServers[i], userid, passVal);
			if (list[i].getSetting().hasPreference()) {
				list[i].getSetting().updatePreference(_otherPrefs[i]);
			}
		}
		// Looks like the feed from config services matches
		//   what was entered into the preference page, store.
		if (_feed != null && feedMatches(_feed, list, am)) {
			SocNetSetting.configHideEmail(_feed);
		} else {
			SocNetSetting.configHideEmail(null);
		}
		
		return super.performOk();
	}
	
	/**
	 * True as soon as one service in the feed has a URL equal to its stored account's URL.
	 * Services missing from the feed, or with no account, are skipped.
	 */
	private boolean feedMatches(ServiceFeed feed, SocNetPrefEntry[] list, 
				LcAccountManager am) {
		for (int i=0; i < list.length; i++) {
			ServiceEntry e = getEntry(feed, list[i].getName());
			LcAccount acct = am.getAccount(list[i]);
			if (e == null || acct == null) {
				continue;
			}
			String slVal = e.getUrl();
			String pVal = acct.getUrl();
			if (slVal.equals(pVal)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Linear search by exact name; returns null when the feed has no such service.
	 */
	private ServiceEntry getEntry(ServiceFeed feed, String name) {
		ServiceEntry[] list = feed.getArray();
		for (int i=0; i < list.length; i++) {
			if (name.equals(list[i].getName())) {
				return list[i];
			}
		}
		return null;
	}
	
	@Override
	public void performDefaults() {
		// The credential fields show the currently stored user and password rather than defaults.
		// Only a null user falls back to the default userName, and a null password leaves its
		// field unchanged.
		Preferences prefStore = Activator.getDefault().getPluginPreferences();
		
		if (_useNetwork) {
			if (SocNetSetting.getUser() != null)
				inputUserText.setText(SocNetSetting.getUser());
			else
				inputUserText.setText(prefStore.getDefaultString("userName"));
			if (SocNetSetting.getPassword() != null)
				inputPassText.setText(SocNetSetting.getPassword());
		}

		for (int i=0; i < list.length; i++) {
			// URL fields and hidden SSL URLs go back to the defaults registered for each entry's
			// plain and SSL keys.
			String v1 = prefStore.getDefaultString(list[i].getPrefTag());
			fields[i].setText(v1);
			v1 = prefStore.getDefaultString(list[i].getPrefSSLTag());
			sslServers[i] = v1;
			if (list[i].getSetting().hasPreference()) {
				list[i].getSetting().setDefault(_otherPrefs[i]);
			}
		}
		
		if (_useNetwork) {
			pHostText.setText(prefStore.getDefaultString("proxyHost"));
			pPortText.setText(prefStore.getDefaultString("proxyPort"));
		}
		// The auth type is reset even when the Advanced button is not shown.
		_authType = prefStore.getDefaultString("auth");
		super.performDefaults();
	}	
}
