/*
 * Runs a camera preview screen and saves JPEG snapshots, and keeps per-footprint photo lists on
 * the file system through static helpers. A caller runs setupCamera, which checks capture support,
 * builds a capture player, attaches its VideoControl to a full-screen Canvas and starts it, then
 * calls enableCamera to show the preview. captureAndSaveImage or captureAndClose then takes a
 * 640x480 JPEG, writes it under the footprint folder's photos/ directory and produces an
 * ImagePair. close releases the player, and dispose returns the display to the shared canvas. The
 * list helpers share one binary layout: a short version header of 2, then records of filename,
 * photo id, taken-on int and comment; getUnsentImages returns the records whose id is 0.
 */
package SelmeVel.media;

import Syslog.syslog;

import SelmeVel.Settings;
import SelmeVel.TourismRadioMIDlit;
import SelmeVel.dto.FootprintPhotoRecord;
import SelmeVel.footprint.FootprintEntry;
import SelmeVel.util.Utils;

import com.fentarel.ui.FentarelCanvas;
import com.fentarel.ui.ScreenElement;
import com.fentarel.ui.formelements.Button;
import com.fentarel.ui.formelements.FormElement;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VideoControl;

/**
 * 
 * Photo capture screen
 * 
 */
public class ImageCapture extends ScreenElement {

	/**
	 * Released and nulled by dispose; nothing shown here creates either button, so keyPressed's
	 * LEFT/RIGHT switching only matters once they and highlightedElement are set elsewhere.
	 */
	Button captureButton = null;
	Button closeButton = null;
	/**
	 * Preview width in pixels, written by setVideoSize. It is used to centre both the video and
	 * the red frame drawn around it.
	 */
	int outputWidth = 0;

	/**
	 * Receives every key event first in keyPressed, keyReleased and keyRepeated. It must be
	 * non-null before any key reaches those methods, or they throw NullPointerException.
	 */
	FormElement highlightedElement = null;

	/**
	 * Assigned in setupCamera before the support check, so dispose and showAlert can use it even
	 * when the camera turns out to be unavailable.
	 */
	private Display display;
	private Alert alert;

	/**
	 * Full-screen Canvas that hosts the direct video preview and forwards keys to fentarelCanvas.
	 * It is null until addCameraToForm runs.
	 */
	Canvas cameraCanvas = null;

	FentarelCanvas fentarelCanvas = null;

	/**
	 * Set by freeze, which captureAndClose calls. While true, the preview canvas stops forwarding
	 * keys to fentarelCanvas but still repaints.
	 */
	boolean frozen = false; 

	private Player player;

	/**
	 * Obtained from the player in createCamera. Every preview sizing, visibility and snapshot call
	 * goes through it, so those calls need setupCamera to have got past createCamera.
	 */
	VideoControl videoControl;

	public ImageCapture(FentarelCanvas canvas)
	{
		super(canvas);
		fentarelCanvas = canvas;
	}

	/**
	 * Drops references and hands the screen back to fentarelCanvas without stopping the player.
	 * Call close first if the camera should be released, because the player reference is nulled
	 * here.
	 */
	public void dispose()
	{
		initialised = false;

		display.setCurrent(fentarelCanvas);

		if (captureButton != null)
		{
			captureButton.dispose();
			captureButton = null;
		}

		if (closeButton != null)
		{
			closeButton.dispose();
			closeButton = null;
		}

		videoControl = null;
		cameraCanvas = null;
		highlightedElement = null;

		player = null;
	}

	public void initialise()
	{
		initialised = true;
	}

	/**
	 * Returns false if the device does not report video capture or if any camera step throws. The
	 * order matters: createCamera supplies videoControl for addCameraToForm, and startCamera needs
	 * the player already prefetched. initialised is only set on full success.
	 */
	public boolean setupCamera()
	{
		display = Display.getDisplay(TourismRadioMIDlit.instance); 

		if(!checkCameraSupport())
		{
			return false;
		}

		try{

			createCamera();
			addCameraToForm();
			startCamera();

		}
		catch(IOException ioExc)
		{
			ioExc.printStackTrace();
			return false;
		}
		catch(MediaException mediaExc)
		{
			mediaExc.printStackTrace();
			return false;
		}

		initialised = true;

		return true;
	}

	/**
	 * Needs a successful setupCamera, since videoControl and cameraCanvas are null before it.
	 */
	public void enableCamera()
	{
		videoControl.setVisible(true);
		display.setCurrent(cameraCanvas);
	}

	/**
	 * Shared by the preview Canvas and this screen element. When videoControl is still null, the
	 * width and height stay 0 and only a tiny frame is drawn.
	 */
	protected void paintElement(Graphics g)
	{	
		//clear the canvas
		g.setColor(0xFFFFFF);
		g.fillRect(0, 0, getWidth(), getHeight());

		int width = 0;
		int height = 0;

		if (videoControl != null)
		{
			width = videoControl.getDisplayWidth();
			height = videoControl.getDisplayHeight();
		}

		//draw a red box around the video space
		g.setColor(0xff,0x00,0x00);
		// Two rectangles one pixel apart form a 2-pixel red frame. Its left edge sits one pixel
		// left of the centred video, whose display location is (screen width - outputWidth)/2 + 1.
		g.drawRect((getWidth()-outputWidth)/2-1, 0, width+2, height+2);
		g.drawRect((getWidth()-outputWidth)/2, 1, width+2, height+2);

		//cover the bottom of the video area
		g.setColor(0xFFFFFF);
		// Paints white over everything below the frame. On a 240x320 screen with a 236x177
		// preview, this fills from y=181 down.
		g.fillRect(0, height+4, width+4, getHeight()-height-4);
	}

	/**
	 * 
	 * @throws IOException
	 * @throws MediaException
	 */
	private void createCamera() throws IOException,MediaException
	{	        	
		// Realize then prefetch brings the player to PREFETCHED, which startCamera checks before
		// calling start.
		player = Manager.createPlayer("capture://video");
		player.realize();
		player.prefetch();
		videoControl = (VideoControl) player.getControl("VideoControl");
	}

	/**
	 * Add the camera to the form.
	 */
	private void addCameraToForm()
	{       
		// Each key handler forwards to the shared canvas unless frozen and then repaints the
		// preview canvas. sizeChanged reruns the sizing so the preview follows orientation
		// changes.
		cameraCanvas = new Canvas()
		{
			protected void paint(Graphics g)
			{
				paintElement(g);
			}
			
			 public void keyPressed(int keyCode) {
				    // Perform logic for when a key is pressed.
				 	if (!frozen)
				 		fentarelCanvas.keyPressed(keyCode);
				 	
				    repaint(); // Re-render the canvas only when a key is pressed.
				  }

				  public void keyReleased(int keyCode) {
					  if (!frozen)
					  	fentarelCanvas.keyReleased(keyCode);

				    repaint(); // Re-render the canvas only when a key is released.
				  }

				  public void keyRepeated(int keyCode) {
					  if (!frozen)
					  	fentarelCanvas.keyRepeated(keyCode);
					  
				    repaint(); // Re-render the canvas only when a key is repeated.
				  }
				  
				  public void sizeChanged(int w, int h)
				  {

				      // Called when size of this Canvas has been changed.
					  try {
						setVideoSize();
						// Inside this anonymous Canvas, getWidth is the Canvas's own width, not
						// the ImageCapture screen width used in addCameraToForm.
						videoControl.setDisplayLocation((getWidth()-outputWidth)/2+1, 2);  
					  }
					  catch(MediaException me)
					  {
						  me.printStackTrace();
					  }
				  }
		};
				
		// Full-screen mode must be set before sizing, because setVideoSize reads cameraCanvas's
		// width and height.
		cameraCanvas.setFullScreenMode( true ); // our canvas will occupy
		// the full display.
		// initialize the display mode for
		// media access
		videoControl.initDisplayMode(VideoControl.USE_DIRECT_VIDEO,
				cameraCanvas);

		videoControl.setVisible(false); // keep the preview hidden until enableCamera()

		// A failure to size or place the preview is only printed, so setup goes on and the player
		// still starts.
		try{

			// set the size and location of the display
			setVideoSize();
			videoControl.setDisplayLocation((getWidth()-outputWidth)/2+1, 2);  

		}catch (MediaException me){

			me.printStackTrace();
		}
	}

	/**
	 * Fits the source aspect ratio into the canvas minus 25 pixels at the bottom and a 4-pixel
	 * border. For a 240x320 canvas with a 640x480 source: h1=295 > 240, so portrait, w=236 and
	 * h=236*480/640=177. For a 320x240 canvas: h1=215, so landscape, h=211 and w=211*640/480=281
	 * after truncation.
	 */
	final void setVideoSize() throws MediaException
	{      
		int w0 = videoControl.getSourceWidth();
		int h0 = videoControl.getSourceHeight();

		int w1 = cameraCanvas.getWidth();
		int h1 = cameraCanvas.getHeight();

		// leave room below the preview
		h1-=25;
		int w = w1-4;
		int h = h1-4;

		if (h1 > w1) {
			// portrait mode
			w = w1-4;
			// The 4.0F literal makes the product a float, so the division keeps its fraction until
			// the final cast truncates it.
			h = (int)((w1 - 4.0F) * h0 / w0);
			System.out.println("ImageCapture: Portrait mode size: " + w + ", " + h);

		} else {
			// landscape mode
			w = (int)((h1 - 4.0F) * w0 / h0);
			h = h1-4;
			System.out.println("ImageCapture: Landscape mode size: " + w + ", " + h);
		}

		videoControl.setDisplaySize(w, h);
		
		// Stored after the size is applied so paintElement and the display location use the same
		// width.
		outputWidth = w;

	}

	/**
	 * 
	 * @throws IOException
	 * @throws MediaException
	 */
	private void startCamera() throws IOException, MediaException
	{    
		//start the player if it is prefetched
		if(player.getState() == Player.PREFETCHED)
		{
			player.start();
			System.out.println("ImageCapture: player started");
		}
		else
		{	        		
			System.out.println("ImageCapure: player is not in prefected state!");
		}

	}

	private boolean checkCameraSupport()
	{
		// verify if the device supports video capture
		String propValue = System.getProperty("supports.video.capture");
		// Only the exact string "true" counts as support; a missing property means no camera.
		if(propValue == null || !propValue.equals("true"))
		{
			return false;
		}
		else
			return true;
	}


	/**
	 * Creates and shows an alert.
	 * @param title
	 * @param message
	 * @param nextDisp
	 */
	private void showAlert(String title, String message, Displayable nextDisp)
	{
		alert = new Alert(title);
		alert.setString(message);
		alert.setTimeout(Alert.FOREVER);
		if(nextDisp != null)
		{
			display.setCurrent(alert, nextDisp);
		}
		else		
			display.setCurrent(alert);
	}

	/**
	 * Hides the preview and then deallocates and closes the player. After this, the player cannot
	 * be restarted without running setupCamera again.
	 */
	public void close()
	{
		if (videoControl != null)
		{
			videoControl.setVisible(false);
		}

		if (cameraCanvas != null)
		{
			cameraCanvas.setCommandListener(null);
		}

		if(player != null)
		{
			player.deallocate();
			player.close();
		}
	}

	public int getHeight()
	{
		return getScreenHeight();
	}

	public int getWidth()
	{
		return getScreenWidth();
	}

	/**
	 * Returns true when the key was consumed, either by the highlighted element or by moving focus
	 * between the two buttons. Any other key returns false so the caller can handle it.
	 */
	public boolean keyPressed(int keyCode)
	{
		System.out.println("ImageCapture: keyPressed: " + keyCode);

		System.out.println("ImageCapture: highlighted: " + highlightedElement);

		// see if the element wants to handle the key itself
		if (highlightedElement.keyPressed(keyCode))
		{
			return true;
		}

		// left, select the next element
		if (keyCode == Canvas.LEFT && highlightedElement == closeButton)
		{
			highlightedElement = captureButton;

			return true;
		}
		// right, select the previous element
		else if (keyCode == Canvas.RIGHT && highlightedElement == captureButton)
		{
			highlightedElement = closeButton;

			return true;
		}

		return false;
	}

	public boolean keyReleased(int keyCode)
	{
		// see if the element wants to handle the key itself
		if (highlightedElement.keyReleased(keyCode))
		{
			return true;
		}

		return false;
	}

	public boolean keyRepeated(int keyCode)
	{
		// see if the element wants to handle the key itself
		if (highlightedElement.keyRepeated(keyCode))
		{
			return true;
		}

		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#toString()
	 */
	public String toString()
	{
		return "ImageCapture";
	}

	/**
	 * Synchronous capture. It returns the saved image and its paths, or null after showing an
	 * alert that returns to the preview canvas. The camera stays open, so the caller must still
	 * call close.
	 */
	public ImagePair  captureAndSaveImage()
	{
		FileConnection file = null;
		OutputStream outStream = null;
		try{	

			if(!checkJpegEncodingSupport())
			{
				throw new Exception("Jpeg encoding is not supported!");
			}

			if(videoControl != null)
			{
				videoControl.setVisible(false); // hide the camera preview
			}

			display.setCurrent(fentarelCanvas);
			byte[] capturedImageData;

			// Both capture methods first check that the device lists a jpeg snapshot encoding,
			// because the request asks for JPEG at 640x480.
			capturedImageData = videoControl.getSnapshot("encoding=jpeg&width=640&height=480");

			String dirPhotos = System.getProperty ("fileconn.dir.photos");
			
			// The folder always comes from Settings, so the system photos property read just above
			// does not affect where the file goes.
			dirPhotos = Settings.getFootprintFolder() + "photos/";
			System.out.println("ImageCapture: photo folder: " + dirPhotos);

			if(dirPhotos == null)
			{
				throw new Exception("Unable get photos folder name");
			}

			//open the directory.
			file = (FileConnection) Connector.open(dirPhotos, Connector.READ_WRITE);
			
			if (!file.exists())
			{
				System.out.println("ImageCapture: photo folder doesn't exist - creating");
				file.mkdir();
			}
			
			file.close();

			//generate the filename
			String shortFileName = ""+Utils.getCurrentTime() + ".jpg";
			String fileName = dirPhotos + shortFileName;
			file = (FileConnection) Connector.open(fileName, Connector.READ_WRITE);

			if (!file.exists())
			{
				file.create();
			}

			//get an outputstream.
			outStream = file.openOutputStream();

			// decode the snapshot
			Image im = null;
			// The snapshot is decoded before anything is written. A decode failure goes to the
			// generic Exception branch, and no bytes reach the file.
			im = Image.createImage(capturedImageData, 0, capturedImageData.length);
			
			System.out.println("ImageCapture: image size: " + im.getWidth() + ", " + im.getHeight());

			//write the data to the file.
			outStream.write(capturedImageData);
			
			ImagePair pair = new ImagePair();
			pair.filename = fileName;
			pair.shortfilename = shortFileName;
			pair.image = im;
			// takenOn comes from a separate getCurrentTime call, not from the value used in the
			// filename.
			pair.takenOn = Utils.getCurrentTime();
			
			System.out.println("ImageCapture: image taken at :" + pair.takenOn);
			
			return pair;

		}//try
		catch(IOException ioExc)
		{
			showAlert("IO error", ioExc.getMessage(), cameraCanvas);
			return null;
		}
		catch(MediaException mediaExc)
		{
			showAlert("Media error", mediaExc.getMessage(), cameraCanvas);
			return null;
		}
		catch(Exception exc)
		{
			showAlert("Error", exc.getMessage(), cameraCanvas);
			return null;
		}
		finally
		{
			// The stream is closed before its connection, and close errors are ignored so they do
			// not replace the return value.
			try
			{
				if(outStream != null) outStream.close();
				if(file != null) file.close();
			}
			catch(Exception exc)
			{
				//do nothing.
			}
		}
	}

	/**
	 * Asynchronous version of captureAndSaveImage. Keys are frozen and the shared canvas is shown
	 * at once, then a background thread captures, saves and closes the player. It always ends by
	 * calling showUploadPhotoForm, with the ImagePair on success or null after an alert on any
	 * failure.
	 */
	public void captureAndClose()
	{	
		this.freeze();
		display.setCurrent(fentarelCanvas);

		Thread t = new Thread(new Runnable()
		{

			public void run()
			{
				OutputStream outStream = null;
				FileConnection file = null;
				try
				{
					if(!checkJpegEncodingSupport())
					{
						throw new Exception("Jpeg encoding is not supported!");
					}

					if(videoControl != null)
					{
						videoControl.setVisible(false); // hide the camera preview
					}

					byte[] capturedImageData;

					capturedImageData = videoControl.getSnapshot("encoding=jpeg&width=640&height=480");

					String dirPhotos = System.getProperty ("fileconn.dir.photos");

					dirPhotos = Settings.getFootprintFolder() + "photos/";
					System.out.println("ImageCapture: photo folder: " + dirPhotos);

					if(dirPhotos == null)
					{
						throw new Exception("Unable get photos folder name");
					}

					//open the directory.
					file = (FileConnection) Connector.open(dirPhotos, Connector.READ_WRITE);

					if (!file.exists())
					{
						System.out.println("ImageCapture: photo folder doesn't exist - creating");
						file.mkdir();
					}

					file.close();
					
					//generate the filename
					String shortFileName = ""+Utils.getCurrentTime() + ".jpg";
					String fileName = dirPhotos + shortFileName;
					file = (FileConnection) Connector.open(fileName, Connector.READ_WRITE);

					if (!file.exists())
					{
						file.create();
					}

					//get an outputstream.
					outStream = file.openOutputStream();

					// decode the snapshot
					Image im = null;
					im = Image.createImage(capturedImageData, 0, capturedImageData.length);
					
					System.out.println("ImageCapture: image size: " + im.getWidth() + ", " + im.getHeight());

					//write the data to the file.
					outStream.write(capturedImageData);

					ImagePair pair = new ImagePair();
					pair.filename = fileName;
					pair.shortfilename = shortFileName;
					pair.image = im;
					pair.takenOn = Utils.getCurrentTime();
					
					System.out.println("ImageCapture: image taken at :" + pair.takenOn);
					
					// On success the player is released here, before the upload form opens. On the
					// failure paths it is not.
					if(player != null)
					{
						player.deallocate();
						player.close();
					}

					//show the upload form.
					fentarelCanvas.showUploadPhotoForm(pair);

				}//try
				catch(IOException ioExc)
				{
					showAlert("IO error", ioExc.getMessage(), fentarelCanvas);
					fentarelCanvas.showUploadPhotoForm((ImagePair) null);
				}
				catch(MediaException mediaExc)
				{
					showAlert("Media error", mediaExc.getMessage(), fentarelCanvas);
					fentarelCanvas.showUploadPhotoForm((ImagePair) null);
				}
				catch(Exception exc)
				{
					showAlert("Error", exc.getMessage(), fentarelCanvas);
					fentarelCanvas.showUploadPhotoForm((ImagePair) null);
				}
				finally
				{
					try
					{
						if(outStream != null) outStream.close();
						if(file != null) file.close();
					}
					catch(Exception exc)
					{
						//do nothing.
					}
				}
			}

		});

		t.start();
	}

	/**
	 * Reads the platform's list of snapshot encodings; a null property counts as no JPEG support.
	 */
	private boolean checkJpegEncodingSupport()
	{
		// verify if the device supports jpeg snapshots, the encoding the captures ask for
		String encodings = System.getProperty("video.snapshot.encodings");
		// This is a substring test, so any listed encoding containing "jpeg" passes.
		if(encodings == null || encodings.indexOf("jpeg") == -1)
		{
			return false;
		}
		else
			return true;         
	}
	
	
	/**
	 * Appends to selmevel-status. This file starts with an int version 1 and stores no taken-on
	 * time, so it differs from the per-footprint list format.
	 */
	public static void writePhotoMetaFile(String filename, long serverid, String comment)
	{
		try{
			System.out.println("ImageCapture: Saving photo meta data");
			
			FileConnection dir = (FileConnection) Connector.open(Settings.getFootprintFolder());
			if (!dir.exists()) dir.mkdir();
			dir.close();
			
			dir = (FileConnection) Connector.open(Settings.getFootprintFolder()+"photos/");
			if (!dir.exists()) dir.mkdir();
			dir.close();
		
			//write a file to the photo directory
			FileConnection fc = (FileConnection) Connector.open(Settings.getFootprintFolder()+"photos/selmevel-status", Connector.READ_WRITE);
			
			boolean created = false;
			
			if (!fc.exists()) 
			{
				fc.create();
				created = true;
			}
	
			OutputStream outStream = null;
			// Opening at the current file size appends. The stream stays usable after its
			// FileConnection is closed, as the JSR-75 file API allows.
			outStream = fc.openOutputStream(fc.fileSize());
			fc.close();
			
			DataOutputStream dos = new DataOutputStream(outStream);
			
			//store a version in the file
			//so we know how to parse it
			if (created)
				dos.writeInt(1);
			
			dos.writeUTF(filename);
			dos.writeLong(serverid);
			dos.writeUTF(comment);
			
			dos.flush();
			dos.close();
			
			outStream = null;
		}
		catch(IOException ex)
		{
			 ex.printStackTrace();
		}
	}
	
	/**
	 * Rewrites the footprint's photo list through a temp file, setting the id of every record
	 * whose filename matches (ignoring case) to photoId. Once an upload sets a non-zero id this
	 * way, getUnsentImages stops returning that record.
	 */
	public static void updateFootprintImageList(FootprintEntry footprint, String photoFilename, long photoId)
	{
		System.out.println("ImageCapture: Saving photo meta data");
		syslog.println("ImageCapture: Saving photo meta data");
		
		String filename = Settings.getFootprintFolder()+"photos/selmevel-" + footprint.guid;
		syslog.println("updateFootprintImageList" + filename);
		
		String tempFilename = filename + "_temp";

		DataInputStream dis = null;
		DataOutputStream outTemp = null;
		FileConnection fc = null;
		FileConnection tfc = null;

		boolean createdTemp = false;
		
		try{
			FileConnection dir = (FileConnection) Connector.open(Settings.getFootprintFolder());
			if (!dir.exists()) dir.mkdir();
			dir.close();

			dir = (FileConnection) Connector.open(Settings.getFootprintFolder()+"photos/");
			if (!dir.exists()) dir.mkdir();
			dir.close();

			fc = (FileConnection) Connector.open(filename, Connector.READ_WRITE);		

			System.out.println("ImageCapture: opening: " + filename);
			
			// Opened write-only and created unconditionally, so a leftover temp file makes create
			// throw an IOException. That skips the rewrite and goes to the temp-file cleanup
			// below.
			tfc = (FileConnection) Connector.open(tempFilename, Connector.WRITE);

			System.out.println("ImageCapture: creating: " + tempFilename);

			tfc.create();

			outTemp = tfc.openDataOutputStream();
			tfc.close();

			if (fc.exists())
			{
				dis = fc.openDataInputStream();
				fc.close();
				
				// An existing but empty list ends here with EOFException, which also counts as
				// success: the original is then replaced by an empty temp file.
				int version = dis.readShort();
				
				if (version>= 2)
				{
					outTemp.writeShort(version);
					
					// copy every record to the temp file; the loop ends with an EOFException
					while(true)
					{
						String readPhotoFilename = dis.readUTF();
						long readPhotoId = dis.readLong();
						int readTakenOn = dis.readInt();
						String readComment = dis.readUTF();

						System.out.println("ImageCapture: looking for: " + photoFilename);
						System.out.println("ImageCapture: found: " + readPhotoFilename);
						
						System.out.println("ImageCapture: replacing: " + readPhotoId + " with " + photoId);
						
						// Only the id changes; filename, taken-on time and comment are copied
						// unchanged, and records keep their order.
						if (readPhotoFilename.equalsIgnoreCase(photoFilename))
							readPhotoId = photoId;
						
						outTemp.writeUTF(readPhotoFilename);
						outTemp.writeLong(readPhotoId);
						outTemp.writeInt(readTakenOn);
						outTemp.writeUTF(readComment);
					}
				}
			}

		}
		catch(EOFException eof)
		{
			// Reaching end of file is the normal way the copy loop ends, so it marks the temp file
			// as complete.
			createdTemp = true;
		}
		catch(IOException ex)
		{
			 ex.printStackTrace();
		}		
		finally
		{
			try
			{
				if(dis != null)
				{
					dis.close();
				}
				
				// The temp stream is flushed and closed before the replace step below reopens the
				// files.
				if(outTemp != null)
				{
					outTemp.flush();
					outTemp.close();
				}

				if (fc != null && fc.isOpen())
					fc.close();

				if (tfc != null && tfc.isOpen())
					tfc.close();

			}
			catch(IOException ioE){}
		}

		// replace the original list with the temp file
		if (createdTemp)
		{
			try{
				System.out.println("Utils: deleting: " + filename);
				fc = (FileConnection) Connector.open(filename);				
				if (fc != null && fc.exists())
				{
					fc.delete();
				}
				fc.close();
				
				System.out.print("Utils: renaming: " + tempFilename);
				System.out.println(" to " + filename);
				
				tfc = (FileConnection) Connector.open(tempFilename);	
				if (tfc != null && tfc.exists())
				{
					// FileConnection.rename takes a bare name, so the temp file is renamed within
					// the photos directory to take the original's place.
					tfc.rename("selmevel-"+footprint.guid);
				}
				tfc.close();
			}
			catch(IOException ex)
			{
				 ex.printStackTrace();
			}
		}
		else
		{
			// A list that is missing or older than version 2 is not rewritten; the unused temp
			// file is deleted, or every later call would fail at create.
			try{
				tfc = (FileConnection) Connector.open(tempFilename);
				if (tfc.exists())
				{
					tfc.delete();
				}
				tfc.close();
			}
			catch(IOException ex)
			{
				 ex.printStackTrace();
			}
		}
	}

	
	/**
	 * Appends one record to the footprint's list and writes the short version 2 header only when
	 * the file is new. Records are never deduplicated, so writing the same photo twice stores it
	 * twice.
	 */
	public static void writeFootprintImageList(FootprintEntry footprint, String photoFilename, long photoId, int takenOn, String comment)
	{
		try{
			FileConnection dir = (FileConnection) Connector.open(Settings.getFootprintFolder());
			if (!dir.exists()) dir.mkdir();
			dir.close();
			
			dir = (FileConnection) Connector.open(Settings.getFootprintFolder()+"photos/");
			if (!dir.exists()) dir.mkdir();
			dir.close();
		
			//delete the old status file from the photo directory
			FileConnection fc = (FileConnection) Connector.open(Settings.getFootprintFolder()+"photos/selmevel-status", Connector.READ_WRITE);
			// Any selmevel-status file written by writePhotoMetaFile is removed whenever a record
			// is added here.
			if (fc.exists()) fc.delete();
			fc.close();

			String filename = Settings.getFootprintFolder()+"photos/selmevel-" + footprint.guid;

			System.out.println("ImageCapture: Saving photo meta data. takenOn: " + takenOn);
			fc = (FileConnection) Connector.open(filename, Connector.READ_WRITE);
			
			boolean created = false;
			
			if (!fc.exists()) 
			{
				fc.create();
				created = true;
			}
	
			OutputStream outStream = null;
			// Appending at the current size keeps earlier records. The connection is closed right
			// after, and the stream goes on writing.
			outStream = fc.openOutputStream(fc.fileSize());
			fc.close();
			
			DataOutputStream dos = new DataOutputStream(outStream);
			
			//store a version in the file
			//so we know how to parse it
			if (created)
				dos.writeShort(2);
			
			dos.writeUTF(photoFilename);
			dos.writeLong(photoId);
			dos.writeInt(takenOn);
			dos.writeUTF(comment);
			
			dos.flush();
			dos.close();
			
			outStream = null;
		}
		catch(IOException ex)
		{
			 ex.printStackTrace();
		}

	
	}

	/**
	 * Returns the footprint's records whose photo id is 0, in file order. It returns an empty
	 * array when the list is missing or its version is not exactly 2. A non-EOF read error returns
	 * the records collected before it.
	 */
	public static FootprintPhotoRecord[] getUnsentImages(FootprintEntry footprint)
	{
		Vector records = new Vector();
		System.out.println("ImageCapture: Saving photo meta data");
		
		String filename = Settings.getFootprintFolder()+"photos/selmevel-" + footprint.guid;

		DataInputStream dis = null;
		FileConnection fc = null;
		
		try{
			FileConnection dir = (FileConnection) Connector.open(Settings.getFootprintFolder());
			if (!dir.exists()) dir.mkdir();
			dir.close();

			dir = (FileConnection) Connector.open(Settings.getFootprintFolder()+"photos/");
			if (!dir.exists()) dir.mkdir();
			dir.close();

			fc = (FileConnection) Connector.open(filename, Connector.READ_WRITE);		

			if (fc.exists())
			{
				dis = fc.openDataInputStream();
				fc.close();

				int version = dis.readShort();
				
				// Only version 2 matches the record layout written by writeFootprintImageList; any
				// other header value is treated as unreadable.
				if (version == 2)
				{
					// read records until an EOFException ends the loop
					while(true)
					{
						String readPhotoFilename = dis.readUTF();
						long readPhotoId = dis.readLong();
						
						System.out.println("ImageCapture: read Image id: " + readPhotoId);
						
						int readTakenOn = dis.readInt();
						System.out.println("ImageCapture: read Image taken on:" + readTakenOn);
						
						String readComment = dis.readUTF();
						System.out.println("ImageCapture: read Image taken on:" + readTakenOn);
						
						// Records with a non-zero id are read but skipped, so the stream stays
						// aligned on record boundaries.
						if (readPhotoId == 0L)
						{	
							FootprintPhotoRecord r = new FootprintPhotoRecord();
							
							r.comment = readComment;
							r.takenOn = readTakenOn;
							r.photoId = readPhotoId;
							r.photoFilename = readPhotoFilename;
							
							records.addElement(r);
						}
							
					}
				}
				else
				{
					System.out.println("ImageCapture: cannot read metadata file because version is: " + version);
					return new FootprintPhotoRecord[0];
				}
			}
			else
			{
				return  new FootprintPhotoRecord[0];
			}

		}
		catch(EOFException eof)
		{
			
		}
		catch(IOException ex)
		{
			 ex.printStackTrace();
		}		
		finally
		{
			try
			{
				if(dis != null)
				{
					dis.close();
				}

				if (fc != null && fc.isOpen())
					fc.close();

			}
			catch(IOException ioE){}
		}	
	
		// Copies the Vector into a typed array, because the pre-generics Vector only holds Object.
		FootprintPhotoRecord[] ra = new FootprintPhotoRecord[records.size()];
		
		for(int i =0;i<ra.length;i++)
			ra[i] = (FootprintPhotoRecord) records.elementAt(i);
		
		return ra;
	}
	
	/**
	 * Only blocks key forwarding from the preview canvas; nothing shown here sets frozen back to
	 * false.
	 */
	public void freeze()
	{
		frozen = true;
	}

}
