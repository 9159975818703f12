/*
 * Popup for entering a friend search: a text box below the prompt, with Search and Cancel buttons
 * anchored to the bottom. They report Event.FRIENDS_SEARCH_BUTTON and Event.CANCEL_BUTTON.
 * initialise adds the box and then both buttons, and gives the box focus last; getSearchString
 * reads the box.
 */
package com.fentarel.ui.popups;

import com.fentarel.ui.Event;
import com.fentarel.ui.FentarelCanvas;
import com.fentarel.ui.formelements.Button;
import com.fentarel.ui.formelements.TextBox;

public class SearchFriendsPopUp extends PopUpForm
{
    private Button cancelButton = null;
    private Button searchButton = null;
    private TextBox searchTextBox = null;

    public SearchFriendsPopUp(FentarelCanvas parent)
    {
        super(parent, "Search Friends", Event.CANCEL_BUTTON);
    }

    public void initialise()
    {
        super.initialise();
        // The box starts 15 px below the prompt area that getPromptHeight returns.
        int yOffset = this.getPromptHeight() + 15;
        // Search text box
        searchTextBox = new TextBox(this, Event.FRIENDS_SEARCH_TEXTBOX);
        searchTextBox.initialise();
        searchTextBox.setPosition(0, yOffset);
        searchTextBox.setStretchHorizontally(true);
        addFormElement(searchTextBox, true);
        // Search button
        searchButton = new Button(this, Event.FRIENDS_SEARCH_BUTTON, "", "Search");
        searchButton.initialise();
        searchButton.setFromBottom(true);
        searchButton.setPosition(0, searchButton.getHeight());
        searchButton.setType(1);
        addFormElement(searchButton, true);
        // Cancel button
        cancelButton = new Button(this, Event.CANCEL_BUTTON, "", "Cancel");
        cancelButton.initialise();
        cancelButton.setFromBottom(true);
        cancelButton.setFromRight(true);
        cancelButton.setPosition(cancelButton.getWidth(), cancelButton.getHeight());
        cancelButton.setType(2);
        this.addFormElement(cancelButton, true);

        // Focus is set after every element has been added.
        setActiveItem(searchTextBox);
    }

    public void dispose()
    {
        super.dispose();
    }

    /**
     * A fixed 200x150 size, unlike the other popups here, which report the parent canvas size.
     */
    public int getScreenHeight()
    {
        return 150;
    }

    public int getScreenWidth()
    {
        return 200;
    }

    public String getSearchString()
    {
        // Returns an empty string before initialise has created the box.
        if (searchTextBox != null)
            return searchTextBox.getText();
        else
            return "";
    }
}
