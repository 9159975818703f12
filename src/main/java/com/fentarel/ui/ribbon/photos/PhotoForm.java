/*
 * Builds the photo panel of the ribbon: initialise() lays out a take-photo button, a help form,
 * help and close buttons and a PhotoListBox, adding all but the help form with addFormElement.
 * Photos are not loaded here; loadImages() hands off to the list box's populateListBox and does
 * nothing once dispose() has cleared the list box.
 */
package com.fentarel.ui.ribbon.photos;

import com.fentarel.ui.Event;
import com.fentarel.ui.formelements.Button;
import com.fentarel.ui.ribbon.RibbonForm;
import com.fentarel.ui.ribbon.RibbonHelpForm;
import com.fentarel.ui.ribbon.RibbonIcon;

public class PhotoForm extends RibbonForm
{
    PhotoListBox listbox = null;
    boolean populated = false;    
    private Button takePhotoNowButton = null;
    private Button closeButton = null;
    private Button helpButton = null;        
    
    public PhotoForm(RibbonIcon parent)
    {
        super(parent);
    }
        
    public void initialise()
    {
        super.initialise();
        takePhotoNowButton = new Button(this, Event.FOOTPRINTS_TAKEPHOTO_BUTTON, "", "Take photo now");
        takePhotoNowButton.initialise();
        takePhotoNowButton.setCenterHorizontally(true);
        takePhotoNowButton.setPosition(0, 10);
        addFormElement(takePhotoNowButton, true);
        
        helpForm = new RibbonHelpForm(this, "PHOTOS", false);
        helpForm.initialise();
        helpForm.setPosition(0, 0);
        helpForm.setStretchHorizontally(true);
        helpForm.setSize(-1, getHeight());

        helpButton = new Button(this, Event.FORM_HELP_BUTTON, "", "Help");
        helpButton.initialise();
        helpButton.setPosition(2, helpButton.getHeight() + 2);
        helpButton.setType(1);
        helpButton.setVisibility(true);
        addFormElement(helpButton, true);
        
        closeButton = new Button(this, Event.FORM_CLOSE_BUTTON, "", "Close");
        closeButton.initialise();
        closeButton.setPosition(closeButton.getWidth() + 2, closeButton.getHeight() + 2);
        closeButton.setType(2);
        closeButton.setVisibility(true);
        addFormElement(closeButton, true);
        
        listbox = new PhotoListBox(this, 0);
        listbox.initialise();
        listbox.setEmptyString("No photos found");
        // The list box starts 37 pixels down and leaves 23 pixels free below it and 5 on each
        // side, so on a 240 by 320 form it is 230 wide and 320 - 37 - 23 = 260 high.
        listbox.setSize(getWidth() - 10, getHeight() - 37 - 23);
        listbox.setPosition(5, 37);
        addFormElement(listbox, true);            
    }
    
    public void dispose()
    {
        super.dispose();
        listbox = null;
    }
    
    public void loadImages()
    {              
        // Null after dispose(), so a late call from the loading thread does nothing instead of
        // throwing.
        if (listbox != null)
        {
            listbox.populateListBox();        
        }
    }
}
