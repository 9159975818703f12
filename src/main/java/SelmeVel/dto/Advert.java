/*
 * Draws an advert as a panel anchored to the bottom of a canvas. The panel shows an optional
 * image, the description wrapped to fit beside it, and soft-key labels. The constructor loads a
 * gradient tile. Paint works out the panel height on every call, but wraps the text only once and
 * reuses those lines afterwards.
 */
package SelmeVel.dto;

import SelmeVel.util.Utils;

import com.fentarel.ui.fonts.CustomBlackFont;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Advert { 

	private final AdvertShape item;
	CustomBlackFont font;
	Vector descriptionLines = null;
	Image backgroundImage;

	public Advert(AdvertShape ad) { 
		item = ad;
			font = CustomBlackFont.getFont();
	
		// If the tile cannot be loaded, the field stays null and paint just skips the tiling.
		try { 
			backgroundImage = Image.createImage("/res/advertgradientbackground.png");
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}
	public void initImage() { 
		item.getImage();
	}
	
	public void paint(final Canvas parent,Graphics g) {

		int hoffset = 0;
		int imageHeight = 10;
		imageHeight += 17;
		int xOffset = 10;

		if(item.getImage()!=null) { 
			xOffset += item.getImage().getWidth()+10;
			imageHeight += item.getImage().getHeight();
			imageHeight += 10;
		}

		// Wrapping uses the canvas width at the first paint. For example, a 78-pixel-wide image
		// gives xOffset 98, so on a 240-wide screen the text wraps to 132 pixels.
		if(descriptionLines==null) { 
			int width = parent.getWidth()-xOffset-10;
			descriptionLines = Utils.splitIntoLines(item.getDescription(), font, width);
		}

		hoffset += descriptionLines.size()*(font.getHeight()+3);
		hoffset += 7;
		hoffset += 17;
		hoffset += 20;

		int totalHeight = 0;
		// The panel is as tall as the taller column. For example, three lines in a 12-pixel font
		// give 3*15+44=89, which loses to a 78-pixel image at 27+78+10=115.
		totalHeight = hoffset > imageHeight ? hoffset : imageHeight;

		// Panel is anchored to the bottom of the screen
		int y= parent.getHeight()-totalHeight;
		g.setColor(11382189);
		g.fillRect(0, y, parent.getWidth(), (160));
		
		if(backgroundImage!=null) { 
			for(int q=0;q<parent.getWidth();q+=backgroundImage.getWidth()) { 
				g.drawImage(backgroundImage, q, y, Graphics.TOP|Graphics.LEFT);
			}
		}
		g.setColor(0);
		g.drawLine(0, y, parent.getWidth(), y);

		if(item.getImage()!=null) {
			g.drawImage(item.getImage(),10,y+10,Graphics.TOP|Graphics.LEFT);
			g.drawRect(10,y+10,78,78);
		}
		int textOffset = y+10;
		for(int i=0;i<descriptionLines.size();i++) {
			String te = (String)descriptionLines.elementAt(i);
			font.drawString(g,te,xOffset,textOffset,Graphics.TOP|Graphics.LEFT);
			textOffset += font.getHeight()+3;
		}
		
		if(item.getLink()!=null&&item.getLink().length()>0) { 
			String leftLabel = "More Info...";
			// Links with the x-phone: scheme get a Call label instead of More Info.
			if(item.getLink().startsWith("x-phone:")) { 
				leftLabel = "Call";
			}
			font.drawString(g,leftLabel,5,parent.getHeight()-14,0);
		}
	
		int tx = font.stringWidth("Close");
		font.drawString(g,"Close",parent.getWidth()-tx-5,parent.getHeight()-14,0);
	}




	public boolean isValid() { 
		return true;
	}
	public String getLink() { 
		return item.getLink();
	}
}
