/*
 * Builds the settings panel from values held by the parent SettingsIcon, and writes some of the
 * chosen values back to it when the panel closes. initialise creates a few controls at once, then
 * starts a background thread that initialises, lays out and adds every control in one vertical
 * pass, and enables or disables them. The opening flag, guarded by formLock, makes dispose wait
 * until that thread has signalled completion before it reads control state back into the parent.
 * The public setters let the parent change control state later, and each skips a control whose
 * field is still null or has been cleared by dispose.
 */
package com.fentarel.ui.ribbon.settings;

import com.fentarel.ui.Event;
import com.fentarel.ui.formelements.Button;
import com.fentarel.ui.formelements.CheckBox;
import com.fentarel.ui.formelements.Label;
import com.fentarel.ui.formelements.RadioGroup;
import com.fentarel.ui.ribbon.RibbonForm;
import com.fentarel.ui.ribbon.RibbonHelpForm;

/**
 * Keeps a reference to each control so the setters and dispose can reach it; a field is null until
 * it is created and after dispose clears it.
 */
public class SettingsForm extends RibbonForm {
	/**
	 * Of these buttons, updateUserPostionButton, aboutButton, helpButton and closeButton are
	 * created on the caller's thread in initialise; loginNowButton and showWelcomeScreen are
	 * created only inside the background thread.
	 */
	Button updateUserPostionButton=null, closeButton=null, helpButton=null, 
		loginNowButton = null, showWelcomeScreen=null, aboutButton=null;
    RadioGroup positionUpdateGroup=null, footprintPrivacyGroup = null;
    CheckBox loginAutomaticallyCheckBox=null, trackMeCheckBox=null,
    	publishStatusUpdatesToFacebook=null, publishFootprintsToFacebook=null,
    	onlineModeCheckBox=null;
    SettingsIcon parent;
    /**
     * Monitor for the opening flag; the background thread notifies on it and dispose waits on it.
     */
    final Object formLock = new Object();
    /**
     * True from the start of initialise until the background thread has finished laying out and
     * enabling the controls.
     */
    boolean opening = false;

    public SettingsForm(SettingsIcon parent) {
        super(parent);
        this.parent = parent;
    }

    public void initialise() {
        super.initialise();
        scrollToTop();
        // The flag is set before the thread starts, so a dispose call that arrives straight away
        // already sees opening as true and waits.
        synchronized(formLock) {
        	opening = true;
        }
        // These controls are constructed here but are initialised, positioned and added in the
        // background thread; constructing them first means their fields are already set when that
        // thread runs.
        positionUpdateGroup = new RadioGroup(this, Event.SETTINGS_UPDATE_POSITION_RADIOGROUP);
        updateUserPostionButton = new Button(this, Event.SETTINGS_UPDATE_POSITION_NOW_BUTTON, "", "Update Position Now");
        trackMeCheckBox = new CheckBox(this, Event.SETTINGS_TRACKME_CHECKBOX, "Center map on me", parent.trackMe());
        aboutButton = new Button(this, Event.SETTINGS_ABOUT_BUTTON, "", "About");
        // The help form is sized to the form's full height, and the background thread calls
        // initialise on it a second time.
        this.helpForm = new RibbonHelpForm(this, "SETTINGS", false);
        helpForm.initialise();
        helpForm.setPosition(0, 0);
		helpForm.setStretchHorizontally(true);
        helpForm.setSize(-1, this.getHeight());
        helpButton = new Button(this, Event.SETTINGS_MENU_BUTTON, "", "Menu");
        closeButton = new Button(this, Event.FORM_CLOSE_BUTTON, "", " Close");
        // The anonymous Runnable needs its own reference to the form, because inside run() `this`
        // is the Runnable.
        final SettingsForm instance = this;
        // Remaining elements are built on a background thread; dispose() waits until it finishes
        Thread t = new Thread(new Runnable() {
        	public void run() {
        		try {
        			// yOffset is the running vertical cursor. Each element is placed at it, and
        			// the cursor then moves down by that element's height plus a gap: 5 or 7
        			// within a section and 15 before a new section. For example, a label 20 high
        			// at 0 moves the cursor to 25.
        			int yOffset = 0;
        			Label loginLabel = new Label(instance, "Login Settings:");
        			loginLabel.initialise();
        			loginLabel.setPosition(0, yOffset);
        			loginLabel.setCenterHorizontally(true);
        			loginLabel.setFontCode(Label.BLACK_BOLD);
        			addFormElement(loginLabel, false);
        			yOffset += loginLabel.getHeight() + 5;
        			loginAutomaticallyCheckBox = new CheckBox(instance, Event.SETTINGS_LOGINSTARTUP_CHECKBOX, "Login on startup", parent.loginAtStartup());
        			loginAutomaticallyCheckBox.initialise();
        			// The checkbox sits 4 below the row's top, and the Login Now button goes on
        			// the same row, 5 to the right of the checkbox's width.
        			loginAutomaticallyCheckBox.setPosition(0, yOffset+4);
        			loginAutomaticallyCheckBox.setState(parent.loginAtStartup());
        			addFormElement(loginAutomaticallyCheckBox, true);
        			loginNowButton = new Button(instance, Event.SETTINGS_LOGINNOW_BUTTON, "", "Login Now");
        			loginNowButton.initialise();
        			loginNowButton.setPosition(loginAutomaticallyCheckBox.getWidth()+5, yOffset);
        			// Whether Login Now can be clicked comes from the parent, and
        			// setLoginButtonState can change it later.
        			if (parent.enableLoginStatus()) {
        				loginNowButton.enable();
        			} else {
        				loginNowButton.disable();
        			}
        			addFormElement(loginNowButton, true);
        			yOffset += loginNowButton.getHeight() + 15;

        			Label positionUpdateLabel = new Label(instance, "Update your position to the fentarel server every:");
        			positionUpdateLabel.initialise();
        			positionUpdateLabel.setPosition(5, yOffset);
        			positionUpdateLabel.setFontCode(Label.BLACK_BOLD);
        			positionUpdateLabel.setWrap(true);
        			positionUpdateLabel.setSize(getWidth(), -1);
        			positionUpdateLabel.setCenterHorizontally(true);
        			positionUpdateLabel.setStretchHorizontally(true);
        			addFormElement(positionUpdateLabel, false);
        			yOffset += positionUpdateLabel.getHeight() + 2;

        			positionUpdateGroup.initialise();
        			positionUpdateGroup.setPosition(15, yOffset);
        			positionUpdateGroup.addItem("5 mins");
        			positionUpdateGroup.addItem("30 mins");
        			positionUpdateGroup.addItem("1 hour");
        			positionUpdateGroup.addItem("manually");
        			// The index follows the order of the items added above (0 = 5 mins, 1 = 30
        			// mins, 2 = 1 hour, 3 = manually), and dispose writes the selected index back
        			// through setUserPositionUpdateMode.
        			positionUpdateGroup.setSelectedIndex(parent.getUserPositionUpdateMode());
        			positionUpdateGroup.setStretchHorizontally(true);
        			addFormElement(positionUpdateGroup, true);
        			System.out.println("positionUpdateGroup");
        			yOffset += positionUpdateGroup.getHeight() + 2;

        			updateUserPostionButton.initialise();
        			// The x position is replaced by horizontal centring, and the width is fixed at
        			// 50.
        			updateUserPostionButton.setPosition(-1, yOffset);
        			updateUserPostionButton.setWidth(50);
        			updateUserPostionButton.setCenterHorizontally(true);
        			addFormElement(updateUserPostionButton, true);
        			yOffset += updateUserPostionButton.getHeight() + 15;

        			Label footprintPrivacyLabel = new Label(instance, "Footprint Privacy:");
        			footprintPrivacyLabel.initialise();
        			footprintPrivacyLabel.setPosition(0, yOffset);
        			footprintPrivacyLabel.setCenterHorizontally(true);
        			footprintPrivacyLabel.setFontCode(Label.BLACK_BOLD);
        			addFormElement(footprintPrivacyLabel, false);
        			yOffset += footprintPrivacyLabel.getHeight() + 5;

        			footprintPrivacyGroup = new RadioGroup(instance, Event.SETTINGS_FOOTPRINTPUBLICITY_RADIOGROUP);
        			footprintPrivacyGroup.initialise();
        			footprintPrivacyGroup.setPosition(15, yOffset);
        			footprintPrivacyGroup.addItem("Private");
        			footprintPrivacyGroup.addItem("Friends Only");
        			footprintPrivacyGroup.addItem("Public");
        			// Index 0 is Private, which the enabling code below and
        			// setFootprintPrivacySetting treat as the case where footprint publishing is
        			// disabled.
        			footprintPrivacyGroup.setSelectedIndex(parent.getFootprintPrivacySetting());
        			footprintPrivacyGroup.setStretchHorizontally(true);
        			addFormElement(footprintPrivacyGroup, true);
        			System.out.println("footprintPrivacyGroup");
        			yOffset += footprintPrivacyGroup.getHeight() + 15;

        			Label facebookLabel = new Label(instance, "Facebook Integration:");
        			facebookLabel.initialise();
        			facebookLabel.setPosition(0, yOffset);
        			facebookLabel.setCenterHorizontally(true);
        			facebookLabel.setFontCode(Label.BLACK_BOLD);
        			addFormElement(facebookLabel, false);
        			yOffset += facebookLabel.getHeight() + 5;

        			publishStatusUpdatesToFacebook = new CheckBox(instance, Event.SETTINGS_PUBSTATUS2FB_CHECKBOX, "Publish my status and position to facebook", parent.getPublishStatusToFacebookFromIconOnly());
        			System.out.println("SettingsForm: Creating facebook status checkbox with: "+ parent.getPublishStatusToFacebookFromIconOnly());
        			publishStatusUpdatesToFacebook.initialise();
        			publishStatusUpdatesToFacebook.setPosition(0, yOffset);
        			publishStatusUpdatesToFacebook.setWrap(true);
        			addFormElement(publishStatusUpdatesToFacebook, true);
        			yOffset += publishStatusUpdatesToFacebook.getHeight() + 5;

        			publishFootprintsToFacebook = new CheckBox(instance, Event.SETTINGS_PUBFOOT2FB_CHECKBOX, "Publish my footprints to facebook", parent.getPublishFootprintsToFacebookIconOnly());
        			publishFootprintsToFacebook.initialise();
        			publishFootprintsToFacebook.setPosition(0, yOffset);
        			publishFootprintsToFacebook.setWrap(true);
        			addFormElement(publishFootprintsToFacebook, true);
        			yOffset += publishFootprintsToFacebook.getHeight() + 15;

        			Label mapLabel = new Label(instance, "Map Settings:");
        			mapLabel.initialise();
        			mapLabel.setPosition(0, yOffset);
        			mapLabel.setCenterHorizontally(true);
        			mapLabel.setFontCode(Label.BLACK_BOLD);
        			addFormElement(mapLabel, false);
        			yOffset += mapLabel.getHeight() + 5;

        			System.out.println("TRACK ME" + parent.trackMe());
        			trackMeCheckBox.initialise();
        			// The state is set again after initialise, on top of the value given to the
        			// constructor.
        			trackMeCheckBox.setState(parent.trackMe());
        			trackMeCheckBox.setPosition(0, yOffset);
        			addFormElement(trackMeCheckBox, true);
        			yOffset += trackMeCheckBox.getHeight() + 7;

        			onlineModeCheckBox = new CheckBox(instance, Event.SETTINGS_ONLINEMODE_CHECKBOX, "Allow Network Activity", parent.getOnlineMode());
        			onlineModeCheckBox.initialise();
        			onlineModeCheckBox.setPosition(0, yOffset);
        			addFormElement(onlineModeCheckBox, true);
        			yOffset += onlineModeCheckBox.getHeight() + 7;

        			showWelcomeScreen = new Button(instance, Event.SETTINGS_SHOWWELCOME_BUTTON, "", "Show Welcome Screen");
        			showWelcomeScreen.initialise();
        			showWelcomeScreen.setCenterHorizontally(true);
        			showWelcomeScreen.setPosition(0, yOffset);
        			addFormElement(showWelcomeScreen, true);

        			yOffset += showWelcomeScreen.getHeight() + 7;

        			// Show the about UI dialog/screen
        			aboutButton.initialise();
        			aboutButton.setCenterHorizontally(true);
        			aboutButton.setPosition(0, yOffset);
        			addFormElement(aboutButton, true);
        			yOffset += aboutButton.getHeight() + 7;

        			helpForm.initialise();
        			helpButton.initialise();
        			// The help and close buttons are placed by their own sizes rather than by
        			// yOffset and start hidden. The help button's height is still added to the
        			// cursor.
        			helpButton.setPosition(2, helpButton.getHeight()+2);
        			helpButton.setType(1);
        			helpButton.setVisibility(false);
        			addFormElement(helpButton, true);
        			yOffset += helpButton.getHeight() + 2;

        			closeButton.initialise();
        			closeButton.setPosition(closeButton.getWidth()+2, closeButton.getHeight()+2);
        			closeButton.setType(2);
        			closeButton.setVisibility(false);
        			addFormElement(closeButton, true);

        			// The scrollable height is the final cursor plus 5, so the last element that
        			// advanced the cursor stays reachable by scrolling.
        			setScrollableHeight(yOffset+5);
        			// Enable or disable the elements according to the online mode
        			System.out.println("SettingsForm: getting online mode in initialise");
        			// When online, the two Facebook checkboxes follow hasFacebookAccount.
        			// Footprint publishing is then turned off again when privacy is 0. For
        			// example, online with an account and privacy 0 enables status publishing and
        			// leaves footprint publishing disabled.
        			if (parent.getOnlineMode()) {
        				if (parent.hasFacebookAccount()) {
        					publishStatusUpdatesToFacebook.enable();
        					publishFootprintsToFacebook.enable();
        				} else {
        					publishStatusUpdatesToFacebook.disable();
        					publishFootprintsToFacebook.disable();
        				}
        				// 0 is the private footprint setting
        				if (parent.getFootprintPrivacySetting() == 0) {
        					publishFootprintsToFacebook.disable();
        				}
        			} else {
        				// Offline: disable the settings that need network activity
        				if (loginNowButton != null)	loginNowButton.disable();
        				if (positionUpdateGroup != null) positionUpdateGroup.disable();
        				if (updateUserPostionButton != null) updateUserPostionButton.disable();
        				if (footprintPrivacyGroup != null) footprintPrivacyGroup.disable();
        				if (publishStatusUpdatesToFacebook != null) publishStatusUpdatesToFacebook.disable();
        				if (publishFootprintsToFacebook != null) publishFootprintsToFacebook.disable();
        				if (trackMeCheckBox != null) trackMeCheckBox.disable();
        			}
        			// Clearing the flag under the lock and calling notifyAll releases a dispose
        			// call blocked in wait.
        			synchronized (formLock) {
        				opening = false;
        				formLock.notifyAll();
        			}
        		} catch (NullPointerException ex) { 
        			ex.printStackTrace();
        		}
        	}
        });
        t.start();
    }

    /** Called when the screen is shutting down. */
    public void dispose() {
    	// Blocks until the background thread has finished. If the wait is interrupted, the
    	// exception is ignored and saving goes on.
    	synchronized(formLock) {
    		try {
    			if (opening) {
        			formLock.wait();
    			}
    		} catch(InterruptedException ex) {}
    	}
    	// Only login-at-startup, track-me and the position-update mode are written back here; the
    	// privacy, Facebook and online-mode controls are not read in this method.
    	if (loginAutomaticallyCheckBox != null) {
    		parent.loginAtStartup(loginAutomaticallyCheckBox.getState());
    	}
    	if (trackMeCheckBox != null) {
    		parent.trackMe(trackMeCheckBox.getState());
    	}
    	if (positionUpdateGroup != null) {
    		parent.setUserPositionUpdateMode(positionUpdateGroup.getSelectedIndex());
    	}
        // super.dispose runs before the fields are cleared. Afterwards the null checks turn any
        // later call to these setters into a no-op for the cleared controls.
        super.dispose();
        updateUserPostionButton = null;
        positionUpdateGroup=null;
        loginAutomaticallyCheckBox=null;
        trackMeCheckBox=null;
        helpButton = null;
        closeButton = null;
        footprintPrivacyGroup = null;
        publishStatusUpdatesToFacebook = null;
        publishFootprintsToFacebook = null;
        aboutButton = null;
    }

    /**
     * The call does nothing if loginNowButton has not yet been created by the background thread.
     */
    public void setLoginButtonState(boolean state) {
    	if (loginNowButton != null) {
    		if (state) {
    			loginNowButton.enable();
    		} else {
    			loginNowButton.disable();
    		}
    	}
    }
    /** 
     * Sets the user interface to sync with the online mode. When offline,
     * login, position updating, footprint privacy, facebook publishing and
     * map tracking are disabled.
     */
    public void setOnlineMode(boolean state) {
    	System.out.println("SettingsForm: setting online mode: " + state);
    	if (onlineModeCheckBox != null) {
    		onlineModeCheckBox.setState(state);
    	}
    	// Going offline disables the same set of controls as the offline branch in initialise.
    	if (!state) {
    		if (loginNowButton != null)	loginNowButton.disable();
    		if (positionUpdateGroup != null) positionUpdateGroup.disable();
    		if (updateUserPostionButton != null) updateUserPostionButton.disable();
    		if (footprintPrivacyGroup != null) footprintPrivacyGroup.disable();
    		if (publishStatusUpdatesToFacebook != null) publishStatusUpdatesToFacebook.disable();
    		if (publishFootprintsToFacebook != null) publishFootprintsToFacebook.disable();
    		if (trackMeCheckBox != null) trackMeCheckBox.disable();
    	} else {
    		if (loginNowButton != null) loginNowButton.enable();
    		if (positionUpdateGroup != null) positionUpdateGroup.enable();
    		if (updateUserPostionButton != null) updateUserPostionButton.enable();
    		if (footprintPrivacyGroup != null) footprintPrivacyGroup.enable();
    		// The status checkbox is re-enabled only when the parent reports a Facebook account.
    		if (publishStatusUpdatesToFacebook != null && 
    				parent.hasFacebookAccount()) publishStatusUpdatesToFacebook.enable();
    		// Footprint publishing comes back only when online, with an account and a privacy
    		// index other than 0. For example, going online with Friends Only (1) and an account
    		// enables it, while Private (0) leaves it disabled.
    		if (publishFootprintsToFacebook != null && parent.hasFacebookAccount()
    				&& footprintPrivacyGroup.getSelectedIndex() != 0) publishFootprintsToFacebook.enable();
    		if (trackMeCheckBox != null) trackMeCheckBox.enable();
    	}
    }

    /**
     * Unlike setOnlineMode, this enables both Facebook checkboxes without checking the privacy
     * setting or the online mode.
     */
    public void setHasFacebookAccount(boolean state) {
    	if (state) {
    		// they have a facebook account, so allow them to set the
    		// facebook publishing behaviour
    		if (publishFootprintsToFacebook != null) 
    			publishFootprintsToFacebook.enable();
    		if (publishStatusUpdatesToFacebook != null)
    			publishStatusUpdatesToFacebook.enable();
    	} else {
    		if (publishFootprintsToFacebook != null) {
    			publishFootprintsToFacebook.disable();
    		}
    		if (publishStatusUpdatesToFacebook != null) {
    			publishStatusUpdatesToFacebook.disable();
    		}
    	}
    }
    /**
     * Sets the state of the publish footprints to facebook checkbox.
     */
    public void setPublishFootprintsToFacebook(boolean state) {
    	// Only the checked state changes here; whether the control is enabled is left as it is.
    	if (publishFootprintsToFacebook != null)
    		publishFootprintsToFacebook.setState(state);
    }
    /**
     * Only the checked state changes here, and the call is skipped while the checkbox is null.
     */
    public void setPublishStatusToFacebook(boolean state) {
    	if (publishStatusUpdatesToFacebook != null)
    		publishStatusUpdatesToFacebook.setState(state);
    }
    /**
     * Selects the given privacy index, then applies the rule that index 0 disables footprint
     * publishing. Any other index enables it only when the parent has a Facebook account; the
     * online mode is not checked. For example, setting 2 with an account enables it, and setting 2
     * without one leaves the control as it was.
     */
    public void setFootprintPrivacySetting(int setting) {
    	if (footprintPrivacyGroup != null) {
    		footprintPrivacyGroup.setSelectedIndex(setting);
    		if (publishFootprintsToFacebook != null) {
    			if (setting == 0) {
    				publishFootprintsToFacebook.disable();
    			} else {
    				if (parent.hasFacebookAccount())
    					publishFootprintsToFacebook.enable();
    			}
    		}
    	}
    }
}
