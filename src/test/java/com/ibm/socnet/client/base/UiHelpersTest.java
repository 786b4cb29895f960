/*
 * SWT checks of the UI helpers on the default display: a web page opened in its own shell, fonts
 * and colours from FontHelper flag sets, a MenuCreator that fills its menu only once, and
 * BorderHelper painting borders only around children that were registered with it. They need a
 * display able to create shells; the web page test also copes with a machine that has no browser
 * engine.
 */
package com.ibm.socnet.client.base;

import static org.junit.Assert.*;

import com.ibm.socnet.client.base.util.BorderHelper;
import com.ibm.socnet.client.base.util.FontHelper;
import com.ibm.socnet.client.base.util.MenuCreator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

public class UiHelpersTest {

	/**
	 * The default display, made on the thread that runs the tests, which then owns all widgets
	 * created here.
	 */
	static Display d;

	@BeforeClass
	public static void start() throws Exception {
		OsgiHarness.start();
		d = Display.getDefault();
	}

	@Test
	public void webPageInOwnShellWithoutHtmlProgram() {
		// Skipped unless no program is registered for .html, so OpenWebPage must show the page in
		// a shell of its own.
		Assume.assumeTrue(Program.findProgram(".html") == null);
		boolean engine = true;
		try {
			new OpenWebPage("Web page", "about:blank");
		} catch (SWTError e) {
			engine = false; // no browser engine on this machine: the shell is made, its browser is not
		}
		Shell[] all = d.getShells();
		Shell page = null;
		// The page shell is found by its title; if several match, the last one wins.
		for (int i = 0; i < all.length; i++)
			if ("Web page".equals(all[i].getText()))
				page = all[i];
		assertNotNull(page);
		if (engine) {
			assertTrue(page.getChildren()[0] instanceof Browser);
			// The browser is the first child and is sized 700 by 500.
			assertEquals(new Point(700, 500), page.getChildren()[0].getSize());
		}
		assertNotNull(page.getImage());
		page.dispose();
	}

	@Test
	public void fontStyleAndSize() {
		FontData sys = d.getSystemFont().getFontData()[0];
		FontData f = FontHelper.getFont(FontHelper.BOLD_BLACK).getFontData()[0];
		assertTrue((f.getStyle() & SWT.BOLD) != 0);
		assertEquals(sys.getHeight(), f.getHeight());
		// normal style wins over bold
		f = FontHelper.getFont(FontHelper.FONT_STYLE_NORMAL | FontHelper.FONT_STYLE_BOLD | FontHelper.FONT_SIZE_LARGER).getFontData()[0];
		assertEquals(0, f.getStyle() & SWT.BOLD);
		assertEquals(sys.getHeight() + 3, f.getHeight());
		assertEquals(sys.getHeight() + 1, FontHelper.getFont(FontHelper.FONT_SIZE_LARGE).getFontData()[0].getHeight());
		// white keeps the size, small keeps its colour
		assertEquals(sys.getHeight(), FontHelper.getFont(FontHelper.FONT_COLOR_WHITE).getFontData()[0].getHeight());
		// A size-only flag gives a colour other than the system white.
		assertNotEquals(d.getSystemColor(SWT.COLOR_WHITE), FontHelper.getColor(FontHelper.FONT_SIZE_SMALL));
	}

	@Test
	public void menuFilledOnce() {
		final int[] fills = { 0 };
		MenuCreator mc = new MenuCreator() {
			protected void fillMenu(Menu menu) {
				fills[0]++;
				addMenuItem("Item", null, null, SWT.PUSH);
			}
		};
		Shell s = new Shell(d);
		Menu bar = new Menu(s, SWT.BAR);
		Menu m = mc.getMenu(bar);
		// A second getMenu on the same parent returns the same menu without calling fillMenu
		// again.
		assertSame(m, mc.getMenu(bar));
		assertEquals(1, fills[0]);
		assertEquals(1, m.getItemCount());
		s.dispose();
	}

	@Test
	public void borderOnlyForRegisteredChildren() {
		Shell s = new Shell(d);
		Text registered = new Text(s, SWT.NONE), other = new Text(s, SWT.NONE);
		registered.setBounds(20, 20, 50, 20);
		other.setBounds(100, 20, 50, 20);
		new BorderHelper(d.getSystemColor(SWT.COLOR_RED)).drawBorderFor(registered);
		Image img = new Image(d, 200, 60);
		GC gc = new GC(img);
		Event e = new Event();
		e.gc = gc;
		// A paint event is sent by hand with a GC on an offscreen image, so the borders drawn by
		// the shell's paint listener land in that image.
		s.notifyListeners(SWT.Paint, e);
		gc.dispose();
		ImageData data = img.getImageData();
		// The pixel one left of and two above the registered text, which starts at (20, 20), is
		// red, so the border lies outside the child's bounds; the same spot beside the
		// unregistered text at (100, 20) is not.
		assertEquals(new RGB(255, 0, 0), data.palette.getRGB(data.getPixel(19, 18)));
		assertNotEquals(new RGB(255, 0, 0), data.palette.getRGB(data.getPixel(99, 18)));
		img.dispose();
		s.dispose();
	}
}
