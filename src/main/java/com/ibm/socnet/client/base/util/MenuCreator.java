/*
 * Holds one SWT Menu for a JFace action's drop-down and helps to populate and position it. The
 * menu is created by a constructor or, lazily, by getMenu(Menu). getMenu(Menu) also calls the
 * fillMenu hook once, and fillMenu does nothing here. addMenuItem always appends to the held menu,
 * so that menu must exist first.
 */
package com.ibm.socnet.client.base.util;

import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

public class MenuCreator implements IMenuCreator {

	private Menu _menu = null;
	private boolean _menuFilled = false;
	private Control _parent = null;
	
	public MenuCreator() {}
	
	public MenuCreator(Control parent) {
		_menu = new Menu(parent);
		_parent = parent;
	}
	
   	/**
   	 * Builds a drop-down menu under the given menu; _parent stays null here.
   	 */
   	public MenuCreator(Menu menu) {
	   	this._menu = new Menu(menu);
   	}

	@Override
	public void dispose() {
		if (this._menu != null)
			this._menu.dispose();
	}

	public Menu getMenu() {
		return this._menu;
	}
	
	@Override
	public Menu getMenu(Control parent) {
		return this._menu;
	}

	@Override
	public Menu getMenu(Menu parent) {

		// With the no-argument constructor, the menu is created here as a drop-down of parent.
		if( _menu == null ) {
			_menu = new Menu( parent );
		}
		
		/* fill menu only once */
		if( !_menuFilled ) {
			fillMenu( _menu );
			_menuFilled = true;
		}
		
		return _menu;
	}
	
	protected void fillMenu( Menu menu ) {
		// do nothing
	}
	
	public MenuItem addMenuSeparator() {
		// Text, image and listener are all null, so only the SWT.SEPARATOR style is applied.
		return addMenuItem( null, null, null, SWT.SEPARATOR );
	}
	
	public MenuItem addMenuItem( String text, Image image, SelectionListener listener, int style ) {
		return addMenuItem(text, image, listener, style, null);
	}
	
	public MenuItem addMenuItem(String text, Image image,
			SelectionListener listener, int style, Object data) {
		// Null arguments are skipped, so the item keeps SWT defaults for anything not given.
		MenuItem item = new MenuItem(_menu, style);
		
		if( text != null ) {
			item.setText( text );
		}
		
		if( image != null ) {
			item.setImage( image );
		}
		
		if( listener != null ) {
			item.addSelectionListener( listener );
		}
		
		if( data != null ) {
			item.setData(data);
		}
	
		return item;
	}
	
	public void setMenuLocation(Control c) {
		// Places the menu at the control's bottom-left corner. A control 24 high gives (0, 24) in
		// its own coordinates, and that point is then mapped to display coordinates.
		Point location = new Point(0, 0 + c.getSize().y);

		location = Display.getCurrent().map(c, null, location);

		this._menu.setLocation(location);
	}
	
	public void setMenuLocation() {
		setMenuLocation(_parent);
	}
	
	/**
	 * point is read in _parent's coordinates and mapped to the display. Copying it into a new
	 * Point leaves the caller's object unchanged.
	 */
	public void setMenuLocation(Point point) {
		Point location = new Point(0, 0);

		location.x = point.x;
		location.y = point.y;
		location = Display.getCurrent().map(_parent, null, location);

		this._menu.setLocation(location);
	}

}
