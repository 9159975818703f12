/*
 * A full-screen pop-up shown with a caller-supplied prompt. It hosts one RibbonHelpForm with the
 * "WELCOME" content, sized to fill the area below the prompt. Closing it raises
 * REGISTER_CLOSE_BUTTON.
 */
package com.fentarel.ui.popups;

import com.fentarel.ui.Event;
import com.fentarel.ui.FentarelCanvas;
import com.fentarel.ui.ribbon.RibbonHelpForm;

public class FirstBootForm extends PopUpForm {

    FentarelCanvas parent;
    RibbonHelpForm helpForm = null;
    
    public FirstBootForm(final FentarelCanvas parent,final String prompt) {
        super(parent, prompt, Event.REGISTER_CLOSE_BUTTON);
        this.parent = parent;
    }
    
    public void initialise() {
        super.initialise();

        
        helpForm = new RibbonHelpForm(this,"WELCOME", true);
        helpForm.initialise();
        helpForm.setPosition(0, 0);
        helpForm.setStretchHorizontally(true);
        // The height is the form height less the prompt and a 5-pixel margin. The position set
        // just before is replaced on the next line, which moves the form below the prompt.
        helpForm.setSize(-1,getHeight() - 5 - getPromptHeight());
        helpForm.setPosition(0,getPromptHeight());
        addFormElement(this.helpForm,true);

        // Focus goes to the help form, so key input reaches it at once.
        setActiveItem(helpForm);
        
    }

    public void dispose() {
        super.dispose();
        this.helpForm = null;
    }
    
    public int getScreenWidth() {
        return parent.getWidth();
    }
    
    public int getScreenHeight() {
        return parent.getHeight();
    }

    /**
     * Together with the canvas width and height, this makes the form cover the whole canvas.
     */
    public int getYPosition() {
        return 0;
    }
}
