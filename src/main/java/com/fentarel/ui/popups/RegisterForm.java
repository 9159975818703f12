/*
 * Registration popup with username, email and password boxes, a captcha with its entry box and a
 * refresh button, a terms checkbox with a link, and Register and Cancel buttons. initialise lets
 * PopUpForm place the prompt, then starts a thread that stacks the elements downward from
 * getPromptHeight() + 10. That thread keeps a running yOffset, which ends up as the scrollable
 * height. The same thread fetches the captcha and, when a valid location exists, looks up the
 * country before adding the buttons, so Register and Cancel appear only after those calls return.
 * The getters read the boxes directly, so they need that thread to have created them.
 */
package com.fentarel.ui.popups;

import SelmeVel.Settings;
import SelmeVel.TourismRadioMIDlit;
import SelmeVel.dto.Country;

import com.fentarel.ui.Event;
import com.fentarel.ui.FentarelCanvas;
import com.fentarel.ui.formelements.Button;
import com.fentarel.ui.formelements.CheckBox;
import com.fentarel.ui.formelements.ImageElement;
import com.fentarel.ui.formelements.Label;
import com.fentarel.ui.formelements.TextBox;
import com.fentarel.ui.formelements.URLlink;

import javax.microedition.location.Location;

public class RegisterForm extends PopUpForm
{
    /**
     * A reference to this form, used by the anonymous Runnable to pass the form as each element's
     * parent.
     */
    RegisterForm instance = null;
    FentarelCanvas parent;
    Button cancelButton = null;
    Button okButton = null;
    TextBox usernameTextBox = null;
    TextBox emailTextBox = null;
    TextBox passwordTextBox = null;
    TextBox captchaTextBox = null;
    CheckBox acceptTaCCheckBox = null;
    URLlink urlLink = null;
    private boolean loadingShown = false;
    /**
     * The position given to the constructor; when it is null or not valid, no country lookup is
     * made.
     */
    Location location = null;
    /**
     * Stays null until the lookup returns, or for good if the lookup is skipped; getCountryId then
     * falls back.
     */
    Country country = null;
    /**
     * Set once all input elements exist, before the country lookup and the buttons.
     */
    private boolean initComplete = false;
    
    public RegisterForm(FentarelCanvas canvas, String prompt, Location presentLocation)
    {
        super(canvas, prompt, Event.CANCEL_BUTTON);
        this.parent=canvas;
        location = presentLocation;
        instance = this;
        this.setHeaderMode(false);
    }

    public void initialise()
    {
        super.initialise();
        System.out.println("RegisterForm: promptHeight: " + getPromptHeight());
        // The layout is built on a separate thread, because the country lookup below goes through
        // fentarelComms and would otherwise hold up initialise.
        final Thread t = new Thread(new Runnable()
        {
            public void run()
            {
                // Each label adds its height + 2 and each box its height + 5. For example, with
                // prompt height 40, a 15 px label and a 25 px box, the email label starts at 50 +
                // 15 + 2 + 25 + 5 = 97.
                int yOffset = getPromptHeight() + 10;
                Label usernameLabel = new Label(instance, "Username:");
                usernameLabel.initialise();
                usernameLabel.setPosition(0, yOffset);
                addFormElement(usernameLabel, false);
                yOffset += usernameLabel.getHeight() + 2;
                usernameTextBox = new TextBox(instance, 0);
                usernameTextBox.initialise();
                usernameTextBox.setSize(getWidth(), -1);
                usernameTextBox.setPosition(0, yOffset);
                usernameTextBox.setStretchHorizontally(true);
                addFormElement(usernameTextBox, true);
                yOffset += usernameTextBox.getHeight() + 5;
                // The username box is the first to get focus.
                setActiveItem(usernameTextBox);
                Label emailLabel = new Label(instance, "Email Address:");
                emailLabel.initialise();
                emailLabel.setPosition(0, yOffset);
                addFormElement(emailLabel, false);
                yOffset += emailLabel.getHeight() + 2;
                emailTextBox = new TextBox(instance, 0);
                emailTextBox.initialise();
                emailTextBox.setSize(getWidth(), -1);
                emailTextBox.setPosition(0, yOffset);
                emailTextBox.setStretchHorizontally(true);
                addFormElement(emailTextBox, true);
                yOffset += emailTextBox.getHeight() + 5;
                Label passwordLabel = new Label(instance, "Password:");
                passwordLabel.initialise();
                passwordLabel.setPosition(0, yOffset);
                addFormElement(passwordLabel, false);
                yOffset += passwordLabel.getHeight() + 2;
                passwordTextBox = new TextBox(instance, 0);
                passwordTextBox.initialise();
                passwordTextBox.setSize(getWidth(), -1);
                passwordTextBox.setPosition(0, yOffset);
                passwordTextBox.setPasswordMode(true);
                passwordTextBox.setStretchHorizontally(true);
                addFormElement(passwordTextBox, true);
                yOffset += passwordTextBox.getHeight() + 5;
                // The captcha picture, then the box for its code with a button (42) for a new picture.
                captcha = new ImageElement(instance, TourismRadioMIDlit.fentarelComms.getCaptcha());
                captcha.initialise();
                captcha.setPosition(0, yOffset);
                addFormElement(captcha, false);
                yOffset += captcha.getHeight() + 2;
                Button newCaptchaButton = new Button(instance, Event.REGISTER_REFRESHCAPTCHA_BUTTON, "", "New");
                newCaptchaButton.initialise();
                newCaptchaButton.setPosition(newCaptchaButton.getWidth(), yOffset);
                newCaptchaButton.setFromRight(true);
                captchaTextBox = new TextBox(instance, 0);
                captchaTextBox.initialise();
                // The captcha box leaves room on the same row for the New button plus a 3 px gap.
                captchaTextBox.setSize(getWidth() - newCaptchaButton.getWidth() - 3, -1);
                captchaTextBox.setPosition(0, yOffset);
                addFormElement(captchaTextBox, true);
                addFormElement(newCaptchaButton, true);
                yOffset += captchaTextBox.getHeight() + 5;

                acceptTaCCheckBox = new CheckBox(instance, 0, "I accept the", false);
                acceptTaCCheckBox.initialise();
                acceptTaCCheckBox.setPosition(0, yOffset);
                addFormElement(acceptTaCCheckBox, true);
                urlLink = new URLlink(instance, Event.TANDC_URLLINK, "Terms & Conditions", Settings.getFentarelServerURL()+"/MobileContent.aspx?contentId=TermsAndConditions");
                urlLink.initialise();
                // The link starts where the checkbox ends, 3 px lower, so the two read as one
                // line.
                urlLink.setPosition(acceptTaCCheckBox.getWidth(), yOffset + 3);
                addFormElement(urlLink, true);
                yOffset += acceptTaCCheckBox.getHeight() + 3;
                initComplete = true;
                // Gives other threads a turn before the country lookup, which goes through
                // fentarelComms.
                Thread.yield();
                if (location != null && location.isValid())
                {
                    // The coordinates are sent as "latitude,longitude" built from the two doubles;
                    // for example, -33.9 and 18.4 give "-33.9,18.4".
                    country = TourismRadioMIDlit.fentarelComms.getCountryFromPosition(location.getQualifiedCoordinates().getLatitude() + "," + location.getQualifiedCoordinates().getLongitude());
                }

                okButton = new Button(instance, Event.REGISTER_BUTTON, "", "Register");
                okButton.initialise();
                okButton.setPosition(10, okButton.getHeight());
                okButton.setFromBottom(true);
                okButton.setType(1);

                cancelButton = new Button(instance, Event.CANCEL_BUTTON, "", "Cancel");
                cancelButton.initialise();
                cancelButton.setPosition(cancelButton.getWidth() + 10, cancelButton.getHeight());
                cancelButton.setFromRight(true);
                cancelButton.setFromBottom(true);
                cancelButton.setType(2);
                // The bottom-anchored buttons still add their height to yOffset, so the scrollable
                // height covers their row.
                yOffset += cancelButton.getHeight() + 3;

                addFormElement(okButton, true);
                addFormElement(cancelButton, true);
                setScrollableHeight(yOffset);
            }
        });
        t.start();
    }

    /**
     * Drops the element references before the base disposal; the box and checkbox getters then
     * throw NullPointerException.
     */
    public void dispose()
    {
        okButton = null;
        cancelButton = null;
        usernameTextBox = null;
        emailTextBox = null;
        passwordTextBox = null;
        urlLink = null;
        acceptTaCCheckBox = null;
        super.dispose();
    }

    /**
     * Like the other box getters, this needs the layout thread to have created the box; until then
     * the field is null.
     */
    public String getUsername()
    {
        return usernameTextBox.getText();
    }

    /**
     * Always empty, because the form has no first-name, last-name or confirm field.
     */
    public String getFirstName()
    {
        return "";
    }

    public String getLastName()
    {
        return "";
    }

    public String getEmailAddress()
    {
        return emailTextBox.getText();
    }

    public String getPassword()
    {
        return passwordTextBox.getText();
    }

    public String getConfirm()
    {
        return "";
    }

    public int getCountryId()
    {
        if (country != null)
            return country.CountryId;
        else
            return 223; // fallback when no country was resolved from the position
    }

    public String getCaptcha()
    {
        return captchaTextBox.getText();
    }

    public boolean getAcceptTaC()
    {
        return acceptTaCCheckBox.getState();
    }

    public int getScreenWidth()
    {
        return parent.getWidth();
    }

    public int getScreenHeight()
    {
        return parent.getHeight();
    }

    ImageElement captcha;
    /**
     * Fetches a new captcha on its own thread and swaps it into the existing element, so the
     * layout thread must already have created captcha.
     */
    public void refreshCaptcha()
    {
        Thread t = new Thread(new Runnable()
        {
            public void run()
            {
                captcha.setImage(TourismRadioMIDlit.fentarelComms.getCaptcha());
                repaint();
            }

        });
        t.start();
    }
}
