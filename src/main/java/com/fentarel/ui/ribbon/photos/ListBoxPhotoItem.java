package com.fentarel.ui.ribbon.photos;

import SelmeVel.util.Utils;

import com.fentarel.ui.UIConstants;
import com.fentarel.ui.fonts.CustomFont;
import com.fentarel.ui.fonts.CustomTinyFont;
import com.fentarel.ui.formelements.ListBox;
import com.fentarel.ui.formelements.ListBoxItem;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.amms.GlobalManager;
import javax.microedition.amms.MediaProcessor;
import javax.microedition.amms.control.imageeffect.ImageTransformControl;
import javax.microedition.io.Connector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.MediaException;

/**
 * Row in a ListBox that shows a photo thumbnail with its filename beside it. Until loading is
 * false, it shows a spinning grey arc instead.
 */
public class ListBoxPhotoItem implements ListBoxItem
{
	/**
	 * A mode of 1 fills the row orange and leaves the text colour white. Any other value draws
	 * only a grey outline.
	 */
	private int drawMode = 0;
	// Is the item's thumbnail loading?	
	private boolean loading = true;
	// For the rotating spinner indicating loading
	int loadingRotation = 0;
	// The parent ListBox
	ListBox parent  = null;
	
	// The photo's thumbnail
	private Image thumbnail = null;
	private int margin = 4;
	private String imageFilename = "";
	private String lastModifiedDate = "";
	private CustomFont tinyFont;
	
	private Timer loadingTimer = null;
	
	/**
	 * @param filename The filename of the photo
	 */
	public ListBoxPhotoItem(String filename)
	{
		imageFilename = filename;
	}
	
	/**
	 * Load the image for this item, create a thumbnail and generate an event
	 * that repaints the ListBox.
	 */
	public void loadImage()
	{
		final int THUMBNAIL_WIDTH = -1;
		
		tinyFont = CustomTinyFont.getFont(UIConstants.SERIF_FONT);
		
		try
		{
			System.out.println("Trying to open : " + imageFilename);
                        
                        // The thumbnail fits inside the row with one margin above and below: 64 -
                        // 2*4 = 56 pixels high.
                        int thumbHeight = getHeight() - (margin * 2);
                        Image im = Image.createImage(Connector.openInputStream(imageFilename));
                        if (im != null)
                        {
                            System.out.println("ListBoxPhotoItem: thumb size: " + im.getWidth() + ", " + im.getHeight());
                        }
                        
                        
			thumbnail = Utils.createThumbnail(im, THUMBNAIL_WIDTH, thumbHeight);

			// Cleared before the repaint so paint draws the thumbnail rather than the spinner. The
			// repaint goes through parent, so setParent must have been called first.
			loading = false;
			
			parent.repaint();			
		}
		catch (Exception ex)
		{			
			// On any failure the spinner stops and paint shows "Couldn't read thumbnail" instead.
			ex.printStackTrace();
			loading = false;
			thumbnail = null;
		}
		
		// Spinner ticks every 200 ms and adds 10 degrees per tick, so a full turn takes 36 ticks,
		// about 7.2 s. It is cancelled by paint on the first repaint with loading false, or by
		// dispose.
		loadingTimer = new java.util.Timer();
        loadingTimer.schedule(new TimerTask ()
        {
            public void run ()
            {                
                loadingRotation += 10;
                // Keeps the rotation within 0..360.
                if (loadingRotation > 360)
                {
                    loadingRotation = 0;
                }
                parent.repaint();
            }
        }, 0, 200);
		
	}
	
	/**
	 * Free memory used by this item
	 */
	public void dispose()
	{
		thumbnail = null;
		tinyFont = null;
		if (loadingTimer != null)
		{
			loadingTimer.cancel();
			loadingTimer = null;
		}
	}

	/**
	 * Called when this item is added to a ListBox
	 * @param parent The ListBox that holds this item
	 */
	public void setParent(ListBox parent)
	{
		this.parent = parent;
	}
	
	public void mark(boolean mark)
	{
		// Marking is not supported
	}
		
	public boolean isMarked()
	{
		// Is this item marked?
		return (false);
	}

	/**
	 * Fixed row height. Thumbnail height and the spinner's centre are both derived from it.
	 */
	public int getHeight()
	{
		// The height of this item when displayed on the ListBox
		return (64);
	}
	
	public Object getItem()
	{		
		return (thumbnail);
	}	
	
	public void paint(Graphics g, int x, int y, int width)
	{
		int height = getHeight();
		if (drawMode == 1)
		{
			g.setColor(0xff7400);
			g.fillRect(x, y, width, height);				
			g.setColor(0xffffff);
		}
		else
		{
			g.setColor(0xa0a0a0);
			g.drawRect(x, y, width, height);				
		}
		
		if (loading)
		{
			g.setColor(0xa0a0a0);
			int r1 = 32;
			int r2 = 32;
			// Start angle and sweep both move with the rotation, so the arc turns and changes
			// length. For example, rotation 100 gives start 130 and sweep 160. The 32x32 arc is
			// centred in the row.
			g.fillArc(x + (width - r1)/2, y + (height - r2)/2, r1, r2, (30 + loadingRotation) % 360, (60 + loadingRotation) % 360);			
		}
		else
		{
			g.setColor(0x000000);
			if (thumbnail != null)
			{								
				// Anchor 6 is Graphics.LEFT | Graphics.VCENTER: the image's left edge sits two
				// margins in, vertically centred on the row.
				g.drawImage(thumbnail, x + (margin * 2), y + (height / 2), 6);
				// Text starts one margin to the right of the thumbnail.
				tinyFont.drawString(g, imageFilename, x + (margin * 3) + thumbnail.getWidth(), y + margin, Graphics.LEFT | Graphics.TOP);	
				// Second line sits one font height plus one margin below the first.
				tinyFont.drawString(g, lastModifiedDate, x + (margin * 3) + thumbnail.getWidth(), y + (margin * 2) + tinyFont.getHeight(), Graphics.LEFT | Graphics.TOP);
			}
			else
			{
				tinyFont.drawString(g, "Couldn't read thumbnail", x + width / 2, y + 2, Graphics.HCENTER | Graphics.TOP);
			}
			// Once the loaded state has been drawn, the spinner timer is no longer needed.
			if (loadingTimer != null)
			{
				loadingTimer.cancel();
				loadingTimer = null;
			}
		}
	}

	public void setDrawMode(int mode)
	{
		this.drawMode = mode;
	}
	
	/**
	 * Decodes a JPEG from a file URL with an AMMS MediaProcessor, scales it and builds an Image
	 * from the result in memory. Returns null on MediaException or IOException; other exceptions
	 * propagate.
	 */
	public static Image resizeImage(String filename, int width, int height)
	{
		try
		{
			InputStream src;
			src = Connector.openDataInputStream(filename);
			System.out.println("resizeImage: opened stream");
			//Prepare a MediaProcessor for JPEG input
			MediaProcessor processor = GlobalManager.createMediaProcessor("image/jpeg");
			System.out.println("resizeImage: created media processor");
			//Set the input stream for the MediaProcessor. A length of -1 indicates
			//unspecified length
			processor.setInput(src, -1);
			System.out.println("resizeImage: set input for media processor");
			//Prepare a ByteArrayOutputStream to receive the output
			ByteArrayOutputStream output = new ByteArrayOutputStream();
			//Set this as the output for the processor
			processor.setOutput(output);
			System.out.println("resizeImage: set media processor output");
			//Get the transform control
			ImageTransformControl transformControl = (ImageTransformControl)processor.getControl("javax.microedition.amms.control.imageeffect.ImageTransformControl");
			System.out.println("resizeImage: created transform control");
			//Set the desired size based on our target size
			transformControl.setTargetSize(width, height, 0);
			System.out.println("resizeImage: set target size");
			//Make sure the transform is enforced
			transformControl.setEnforced(true);
			System.out.println("resizeImage: set enforced");
			//Enable the target size transform
			transformControl.setEnabled(true);
			System.out.println("resizeImage: set enabled");
			
			//Run the MediaProcessor to completion
			processor.complete();
			System.out.println("resizeImage: mediaprocessor complete");
	
			src.close();
			System.out.println("resizeImage: closed source");
			
			// The output stream holds the re-encoded image, which is decoded here into an Image.
			Image resized = Image.createImage(output.toByteArray(), 0, output.size());
			System.out.println("resizeImage: created image");
			return(resized);
		}	
		catch (MediaException e)
		{
			System.out.println("MediaException in Utils.resizeImage():" + e.getMessage());
		}
		catch (IOException e)
		{
			System.out.println("IOException in Utils.resizeImage():" + e.getMessage());
		}
		return (null);
	}
	
	/**
	 * Create the thumbnail from an image that is already in memory
	 * @param srcImage The image to resize
	 */
	public void resize(Image srcImage)
	{
		try
        {
			int thumbWidth = -1;
            int thumbHeight = getHeight() - (margin * 2);
            thumbnail = Utils.createThumbnail(srcImage, thumbWidth, thumbHeight);
            srcImage = null;
            System.out.println("createThumbnail : Got Image");
        }
        catch (Exception ex)
        {
            System.err.println(ex.getMessage());
            ex.printStackTrace();
            thumbnail = null;
        }		
		loading = false;				
		parent.repaint();
    }	
}
