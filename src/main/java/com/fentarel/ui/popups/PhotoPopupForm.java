/*
 * Shows a photo in a popup with an optional wrapped description and a Close button that raises
 * Event.CANCEL_BUTTON. initialise first lets PopUpForm place the prompt, then adds the description
 * label so its height is known, then the button, and only then scales the photo. A landscape photo
 * is scaled to the form width, and a portrait one to the height left over. The description is
 * moved below the scaled image at the end. The screen size comes from the parent canvas.
 */
package com.fentarel.ui.popups;

import SelmeVel.util.Utils;

import com.fentarel.ui.Event;
import com.fentarel.ui.FentarelCanvas;
import com.fentarel.ui.formelements.Button;
import com.fentarel.ui.formelements.ImageElement;
import com.fentarel.ui.formelements.Label;

import javax.microedition.lcdui.Image;

public class PhotoPopupForm extends PopUpForm
{
    /**
     * The full-size photo; initialise only reads it to build the thumbnail that is actually shown.
     */
    private final Image        image;
    private final String       description;
    /**
     * The canvas kept so that getScreenWidth and getScreenHeight report its size.
     */
    private final FentarelCanvas parent;

    public PhotoPopupForm(FentarelCanvas Parent, String Description, Image photo)
    {
        super(Parent, "Footprint Photo", Event.CANCEL_BUTTON);
        this.image        = photo;
        this.parent       = Parent;
        this.description  = Description;
        System.out.println("PhotoPopupForm: image:  " + image);
    }

    public void initialise()
    {
        super.initialise();
        Label lab = null;
        // A null or empty description adds no label, and lab stays null, so the height budget and
        // the final repositioning both skip it.
        if (description != null && description.length() > 0)
        {
            lab = new Label(this, description);
            lab.initialise();
            // The label is 10 px narrower than the form and is later placed at x 5, which leaves 5
            // px on either side.
            lab.setSize(this.getWidth() - 10, -1);
            lab.setWrap(true);
            this.addFormElement(lab, false);
        }
        Button button;
        button = new Button(this, Event.CANCEL_BUTTON, "", "Close");
        button.initialise();
        button.setFromBottom(true);
        button.setCenterHorizontally(true);
        button.setPosition(0, button.getHeight());
        button.setType(2);
        this.addFormElement(button, true);
        Image thumb = null;
        // A square photo (width equal to height) takes the portrait branch and is sized by height.
        if (image.getWidth() > image.getHeight())
        {
            thumb = Utils.createThumbnail(image, this.getWidth(), -1);
        } else
        {
            // Portrait photo: fit into the height left over by the prompt, button and description
            int h = this.getFormHeight();
            // For example, with form height 300, button 30, prompt height 40 and description 50: h
            // = 300 - 30 - 15 - 40 - 50 - 8 = 157.
            h -= button.getHeight();
            h -= 15;
            h -= this.getPromptHeight();
            if (lab != null)
            {
                h -= lab.getHeight();
                h -= 8;
            }

            thumb = Utils.createThumbnail(image, -1, h);
        }

        ImageElement imageElement = new ImageElement(this, thumb);
        imageElement.initialise();
        imageElement.setCenterHorizontally(true);
        // The image sits 10 px below the prompt area, and the description is later set at prompt
        // height + 20 + image height, which is 10 px below the image.
        imageElement.setPosition(0, this.getPromptHeight() + 10);
        addFormElement(imageElement, false);
        if (lab != null)
            lab.setPosition(5, this.getPromptHeight() + 20 + imageElement.getHeight());
    }

    public void dispose()
    {
        super.dispose();
    }

    public int getScreenHeight()
    {
        return parent.getHeight();
    }

    public int getScreenWidth()
    {
        return parent.getWidth();
    }
}
