/*
 * Supplies the footprint status overlay icon, whose resource image strip holds three equal-width
 * state frames.
 */
package com.fentarel.ui.overlayicons;

import com.fentarel.ui.FentarelCanvas;

public class FootprintOverlayIcon extends OverLayIcon 
{
	public FootprintOverlayIcon(FentarelCanvas baseCanvas) 
	{
		super(baseCanvas, "/res/footprintStatusIcon.png", 3);
	}
	
	public String toString()
	{
		return "FootprintOverlayIcon";
	}
}
