/*
 * A ribbon icon that creates its own FootprintsForm and keeps the footprint recording state that
 * form shows: mode, name, description, tags, pause and map-display flags, and online and
 * publishing options. Setters store a value and forward it to the form; some check that the form
 * exists, others assume initialise has run. Mode and name are loaded once from the record store
 * after application start-up finishes. Each enter method sets exactly one of the new/resume, edit
 * and active flags, and setting mode 0 clears all three.
 */
package com.fentarel.ui.ribbon.footprints;

import SelmeVel.TourismRadioMIDlit;
import SelmeVel.footprint.FootprintEntry;

import com.fentarel.ui.UIConstants;
import com.fentarel.ui.ribbon.Ribbon;
import com.fentarel.ui.ribbon.RibbonIcon;

public class FootprintsIcon extends RibbonIcon {

	private FootprintsForm form = null;

	/**
	 * Set once readMemoryStore has run, so the store is read at most once.
	 */
	private boolean readMemoryStore = false;
	
	private int currentFootprintMode = 1;
	private String currentFootprintName = "defaultFootprint";
	private String currentFootprintDescription = "";
	private String currentFootprintTags = "";

	private boolean footprintPausedMode = false;
	private boolean showCurrentFootprintMode = false;
	
	private int footprintPrivacySetting = 0;
	public boolean inFootprintActiveMode = false;
	public boolean inEditMode = false;
	public boolean inNewResumeMode = false;

    private boolean publishFootprintsToFacebook = false;
    
    private boolean hasFacebookAccount = false;
    
    private boolean onlineMode = true;
	/**
	 * The flag is only stored here, since the form does not exist until initialise.
	 */
	public FootprintsIcon(Ribbon parent,boolean onLineMode) {
		super(parent,"Footprints");
        this.onlineMode = onLineMode;
	}

	public void initialise(){
		form = new FootprintsForm(this);
		setForm(form);
		// Separate online and offline images, which the base setOnline switches between.
		super.initialise(UIConstants.activeFootprints,UIConstants.offlineFootprints);
	}
	
	public void dispose(){
		super.dispose();
		form = null;
	}
	
	/**
	 * The first call of either getter loads mode and name from the store, overwriting any value
	 * set earlier; the mode is always 0 after that load.
	 */
	public int getFootprintMode(){
		if(!readMemoryStore){
			readMemoryStore();
		}
		return currentFootprintMode;
	}

	public String getFootprintName(){
		if(!readMemoryStore){
			readMemoryStore();
		}
		return currentFootprintName;
	}

	public void setFootprintMode(int mode){
        System.out.println("FootprintsIcon: setting footprint mode to: "+mode);
		currentFootprintMode = mode;
		if(form!=null){
            form.setFootprintMode(currentFootprintMode);
        }
        // Mode 0 switches footprints off
        if(mode == 0){
        	inNewResumeMode = false;
    		inEditMode = false;
        	inFootprintActiveMode = false;
        }
	}

	/**
	 * When pushToForm is true, the value is also pushed to the form, which must already exist.
	 */
	public void setShowCurrentFootprintOnMap(boolean mode,boolean pushToForm){
		showCurrentFootprintMode = mode;
		if(pushToForm){
			form.setShowCurrentFootprintMode(mode);
		}
	}

	public void setFootprintName(String name){
		currentFootprintName = name;
	}

	/**
	 * Reads the name currently held by the form, not the stored name, so initialise must have run.
	 */
	public String getNewFootprintName(){
		return form.getFootprintName();
	}
	
	/**
	 * Also changes what getFootprintName reports, unless the first store read has not yet run and
	 * later overwrites it.
	 */
	public void setNewFootprintName(String name){
		currentFootprintName = name;
		form.setFootprintName(name);
	}
	
	public void enterNewFootprintMode(){
        System.out.println("FootprintsIcon: Entering new footprint mode");
		inEditMode = false;
		inFootprintActiveMode = false;
		inNewResumeMode = true;
		form.enterNewFootprintMode();
	}
	
	public void enterEditFootprintMode(){
        System.out.println("FootprintsIcon: Entering edit footprint mode");
		inFootprintActiveMode = false;
		inNewResumeMode = false;
		
		inEditMode = true;
		form.enterEditFootprintMode();
	}

	public void enterStartFootprintMode(){
        System.out.println("FootprintsIcon: Entering start footprint mode");
		inNewResumeMode = false;
		inEditMode = false;
		inFootprintActiveMode = true;
		form.enterFootprintStartMode();
	}

	public boolean getFootprintPausedMode(){
		return footprintPausedMode;
	}

	public boolean getShowCurrentFootprintMode(){
		return showCurrentFootprintMode;
	}

    public void setHasFacebookAccount(boolean state){
        hasFacebookAccount = state;
    }
    
    public boolean hasFacebookAccount(){
        return hasFacebookAccount;
    }
	/**
	 * Flips the flag and shows the opposite button: Resume while paused, Pause while running.
	 */
	public void toggleFootprintPausedMode(){
		footprintPausedMode = !footprintPausedMode;
		if (footprintPausedMode) form.showResumeButton(); else form.showPauseButton();
	}
	private void readMemoryStore(){
		// Holding the start-up lock, waits for its notification when initialisation is not yet
		// complete, then reads the current footprint from the record store.
		synchronized(TourismRadioMIDlit.initializedObject){
			try{
				if(!TourismRadioMIDlit.initialisationComplete){
					TourismRadioMIDlit.initializedObject.wait();
				}
				
				// The mode is reset to 0 on every load whatever is stored; only the name comes
				// from the store, falling back to defaultFootprint when there is no current
				// footprint.
				currentFootprintMode = 0;
				FootprintEntry currentFootprintEntry =  TourismRadioMIDlit.rmsManager.getCurrentFootprint();
                if(currentFootprintEntry!=null){
                    currentFootprintName = currentFootprintEntry.name;
                }else{
    				currentFootprintName = "defaultFootprint";
                }
			}catch(InterruptedException e){
				// An interrupted wait leaves the name unchanged but still marks the store as read.
				currentFootprintMode = 0;
			}
			readMemoryStore = true;
		}
	}
    
    public void setPublishFootprintsToFacebook(boolean state){
        publishFootprintsToFacebook = state;
        if(form!=null){
            form.setPublishFootprintsToFacebook(state);
        }
    }

	public boolean getPublishFootprintsToFacebook(){
		return publishFootprintsToFacebook;
	}

	public String getFootprintDescription() {
		return currentFootprintDescription;
	}

	/**
	 * Like the tags setter, this pushes to the form without a null check, so initialise must have
	 * run.
	 */
	public void setNewFootprintDescription(String description) {
		currentFootprintDescription = description;
		form.setFootprintDescription(currentFootprintDescription);
	}

	public String getFootprintTags() {
        return currentFootprintTags;
	}

	public void setNewFootprintTags(String tags) {
		currentFootprintTags = tags;
		form.setFootprintTags(currentFootprintTags);
	}

    public void setOnlineMode(boolean mode){
        onlineMode = mode;
        if(form!=null){
            form.setOnlineMode(mode);
        }
    }
    
    public boolean getOnlineMode(){
        return onlineMode;
    }

    public boolean isEditMode(){
    	return inEditMode;
    }

}
