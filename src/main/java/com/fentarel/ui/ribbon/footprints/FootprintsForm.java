/*
 * Builds the footprints ribbon form and swaps it between layouts. The user picks a footprint mode
 * (index 0 Disabled, 1 Local, 2 Live), then sees an active layout with pause, stop, new and photo
 * buttons, an edit layout with name, privacy, description and tags, or a new/resume layout.
 * initialise builds the first layout on a background thread, and each enter...Mode method clears
 * every element and re-adds its own at a running yOffset. Lazy getters create most elements once
 * and keep them in fields, so layouts share them. dispose waits on formLock until the build thread
 * ends, then removes and disposes each created element; footprint state comes from the parent
 * icon.
 */
package com.fentarel.ui.ribbon.footprints;

import com.fentarel.ui.Event;
import com.fentarel.ui.formelements.Button;
import com.fentarel.ui.formelements.CheckBox;
import com.fentarel.ui.formelements.Label;
import com.fentarel.ui.formelements.RadioGroup;
import com.fentarel.ui.formelements.TextBox;
import com.fentarel.ui.ribbon.RibbonForm;
import com.fentarel.ui.ribbon.RibbonHelpForm;

public class FootprintsForm extends RibbonForm {

    FootprintsIcon parent;
    TextBox footprintNameTextBox = null;
    Label footprintModesLabel = null;
    Label footprintNameLabel = null;
    Label footprintNameHeadingLabel = null;
    Label footprintPrivacyLabel = null;
    RadioGroup footprintModes = null;
    RadioGroup footprintPrivacyGroup = null;
    Button resumePreviousFootprint = null;
    Button closeButton = null;
    Button helpButton = null;
    Button pauseButton = null;
    Button stopButton = null;
    Button newFootprintButton = null;
    Button stopAndNewFootprintButton = null;
    Button saveFootprintButton = null;
    Button cancelButton = null;
    Button syncFootprintNow = null;
    Button showLocalFootprintsButton = null;
    CheckBox publishToFacebookCheckBox = null;
    /**
     * True when the parent's footprint mode is non-zero; recomputed by the build thread in
     * initialise and by enterNewFootprintMode from the selected mode.
     */
    boolean footprintsEnabled = true;
    private Button takePhotoNowButton = null;
    private CheckBox showCurrentFootprintOnMapCheckBox = null;
    /**
     * Guards opening so the build thread and dispose agree on whether building is still in
     * progress.
     */
    final Object formLock = new Object();
    /**
     * True only between the start of initialise's build and the end of its background thread.
     */
    boolean opening = false;
    private Label descriptionLabel = null;
    private TextBox descriptionTextBox = null;
    private Label tagsLabel = null;
    private TextBox tagsTextBox = null;

    public FootprintsForm(FootprintsIcon parent) {
	super(parent);
	this.parent = parent;
	formPaddingWidth = 0;
    }

    @Override
    public void initialise() {
	System.out.println("FootprintsForm: initialising");
	super.initialise();
	// Help and close buttons are created on the calling thread but initialised on the build
	// thread, so other code can refer to them before the build finishes.
	helpButton = new Button(this, Event.FOOTPRINTS_MENU_BUTTON,"","Menu");
	helpForm = new RibbonHelpForm(this,"FOOTPRINTS",false);
        helpForm.initialise();
        helpForm.setPosition(0,0);
	helpForm.setStretchHorizontally(true);
	helpForm.setSize(-1,this.getHeight());
	closeButton = new Button(this,Event.FORM_CLOSE_BUTTON,"","");
	// Inside the anonymous Runnable, this refers to the Runnable, so the form is captured here for
	// the element constructors.
	final FootprintsForm instance = this;
	// the form elements are built on a background thread; dispose() waits on formLock while
	// opening, which is raised here before the thread starts
	synchronized(formLock) {
	    opening = true;
	}
	Thread t = new Thread(new Runnable() {
	    @Override
	    public void run() {
		int yOffset = 0;
		// Mode 0 means Disabled, so any other mode counts as enabled.
		footprintsEnabled = (parent.getFootprintMode() != 0);
		System.out.println("FootprintsForm: footprintsEnabled: " + footprintsEnabled);
		footprintModesLabel = new Label(instance,"Footprint Mode:");
		footprintModesLabel.initialise();
		footprintModesLabel.setPosition(10,yOffset);
		addFormElement(footprintModesLabel,false);
		// Each element goes below the previous one plus a gap; for example, a 20 pixel label
		// places the mode group at y 22.
		yOffset += footprintModesLabel.getHeight() + 2;
		getFootprintModesGroup().setPosition(15,yOffset);
		addFormElement(getFootprintModesGroup(),true);
		yOffset += getFootprintModesGroup().getHeight() + 5;
		showLocalFootprintsButton = new Button(instance,Event.FOOTPRINTS_SHOWLOCALLIST_BUTTON,"","Show Local Footprints");
		showLocalFootprintsButton.initialise();
		showLocalFootprintsButton.setCenterHorizontally(true);
		helpButton.initialise();
		helpButton.setType(1);
		helpButton.setVisibility(false); //not there by default
		closeButton.initialise();
		closeButton.setType(2);
		closeButton.setVisibility(false); //not there by default
		// With footprints on, the mode group is locked, and the parent's flags pick the layout in
		// priority order: edit, then new/resume, then active. Each enter...Mode method clears what
		// this thread has added so far; with none of the flags set, the name heading and name stay
		// as the layout.
		if (footprintsEnabled) {
		    getFootprintModesGroup().disable();
		    getFootprintNameHeadingLabel().setPosition(10,yOffset);
		    addFormElement(footprintNameHeadingLabel,false);
		    yOffset += footprintNameHeadingLabel.getHeight() + 2;
		    getFootprintNameLabel().setPosition(15,yOffset);
		    addFormElement(footprintNameLabel,false);
		    yOffset += footprintNameLabel.getHeight() + 2;
		    if (parent.inEditMode) {
			enterEditFootprintMode();
		    }
		    else if (parent.inNewResumeMode) {
			enterNewFootprintMode();
		    }
		    else if (parent.inFootprintActiveMode) {
			enterFootprintStartMode();
		    }
		}
		else {
		    // With footprints off, only the local list button is added and the mode can be
		    // changed.
		    showLocalFootprintsButton.setPosition(0,yOffset);
		    addFormElement(showLocalFootprintsButton,true);
		    getFootprintModesGroup().enable();
		}
		// An enter...Mode method may already have added these buttons, so they are removed first
		// to avoid adding them twice and then re-added at the end.
		removeFormElement(helpButton);
		removeFormElement(closeButton);
		addFormElement(helpButton,true);
		addFormElement(closeButton,true);
		yOffset += closeButton.getHeight();
		// Clearing the flag and notifying releases a dispose call that is waiting for the build to
		// finish.
		synchronized(formLock) {
		    opening = false;
		    formLock.notifyAll();
		}
	    }
	});
	t.start();
    }

    @Override
    public void dispose() {
	System.out.println("FootprintsForm: disposing");
	synchronized(formLock) {
	    try {
		// Waits only if the build thread is still running; if initialise never ran, opening is
		// false and disposal goes ahead at once. An interrupt is swallowed and disposal continues.
		if (opening) formLock.wait();
	    } catch (InterruptedException ex) {
	    }
	}
	// The checkbox state is copied back to the parent before the box is disposed, so the user's
	// choice outlives the form.
	if (showCurrentFootprintOnMapCheckBox != null) {
	    parent.setShowCurrentFootprintOnMap(showCurrentFootprintOnMapCheckBox.getState(), false);
	    removeFormElement(showCurrentFootprintOnMapCheckBox);
	    showCurrentFootprintOnMapCheckBox.dispose();
	    showCurrentFootprintOnMapCheckBox = null;
	}
	// Each element is disposed only if it was created, and its field is nulled so a lazy getter
	// would build a fresh one.
	if (footprintNameTextBox != null) {
	    removeFormElement(footprintNameTextBox);
	    footprintNameTextBox.dispose();
	    footprintNameTextBox = null;
	}
	if (footprintNameLabel != null) {
	    removeFormElement(footprintNameLabel);
	    footprintNameLabel.dispose();
	    footprintNameLabel = null;
	}
	if (footprintNameHeadingLabel != null) {
	    removeFormElement(footprintNameHeadingLabel);
	    footprintNameHeadingLabel.dispose();
	    footprintNameHeadingLabel = null;
	}
	if (footprintModes != null) {
	    removeFormElement(footprintModes);
	    footprintModes.dispose();
	    footprintModes = null;
	}
	if (closeButton != null) {
	    removeFormElement(closeButton);
	    closeButton.dispose();
	    closeButton = null;
	}
	if (helpButton != null) {
	    removeFormElement(helpButton);
	    helpButton.dispose();
	    helpButton = null;
	}
	if (pauseButton != null) {
	    removeFormElement(pauseButton);
	    pauseButton.dispose();
	    pauseButton= null;
	}
	if (stopButton != null) {
	    removeFormElement(stopButton);
	    stopButton.dispose();
	    stopButton= null;
	}
	if (newFootprintButton != null) {
	    removeFormElement(newFootprintButton);
	    newFootprintButton.dispose();
	    newFootprintButton = null;
	}
	if (saveFootprintButton != null) {
	    removeFormElement(saveFootprintButton);
	    saveFootprintButton.dispose();
	    saveFootprintButton = null;
	}
	if (cancelButton != null) {
	    removeFormElement(cancelButton);
	    cancelButton.dispose();
	    cancelButton = null;
	}
	if (publishToFacebookCheckBox != null) {
	    removeFormElement(publishToFacebookCheckBox);
	    publishToFacebookCheckBox.dispose();
	    publishToFacebookCheckBox = null;
	}
	if (takePhotoNowButton != null) {
	    removeFormElement(takePhotoNowButton);
	    takePhotoNowButton.dispose();
	    takePhotoNowButton = null;
	}
	if (footprintModesLabel != null) {
	    removeFormElement(footprintModesLabel);
	    footprintModesLabel.dispose();
	    footprintModesLabel = null;
	}
	if (footprintPrivacyGroup != null) {
	    removeFormElement(footprintPrivacyGroup);
	    footprintPrivacyGroup.dispose();
	    footprintPrivacyGroup = null;
	}
	if (footprintPrivacyLabel != null) {
	    removeFormElement(footprintPrivacyLabel);
	    footprintPrivacyLabel.dispose();
	    footprintPrivacyLabel = null;
	}
	if (descriptionLabel != null) {
	    removeFormElement(descriptionLabel);
	    descriptionLabel.dispose();
	    descriptionLabel = null;
	}
	if (tagsLabel != null) {
	    removeFormElement(tagsLabel);
	    tagsLabel.dispose();
	    tagsLabel = null;
	}
	if (descriptionTextBox != null) {
	    removeFormElement(descriptionTextBox);
	    descriptionTextBox.dispose();
	    descriptionTextBox = null;
	}
	if (tagsTextBox != null) {
	    removeFormElement(tagsTextBox);
	    tagsTextBox.dispose();
	    tagsTextBox = null;
	}
	if (stopAndNewFootprintButton != null) {
	    removeFormElement(stopAndNewFootprintButton);
	    stopAndNewFootprintButton.dispose();
	    stopAndNewFootprintButton = null;
	}
	if (showLocalFootprintsButton != null) {
	    removeFormElement(showLocalFootprintsButton);
	    showLocalFootprintsButton.dispose();
	    showLocalFootprintsButton = null;
	}
	// The base form is disposed only after every element has been released.
	super.dispose();
    }

    /**
     * The name text box exists only in the edit layout; elsewhere this returns an empty string.
     */
    public String getFootprintName() {
	if (footprintNameTextBox != null) {
	    return footprintNameTextBox.getText();
	}
	return "";
    }

    /**
     * The label getter creates the label if needed, then focus moves to the photo button of the
     * active layout.
     */
    public void setFootprintName(String name) {
	getFootprintNameLabel().setText(name);
	super.setActiveItem(takePhotoNowButton);
    }

    /**
     * Selecting mode 0 rebuilds a minimal layout. The local list button sits below the label and
     * group with the same 2 and 5 pixel gaps as initialise, for example 20 + 60 + 7 = 87. This
     * relies on initialise having created showLocalFootprintsButton and footprintModesLabel.
     */
    public void setFootprintMode(int mode) {
	getFootprintModesGroup().setSelectedIndex(mode);
	if (mode == 0) {
	    getFootprintModesGroup().enable(); //allow user to change mode
	    removeAllFormElements();
	    addFormElement(helpButton, true);
	    addFormElement(closeButton, true);
	    addFormElement(footprintModesLabel, false);
	    addFormElement(footprintModes, true);
	    showLocalFootprintsButton.setPosition(0, footprintModesLabel.getHeight() + footprintModes.getHeight() + 7);
	    addFormElement(showLocalFootprintsButton, true);
	}
	else getFootprintModesGroup().disable(); //already enabled now
    }

    public void showPauseButton() {
	if (pauseButton != null) pauseButton.setText("Pause");
    }

    public void showResumeButton() {
	if (pauseButton != null) pauseButton.setText("Resume");
    }

    /**
     * Builds the active layout: a row of pause, stop (centred) and new (right-aligned), a photo
     * button, a sync button in Local mode only, and the map checkbox, which is enabled only when
     * online.
     */
    public void enterFootprintStartMode() {
	removeAllFormElements();
	int yOffset = 0;
	footprintModesLabel.setPosition(0,yOffset);
	addFormElement(footprintModesLabel,false);
	yOffset += footprintModesLabel.getHeight() + 2;
	getFootprintModesGroup().setPosition(15,yOffset);
	addFormElement(getFootprintModesGroup(),true);
	yOffset += getFootprintModesGroup().getHeight() + 5;
	getFootprintNameHeadingLabel().setPosition(0,yOffset);
	yOffset += footprintNameHeadingLabel.getHeight() + 2;
	addFormElement(footprintNameHeadingLabel,false);
	getFootprintNameLabel().setPosition(10,yOffset);
	addFormElement(footprintNameLabel,false);
	yOffset += footprintNameLabel.getHeight() + 10;
	// The initial "Resume" text is replaced just below to match the parent's paused state.
	pauseButton = new Button(this,Event.FOOTPRINTS_PAUSE_BUTTON,"","Resume");
	pauseButton.initialise();
	pauseButton.setPosition(0,yOffset);
	addFormElement(pauseButton,true);
	if (parent.getFootprintPausedMode()) {
	    pauseButton.setText("Resume");
	}
	else {
	    pauseButton.setText("Pause");
	}
	stopButton = new Button(this,Event.FOOTPRINTS_STOP_BUTTON,"","Stop");
	stopButton.initialise();
	stopButton.setPosition(0,yOffset);
	stopButton.setCenterHorizontally(true);
	addFormElement(stopButton,true);
	// Stops the current footprint and starts a new one, sharing the pause and stop row.
	stopAndNewFootprintButton = new Button(this,Event.FOOTPRINTS_STOPANDNEW_BUTTON,"","New");
	stopAndNewFootprintButton.initialise();
	stopAndNewFootprintButton.setFromRight(true);
	stopAndNewFootprintButton.setPosition(stopAndNewFootprintButton.getWidth(),yOffset);
	addFormElement(stopAndNewFootprintButton,true);
	yOffset += stopAndNewFootprintButton.getHeight() + 5;
	takePhotoNowButton = new Button(this,Event.FOOTPRINTS_TAKEPHOTO_BUTTON,"","Take photo now");
	takePhotoNowButton.initialise();
	takePhotoNowButton.setCenterHorizontally(true);
	takePhotoNowButton.setPosition(0,yOffset);
	addFormElement(takePhotoNowButton,true);
	yOffset += takePhotoNowButton.getHeight() + 5;
	// Index 1 is "Local", following the item order in getFootprintModesGroup.
	if (getFootprintModesGroup().getSelectedIndex() == 1) {
	    yOffset += 3;
	    syncFootprintNow = new Button(this,Event.FOOTPRINTS_SYNCLOCAL_BUTTON,"","Sync footprint with server");
	    syncFootprintNow.initialise();
	    syncFootprintNow.setCenterHorizontally(true);
	    syncFootprintNow.setPosition(0,yOffset);
	    addFormElement(syncFootprintNow,true);
	    yOffset += syncFootprintNow.getHeight() + 5;
	}
	showCurrentFootprintOnMapCheckBox = new CheckBox(this,Event.FOOTPRINTS_SHOWFOOTPRINT_BUTTON, "Show current footprint",parent.getShowCurrentFootprintMode());
	showCurrentFootprintOnMapCheckBox.initialise();
	showCurrentFootprintOnMapCheckBox.setPosition(10, yOffset);
	addFormElement(showCurrentFootprintOnMapCheckBox, true);
	yOffset += showCurrentFootprintOnMapCheckBox.getHeight() + 5;
	if (parent.getOnlineMode()) {
	    showCurrentFootprintOnMapCheckBox.enable();
	}
	else {
	    showCurrentFootprintOnMapCheckBox.disable();
	}
	addFormElement(helpButton,true);
	addFormElement(closeButton,true);
	setActiveItem(takePhotoNowButton);
	// The scroll height leaves room for the close button plus a 5 pixel margin.
	setScrollableHeight(yOffset + closeButton.getHeight() + 5);
    }

    /**
     * Builds the edit layout. Privacy choices appear only in Live mode (index 2). The Facebook
     * option appears only in Live mode when the parent has an account, and description and tags
     * appear only when Live and Public are both selected.
     */
    public void enterEditFootprintMode() {
	removeAllFormElements();
	int yOffset = 0;
	if (getFootprintModesGroup().getSelectedIndex() == 2) {
	    getPrivacyLabel().setPosition(0,0);
	    addFormElement(getPrivacyLabel(),false);
	    yOffset += getPrivacyLabel().getHeight() + 5;
	    getFootprintPrivacyGroup().setPosition(15, yOffset);
	    addFormElement(getFootprintPrivacyGroup(), true);
	    yOffset += getFootprintPrivacyGroup().getHeight() + 10;
	}
	if ((getFootprintModesGroup().getSelectedIndex() == 2) && parent.hasFacebookAccount()) {
	    addFormElement(getPublishOnFacebookCheckBox(),true);
	    getPublishOnFacebookCheckBox().setPosition(15, yOffset);
	    yOffset += getPublishOnFacebookCheckBox().getHeight() + 7;
	    // Privacy index 0 is "Private", so publishing is switched off and locked.
	    if (footprintPrivacyGroup != null && footprintPrivacyGroup.getSelectedIndex() == 0) {
		getPublishOnFacebookCheckBox().setState(false);
		getPublishOnFacebookCheckBox().disable();
	    }
	}
	getFootprintNameHeadingLabel().setPosition(0,yOffset);
	addFormElement(footprintNameHeadingLabel,false);
	yOffset += footprintNameHeadingLabel.getHeight() + 2;

	// A new text box replaces any earlier one on each call and is prefilled with the parent's
	// current footprint name.
	footprintNameTextBox = new TextBox(this, 0);
	footprintNameTextBox.initialise();
	footprintNameTextBox.setSize(180, -1);
	footprintNameTextBox.setText(parent.getFootprintName());
	footprintNameTextBox.setStretchHorizontally(true);
	footprintNameTextBox.setPosition(15,yOffset);
	footprintNameTextBox.setStretchHorizontally(true);
	addFormElement(footprintNameTextBox,true);
	yOffset += footprintNameTextBox.getHeight() + 5;
	addFormElement(helpButton,true);
	addFormElement(closeButton,true);
	// Because of the &&, the privacy group is only fetched, and so only created, when Live mode is
	// selected.
	if ((getFootprintModesGroup().getSelectedIndex() == 2)
		    && (getFootprintPrivacyGroup().getSelectedIndex() == 2)) {
	    getDescriptionLabel().setPosition(0, yOffset);
	    addFormElement(getDescriptionLabel(), false);
	    yOffset += getDescriptionLabel().getHeight() + 3;
	    getDescriptionTextBox().setPosition(15, yOffset);
	    addFormElement(getDescriptionTextBox(), true);
	    yOffset += getDescriptionTextBox().getHeight() + 5;
	    getTagsLabel().setPosition(0, yOffset);
	    addFormElement(getTagsLabel(), false);
	    yOffset += getTagsLabel().getHeight() + 3;
	    getTagsTextBox().setPosition(15, yOffset);
	    getTagsTextBox().setStretchHorizontally(true);
	    addFormElement(getTagsTextBox(), true);
	    yOffset += getTagsTextBox().getHeight() + 5;
	}
	saveFootprintButton = new Button(this,Event.FOOTPRINTS_SAVE_BUTTON,"","Save");
	saveFootprintButton.initialise();
	saveFootprintButton.setPosition(10,yOffset);
	saveFootprintButton.setType(1);
	addFormElement(saveFootprintButton,true);
	// The cancel button is shared with the new/resume layout, which centres it, so right alignment
	// and no centring are set again here.
	getCancelButton().setPosition(cancelButton.getWidth() + 10,yOffset);
	getCancelButton().setFromRight(true);
	getCancelButton().setCenterHorizontally(false);
	addFormElement(getCancelButton(),true);
	yOffset += cancelButton.getHeight() + 5;
	// Once created, the privacy group field stays set until dispose, so it takes focus even if the
	// mode has since left Live.
	if (footprintPrivacyGroup != null) {
	    setActiveItem(footprintPrivacyGroup);
	}
	else {
	    setActiveItem(footprintNameTextBox);
	}
	yOffset += closeButton.getHeight() + 5;
	setScrollableHeight(yOffset);
    }

    /**
     * Builds the new/resume layout below the mode group, with Resume and New buttons on one row
     * and a centred Cancel beneath them, shown only when the selected mode is not Disabled.
     */
    public void enterNewFootprintMode() {
	removeAllFormElements();
	footprintsEnabled = false;
	footprintsEnabled = (getFootprintModesGroup().getSelectedIndex() != 0);
	addFormElement(footprintModesLabel,initialised);
	addFormElement(getFootprintModesGroup(),true);
	// The start position is read from the mode group's current placement, so it depends on an
	// earlier layout having positioned that group.
	int yOffset = footprintModes.getYPosition() + footprintModes.getHeight() + 10;
	addFormElement(this.helpButton,true);
	addFormElement(closeButton,true);
	if (footprintsEnabled) {
	    getFootprintModesGroup().disable();
	    getFootprintNameHeadingLabel().setPosition(0,yOffset);
	    addFormElement(footprintNameHeadingLabel,false);
	    yOffset += footprintNameHeadingLabel.getHeight() + 2;
	    getFootprintNameLabel().setPosition(10,yOffset);
	    addFormElement(footprintNameLabel,false);
	    yOffset += footprintNameHeadingLabel.getHeight() + 2;
	    resumePreviousFootprint = new Button(this,Event.FOOTPRINTS_RESUME_BUTTON,"","Resume");
	    resumePreviousFootprint.initialise();
	    resumePreviousFootprint.setPosition(0,yOffset);
	    addFormElement(resumePreviousFootprint,true);
	    getNewFootprintButton().setPosition(newFootprintButton.getWidth(),yOffset);
	    addFormElement(newFootprintButton,true);
	    yOffset += newFootprintButton.getHeight() + 5;
	    // The shared cancel button is centred here and its right alignment cleared, undoing the
	    // edit layout's settings.
	    getCancelButton().setPosition(0,yOffset);
	    getCancelButton().setCenterHorizontally(true);
	    getCancelButton().setFromRight(false);
	    addFormElement(getCancelButton(),true);
	    yOffset += cancelButton.getHeight() + 5;
	}
	else {
	    getFootprintModesGroup().enable();
	}
	// Leaves no element focused in this layout.
	setActiveItem(null);
    }

    /**
     * Does nothing unless the active layout has created the checkbox.
     */
    public void setShowCurrentFootprintMode(boolean enable) {
	if (showCurrentFootprintOnMapCheckBox != null) {
	    showCurrentFootprintOnMapCheckBox.setState(enable);
	}
    }

    public void setPublishFootprintsToFacebook(boolean state) {
	if (publishToFacebookCheckBox != null) {
	    this.publishToFacebookCheckBox.setState(state);
	}
    }

    /**
     * Updates the privacy radio and the Facebook option: Private (0) clears and locks publishing,
     * and any other setting restores the parent's saved preference. The getter creates the
     * checkbox even when it is not shown. In the edit layout, everything below the name box is
     * then rebuilt.
     */
    public void setFootprintPrivacySetting(int setting) {
	if (footprintPrivacyGroup != null) {
	    footprintPrivacyGroup.setSelectedIndex(setting);
	    if (setting == 0) {
		getPublishOnFacebookCheckBox().setState(false);
		getPublishOnFacebookCheckBox().disable();
	    }
	    else {
		getPublishOnFacebookCheckBox().enable();
		getPublishOnFacebookCheckBox().setState(parent.getPublishFootprintsToFacebook());
	    }
	}
	if ((footprintNameTextBox != null) && parent.inEditMode) {
	    // The trailing elements are removed so they can be re-added below the name box in order.
	    removeFormElement(closeButton);
	    removeFormElement(helpButton);
	    removeFormElement(saveFootprintButton);
	    removeFormElement(cancelButton);
	    removeFormElement(tagsTextBox);
	    removeFormElement(tagsLabel);
	    removeFormElement(descriptionTextBox);
	    removeFormElement(descriptionLabel);
	    // For example, a name box at y 100 that is 25 high starts the next row at 130.
	    int yOffset = footprintNameTextBox.getYPosition() + footprintNameTextBox.getHeight() + 5;
	    // Setting 2 is "Public", the only privacy level that shows description and tags.
	    if (setting == 2) {
		getDescriptionLabel().setPosition(0, yOffset);
		addFormElement(getDescriptionLabel(), false);
		yOffset += getDescriptionLabel().getHeight() + 3;
		getDescriptionTextBox().setPosition(15, yOffset);
		addFormElement(getDescriptionTextBox(), true);
		yOffset += getDescriptionTextBox().getHeight() + 5;
		getTagsLabel().setPosition(0, yOffset);
		addFormElement(getTagsLabel(), false);
		yOffset += getTagsLabel().getHeight() + 3;
		getTagsTextBox().setPosition(15, yOffset);
		addFormElement(getTagsTextBox(), true);
		yOffset += getTagsTextBox().getHeight() + 5;
	    }
	    saveFootprintButton.setPosition(10,yOffset);
	    addFormElement(helpButton,true);
	    addFormElement(saveFootprintButton,true);
	    getCancelButton().setFromRight(true);
	    getCancelButton().setPosition(cancelButton.getWidth() + 10,yOffset);
	    addFormElement(closeButton,true);
	    addFormElement(cancelButton,true);
	    yOffset += saveFootprintButton.getHeight() + 5;
	    setActiveItem(footprintNameTextBox);
	    yOffset += closeButton.getHeight() + 5;
	    setScrollableHeight(yOffset);
	}
    }

    /**
     * Like the tags setter, this does nothing until the edit layout has created the box.
     */
    public void setFootprintDescription(String description) {
	if (descriptionTextBox != null) {
	    descriptionTextBox.setText(description);
	}
    }

    public void setFootprintTags(String tags) {
	if (tagsTextBox != null) {
	    tagsTextBox.setText(tags);
	}
    }

    /**
     * The description box is built once at a 180 pixel base width and stretched to the form; the
     * tags box below is built the same way.
     */
    private TextBox getDescriptionTextBox() {
	if (descriptionTextBox == null) {
	    descriptionTextBox = new TextBox(this, 0);
	    descriptionTextBox.initialise();
	    descriptionTextBox.setSize(180, -1);
	    descriptionTextBox.setStretchHorizontally(true);
	}
	return descriptionTextBox;
    }

    private TextBox getTagsTextBox() {
	if (tagsTextBox == null) {
	    tagsTextBox = new TextBox(this, 0);
	    tagsTextBox.initialise();
	    tagsTextBox.setSize(180, -1);
	    tagsTextBox.setStretchHorizontally(true);
	}
	return tagsTextBox;
    }


    /**
     * Item order fixes the indices the code checks: 0 Private, 1 Friends Only, 2 Public.
     */
    private RadioGroup getFootprintPrivacyGroup() {
	if (footprintPrivacyGroup == null) {
	    footprintPrivacyGroup = new RadioGroup(this,Event.FOOTPRINTS_FOOTPRINTPUBLICITY_RADIOGROUP);
	    footprintPrivacyGroup.initialise();
	    footprintPrivacyGroup.addItem("Private");
	    footprintPrivacyGroup.addItem("Friends Only");
	    footprintPrivacyGroup.addItem("Public");
	    footprintPrivacyGroup.setStretchHorizontally(true);
	}
	return footprintPrivacyGroup;
    }

    /**
     * Item order fixes the mode indices: 0 Disabled, 1 Local, 2 Live. The first selection comes
     * from the parent, and because the group is built only once, later mode changes have to go
     * through setFootprintMode.
     */
    private RadioGroup getFootprintModesGroup() {
	if (footprintModes == null) {
	    footprintModes = new RadioGroup(this,Event.FOOTPRINTS_MODE_RADIOGROUP);
	    footprintModes.initialise();
	    footprintModes.addItem("Disabled");
	    footprintModes.addItem("Local");
	    footprintModes.addItem("Live");
	    footprintModes.setStretchHorizontally(true);
	    footprintModes.setSelectedIndex(parent.getFootprintMode());
	}
	return footprintModes;
    }

    private Label getPrivacyLabel() {
	if (footprintPrivacyLabel == null) {
	    footprintPrivacyLabel = new Label(this,"Footprint Privacy:");
	    footprintPrivacyLabel.initialise();
	}
	return footprintPrivacyLabel;
    }

    private Label getDescriptionLabel() {
	if (descriptionLabel == null) {
	    descriptionLabel = new Label(this,"Footprint Description:");
	    descriptionLabel.initialise();
	}
	return descriptionLabel;
    }

    private Label getTagsLabel() {
	if (tagsLabel == null) {
	    tagsLabel = new Label(this,"Footprint Tags:");
	    tagsLabel.initialise();
	}
	return tagsLabel;
    }

    /**
     * Starts from the parent's saved publish preference and wraps its long caption.
     */
    private CheckBox getPublishOnFacebookCheckBox() {
	if (publishToFacebookCheckBox == null) {
	    publishToFacebookCheckBox = new CheckBox(this,Event.FOOTPRINTS_PUBFOOT2FB_CHECKBOX, "Publish this footprint to facebook", parent.getPublishFootprintsToFacebook());
	    publishToFacebookCheckBox.initialise();
	    publishToFacebookCheckBox.setWrap(true);
	}
	return publishToFacebookCheckBox;
    }

    /**
     * Right-aligned, so its x position is given as its own width, as done in
     * enterNewFootprintMode.
     */
    private Button getNewFootprintButton() {
	if (newFootprintButton == null) {
	    newFootprintButton = new Button(this,Event.FOOTPRINTS_NEW_BUTTON,"","New");
	    newFootprintButton.initialise();
	    newFootprintButton.setFromRight(true);
	}
	return newFootprintButton;
    }

    private Label getFootprintNameHeadingLabel() {
	if (footprintNameHeadingLabel == null) {
	    footprintNameHeadingLabel = new Label(this,"Current Footprint:");
	    footprintNameHeadingLabel.initialise();
	}
	return footprintNameHeadingLabel;
    }

    /**
     * The text is taken from the parent only when the label is created; later names arrive through
     * setFootprintName.
     */
    private Label getFootprintNameLabel() {
	if (footprintNameLabel == null) {
	    footprintNameLabel = new Label(this,parent.getFootprintName());
	    footprintNameLabel.initialise();
	}
	return footprintNameLabel;
    }

    /**
     * Cancel raises the same event as the Stop button.
     */
    private Button getCancelButton() {
	if (cancelButton == null) {
	    cancelButton = new Button(this,Event.FOOTPRINTS_STOP_BUTTON,"","Cancel");
	    cancelButton.initialise();
	    cancelButton.setType(2);
	}
	return cancelButton;
    }

    /**
     * Online state only affects the map checkbox, and only once the active layout exists.
     */
    public void setOnlineMode(boolean mode) {
	if (showCurrentFootprintOnMapCheckBox != null) {
	    if (mode) showCurrentFootprintOnMapCheckBox.enable();
	    else showCurrentFootprintOnMapCheckBox.disable();
	}
    }
}
