/*
 * Button that always uses the image /res/45x30Button.png with the given event id and label.
 */
package com.fentarel.ui.formelements;

import com.fentarel.ui.ScreenElement;

public class NarrowButton extends Button {

    public NarrowButton(ScreenElement parent, int elementid, String label) {
        super(parent, elementid, "/res/45x30Button.png", label);
    }
}
