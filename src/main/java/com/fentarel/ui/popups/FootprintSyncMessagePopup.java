/*
 * A Yes/No confirmation before uploading the selected footprints and their images. It stacks two
 * wrapped, centred labels under the prompt and puts the buttons at the bottom. Yes raises
 * FOOTPRINTS_SYNCCONF_BUTTON and No raises CANCEL_BUTTON. The console lines trace how far
 * initialise has got.
 */
package com.fentarel.ui.popups;

import com.fentarel.ui.Event;
import com.fentarel.ui.FentarelCanvas;
import com.fentarel.ui.formelements.Button;
import com.fentarel.ui.formelements.Label;

public class FootprintSyncMessagePopup extends PopUpForm {


    private Button yesButton = null;
    private Button noButton = null;

    public FootprintSyncMessagePopup(FentarelCanvas parent) {
        super(parent, "Sync footprints", Event.CANCEL_BUTTON);
    }

    public void initialise() {
        super.initialise();

        System.out.println("FootprintSyncMessagePopUp: initializing");

        Label label = new Label(this,"Upload the selected footprint(s) and all associated images?");
        label.initialise();
        label.setPosition(0, getPromptHeight() + 15);
        label.setWrap(true);
        // Wrapping with full width and height -1 lets the question take as many lines as it needs.
        // The second label's y depends on the height that results.
        label.setSize(getWidth(),-1);
        label.setCenterHorizontally(true);
        addFormElement(label,false);

        System.out.println("FootprintSyncMessagePopUp: created label 1");
        
        Label label2 = new Label(this,"(The footprint(s) will only be accessible to you)");
        label2.initialise();
        // The second label is placed 5 pixels below the first label's actual height. For example,
        // with a 20-pixel prompt and a 30-pixel first label, it goes at y = 20 + 15 + 30 + 5 = 70.
        label2.setPosition(0, getPromptHeight() + 15 + label.getHeight() + 5);
        label2.setWrap(true);
        label2.setSize(getWidth(),-1);
        label2.setCenterHorizontally(true);
        addFormElement(label2,false);

        System.out.println("FootprintSyncMessagePopUp: created label 2");
        
        yesButton = new Button(this, Event.FOOTPRINTS_SYNCCONF_BUTTON, "", "Yes");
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

        // Focus starts on Yes, so confirming at once starts the sync.
        setActiveItem(yesButton);
    }

    public void dispose() {
        super.dispose();
        yesButton = null;
        noButton = null;
    }

    /**
     * Fixed at 210 by 180 pixels, independent of canvas size, so both labels and the button row
     * must fit inside it.
     */
    public int getScreenWidth() {
        return 210;
    }

    public int getScreenHeight() {
        return 180;
    }
}
