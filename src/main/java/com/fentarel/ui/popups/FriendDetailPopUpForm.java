/*
 * A detail view for one Friend, placed 50 pixels down the canvas. initialise returns at once and a
 * background thread builds the elements. That thread sets the volatile finishedLoading flag, and
 * until then the key handlers consume every key. If the friend has no thumbnail, a second thread
 * refreshes it and sets the image when it arrives.
 */
package com.fentarel.ui.popups;

import SelmeVel.dto.Friend;

import com.fentarel.ui.Event;
import com.fentarel.ui.FentarelCanvas;
import com.fentarel.ui.formelements.Button;
import com.fentarel.ui.formelements.ImageElement;
import com.fentarel.ui.formelements.Label;

import javax.microedition.lcdui.Graphics;

public class FriendDetailPopUpForm extends PopUpForm {

    /**
     * Written by the loader thread and read by the UI thread, which is why it is volatile. It
     * gates key handling.
     */
    private volatile boolean finishedLoading = false;
    private ImageElement friendImage = null;
    private final Friend friendDetail;
    private final FentarelCanvas canvas;
    private Label locationHeaderLabel = null;
    private Label statusLabel = null;
    private Label friendName;
    private Label locationLabel = null;
    private Label albumsLabel = null;    
    private Button closeButton = null;
    private Button showFootprintsButton = null;
    private Button showBreadCrumbsButton = null;
    private Button locateButton = null;
    private Button menuButton;

    public FriendDetailPopUpForm(FentarelCanvas parent, Friend friend) {
        super(parent,"",Event.CANCEL_BUTTON);
        super.removeOverlay();
        this.friendDetail = friend;
        canvas = parent;
    }

    public void initialise() {
        super.initialise();

        final FriendDetailPopUpForm instance = this;

        // Elements are created and added from this thread, not the caller's, so painting may run
        // while the form is only partly built.
        Thread t = new Thread(new Runnable() {

            public void run() {
                
                menuButton = new Button(instance, Event.FRIENDS_PROFILE_MENU_BUTTON,"","Help");
                menuButton.initialise();
                menuButton.setFromBottom(true);
                // The Help button is added but hidden.
                menuButton.setVisibility(false);
                menuButton.setType(1);
                addFormElement(menuButton,true);

                int yOffset = 10;

                friendImage = new ImageElement(instance, null);
                friendImage.initialise();
                if (friendDetail.thumbnail != null) {
                    friendImage.setImage(friendDetail.thumbnail);
                }
                friendImage.setPosition(0, yOffset);
                addFormElement(friendImage,false);

                friendName = new Label(instance, friendDetail.fullname);
                friendName.initialise();
                friendName.setPosition(friendImage.getWidth() + 7,yOffset + 5);
                friendName.setSize(getWidth() - friendImage.getWidth() - 20, 20);
                friendName.setWrap(true);
                addFormElement(friendName,false);

                statusLabel = new Label(instance,friendDetail.status);
                statusLabel.initialise();
                statusLabel.setPosition(friendImage.getWidth() + 7,yOffset + 35);
                statusLabel.setSize(getWidth() - friendImage.getWidth() - 20, 50);
                statusLabel.setWrap(true);
                addFormElement(statusLabel,false);

                // The cursor jumps below the image, counting the prompt height, rather than below
                // the name and status labels, which sit beside the image at fixed offsets of 5 and
                // 35.
                yOffset = getPromptHeight() + 10 + friendImage.getHeight() + 25;

                locationHeaderLabel = new Label(instance, "Location:", 10526880);
                locationHeaderLabel.initialise();
                locationHeaderLabel.setPosition(0, yOffset);
                // set size
                locationHeaderLabel.setSize(getWidth() - friendImage.getWidth() - 5, -1);
                locationHeaderLabel.setWrap(true);
                addFormElement(locationHeaderLabel,false);

                yOffset += locationHeaderLabel.getHeight() + 3;

                locationLabel = new Label(instance, friendDetail.locationString);
                locationLabel.initialise();
                locationLabel.setPosition(5,yOffset + 5);
                locationLabel.setSize(getWidth() - 20, -1);
                locationLabel.setWrap(true);
                addFormElement(locationLabel,false);

                yOffset += locationLabel.getHeight() + 5;
                
                closeButton = new Button(instance, Event.POPUP_CANCEL_BUTTON, "", "Close");
                closeButton.initialise();
                // Set active here and again after the button is added, so focus ends up on Close
                // either way.
                instance.setActiveItem(closeButton);
                
                closeButton.setFromBottom(true);                
                closeButton.setType(2);
                
                addFormElement(closeButton,true);

                instance.setActiveItem(closeButton);

                // The scrollable extent is the cursor's final value: the bottom of the location
                // label plus 5.
                instance.setScrollableHeight(yOffset);

                Thread.yield();

                // Set only after the layout and scroll height are done, so keys only reach the
                // form once it is complete.
                finishedLoading = true;                
                
                 // The thread is always created but started only when no thumbnail exists yet.
                 Thread imageThread = new Thread(new Runnable() {

                    public void run() {
                        friendDetail.refreshThumbnail(true);
                        // Checked again after the refresh, because the thumbnail can still be null
                        // afterwards.
                        if (friendDetail.thumbnail != null) {
                            friendImage.setImage(friendDetail.thumbnail);
                        }
                    }
                 });

                if (friendDetail.thumbnail == null) {
                    imageThread.start();                    
                }
            }
        });

        t.start();
    }

    public void paintElement(final Graphics g) {
        super.paintElement(g);

        // Painting beyond the base class is skipped while loading, and nothing extra is drawn
        // after it either.
        if (!finishedLoading) {
            return;
        }

    }

    public void dispose() {
        super.dispose();
    }

    /**
     * Until loading finishes, this returns true without passing the key to the base class. The
     * same rule applies to release and repeat.
     */
    public boolean keyPressed(int keyCode) {
         if (finishedLoading) {
            return super.keyPressed(keyCode);
        }

        return true;
    }

    public boolean keyReleased(int keyCode) {
        if (finishedLoading) {
            return super.keyReleased(keyCode);
        }

        return true;
    }

    public boolean keyRepeated(int keyCode) {
        if (finishedLoading) {
            return super.keyRepeated(keyCode);
        }

        return true;
    }

    public Friend getFriend() {
        return this.friendDetail;
    }   

    public int getContainerY() {
        return getYPosition();
    }

    public int getScreenWidth() {
        return this.canvas.getWidth();
    }

    public int getYPosition() {
        return 50;
    }

    public int getScreenHeight() {
        // The 50-pixel offset from getYPosition and a further 27 pixels are taken off the canvas
        // height.
        return canvas.getHeight() - 50 - 27;
    }
}
