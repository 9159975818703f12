package com.fentarel.ui.formelements;

import Syslog.syslog;

import com.fentarel.ui.Event;
import com.fentarel.ui.ScreenElement;
import com.fentarel.ui.UIEventListener;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * A media player panel showing the player buttons and turning key presses into media events.
 */
public class PlayerPanel extends FormElement implements UIEventListener
{
	/**
	 * Button ids double as indices into playerIcons: 1 to 6 pick the matching pressed icon, and 0
	 * (no button) picks the base icon.
	 */
	public static final int PLAY = 1;
	public static final int STOP = 2;
	public static final int NEXT_TRACK = 3; 
	public static final int PREV_TRACK = 4;    
	public static final int VOLUME_UP = 5;
	public static final int VOLUME_DOWN =6;
	
	private int height;
	private int width;
		
	/** Indicates whether this element is enabled or not*/
	private boolean enabled = true;


	///////////
	// variables
	String[] playerIconNames = {
			"/res/player.png",
			"/res/playPressed.png",
			"/res/stopPressed.png",
			"/res/nextTrack.png",
			"/res/prevTrack.png",
			"/res/volumeUp.png",
			"/res/volumeDown.png"
	};
	
	/**
	 * Holds PLAY or STOP and decides whether select or 5 means play or stop; keyReleased sets it
	 * to the state its event puts the player in.
	 */
	private int playerPanelState;
	/**
	 * Set on key press and acted on at key release; 0 means no button is pending.
	 */
	private int buttonPressed;			//button id pressed
	
	//images
	javax.microedition.lcdui.Image[] playerIcons;	
	javax.microedition.lcdui.Image playerIcon;
	javax.microedition.lcdui.Image img;
	ScreenElement parent = null;
	
	/**
	 * Constructor
	 * @param parent the formelement which owns the item.
	 * @param elementid
	 */

	public PlayerPanel(ScreenElement parent, int elementid)
	{
		super(parent,elementid);
		this.parent = (ScreenElement) parent;
	}

	public void eventOccurred(int eventID, FormElement sender, Object data)
	{
	}

	public void initialise()
	{
		syslog.println("PlayerPanel initialise!!!");		

		// Starts in STOP, so the first select press shows the play icon and fires play on release.
		this.playerPanelState = STOP;		
		 try
	       {
	          // Create image
	          playerIcons = new javax.microedition.lcdui.Image[playerIconNames.length];
	          // Icon order must follow the button ids. If one image fails to load, the loop stops,
	          // later entries stay null and playerIcon keeps its old value.
	          for(int i=0; i<playerIconNames.length; i++)
	          {
	        	  playerIcons[i] = javax.microedition.lcdui.Image.createImage(playerIconNames[i]);
	          }
	          // The base icon is drawn when no button is held.
	          playerIcon = playerIcons[0];
	       }
	       catch (IOException ex)
	       {
	          ex.printStackTrace();
	       }		
		
		// Called after the images load, so the element is marked initialised only once its icons
		// exist.
		super.initialise();

		syslog.println("PlayerPanel initialasing finished !!!");
		
	}

	public void dispose()
	{
		initialised = false;

		// Until initialise runs again, getWidth, getHeight and keyReleased must not be called,
		// because they index playerIcons.
		playerIcons = null;
		super.dispose();
	}

	/**
	 * @return Returns the width of this item.
	 */
	public int getWidth()
	{
		// Size always comes from the base icon, not from the stored width and height.
		if(playerIcons[0] != null)
			return playerIcons[0].getWidth(); 		
		return 0;
	}

	/**
	 * @return Returns the height of this item.
	 */
	public int getHeight()
	{
		 if(playerIcons[0]!= null)
	          return playerIcons[0].getHeight(); 
		return 0;
	}

	public void setHeight(int height)
	{
		this.height = height;
	}
	public void setWidth(int width)
	{
		this.width = width;
	}
	public void setDrawMode(int mode)
	{
		super.setDrawMode(mode);
	}
	
	/**
	 * Enable this element.
	 */
	public void enable()
	{
		this.enabled = true;
	}

	/**
	 * Disable this element.
	 */
	public void disable()
	{
		this.enabled = false;
	}

	protected void paintElement(Graphics g)
	{
		//draw background image
		if( enabled )
		{
			g.drawImage(playerIcon, 0, 0, Graphics.TOP|Graphics.LEFT);
		}

		
		// Draw border
		if (getDrawMode() == 1)
		{
			g.setColor(0xDDDDDD); 
			// Fixed 108x108 border, drawn only in draw mode 1.
			g.drawRect(0, 0, 108,  108);
		}

	}
/**
 * Plus sign centred on (x, y): each arm is 7 px long and 4 px thick.
 */
private void drawCross(Graphics g,int x,int y, int color)
{
	 int armLen = 7;
	 int armWidth = 4;
	
	 g.setColor(color);

	 //draw 4 arms
	 g.fillRect(x-armLen, y-armWidth/2, armLen, armWidth);
	 g.fillRect(x, y-armWidth/2, armLen, armWidth);
	 g.fillRect(x-armWidth/2, y-armLen, armWidth, armLen);
	 g.fillRect(x-armWidth/2, y, armWidth, armLen);
	
}
private void drawMinus(Graphics g,int x,int y, int color)
{
	 int armLen = 7;
	 int armWidth = 4;
	
	 g.setColor(color);

	 //draw 2 arms
	 g.fillRect(x-armLen, y-armWidth/2, armLen, armWidth);
	 g.fillRect(x, y-armWidth/2, armLen, armWidth);
	
}

/**
 * Two triangles pointing left, each 8 px wide and 14 px tall, with a 2 px bar to their left.
 */
private void drawPrevTrack(Graphics g,int x,int y, int color)
{
	 int armLen = 7;
	 int armWidth = 8;
	
	 g.setColor(color);

	 //draw arms
	 g.fillTriangle(x, y,x+armWidth, y+armLen, x+armWidth, y-armLen);
	 g.fillTriangle(x+armWidth, y,x+armWidth*2, y+armLen, x+armWidth*2, y-armLen);
	 g.fillRect(x-2, y-armLen, 2, armLen*2);
	 
	
}

private void drawNextTrack(Graphics g,int x,int y, int color)
{
	 int armLen = 7;
	 int armWidth = 8;
	
	 g.setColor(color);

	 //draw arms
	 g.fillTriangle(x, y,x-armWidth, y+armLen, x-armWidth, y-armLen);
	 g.fillTriangle(x-armWidth, y,x-armWidth*2, y+armLen, x-armWidth*2, y-armLen);
	 g.fillRect(x+2, y-armLen, 2, armLen*2);
	 
	
}

private void drawPlayButton(Graphics g, int color)
{
	g.setColor(color);
	g.fillTriangle(getWidth()/2 + 9, getHeight()/2-1, getWidth()/2 - 7, getHeight()/2+11, getWidth()/2 - 7, getHeight()/2 - 13);
	
}

	/**
	 * A press only swaps the icon and records the button; the media event fires on release.
	 * Returns false when disabled or for keys not listed.
	 */
	public boolean keyPressed(int keyCode)
	{
		// If item is not enabled, then don't process key events
		if (!enabled)
		{
			return false;
		}
		switch (keyCode)
	        {          
	            case Canvas.KEY_NUM5:          	
	            {	
		        	if(playerPanelState == PLAY)
		        	{
		        		playerIcon = playerIcons[2];
		        		buttonPressed = STOP;
		        	}
		        	else if(playerPanelState == STOP)
		        	{
		        		playerIcon = playerIcons[1];
		        		buttonPressed = PLAY;
		        	}
		            break;
	            }
	        	case Canvas.KEY_NUM2:
	            {
		            // volume up
	        		playerIcon = playerIcons[5];
	        		buttonPressed = VOLUME_UP;
					break;
	            }
	            case Canvas.KEY_NUM8:
	            {
		            // volume down
	        		playerIcon = playerIcons[6];
	        		buttonPressed = VOLUME_DOWN;
					break;
	            }
	            case Canvas.KEY_NUM4:
	            {
		            // previous track
	        		playerIcon = playerIcons[4];
	        		buttonPressed = PREV_TRACK;
					break;
	            }
	            case Canvas.KEY_NUM6:
	            {
		            // next track
	        		playerIcon = playerIcons[3];
	        		buttonPressed = NEXT_TRACK;
		            break;
	            }
	        	// Behaves like KEY_NUM5.
	        	case Event.FIRE:
		    	{
		            // select key: play/stop toggle
		        	if(playerPanelState == PLAY)
		        	{
		        		playerIcon = playerIcons[2];
		        		buttonPressed = STOP;
		        	}
		        	else if(playerPanelState == STOP)
		        	{
		        		playerIcon = playerIcons[1];
		        		buttonPressed = PLAY;
		        	}
		        	break;
		    	}
	        	// The parent form acts on soft keys at release, through its left and right buttons
	        	// (forwarding the press to it came back here). No button is recorded, so this
	        	// panel's own release fires no event.
	        	case Event.LEFTSOFTKEY:	
	        	{
	                break;		        		
	        	}
	        	
	        	case Event.RIGHTSOFTKEY:	
	        	{
			        break;		        		
	        	}

	            default:
	            	return false;
		}			
			
			// Reached only for handled keys.
			repaint();
			return true;		
	}
	
	
	/**
	 * Acts on the recorded button whatever keyCode is, and returns true for any key while enabled.
	 */
	public boolean keyReleased(int keyCode)
	{
		// If item is not enabled, then don't process key events
		if (!enabled)
		{
			return false;
		}
		if(playerPanelState == PLAY && buttonPressed == STOP )
		{
			this.triggerEvent(5,this); // media stop
			playerPanelState = STOP;
		}
		else if(playerPanelState == STOP && buttonPressed == PLAY)
		{
			this.triggerEvent(8,this); // media play
			playerPanelState = PLAY;
		}	    		
		
		// This is a separate chain from play/stop, but at most one event fires because a single
		// button id is stored.
		if( buttonPressed == NEXT_TRACK )
		{
			this.triggerEvent(Event.TRIPS_SKIP_BUTTON,this); // next track
		}
		else if(buttonPressed == PREV_TRACK )
		{
			this.triggerEvent(Event.TRIPS_BACK_BUTTON,this); // previous track
		}			
		else if(buttonPressed == VOLUME_DOWN )
		{
			this.triggerEvent(Event.TRIPS_VOLUME_DOWN,this); // volume down
		}
		else if(buttonPressed == VOLUME_UP )
		{
			this.triggerEvent(Event.TRIPS_VOLUME_UP,this); // volume up
		}
		
		// 0 clears the pending button and also selects the base icon at index 0.
		buttonPressed = 0;
		playerIcon = playerIcons[buttonPressed];
		repaint();
		return true;
	}	
}
