/*
 * A full-screen list of locally stored footprints with Sync Selected and Close buttons. initialise
 * shows a "loading" placeholder. setFootprints later fills the list, and getSelectedFootprints
 * turns the marked rows back into FootprintEntry objects. setOnlineState enables or disables the
 * sync button.
 */
package com.fentarel.ui.popups;

import SelmeVel.footprint.FootprintEntry;

import com.fentarel.ui.Event;
import com.fentarel.ui.FentarelCanvas;
import com.fentarel.ui.formelements.Button;
import com.fentarel.ui.formelements.ListBox;
import com.fentarel.ui.ribbon.footprints.FootprintDetailListItem;

public class FootprintsListPopup extends PopUpForm {


    private ListBox listBox = null;
    private Button closeButton = null;
    private Button syncButton = null;

    public FootprintsListPopup(FentarelCanvas parent) {
        super(parent, "Footprints List", Event.CANCEL_BUTTON);
    }

    public void initialise() {
        super.initialise();

        listBox = new ListBox(this, Event.FOOTPRINTS_LOCALLIST_LISTBOX);
        listBox.initialise();
        listBox.setPosition(0,getPromptHeight() + 10);        
        listBox.setStretchHorizontally(true);
        // A width of 0 is passed alongside horizontal stretching, and the height is fixed at 200.
        listBox.setSize(0, 200);
        // This text shows until setFootprints is called.
        listBox.setEmptyString("Loading footprints...");
        addFormElement(listBox,true);

        syncButton = new Button(this, Event.FOOTPRINTS_SYNCSELECTED_BUTTON, "", "Sync Selected Footprints");
        syncButton.initialise();
        syncButton.setFromBottom(true);
        syncButton.setPosition(0,syncButton.getHeight());
        syncButton.setType(1);
        addFormElement(syncButton,true);

        closeButton = new Button(this, Event.CANCEL_BUTTON, "", "Close");
        closeButton.initialise();
        closeButton.setFromBottom(true);
        closeButton.setFromRight(true);
        closeButton.setPosition(closeButton.getWidth(), closeButton.getHeight());
        closeButton.setType(1);

        addFormElement(closeButton,true);
    }

    public void dispose() {
        super.dispose();

        listBox = null;
        closeButton = null;
        syncButton = null;
    }

    /**
     * Does nothing if the form is not initialised or has been disposed. A null array throws
     * NullPointerException. The list is cleared before refilling, so repeated calls replace the
     * rows rather than adding to them.
     */
    public void setFootprints(FootprintEntry[] footprints) {
        if (listBox == null) {
            return;
        }

        listBox.clear();
        
        for (int i=0;i<footprints.length;i++) {
            listBox.addItem(new FootprintDetailListItem(footprints[i]));
        }

        // With no entries, the placeholder changes from "Loading footprints..." to say nothing was
        // found.
        if (footprints.length == 0) {
            listBox.setEmptyString("No footprints found");
        }
    }

    public int getScreenWidth() {
        return getBaseCanvas().getWidth();
    }

    public int getScreenHeight() {
        return getBaseCanvas().getHeight();
    }


    /**
     * The count is read once, but getMarkedItems is called again for each element, so it assumes
     * the marks do not change during the loop. Each item is cast through FootprintDetailListItem
     * and its wrapped object. After dispose, listBox is null and this throws.
     */
    public FootprintEntry[] getSelectedFootprints() {
        int markedCount = listBox.getMarkedItems().length;
        FootprintEntry[] fps = new FootprintEntry[markedCount];
        for (int i=0;i<markedCount;i++) {
            fps[i] = (FootprintEntry)((FootprintDetailListItem)listBox.getMarkedItems()[i]).getItem();
        }

        return fps;
    }

    /**
     * Ignored when the button is not there, before initialise or after dispose.
     */
    public void setOnlineState(boolean state) {
        if (syncButton != null) {
            if (state) {
                syncButton.enable();
            } else {
                syncButton.disable();
            }
        }
    }
}
