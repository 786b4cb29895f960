/*
 * Holds shared, mutable layout settings: SWT color constants for borders, toggles and links, plus
 * the dialog margin and offset values.
 */
package com.ibm.socnet.client.base.util;

import org.eclipse.swt.SWT;

public class LayoutHelper {
	
	
	public static int Border_Color = SWT.COLOR_DARK_GRAY;
	public static int Toggle_Color = SWT.COLOR_DARK_BLUE;
	/**
	 * Evaluates to 15.
	 */
	public static int Dialog_Horizontal_Offset = 20 - 5;
	public static int Dialog_Margin_Left = 10;
	public static int Dialog_Margin_Right = 10;
	public static int Dialog_Margin_Top = 10;
	public static int Dialog_Margin_Bottom = 10;
	public static int Hyperlink_Blue = SWT.COLOR_BLUE;
}
