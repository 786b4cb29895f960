package com.ibm.socnet.client.base.util;

import java.util.Vector;

import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;

public class BorderHelper {
	private Vector _childrenV = new Vector();
	private Vector _parentsV = new Vector();
	private BorderPaintListener _painter = new BorderPaintListener();
	private Color _borderColor;

	/**
	 * Constructor for BorderHelper.  Used to accept a border color.
	 * @param borderColor The color for the border.
	 */
	public BorderHelper(Color borderColor) {
		_borderColor = borderColor;
	}

	/**
	 * Draw the border around the specified control.
	 * @param control The control to draw the border around.
	 */
	public void drawBorderFor(Control control) {

		Composite parent = control.getParent();
		//Register the parent, if not already done.
		if(!_parentsV.contains(parent)) {
			_parentsV.add(parent);
			parent.addPaintListener(_painter);
		}

		//Register the child
		_childrenV.add(control);
	}

	/**
	 * Class for painting borders on children of a composite.
	 */
	class BorderPaintListener implements PaintListener {

		public void paintControl(PaintEvent event) {
			//Paint the border for each of the children.
			Control[] children = ((Composite)event.widget).getChildren();
			for(int i = 0; i < children.length; i++) {
				Control child = children[i];
				if(_childrenV.contains(child)) {
					if(child instanceof Text ||
						child instanceof CCombo ||
						child instanceof List ||
						child instanceof Composite) {
						Rectangle bounds = child.getBounds();
						GC gc = event.gc;
						gc.setForeground(_borderColor);
						if(child instanceof CCombo) {
							gc.drawRectangle(bounds.x - 1, bounds.y - 1, bounds.width + 1, bounds.height + 1);
						}
						else {
							gc.drawRectangle(bounds.x - 1, bounds.y - 2, bounds.width + 1, bounds.height + 3);
						}
					}
					else if(child instanceof Table || child instanceof Tree) {
						Rectangle bounds = child.getBounds();
						GC gc = event.gc;
						gc.setForeground(_borderColor);
						gc.drawRectangle(bounds.x - 1, bounds.y - 1, bounds.width + 2, bounds.height + 2);
					}
				}
			}
		}
	}
}
