package com.fentarel.ui.formelements;

import com.fentarel.ui.ScreenElement;

/**
 * Base of the elements placed on a Form. It carries the element id that FentarelCanvas.eventOccurred
 * switches on, and sends the element's events to the canvas.
 */
public abstract class FormElement extends ScreenElement implements IFormElement
{
	private final int elementID;

	public FormElement(ScreenElement parent, int elementid)
	{
		super(parent);
		this.elementID = elementid;
	}

	public int getElementID()
	{
		return elementID;
	}

	/**
	 * Subclasses call this last, once their fonts and images are loaded.
	 */
	public void initialise()
	{
		initialised = true;
	}

	public void dispose()
	{
		initialised = false;
	}

	/**
	 * The listener is the canvas, whose eventOccurred is synchronized, so callers must not hold
	 * their own locks here.
	 */
	protected void triggerEvent(int eventId, Object data)
	{
		getEventListener().eventOccurred(eventId, this, data);
	}

	public void setStretchHorizontally(boolean stretch)
	{
		stretchHorizontally = stretch;
	}

	public void setStretchVertically(boolean stretch)
	{
		stretchVertically = stretch;
	}

	public void setCenterHorizontally(boolean center)
	{
		centerHorizontally = center;
	}

	/** The y position is then the distance up from the parent's bottom edge. */
	public void setFromBottom(boolean fromBottom)
	{
		this.fromBottom = fromBottom;
	}

	/** The x position is then the distance left from the parent's right edge. */
	public void setFromRight(boolean fromRight)
	{
		this.fromRight = fromRight;
	}

	public void setLowerY(int y)
	{
		yLowerBound = y;
	}
}
