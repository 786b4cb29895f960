/*
 * Turns one int of OR-ed flags into an SWT font and foreground color for a control. Size and style
 * bits pick a variant of the display's system font, which is cached in a static FontRegistry under
 * a key built from those bits. Color bits pick a system color, and when the display is in high
 * contrast they switch to the list colors. getCustomColor caches RGB colors in a static
 * ColorRegistry and falls back to the flag colors in high contrast.
 */
package com.ibm.socnet.client.base.util;

import org.eclipse.jface.resource.ColorRegistry;
import org.eclipse.jface.resource.FontRegistry;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

public class FontHelper {

	/**
	 * Each flag is a single bit, so one int can carry a size, a style and a color at once. Bit 11
	 * is a size and bit 12 a color, so the size and color bits are not contiguous ranges.
	 */
	public static int NO_STYLE = 0;
	public static int FONT_STYLE_BOLD = 1;
	public static int FONT_STYLE_NORMAL = 1 << 1;
	public static int FONT_STYLE_ITALIC = 1 << 2;
	public static int FONT_SIZE_NORMAL = 1 << 3;
	public static int FONT_SIZE_LARGE = 1 << 4;
	public static int FONT_SIZE_SMALL = 1 << 5;
	public static int FONT_COLOR_WHITE = 1 << 12;
	public static int FONT_COLOR_BLACK = 1 << 6;
	public static int FONT_COLOR_BLUE = 1 << 7;
	public static int FONT_COLOR_DARKBLUE = 1 << 8;
	public static int FONT_COLOR_GRAY = 1 << 9;
	public static int FONT_COLOR_GREEN = 1 << 10;
	public static int FONT_SIZE_LARGER = 1 << 11; //3 points larger than default font

	/**
	 * Each preset sets one style, normal size and one color; for example, BOLD_BLUE is 1 | 8 | 128
	 * = 137.
	 */
	public static int NORMAL_WHITE = FONT_STYLE_NORMAL | FONT_SIZE_NORMAL
			| FONT_COLOR_WHITE;

	public static int BOLD_WHITE = FONT_STYLE_BOLD | FONT_SIZE_NORMAL
			| FONT_COLOR_WHITE;

	public static int NORMAL_BLACK = FONT_STYLE_NORMAL | FONT_SIZE_NORMAL
			| FONT_COLOR_BLACK;

	public static int BOLD_BLACK = FONT_STYLE_BOLD | FONT_SIZE_NORMAL
			| FONT_COLOR_BLACK;

	public static int NORMAL_GRAY = FONT_STYLE_NORMAL | FONT_SIZE_NORMAL
			| FONT_COLOR_GRAY;

	public static int BOLD_GRAY = FONT_STYLE_BOLD | FONT_SIZE_NORMAL
			| FONT_COLOR_GRAY;

	public static int NORMAL_BLUE = FONT_STYLE_NORMAL | FONT_SIZE_NORMAL
			| FONT_COLOR_BLUE;

	public static int BOLD_BLUE = FONT_STYLE_BOLD | FONT_SIZE_NORMAL
			| FONT_COLOR_BLUE;

	public static int NORMAL_DARKBLUE = FONT_STYLE_NORMAL | FONT_SIZE_NORMAL
			| FONT_COLOR_DARKBLUE;

	public static int BOLD_DARKBLUE = FONT_STYLE_BOLD | FONT_SIZE_NORMAL
			| FONT_COLOR_DARKBLUE;

	public static int NORMAL_GREEN = FONT_STYLE_NORMAL | FONT_SIZE_NORMAL
			| FONT_COLOR_GREEN;

	public static int BOLD_GREEN = FONT_STYLE_BOLD | FONT_SIZE_NORMAL
			| FONT_COLOR_GREEN;

	private static ColorRegistry colorRegistry = new ColorRegistry();
	private static FontRegistry fontRegistry = new FontRegistry();

	/**
	 * Overwritten with the system font height on every getFont call.
	 */
	private static int DEFAULT_HEIGHT = 0;

	// Can pass in system colors, system fonts
	public static Font getFont(int inputValue) {

		FontData[] systemFontData = Display.getDefault().getSystemFont()
				.getFontData();
		DEFAULT_HEIGHT = systemFontData[0].getHeight();

		int fontStyle = systemFontData[0].getStyle();

		int fontHeight = DEFAULT_HEIGHT;
		String fontKey = "";
		int keyInt = 0;

		// Size bits are tested in a fixed order: NORMAL beats SMALL, SMALL beats LARGE and LARGE
		// beats LARGER. With no size bit set, the system height is kept and no size bit enters the
		// key.
		if ((inputValue & FONT_SIZE_NORMAL) > 0) {
			keyInt = keyInt | FONT_SIZE_NORMAL;
		} else if ((inputValue & FONT_SIZE_SMALL) > 0) {
			fontHeight = DEFAULT_HEIGHT - 1;
			keyInt = keyInt | FONT_SIZE_SMALL;
		} else if ((inputValue & FONT_SIZE_LARGE) > 0) {
			fontHeight = DEFAULT_HEIGHT + 1;
			keyInt = keyInt | FONT_SIZE_LARGE;
		} else if ((inputValue & FONT_SIZE_LARGER) > 0) {
			fontHeight = DEFAULT_HEIGHT + 3;
			keyInt = keyInt | FONT_SIZE_LARGER;
		}

		// FONT_STYLE_NORMAL keeps the system font's own style, and any bold or italic bits are
		// ignored.
		if ((inputValue & FONT_STYLE_NORMAL) > 0) {
			keyInt = keyInt | FONT_STYLE_NORMAL;
		} else {
			if ((inputValue & FONT_STYLE_BOLD) > 0) {
				fontStyle = fontStyle | SWT.BOLD;
				keyInt = keyInt | FONT_STYLE_BOLD;
			}
			if ((inputValue & FONT_STYLE_ITALIC) > 0) {
				fontStyle = fontStyle | SWT.ITALIC;
				keyInt = keyInt | FONT_STYLE_ITALIC;
			}
		}

		// The key holds only size and style bits, and color bits are dropped. BOLD_BLUE (137) and
		// BOLD_BLACK both reduce to 8 | 1 = 9, so they share the font key "9".
		fontKey = String.valueOf(keyInt);

		// A font is built only the first time a key is seen. Later calls return the cached font
		// even if the system font has changed since.
		if (!fontRegistry.hasValueFor(fontKey)) {
			systemFontData[0].setHeight(fontHeight);
			systemFontData[0].setStyle(fontStyle);
			fontRegistry.put(fontKey, systemFontData);
		}
		return fontRegistry.get(fontKey);

	}

	/**
	 * Takes in system colors and system fonts
	 * 
	 * @param control
	 * @param fontInt
	 */
	public static void applyFont(Control control, int fontInt) {

		// apply the custom foreground
		applyForeground(control, fontInt);

		// apply the font
		control.setFont(getFont(fontInt));

	}

	/**
	 * Takes in system color
	 * 
	 * @param control
	 * @param fontInt
	 */
	public static void applyForeground(Control control, int fontInt) {
		control.setForeground(getColor(fontInt));
	}

	public static Color getColor(int fontInt) {
		int colorInt = 0;
		if (!Display.getDefault().getHighContrast()) {
			// Color bits are tested in a fixed order and the first set bit wins. With none set,
			// the int is passed straight to getSystemColor as an SWT color constant.
			if ((fontInt & FONT_COLOR_BLACK) > 0) {
				colorInt = SWT.COLOR_BLACK;
			} else if ((fontInt & FONT_COLOR_BLUE) > 0) {
				colorInt = SWT.COLOR_BLUE;
			} else if ((fontInt & FONT_COLOR_DARKBLUE) > 0) {
				colorInt = SWT.COLOR_DARK_BLUE;
			} else if ((fontInt & FONT_COLOR_GRAY) > 0) {
				colorInt = SWT.COLOR_DARK_GRAY;
			} else if ((fontInt & FONT_COLOR_GREEN) > 0) {
				colorInt = SWT.COLOR_DARK_GREEN;
			} else if ((fontInt & FONT_COLOR_WHITE) > 0) {
				colorInt = SWT.COLOR_WHITE;
			} else {
				colorInt = fontInt;
			}
		} else {
			// In high contrast every color flag maps to the list foreground, except white, which
			// maps to the list background.
			if ((fontInt & FONT_COLOR_BLACK) > 0) {
				colorInt = SWT.COLOR_LIST_FOREGROUND;
			} else if ((fontInt & FONT_COLOR_BLUE) > 0) {
				colorInt = SWT.COLOR_LIST_FOREGROUND;
			} else if ((fontInt & FONT_COLOR_DARKBLUE) > 0) {
				colorInt = SWT.COLOR_LIST_FOREGROUND;
			} else if ((fontInt & FONT_COLOR_GRAY) > 0) {
				colorInt = SWT.COLOR_LIST_FOREGROUND;
			} else if ((fontInt & FONT_COLOR_GREEN) > 0) {
				colorInt = SWT.COLOR_LIST_FOREGROUND;
			} else if ((fontInt & FONT_COLOR_WHITE) > 0) {
				colorInt = SWT.COLOR_LIST_BACKGROUND;
			} else {
				colorInt = fontInt;
			}
		}
		// getSystemColor returns colors owned by the display, so callers must not dispose them.
		return Display.getDefault().getSystemColor(colorInt);
	}

	public static Color getCustomColor(int R, int G, int B, int defaultFont) {
		Color customColor;
		if (!Display.getDefault().getHighContrast()) {
			// Colors are keyed by their "R.G.B" text; for example, 0, 102, 204 gives "0.102.204".
			// The put is repeated on every call.
			colorRegistry
					.put(R + "." + G + "." + B, new RGB(R, G, B));
			customColor = colorRegistry.get(R + "." + G + "." + B);
		} else {
			// In high contrast the RGB values are ignored and defaultFont is read as flags through
			// getColor.
			customColor = getColor(defaultFont);
		}
		return customColor;
	}

}
