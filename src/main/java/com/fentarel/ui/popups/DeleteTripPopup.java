/*
 * A confirmation pop-up for deleting one trip. It shows the trip's name between Yes and No
 * buttons. Yes raises TRIPS_DELETETRIP_BUTTON and No raises CANCEL_BUTTON, and the handler can
 * read the trip back through getPackagePair.
 */
package com.fentarel.ui.popups;

import SelmeVel.data.PackagePair;

import com.fentarel.ui.Event;
import com.fentarel.ui.FentarelCanvas;
import com.fentarel.ui.formelements.Button;
import com.fentarel.ui.formelements.Label;

public class DeleteTripPopup extends PopUpForm {

    /**
     * The trip that Yes refers to, fixed for the popup's lifetime.
     */
    private final PackagePair packagePair;

    public DeleteTripPopup(FentarelCanvas parent, PackagePair packagePair) {
        super(parent, "Delete this trip?", Event.CANCEL_BUTTON);
        this.packagePair = packagePair;
    }

     public void initialise() {
        super.initialise();

        Label lab = new Label(this, packagePair.name);
        lab.initialise();
        lab.setCenterHorizontally(true);
        lab.setPosition(0, getPromptHeight() + 10);
        addFormElement(lab,false);
        
        Button deleteYesButton = null;
        deleteYesButton = new Button(this, Event.TRIPS_DELETETRIP_BUTTON, "", "Yes");
        deleteYesButton.initialise();
        // Both buttons are 10 pixels in from their side and anchored to the bottom. The No button
        // adds its own width to the offset because it is anchored from the right.
        deleteYesButton.setPosition(10,deleteYesButton.getHeight());
        deleteYesButton.setFromBottom(true);
        deleteYesButton.setType(1);

        Button deleteNoButton = null;
        deleteNoButton = new Button(this, Event.CANCEL_BUTTON, "", "No");
        deleteNoButton.initialise();
        deleteNoButton.setPosition(10 + deleteNoButton.getWidth(), deleteNoButton.getHeight());
        deleteNoButton.setFromBottom(true);
        deleteNoButton.setFromRight(true);
        deleteNoButton.setType(2);

        addFormElement(deleteYesButton,true);
        addFormElement(deleteNoButton,true);

        // Yes starts focused, so confirming right away deletes the trip.
        setActiveItem(deleteYesButton);
    }

    /**
     * A fixed 110-pixel height, enough for the name label and one row of buttons.
     */
    public int getScreenHeight() {
        return 110;
    }

    public final PackagePair getPackagePair() {
        return this.packagePair;
    }
}
