/*
 * Shows a full-screen popup describing one breadcrumb of a friend: thumbnail, name, description,
 * tags and category, with Show and Close buttons at the bottom. initialise stacks the labels
 * top-down with a running y offset, then starts a thread that fetches the breadcrumb image by its
 * imageId, scales it, repeats the same stacking for the new thumbnail height and sets the
 * scrollable height. The key handlers drop FIRE until that thread finishes. The getters read the
 * label text or the breadcrumb passed to the constructor.
 */
package com.fentarel.ui.popups;

import SelmeVel.TourismRadioMIDlit;
import SelmeVel.dto.BreadCrumb;
import SelmeVel.dto.Category;
import SelmeVel.dto.Friend;
import SelmeVel.util.Utils;

import com.fentarel.ui.Event;
import com.fentarel.ui.FentarelCanvas;
import com.fentarel.ui.formelements.Button;
import com.fentarel.ui.formelements.ImageElement;
import com.fentarel.ui.formelements.Label;

import javax.microedition.lcdui.Image;

public class ViewBreadcrumbPopup extends PopUpForm {

    private Button showButton;
    /**
     * Written by the loader thread and read by the key handlers on another thread, hence volatile.
     */
    private volatile boolean finishedLoading = false;
    private ImageElement thumbnail;
    private Image image = null;
    private Label tagsLabel = null;
    private Label descriptionLabel = null;
    private Label nameLabel = null;
    private Label catLabel = null;
    /**
     * Held by the loader thread for the whole fetch and re-layout.
     */
    private final Object loadingLock = new Object();
    private Label namelabelHeader;
    private Label descriptionLabelHeader;
    private Label tagsLabelHeader;
    private Label catLabelHeader;
    private Button exitButton;
    private final BreadCrumb breadCrumb;
    private final Friend friend;

    public ViewBreadcrumbPopup(FentarelCanvas parent, Friend friend, BreadCrumb breadcrumb) {
        // The prompt is the friend's full name followed by "'s Breadcrumb", so friend must not be
        // null.
        super(parent, new StringBuffer().append(friend.fullname).append("'s Breadcrumb").toString(), Event.CANCEL_BUTTON);

        this.breadCrumb = breadcrumb;
        this.friend = friend;

        // Removes the form's padding so the thumbnail sits directly under the prompt.
        formPaddingHeight = 0;
    }

    public void initialise() {
        super.initialise();

        // Each element below is placed at yOffset, which then grows by that element's height plus
        // a 3 or 5 px gap.
        int yOffset = this.getPromptHeight() + 0;

        thumbnail = new ImageElement(this, image);
        thumbnail.initialise();
        thumbnail.setCenterHorizontally(true);
        thumbnail.setPosition(0, yOffset);
        this.addFormElement(thumbnail, true);
        System.out.println("ViewBreadcrumbPopup: created thumbnail");

        yOffset += thumbnail.getHeight() + 5;

        namelabelHeader = new Label(this, "Name:");
        namelabelHeader.initialise();
        namelabelHeader.setPosition(0, yOffset);
        namelabelHeader.setFontCode(Label.BLACK_BOLD);
        addFormElement(namelabelHeader, false);
        System.out.println("ViewBreadcrumbPopup: created namelabelHeader");

        yOffset += namelabelHeader.getHeight() + 3;

        if (breadCrumb.name.length() > 30) { // shorten long names for display
            // Names over 30 characters become their first 25 plus "...", so a 40-character name is
            // shown as 28 characters; this changes the shared BreadCrumb object itself, not just
            // the label.
            breadCrumb.name = breadCrumb.name.substring(0,25) + "...";
        }

        nameLabel = new Label(this, breadCrumb.name);
        nameLabel.initialise();
        nameLabel.setPosition(0, yOffset);
        addFormElement(nameLabel, false);
        System.out.println("ViewBreadcrumbPopup: created nameLabel");

        yOffset += nameLabel.getHeight() + 5;


        descriptionLabelHeader = new Label(this, "Description:");
        descriptionLabelHeader.initialise();
        descriptionLabelHeader.setPosition(0, yOffset);
        descriptionLabelHeader.setFontCode(Label.BLACK_BOLD);
        addFormElement(descriptionLabelHeader, false);
        System.out.println("ViewBreadcrumbPopup: created descriptionLabelHeader");

        yOffset += descriptionLabelHeader.getHeight() + 3;

        descriptionLabel = new Label(this, breadCrumb.description);
        descriptionLabel.initialise();
        descriptionLabel.setPosition(0, yOffset);
        descriptionLabel.setWrap(true);
        // The description wraps within the form width less 5 px, so its height depends on text
        // length.
        descriptionLabel.setSize(this.getWidth()- 5, -1);

        // getDescription then returns this placeholder, not an empty string.
        if (breadCrumb.description.length() == 0) {
            descriptionLabel.setText("(No description)");
        }

        addFormElement(descriptionLabel, false);

        yOffset += descriptionLabel.getHeight() + 5;

        tagsLabelHeader = new Label(this, "Tags:");
        tagsLabelHeader.initialise();
        tagsLabelHeader.setPosition(0, yOffset);
        tagsLabelHeader.setFontCode(Label.BLACK_BOLD);
        addFormElement(tagsLabelHeader, false);

        // Tags and category form two columns: tags at x 0 limited to 90 px, category at x 100.
        catLabelHeader = new Label(this, "Category:");
        catLabelHeader.initialise();
        catLabelHeader.setPosition(100, yOffset);
        catLabelHeader.setFontCode(Label.BLACK_BOLD);
        addFormElement(catLabelHeader, false);

        yOffset += tagsLabelHeader.getHeight() + 3;


        tagsLabel = new Label(this, breadCrumb.tags);
        tagsLabel.initialise();
        tagsLabel.setSize(90, -1);
        tagsLabel.setPosition(0, yOffset);

        if (breadCrumb.tags.length() == 0) {
            tagsLabel.setText("(No tags)");
        }

        addFormElement(tagsLabel, false);

        // An unknown category id gives an empty category label.
        Category cat = TourismRadioMIDlit.instance.getCategoryById(breadCrumb.categoryId);
        String catname = "";
        if (cat != null) {
            catname = cat.name;
            System.out.println("ViewBreadcrumbPopup: got cat : " + cat.id + " : " + catname);
        }
        catLabel = new Label(this, catname);
        catLabel.initialise();
        catLabel.setPosition(100, yOffset);
        addFormElement(catLabel, false);

        yOffset += catLabel.getHeight() + 3;

        // Show sits at the bottom left and Close at the bottom right, one button height up from
        // the bottom.
        showButton = new Button(this, Event.FRIENDDETAIL_SHOWBREADCRUMB_BUTTON, "", "Show");
        showButton.initialise();
        showButton.setFromBottom(true);
        showButton.setPosition(0, showButton.getHeight());
        showButton.setType(1);
        addFormElement(showButton, true);

        exitButton = new Button(this, Event.CANCEL_BUTTON, "", "Close");
        exitButton.initialise();
        exitButton.setFromBottom(true);
        exitButton.setFromRight(true);
        exitButton.setPosition(exitButton.getWidth(), exitButton.getHeight());
        exitButton.setType(2);
        addFormElement(exitButton, true);

        // fetch the thumbnail in the background, then re-layout the labels below it
        Thread t = new Thread(new Runnable() {
            public void run() {
                synchronized (loadingLock) {

                    // Fetches the image by the breadcrumb's imageId through the app's comms
                    // object, then scales it to the form width less 10 px.
                    if (image == null) {
                        Image thumbimage = TourismRadioMIDlit.fentarelComms.getThumbnail(breadCrumb.imageId, true);
                        thumbnail.setImage(Utils.createThumbnail(thumbimage, getWidth()-10, -1));
                    }

                    // Repeats initialise's stacking with the new thumbnail height, starting 5 px
                    // below the prompt.
                    int yOffset = getPromptHeight() + 5;

                    yOffset += thumbnail.getHeight() + 5;

                    namelabelHeader.setPosition(0, yOffset);

                    yOffset += namelabelHeader.getHeight() + 3;

                    nameLabel.setPosition(0, yOffset);

                    yOffset += nameLabel.getHeight() + 5;

                    descriptionLabelHeader.setPosition(0, yOffset);

                    yOffset += descriptionLabelHeader.getHeight() + 3;

                    descriptionLabel.setPosition(0, yOffset);

                    yOffset += descriptionLabel.getHeight() + 5;

                    tagsLabelHeader.setPosition(0, yOffset);
                    catLabelHeader.setPosition(100, yOffset);

                    yOffset += tagsLabelHeader.getHeight() + 3;

                    tagsLabel.setPosition(0, yOffset);
                    catLabel.setPosition(100, yOffset);

                    yOffset += catLabel.getHeight() + 15;

                    // Example: prompt 20, thumbnail 100 and label rows of 15 give a final yOffset
                    // of 218 before this gap, so with 15 added and a 20 px Close button the
                    // scrollable height is 233+20+5 = 258.
                    setScrollableHeight(yOffset + exitButton.getHeight() + 5);
                }
                Thread.yield();
                finishedLoading = true;
            }
        });
        t.start();

        // Focus starts on the name label, not on a button.
        setActiveItem(nameLabel);

    }

    public int getCategoryId() {
        return breadCrumb.categoryId;
    }

    /**
     * The popup is always placed at the top of the screen.
     */
    public int getYPosition() {
        return 0;
    }

    /**
     * Returns the label text, which may be the "(No description)" placeholder; getName likewise
     * returns the shortened name.
     */
    public String getDescription() {
        return descriptionLabel.getText();
    }

    public String getTags() {
        return tagsLabel.getText();
    }

    public String getName() {
        return nameLabel.getText();
    }

    public String getPublicity() {
        return breadCrumb.publicity;
    }

    /**
     * Width and height come from the base canvas, so the popup fills the screen.
     */
    public synchronized int getScreenWidth() {
        return getBaseCanvas().getWidth();
    }

    public synchronized int getScreenHeight() {
        
        return getBaseCanvas().getHeight();
    }

    public final BreadCrumb getBreadCrumb() {
        return breadCrumb;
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


}
