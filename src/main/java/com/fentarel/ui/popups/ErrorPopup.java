/*
 * An information or error message in a fixed-size pop-up. The isError flag chooses the title and
 * turns the message red, and showLoading only makes the box taller.
 */
package com.fentarel.ui.popups;

import com.fentarel.ui.FentarelCanvas;
import com.fentarel.ui.formelements.Label;

public class ErrorPopup extends PopUpForm {

    private boolean showLoading = false;
    private boolean isError = true;
    private String errorMessage = "";

    public ErrorPopup(FentarelCanvas parent, String errorMesage, boolean isError, boolean showLoading) {
        // The title comes from isError. This form passes 0 as the event code, where others pass
        // CANCEL_BUTTON.
        super(parent, isError ? "Error!" : "Info", 0);
        this.errorMessage = errorMesage;
        this.isError = isError;
        this.showLoading = showLoading;
    }

    public void initialise() {
        super.initialise();

        Label errorLabel = new Label(this, errorMessage);
        errorLabel.initialise();
        errorLabel.setCenterHorizontally(true);
        errorLabel.setPosition(4, 33);
        errorLabel.setWrap(true);
        // The label spans the form's width with height -1, so wrapping decides how tall a long
        // message becomes.
        errorLabel.setSize(getWidth(), -1);
        if (this.isError) {
            errorLabel.setFontCode(Label.RED);
        }

        addFormElement(errorLabel,false);

    }

    /**
     * The extra 40 pixels with showLoading are the only effect of that flag in this class.
     */
    public int getScreenHeight() {
        if (this.showLoading) {
            return 160;
        } else {
            return 120;
        }
    }

    public int getScreenWidth() {
        return 180;
    }
}
