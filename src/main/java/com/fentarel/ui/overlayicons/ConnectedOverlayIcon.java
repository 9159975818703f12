/*
 * Supplies the connection status overlay icon, whose resource image strip holds two state frames.
 */
package com.fentarel.ui.overlayicons;

import com.fentarel.ui.FentarelCanvas;

public class ConnectedOverlayIcon extends OverLayIcon {
	public ConnectedOverlayIcon(FentarelCanvas baseCanvas) {
		super(baseCanvas, "/res/connectedStatusIcon.png", 2);
	}
	
	public String toString()
	{
		return "ConnectedOverlayIcon";
	}
}
