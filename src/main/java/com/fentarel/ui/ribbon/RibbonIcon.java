package com.fentarel.ui.ribbon;

import Syslog.syslog;

import com.fentarel.ui.ScreenElement;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An icon on the top ribbon. It draws itself and, while open, the form it owns.
 * It can show different images in online and offline mode.
 */
public class RibbonIcon extends ScreenElement implements RibbonFormListener {
	
	private Image iconImage = null;
	private String iconImageName = null;
	private RibbonForm form = null;
	private String tooltip = "";
	
	public static final int CLOSED = 0;
	public static final int OPENING = 1;
	public static final int OPEN = 2;
	public static final int CLOSING = 3;
	
	/**
	 * Holds one of CLOSED, OPENING, OPEN or CLOSING. open() and openComplete() set OPEN, and
	 * close() and closeComplete() set CLOSED.
	 */
	private int openState = CLOSED;
	private FormEventListener formEventListener = null;
	
	private Image onlineIcon = null;
	private Image offlineIcon = null;
		
	/**
	 * If the image cannot be loaded, the stack trace is printed and the icon is left with a null
	 * image.
	 */
	public RibbonIcon(Ribbon parent,String iconImageName,String tooltip){
		super(parent);
		try{
			iconImage = Image.createImage(iconImageName);
		}catch(IOException ex){
			ex.printStackTrace();
			iconImage = null;
		}
		this.tooltip = tooltip;
	}

	public RibbonIcon(Ribbon parent,Image image,String tooltip){
		super(parent);
		iconImage = image;
		this.tooltip = tooltip;
	}

	/**
	 * This constructor sets no image. initialise(Image) or initialise(Image, Image) supplies the
	 * online and offline icons, and setOnline chooses between them.
	 */
	public RibbonIcon(Ribbon parent,String tooltip){
		super(parent);
		
		this.tooltip = tooltip;
	}
	
	public void setFormEventListener(FormEventListener listener){
		formEventListener = listener;
	}
	
	public void initialise(){
		if(iconImage != null){
			onlineIcon = iconImage;
			offlineIcon = iconImage;
		}
		initialised = true;
	}

	public void initialise(Image image){
		
		onlineIcon = image;
		offlineIcon = image;
		
		initialised = true;
	}
	
	public void initialise(Image onlineImg,Image offlineImg){
		
		onlineIcon = onlineImg;
		offlineIcon = offlineImg;
		
		initialised = true;
	}
	
	public void dispose(){
		initialised = false;
		iconImage = null;
		iconImageName = null;
		if(form != null){
			form.dispose();
			form = null;
		}
		
	}

	/**
	 * The previous form is disposed before it is replaced, so the icon holds at most one live
	 * form.
	 */
	protected void setForm(RibbonForm form){
		if(this.form != null){
			this.form.dispose();
		}
		this.form = form;
	}
	
	public RibbonForm getForm(){
		return form;
	}
	
	/**
	 * Draw mode HIGHLIGHTED paints a two-tone grey band (12 and 16 pixels high) and then the icon.
	 * The band is skipped only when the form is open with an element selected. DISABLED fills the
	 * whole area, and other modes draw no background.
	 */
	protected void paintElement(Graphics g){
		switch(super.getDrawMode()){
			case HIGHLIGHTED:
				if(getOpenState() != OPEN || !form.isAnElementSelected()){
					g.setColor(0x00999999);
					g.fillRect(0,0,getWidth(),12);
					g.setColor(0x00666666);
					g.fillRect(0,12,getWidth(),16);
				}
				g.drawImage(iconImage,0,(getHeight() - iconImage.getHeight())/2,Graphics.LEFT|Graphics.TOP);
				break;
			case DISABLED:
				g.setColor(0x00AA00DD);
				g.fillRect(0,0,getWidth(),getHeight());
				break;
			default:
				break;
		}
		
		// In any state other than CLOSED, the border and the form are painted over the icon.
		if( getOpenState() != CLOSED ){
			drawIconBorder(g,0,0,getWidth(),getHeight());
			form.paint(g);
		}
	}

	/**
	 * Draws a border at the top left and right
	 * @param g
	 * @param x
	 * @param y
	 * @param w
	 * @param h
	 */
	private void drawIconBorder(Graphics g,int x,int y,int w,int h){
		g.setColor(0x00EEEEEE);
		// Draws only the left, top and right edges and leaves the bottom open. Here y+h-h is
		// simply y.
		g.drawLine(x,y+h,x,y);
		g.drawLine(x,y+h-h,x+w-1,y);
		g.drawLine(x+w-1,y,x+w-1,y+h);
	}
	
	public int getWidth(){
		return 240;
	}
	
	public int getHeight(){
		return 27;
	}
	
	public String getTooltip() {
		return tooltip;
	}

	/**
	 * The form starts opening before it is initialised. The state then goes straight to OPEN
	 * without passing through OPENING; an icon without a form stays CLOSED.
	 */
	public void open(){
		if(form != null){
			form.startOpening(0);
			form.initialise();
			openState = OPEN;
		}
		repaint();
	}
	
	public void close(int direction){
		if(form != null && openState != CLOSED){
			form.startClosing(direction);
		}
		openState = CLOSED;
		repaint();
	}
	
	public int getOpenState(){
		return openState;
	}
	
	/**
	 * Keys reach the form only while the state is OPEN. The method returns true only when the form
	 * consumed the key.
	 */
	public boolean keyPressed(int keyCode) {
		if(getOpenState() == OPEN){
			if(form.keyPressed(keyCode)){
				return true;
			}
		}
		return false;
	}
	
	public boolean keyReleased(int keyCode) {
		if(getOpenState() == OPEN){
			if(form.keyReleased(keyCode)){
				return true;
			}
		}
		return false;
	}
	
	public boolean keyRepeated(int keyCode) {
		if(getOpenState() == OPEN){
			if(form.keyRepeated(keyCode)){
				return true;
			}
		}
		return false;
	}
	
	public void showHelp(){
		if(form != null){
			form.showHelp();
		}
	}

	public void hideHelp(){
		if(form != null){
			form.hideHelp();
		}
	}

	public String toString(){
		return "RibbonIcon";
	}
	
	/**
	 * This only swaps the image and does not repaint. Until an initialise overload with images has
	 * run, both images are null.
	 */
	public void setOnline(boolean isOnline){
		if(isOnline){
			iconImage = onlineIcon;
		}else{
			iconImage = offlineIcon;
		}
	}

	/* (non-Javadoc)
	 * @see com.fentarel.ui.ribbon.RibbonFormListener#closeComplete()
	 */
	public void closeComplete() {
		openState = CLOSED;
		if(formEventListener != null){
			formEventListener.closed(this);
		}
	}

	/* (non-Javadoc)
	 * @see com.fentarel.ui.ribbon.RibbonFormListener#openComplete()
	 */
	public void openComplete() {
		System.out.println("RibbonIcon: openComplete");
		openState = OPEN;
		if(formEventListener != null){
			syslog.println("formEventListener.opened(this);");
			formEventListener.opened(this);
		}else{
			syslog.println("formEventListener = null");
		}
	}
}
