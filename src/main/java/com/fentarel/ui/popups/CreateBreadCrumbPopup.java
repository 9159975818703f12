/*
 * Collects a name, description, tags and category for saving an image as a breadcrumb, under a
 * prompt that names its publicity level. initialise places the widgets top to bottom with a
 * running y offset. It then starts a thread that builds the thumbnail from the full image, moves
 * every widget below it and sets the scrollable height. Until that thread finishes, presses,
 * releases and repeats of the fire and left soft keys are swallowed, so those keys do nothing on a
 * form still being laid out.
 */
package com.fentarel.ui.popups;

import SelmeVel.TourismRadioMIDlit;
import SelmeVel.dto.Category;
import SelmeVel.media.ImagePair;
import SelmeVel.util.Utils;

import com.fentarel.ui.Event;
import com.fentarel.ui.FentarelCanvas;
import com.fentarel.ui.formelements.Button;
import com.fentarel.ui.formelements.ComboBox;
import com.fentarel.ui.formelements.ComboBoxCategoryItem;
import com.fentarel.ui.formelements.ImageElement;
import com.fentarel.ui.formelements.Label;
import com.fentarel.ui.formelements.TextBox;

import javax.microedition.lcdui.Image;

public class CreateBreadCrumbPopup extends PopUpForm {

	/**
	 * Compared without regard to case against Private, Public and FriendsOnly; any other value
	 * keeps the default prompt, and togglePublicity leaves it unchanged.
	 */
	private String publicity = "FriendsOnly";
	private Button saveButton;
	/**
	 * Set by the layout thread once the thumbnail and new layout are done; the key handlers check
	 * it.
	 */
	private boolean finishedLoading = false;
	private ImageElement thumbnail;
	private ImagePair image;
	private TextBox tagsTextBox = null;
	private TextBox descriptionTextBox = null;
	private TextBox nameTextBox = null;
	private ComboBox comboBox = null;
	/**
	 * Held by the layout thread while it swaps the thumbnail and moves the widgets.
	 */
	private final Object loadingLock = new Object();
	private Label namelabel, descriptionLabel, tagsLabel, catLabel;
	private Button exitButton;
	
	public CreateBreadCrumbPopup(FentarelCanvas parent, ImagePair image, String publicity) {
		super(parent, "Save Breadcrumb", Event.CANCEL_BUTTON);
		this.image = image;
		this.publicity = publicity;
		if (publicity.equalsIgnoreCase("Private"))
		{
			setPrompt("Save Private Breadcrumb");
		}
		else if (publicity.equalsIgnoreCase("Public"))
		{
			setPrompt("Save Public Breadcrumb");
		}
		else if (publicity.equalsIgnoreCase("FriendsOnly"))
		{
			setPrompt("Save Friends Only Breadcrumb");
		}
	}

	public void initialise() 
	{
		super.initialise();
		
		// Each widget is placed at this running offset, which then grows by the widget's height
		// plus a 3- or 5-pixel gap.
		int yOffset = getPromptHeight() + 5;
		
		Button changePub = new Button(this, Event.BREADCRUMBS_CHANGEPUB_BUTTON,"", "Change Publicity");
		changePub.initialise();
		changePub.setCenterHorizontally(true);
		changePub.setPosition(0,yOffset);
		addFormElement(changePub, true);
		yOffset += changePub.getHeight() + 5;
		
		// Starts with whatever thumbnail the image pair already holds, or none when no image was
		// passed.
		Image th = null;
		if (image != null)
			th = image.thumbnail;
		thumbnail = new ImageElement(this, th);
		thumbnail.initialise();
		thumbnail.setCenterHorizontally(true);
		thumbnail.setPosition(0,yOffset);
		addFormElement(thumbnail, false);
		yOffset += thumbnail.getHeight() + 5;
		
		namelabel = new Label(this, "Name");
		namelabel.initialise();
		namelabel.setPosition(0,yOffset);
		addFormElement(namelabel, false);
		yOffset += namelabel.getHeight() + 3;
		
		nameTextBox = new TextBox(this, 0);
		nameTextBox.initialise();
		nameTextBox.setStretchHorizontally(true);
		nameTextBox.setPosition(0,yOffset);
		addFormElement(nameTextBox, true);
		yOffset += nameTextBox.getHeight() + 5;
		
		descriptionLabel = new Label(this, "Description:");
		descriptionLabel.initialise();
		descriptionLabel.setPosition(0,yOffset);
		addFormElement(descriptionLabel, false);
		yOffset += descriptionLabel.getHeight() + 3;

		descriptionTextBox = new TextBox(this, 0);
		descriptionTextBox.initialise();
		descriptionTextBox.setStretchHorizontally(true);
		descriptionTextBox.setPosition(0,yOffset);
		addFormElement(descriptionTextBox, true);
		yOffset += descriptionTextBox.getHeight() + 5;
		
		tagsLabel = new Label(this, "Tags:");
		tagsLabel.initialise();
		tagsLabel.setPosition(0,yOffset);
		addFormElement(tagsLabel, false);
		
		// Tags and category share one row, with tags on the left at a fixed width of 90 and
		// category starting at x = 100.
		catLabel = new Label(this, "Category:");
		catLabel.initialise();
		catLabel.setPosition(100,yOffset);
		addFormElement(catLabel, false);
		
		yOffset += tagsLabel.getHeight() + 3;

		tagsTextBox = new TextBox(this, 0);
		tagsTextBox.initialise();
		tagsTextBox.setSize(90, -1);
		tagsTextBox.setPosition(0,yOffset);
		addFormElement(tagsTextBox, true);

		comboBox = new ComboBox(this, 0);
		comboBox.initialise();
		comboBox.setPosition(100,yOffset);
		// The combo box fills the rest of the row after x = 100 less one pixel, e.g. a form width
		// of 240 gives 139.
		comboBox.setSize(getWidth() - 101,0);
		yOffset += comboBox.getHeight() + 3;

		//add the items to the combo box
		Category[] cats = TourismRadioMIDlit.instance.getCategories();
		for (int i = 0; i< cats.length; i++)
			comboBox.addItem(new ComboBoxCategoryItem(cats[i]));
		// The combo box is added only after it holds one item for each category returned by the
		// application instance.
		addFormElement(comboBox, true, true);
		
		saveButton = new Button(this, Event.BREADCRUMBS_SAVE_BUTTON,"", "Save");
		saveButton.initialise();
		saveButton.setFromBottom(true);
		saveButton.setPosition(0,saveButton.getHeight());
		saveButton.setType(1);
		addFormElement(saveButton, true);
		
		exitButton = new Button(this, Event.CANCEL_BUTTON, "", "Close");
		exitButton.initialise();
		exitButton.setFromBottom(true);
		exitButton.setFromRight(true);
		exitButton.setPosition(exitButton.getWidth(),exitButton.getHeight());
		exitButton.setType(2);
		addFormElement(exitButton, true);

		// build the thumbnail in the background, then lay the form out again
		Thread t = new Thread(new Runnable() { public void run() {
			synchronized(loadingLock)
			{
				if (image != null)
				{
					// The thumbnail is scaled to the form width with -1 for the height, and it
					// replaces any earlier thumbnail on the image pair.
					image.thumbnail = Utils.createThumbnail(image.image, getWidth(), -1);
					thumbnail.setImage(image.thumbnail);
				}
			
				// Repeats the vertical layout of initialise with the new thumbnail height; the top
				// row's height here is taken from exitButton.
				int yOffset = getPromptHeight() + 5;
				
				yOffset += exitButton.getHeight() + 5;
				
				yOffset += thumbnail.getHeight() + 5;
		
				namelabel.setPosition(0,yOffset);
				yOffset += namelabel.getHeight() + 3;
				nameTextBox.setPosition(0,yOffset);
				
				yOffset += nameTextBox.getHeight() + 5;
		
				descriptionLabel.setPosition(0,yOffset);
				yOffset += descriptionLabel.getHeight() + 3;
				descriptionTextBox.setPosition(0,yOffset);
				
				yOffset += descriptionTextBox.getHeight() + 5;
		
				tagsLabel.setPosition(0,yOffset);
				catLabel.setPosition(100,yOffset);
				
				yOffset += tagsLabel.getHeight() + 3;
				tagsTextBox.setPosition(0,yOffset);
				comboBox.setPosition(100,yOffset);
				// The scrollable height covers the last row, a 15-pixel gap and one exit-button
				// height, e.g. a combo box at y 230 and 20 high, with a 20-pixel button, gives
				// 230+20+15+20 = 285.
				yOffset += comboBox.getHeight() + 15;		
			
				setScrollableHeight(yOffset + exitButton.getHeight());
			}
			// Set after the lock is released; from here on, the blocked keys reach the form again.
			finishedLoading = true;
			// Requests a garbage collection after the full-size image has been scaled.
			System.gc();
		}});
		t.start();
		
		// The name box takes focus at once, while the layout thread may still be running.
		this.setActiveItem(nameTextBox);
	}

	public int getCategoryId()
	{
		// The cast holds because initialise fills the combo box only with ComboBoxCategoryItem
		// entries wrapping a Category.
		Category c = (Category)comboBox.getSelectedItem().getItem();
		return c.id;
	}
	
	public String getDescription()
	{
		return descriptionTextBox.getText();
	}
	
	public String getTags()
	{
		return tagsTextBox.getText();
	}
	
	public String getName()
	{
		return nameTextBox.getText();
	}

	public ImagePair getImagePair()
	{
		return image;
	}
	
	public String getPublicity()
	{
		return publicity;
	}
	
	/**
	 * Cycles Private to FriendsOnly to Public and back to Private, updating the prompt to match.
	 */
	public void togglePublicity()
	{
		if (publicity.equalsIgnoreCase("Private"))
		{
			publicity = "FriendsOnly";
			setPrompt("Save Friends Only Breadcrumb");
		}
		else if (publicity.equalsIgnoreCase("Public"))
		{
			publicity = "Private";
			setPrompt("Save Private Breadcrumb");
		}
		else if (publicity.equalsIgnoreCase("FriendsOnly"))
		{
			publicity = "Public";
			setPrompt("Save Public Breadcrumb");
		}
	}
	
	/**
	 * The popup spans the whole canvas, unlike the fixed-size popups.
	 */
	public synchronized int getScreenWidth()
	{
		return getBaseCanvas().getWidth();
	}
	
	public synchronized int getScreenHeight()
	{
		return getBaseCanvas().getHeight();
	}
	
	public boolean keyPressed(int keyCode)
	{
		// While loading, fire and left soft key return false without reaching the form, and all
		// other keys pass through; the release and repeat handlers below apply the same rule.
		if (!finishedLoading && (keyCode == Event.FIRE || keyCode == Event.LEFTSOFTKEY))
			return false;
		else
			return super.keyPressed(keyCode);
	}
	
	public boolean keyReleased(int keyCode)
	{
		if (!finishedLoading && (keyCode == Event.FIRE || keyCode == Event.LEFTSOFTKEY))
			return false;
		else
			return super.keyReleased(keyCode);
	}
		
	public boolean keyRepeated(int keyCode)
	{
		if (!finishedLoading && (keyCode == Event.FIRE || keyCode == Event.LEFTSOFTKEY))
			return false;
		else
			return super.keyRepeated(keyCode);
	}
}
