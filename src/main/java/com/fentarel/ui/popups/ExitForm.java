/*
 * A Yes/No confirmation with a prompt the caller supplies. Yes raises EXITFORM_YES_BUTTON and No
 * raises CANCEL_BUTTON. The buttons are kept in fields only so that dispose can clear them.
 */
package com.fentarel.ui.popups;

import com.fentarel.ui.Event;
import com.fentarel.ui.FentarelCanvas;
import com.fentarel.ui.formelements.Button;

public class ExitForm extends PopUpForm {
    private Button yesButton = null;
    private Button noButton = null;

    public ExitForm(FentarelCanvas parent, String prompt) {
        super(parent, prompt, 0);
    }

    public void initialise() {
        super.initialise();

        yesButton = new Button(this, Event.EXITFORM_YES_BUTTON, "", "Yes");
        yesButton.initialise();
        yesButton.setPosition(10,yesButton.getHeight());
        yesButton.setFromBottom(true);
        yesButton.setType(1);

        noButton = new Button(this, Event.CANCEL_BUTTON, "", "No");
        noButton.initialise();
        noButton.setPosition(10 + noButton.getWidth(), noButton.getHeight());
        noButton.setFromBottom(true);
        noButton.setFromRight(true);
        noButton.setType(2);

        addFormElement(yesButton,true);
        addFormElement(noButton,true);

        // Yes is focused first, so a single confirm triggers EXITFORM_YES_BUTTON.
        setActiveItem(yesButton);
    }

    /**
     * Calls the base dispose first, then drops the button references.
     */
    public void dispose() {
        super.dispose();
        yesButton = null;
        noButton = null;
    }
}
