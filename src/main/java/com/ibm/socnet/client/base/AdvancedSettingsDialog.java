/*
 * Modal dialog that shows one radio button per authentication type and returns the chosen type
 * constant. The caller presets the current type with setValue, and createDialogArea selects the
 * matching radio. On OK, performOK reads the selected radio's stored type back into the value that
 * getValue returns. Cancel leaves the preset value unchanged.
 */
package com.ibm.socnet.client.base;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/** This class implements the advanced settings dialog for setting authentication type parameters */
public class AdvancedSettingsDialog extends Dialog {
	private Button[] authRadios;
	/**
	 * Holds an AuthType constant such as "J2EE-FORM", not the localized label.
	 */
	private String _value; // Return value
	protected Composite _parentComposite;

	/** Authentication types offered by the dialog */
	public static final String authTypes[] = {AuthType.FORM, AuthType.TAM, AuthType.SM, AuthType.BASIC};

	public AdvancedSettingsDialog(Shell parentShell) {
		super(parentShell);
	}

	public void setValue(String value) {
		_value = value;
	}

	public String getValue() {
		return _value;
	}

	/*
	 * (non-Javadoc) Method declared on Dialog.
	 */
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(Messages.str_pref_select_auth_title);
	}

	/*
	 * (non-Javadoc) Method declared on Dialog.
	 */
	protected Control createDialogArea(Composite parent) {

		Composite composite = (Composite) super.createDialogArea(parent);

		_parentComposite = parent;
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		composite.setLayout(layout);

		GridData gridData = new GridData();
		gridData.horizontalSpan = 1;

		Composite comp = new Composite(composite, SWT.NONE);
		setGridLayout(comp, 1);
		Label text = new Label(comp, SWT.NONE);
		text.setText(Messages.str_pref_select_auth);

		// Radio buttons for different authentication types.
		String authStrings[] =
				{Messages.str_pref_auth_form, Messages.str_pref_auth_tam, Messages.str_pref_auth_siteminder,
						Messages.str_pref_auth_basic};
		authRadios = new Button[authStrings.length];
		comp = new Composite(composite, SWT.NONE);
		setGridLayout(comp, 1);
		for (int i = 0; i < authStrings.length; i++) {
			authRadios[i] = new Button(comp, SWT.RADIO);
			authRadios[i].setText(authStrings[i]);
			// Attaching the constant to the widget lets performOK read the type without mapping
			// labels back to types.
			authRadios[i].setData("authType", authTypes[i]); //$NON-NLS-1$
			// If the preset value matches no type, no radio starts selected.
			if (authTypes[i].equals(_value)) {
				authRadios[i].setSelection(true);
			}
		}
		// separator line below the choices
		comp = new Composite(composite, SWT.NONE);
		setGridLayout(comp, 1);
		Label txt = new Label(comp, SWT.SEPARATOR | SWT.HORIZONTAL);
		gridData = new GridData();
		gridData.horizontalAlignment = SWT.FILL;
		gridData.grabExcessHorizontalSpace = true;
		txt.setLayoutData(gridData);

		return composite;
	}

	/*
	 * (non-Javadoc) Method declared on Dialog.
	 */
	protected void okPressed() {
		// Must run before super.okPressed, which closes the dialog and disposes the buttons being
		// read.
		performOK();
		super.okPressed();
	}

	/*
	 * Opens this dialog application modal and blocks until it is closed.
	 */
	public int open() {
		setShellStyle(SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		// Blocking makes open return only after the dialog closes, so getValue can be read right
		// after the call.
		setBlockOnOpen(true);
		return super.open();
	}

	/* ------------------ Private area --------------------- */
	/** Retrieve the current (save) values of the fields. **/
	private void performOK() {
		for (int i = 0; i < authRadios.length; i++) {
			// If no radio is selected, _value keeps its earlier content.
			if (authRadios[i].getSelection()) {
				_value = (String) authRadios[i].getData("authType"); //$NON-NLS-1$
			}
		}
	}

	private void setGridLayout(Composite comp, int numColumns) {

		GridLayout gridLayout = new GridLayout();

		comp.setLayout(gridLayout);
		GridData gridData = new GridData(GridData.VERTICAL_ALIGN_FILL | GridData.HORIZONTAL_ALIGN_FILL
				| GridData.GRAB_HORIZONTAL);

		gridLayout.numColumns = numColumns;
		comp.setLayoutData(gridData);
	}
}
