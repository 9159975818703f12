/*
 * Supplies the GPS status overlay icon from a two-frame resource image strip.
 */
package com.fentarel.ui.overlayicons;

import com.fentarel.ui.FentarelCanvas;

public class GPSOverlayIcon extends OverLayIcon {
	public GPSOverlayIcon(FentarelCanvas baseCanvas) {
		super(baseCanvas, "/res/gpsIconStatus.png", 2);
	}
	
	public String toString()
	{
		return "GPSOverlayIcon";
	}
}
