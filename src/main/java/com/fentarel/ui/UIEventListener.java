package com.fentarel.ui;

import com.fentarel.ui.formelements.FormElement;

/**
 * Every ScreenElement sends its events to its FentarelCanvas through this interface.
 */
public interface UIEventListener
{
	/**
	 * Sends an event to the listener
	 * @param	id			The event identifier
	 * @param	sender		The object that sent the event
	 * @param	data		Any data to pass to event
	 */
	void eventOccurred(int id, FormElement sender, Object data);
}
