/*
 * Holds the user's settings for the settings ribbon icon. While a SettingsForm exists, values the
 * form displays are copied into it, and some values are saved through
 * TourismRadioMIDlit.rmsManager. The saved values (login at startup, track me and position update
 * mode) and the online mode are loaded lazily: the first getter that needs them calls
 * readMemoryStore, which waits until application initialisation has finished, and a one-time flag
 * stops any further reads. dispose writes those values back, but only if they were loaded, so the
 * constructor defaults never overwrite stored values.
 */
package com.fentarel.ui.ribbon.settings;

import SelmeVel.TourismRadioMIDlit;

import com.fentarel.ui.UIConstants;
import com.fentarel.ui.ribbon.Ribbon;
import com.fentarel.ui.ribbon.RibbonIcon;

public class SettingsIcon extends RibbonIcon {

    SettingsForm form = null;
    private boolean readMemoryStore = false;                        //One time flag
    private boolean loginAtStartup = false;
    private boolean loginButtonStatus = true;
    private boolean publishStatusToFacebook = false;
    private boolean publishFootprintsToFacebook = false;
    private int footprintPrivacySetting = 0;
    private boolean hasFacebookAccount = false;
    private boolean trackMe = false;
    /**
     * Index into updateModeTimes, from 0 to 3. It starts at 3 and is also forced to 3 when online
     * mode is switched off or the store read is interrupted.
     */
    private int userPositionUpdateMode = 3;
    /**
     * Update period in milliseconds for each mode. Mode 3 maps to -1, and that is the value saved
     * while mode 3 is active.
     */
    private long[] updateModeTimes = new long[4];
    private boolean onlineMode = true;
    /**
     * Set once setOnlineMode has been called, so a later store read keeps that explicit value
     * instead of taking the application's online state.
     */
    private boolean setOnlineMode = false;

    public SettingsIcon(Ribbon parent) {
        super(parent, "Settings");
        this.updateModeTimes[0] = 300000L; //5 Minutes
        this.updateModeTimes[1] = 1800000L; //30 minutes
        this.updateModeTimes[2] = 3600000L; //1 hour
        this.updateModeTimes[3] = -1L;
    }

    public void initialise() {
        form = new SettingsForm(this);
        setForm(form);
        // The form must be created and attached before the base initialise runs with the active
        // and offline icon images.
        super.initialise(UIConstants.activeSettings, UIConstants.offlineSettings);
    }

    public void dispose() {
        // Skipped when nothing was loaded, so defaults never replace stored values. The saved
        // period is looked up by the current mode, so the mode must be within 0 to 3 here or the
        // array access throws.
        if (readMemoryStore) {
            System.out.println(toString() + " :loginAtStartup " + loginAtStartup);
            TourismRadioMIDlit.rmsManager.saveLoginAtStartUpStatus(loginAtStartup);
            TourismRadioMIDlit.rmsManager.saveUserUpdatePeriod(updateModeTimes[userPositionUpdateMode]);
            TourismRadioMIDlit.rmsManager.saveTrackMeStatus(trackMe);
        }

        super.dispose();
        // Cleared after the base dispose, so later setters only update this object's fields.
        form = null;
    }

    public void loginAtStartup(boolean enable) {
        loginAtStartup = enable;
    }

    public boolean enableLoginStatus() {
        return this.loginButtonStatus;
    }

    public boolean hasFacebookAccount() {
        return hasFacebookAccount;
    }

    public void setLoginButtonState(boolean state) {
        loginButtonStatus = state;
        if (form != null) {
            form.setLoginButtonState(state);
        }
    }

    public void trackMe(boolean enable) {
        trackMe = enable;
    }

    public boolean loginAtStartup() {
        if (!readMemoryStore) {
            readMemoryStore();
            System.out.println("MEMORY STORE " + loginAtStartup);
        }
        System.out.println("loginAtStartup " + loginAtStartup);
        return loginAtStartup;
    }

    public boolean trackMe() {
        if (!readMemoryStore) {
            readMemoryStore();
        }

        return trackMe;
    }

    private void readMemoryStore() {
        // If initialisation has not completed, waits on the shared lock object until another
        // thread notifies it, then reads the stored values.
        synchronized (TourismRadioMIDlit.initializedObject) {
            try {
                if (!TourismRadioMIDlit.initialisationComplete) {
                    TourismRadioMIDlit.initializedObject.wait();
                }
                loginAtStartup = TourismRadioMIDlit.rmsManager.getLoginAtStartUpStatus();
                trackMe = TourismRadioMIDlit.rmsManager.getTrackMeStatus();



                long userUpdatePeriod = TourismRadioMIDlit.rmsManager.getUserUpdatePeriod();
                // Maps the stored period back to a mode by exact match. For example, 1800000 gives
                // mode 1, while any other value, such as 900000 or -1, gives mode 3.
                if (userUpdatePeriod == updateModeTimes[0])
                    userPositionUpdateMode = 0;
                else if (userUpdatePeriod == updateModeTimes[1])
                    userPositionUpdateMode = 1;
                else if (userUpdatePeriod == updateModeTimes[2])
                    userPositionUpdateMode = 2;
                else
                    userPositionUpdateMode = 3;
                
                if (!setOnlineMode) {
                    onlineMode = TourismRadioMIDlit.instance.getOnlineState();
                }
                System.out.println("SettingsIcon: UserPositionMode is: "+userPositionUpdateMode);
            } catch (InterruptedException ex) {
                // An interrupted wait leaves the store unread and falls back to no login at
                // startup and mode 3. The flag below is still set, so the read is not retried.
                loginAtStartup = false;
                userPositionUpdateMode = 3;
            }

        }
        readMemoryStore = true;
    }

    /**
     * No range check is made; a mode outside 0 to 3 makes dispose throw when it looks up the
     * period.
     */
    public void setUserPositionUpdateMode(int mode) {
        userPositionUpdateMode = mode;
    }

    public int getUserPositionUpdateMode() {
        if (!readMemoryStore) {
            readMemoryStore();
        }
        return userPositionUpdateMode;
    }

    /**
     * index must be 0 to 3, the bounds of updateModeTimes.
     */
    public long getUserPositionUpdatePeriod(int index) {
        return updateModeTimes[index];
    }

    public boolean getOnlineMode() {
        if (!readMemoryStore) {
            readMemoryStore();
        }
        return this.onlineMode;
    }

    public void setOnlineMode(boolean state) {
        onlineMode = state;
        setOnlineMode = true;
        if (form != null){
            System.out.println("SettingsIcon: Settin form online mode: " + state);
            form.setOnlineMode(state);
        }
        else
            System.out.println("SettingsIcon: Cannot set form online mode - form is null");
        // Going offline forces mode 3, whose period is -1. Going online leaves the mode as it was.
        if (state == false) {
            userPositionUpdateMode = 3;
        }
    }

    public void setHasFacebookAccount(boolean state) {
        hasFacebookAccount = state;
        if (form != null) {
            form.setHasFacebookAccount(state);
        }
    }

    /**
     * Returns only this object's field and does not read the form.
     */
    public boolean getPublishStatusToFacebookFromIconOnly() {
        System.out.println("SettingsIcon: getPublishStatusToFacebook: "+publishStatusToFacebook);
        return this.publishStatusToFacebook;
    }

    public void setPublishStatusToFacebook(boolean state) {
        publishStatusToFacebook = state;
        if (form != null) {
            form.setPublishStatusToFacebook(state);
        }
    }

    public int getFootprintPrivacySetting() {
        return footprintPrivacySetting;
    }

    public void setFootprintPrivacySetting(int setting) {
        footprintPrivacySetting = setting;
        if (form != null) {
            form.setFootprintPrivacySetting(setting);
        }
    }

    public boolean getPublishFootprintsToFacebookIconOnly() {
        return this.publishFootprintsToFacebook;
    }

    public void setPublishFootprintsToFacebook(boolean state) {
        publishFootprintsToFacebook = state;
        if (form != null) {
            form.setPublishFootprintsToFacebook(state);
        }
    }
}
