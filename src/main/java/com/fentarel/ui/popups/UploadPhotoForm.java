/*
 * Shows a popup that asks whether to upload a photo, with a thumbnail, a comment field and
 * Yes/Delete(/No) buttons. initialise builds the layout, then starts a thread that rescales the
 * image's thumbnail to the form width and moves the comment label and text box below the new
 * thumbnail height. That thread and dispose share loadingLock, and the key handlers ignore FIRE
 * until the thread has finished. The online flag is read only while initialise builds the buttons,
 * so setOnlineMode must be called first for it to change them. The remaining getters expose the
 * image pair, the comment, the server photo id and the footprint entry held for the caller.
 */
package com.fentarel.ui.popups;

import SelmeVel.footprint.FootprintEntry;
import SelmeVel.media.ImagePair;
import SelmeVel.util.Utils;

import com.fentarel.ui.Event;
import com.fentarel.ui.FentarelCanvas;
import com.fentarel.ui.formelements.Button;
import com.fentarel.ui.formelements.ImageElement;
import com.fentarel.ui.formelements.Label;
import com.fentarel.ui.formelements.TextBox;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.location.Location;

public class UploadPhotoForm extends PopUpForm {

    private FootprintEntry footprint = null;
    private ImagePair image;
    ImageElement thumbnail = null;
    TextBox commentTextBox = null;
    Label commentLabel = null;
    Location location = null;
    private boolean commentTextBoxEditted = false;
    /**
     * Held by the thumbnail thread while it repositions elements, and by dispose while it clears
     * the comment fields, so the two never interleave.
     */
    private final Object loadingLock = new Object();
    /**
     * Set by the thumbnail thread only after it leaves loadingLock; until then FIRE key events are
     * dropped.
     */
    private boolean finishedLoading = false;

    /**
     * Read in initialise to pick button events and layout; changing it later has no effect on an
     * already built form.
     */
    private boolean live = true;
    private long serverPhotoID = 0;

    public UploadPhotoForm(FentarelCanvas parent, String prompt, ImagePair image, Location location) {
        super(parent, prompt, Event.CANCEL_BUTTON);
        this.image = image;
        this.location = location;
    }

    public synchronized void initialise() {
        super.initialise();

        // Online the Yes button posts event 30 and Delete posts 33; offline only Yes changes, to
        // 23.
        int b1ID = 30;
        int b2ID = 33;

        if (!live) {
            b1ID = 23;
            b2ID = 33;
        }

        Button yesButton = new Button(this, b1ID, "", "Yes");
        yesButton.initialise();
        yesButton.setFromBottom(true);

        Button deleteButton = new Button(this, b2ID, "", "Delete");
        deleteButton.initialise();
        deleteButton.setFromBottom(true);

        Button noButton = new Button(this, Event.UPLOADPHOTO_NO_BUTTON, "", "No");

        // Online, three buttons share the bottom row: Yes at the left, Delete centred and No
        // offset from the right by Delete's width; offline, No is never added and Yes and Delete
        // sit 10 px in from each edge.
        if (live) {
            yesButton.setPosition(0, yesButton.getHeight());

            deleteButton.setCenterHorizontally(true);
            deleteButton.setPosition(0, deleteButton.getHeight());

            noButton.initialise();
            noButton.setFromRight(true);
            noButton.setFromBottom(true);
            noButton.setPosition(deleteButton.getWidth(), deleteButton.getHeight());
        } else {
            yesButton.setPosition(10, yesButton.getHeight());

            deleteButton.setFromRight(true);
            deleteButton.setPosition(deleteButton.getWidth() + 10, deleteButton.getHeight());

        }

        // With no image pair the element starts empty; the background thread fills it in later.
        Image th = null;
        if (image != null) {
            th = image.thumbnail;
        }
        thumbnail = new ImageElement(this, th);
        thumbnail.initialise();
        thumbnail.setPosition(0, this.getPromptHeight() + 5);
        thumbnail.setCenterHorizontally(true);
        this.addFormElement(thumbnail, false);

        // Example: prompt height 20 and thumbnail height 100 put the label at 20+5+100+4 = 129,
        // and with a 15 px label the text box at 129+15-3 = 141.
        int commentHeight = this.getPromptHeight() + 5;
        if (thumbnail != null) {
            commentHeight = this.getPromptHeight() + 5 + thumbnail.getHeight() + 4;
        }

        commentLabel = new Label(this, "Comment:");
        commentLabel.initialise();
        commentLabel.setPosition(0, commentHeight);
        addFormElement(commentLabel, false);

        commentTextBox = new TextBox(this, 0);
        commentTextBox.initialise();
        commentTextBox.setSize(100, -1);
        commentTextBox.setStretchHorizontally(true);
        commentTextBox.setPosition(0, commentHeight + commentLabel.getHeight() - 3);
        commentLabel.setPosition(0, this.getPromptHeight() + 5 + thumbnail.getHeight() + 4);
        commentTextBox.setPosition(0, this.getPromptHeight() + 5 + thumbnail.getHeight() + 4 + commentLabel.getHeight() - 3);

        addFormElement(commentTextBox, true);

        yesButton.setType(1);
        deleteButton.setType(2);
        addFormElement(yesButton, true);
        addFormElement(deleteButton, true);

        if (live) {
            addFormElement(noButton, true);
        }

        // Focus starts in the comment field so the user can type at once.
        setActiveItem(commentTextBox);

        // build the thumbnail in the background and lay out the comment fields below it
        Thread t = new Thread(new Runnable() {
            public void run() {
                synchronized (loadingLock) {

                    if (image != null) {
                        // Overwrites the pair's stored thumbnail, so later readers of this
                        // ImagePair get the version scaled to this form's width.
                        image.thumbnail = Utils.createThumbnail(image.image, getWidth(), -1);
                        thumbnail.setImage(image.thumbnail);
                    }
                    // dispose nulls the label and text box under the same lock, so after disposal
                    // this check skips the repositioning.
                    if (thumbnail != null && commentLabel != null && commentTextBox != null) {
                        commentLabel.setPosition(0, getPromptHeight() + 5 + thumbnail.getHeight() + 4);
                        commentTextBox.setPosition(0, getPromptHeight() + 5 + thumbnail.getHeight() + 4 + commentLabel.getHeight() - 3);
                    }

                }
                Thread.yield();
                finishedLoading = true;
            }
        });
        t.start();
    }

    /**
     * Only affects the buttons if called before initialise; the prompt change applies whenever it
     * is called.
     */
    public synchronized void setOnlineMode(boolean live, String prompt) {
        this.setPrompt(prompt);
        this.live = live;
        System.out.println("UploadPhotoForm: setPrompt to : " + prompt);
    }


    /**
     * Taking loadingLock makes dispose wait for a running thumbnail update before clearing the
     * comment fields.
     */
    public synchronized void dispose() {
        synchronized (loadingLock) {
            super.dispose();

            commentTextBox = null;
            commentLabel = null;
        }
    }

    public synchronized void paintElement(Graphics g) {
        super.paintElement(g);
    }

    /**
     * Needs the text box built by initialise and not yet cleared by dispose.
     */
    public synchronized String getPhotoComment() {
        return commentTextBox.getText();
    }

    public synchronized long getPhotoServerID() {
        return serverPhotoID;
    }

    public synchronized void setPhotoServerID(long id) {
        serverPhotoID = id;
    }

    /**
     * Returns an empty string when the form was created without an image.
     */
    public synchronized String getPhotoFilename() {
        if (image != null) {
            return image.shortfilename;
        }
        return "";
    }

    public synchronized boolean keyPressed(int keyCode) {
        // key code -5 is ignored until loading has finished
        if (!finishedLoading) {
            if (keyCode == Event.FIRE) {
                return false;
            }
        }
        return super.keyPressed(keyCode);
    }

    /**
     * Same FIRE gate as keyPressed, so a release of the fire key is also dropped while loading.
     */
    public synchronized boolean keyReleased(int keyCode) {
        if (!finishedLoading) {
            if (keyCode == Event.FIRE) {
                return false;
            }
        }
        return super.keyReleased(keyCode);
    }

    public synchronized boolean keyRepeated(int keyCode) {
        if (!finishedLoading) {
            if (keyCode == Event.FIRE) {
                return false;
            }
        }
        return super.keyRepeated(keyCode);
    }

    public synchronized int getScreenWidth() {
        return 200;
    }

    /**
     * thumbnail is only null before initialise, giving the shorter 145 px height; once built the
     * popup is 265 px tall.
     */
    public synchronized int getScreenHeight() {

        if (thumbnail != null) {
            return 265;
        }
        return 145;

    }

    public ImagePair getImagePair() {
        return this.image;
    }

    public final FootprintEntry getFootprintEntry() {
        return footprint;
    }

    public void setFootprintEntry(FootprintEntry footprint) {
        this.footprint = footprint;
    }

    /**
     * Returns 0 when there is no image pair, otherwise the pair's takenOn value.
     */
    public int getPhotoTakenTime() {
        if (image == null) {
            System.out.println("UploadPhotoForm: no image so return 0 for taken time");
            return 0;
        }
        return image.takenOn;
    }
}
