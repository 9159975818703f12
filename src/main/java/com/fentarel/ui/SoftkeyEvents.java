package com.fentarel.ui;

import com.fentarel.ui.formelements.Button;
import com.fentarel.ui.formelements.FormElement;

/**
 * Registers a global that allows you to set soft keys from anywhere.
 */
public class SoftkeyEvents
{
	/**
	 * Static, so the last setSoftkeys call wins for the whole application.
	 */
	private static FormElement left = null;
	private static FormElement right = null;
	/**
	 * Set the Softkeys to use
	 * @param	_left	The left softkey
	 * @param	_right	The right softkey
	 */
	public static void setSoftkeys(FormElement _left, FormElement _right)
	{
		left	= _left;
		right	= _right;

	}
	/**
	 * Get the left softkey object
	 * @return	FormElement
	 */
	public static FormElement getLeft()
	{
		return left;
	}
	/**
	 * Get the right softkey object
	 * @return	FormElement
	 */
	public static FormElement getRight()
	{
		return right;
	}

	/**
	 * Get the label of the left button
	 * @return String
	 */
	public static String getLeftLabel()
	{
		// Has no default: left must be a non-null Button, otherwise this call throws.
		return ((Button)left).getLabel();
	}

	/**
	 * Get the label of the right button, or "Exit" if none is set
	 * @return String
	 */
	public static String getRightLabel()
	{
		// A null right key reads as "Exit". A non-null one must be a Button, or the cast throws.
		if(null==right)
			return "Exit";
		else
			return ((Button)right).getLabel();
	}
}
