package com.fentarel.ui;

import SelmeVel.Settings;
import SelmeVel.media.ImagePair;
import SelmeVel.util.Utils;

import com.fentarel.ui.fonts.CustomBlackFont;
import com.fentarel.ui.fonts.CustomVerticalFont;

import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VideoControl;

/**
 * Full-screen viewfinder with Capture and Close buttons. Capture and close run on a background
 * thread and report back through fentarelCanvas.photoTaken or fentarelCanvas.cameraClosed.
 */
public class CameraCanvas extends Canvas {

    private final boolean footprintCameraCanvas;
    private int buttonHeight = 23;
    private int buttonWidth = 50;
    private boolean captureHighlighted = true;
    private boolean buttonDepressed = false;
    private int buttonY = 0;
    private byte[] imageData = null;
    private boolean takingPhoto = false;
    private Player player;
    private VideoControl videoControl;
    private Display display = null;
    private FentarelCanvas fentarelCanvas;
    private CustomVerticalFont font;
    private int videoHeight = 100;

    public CameraCanvas(Display display, FentarelCanvas fentarelCanvas, boolean footprint) {
        this.display = display;
        this.fentarelCanvas = fentarelCanvas;
        this.footprintCameraCanvas = footprint;
        // Two button heights up from the bottom. For example, a 320 pixel screen gives 320 - 46 =
        // 274. sizeChanged recomputes it, since the height can change once full-screen mode is
        // applied.
        buttonY = getHeight() - 2 * buttonHeight;
        font = CustomBlackFont.getFont();
        setFullScreenMode(true);
    }

    protected void paint(Graphics g) {
        g.setColor(0xffffff);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.setColor(0xc14a04);
        // Orange band behind the video, videoHeight + 4 tall, which leaves 2 pixels above and
        // below it. videoHeight stays at 100 until setVideoSize runs.
        g.fillRect(0,0,getWidth(),videoHeight+4);
        paintButtons(g);
    }

    /**
     * Returns false if the device does not report video capture or jpeg snapshots. Otherwise the
     * player ends up prefetched with its video hidden until startCamera.
     */
    public boolean setupCamera() {
        if (!this.checkCameraSupport()) {
            return false;
        }
        if (!this.checkJpegEncodingSupport()) {
            return false;
        }
        try {
            this.player = Manager.createPlayer("capture://video");
            // The player must be realized before getControl returns its VideoControl, and
            // prefetched before startCamera will start it.
            this.player.realize();
            this.player.prefetch();
            this.videoControl = (VideoControl) this.player.getControl("VideoControl");
            // initDisplayMode must come before setDisplaySize, setDisplayLocation and setVisible.
            this.videoControl.initDisplayMode(VideoControl.USE_DIRECT_VIDEO, this);
            this.videoControl.setVisible(false);

            this.setVideoSize();

            return true;
        } catch (IOException ioExc) {
            ioExc.printStackTrace();
            return false;
        } catch (MediaException mediaExc) {
            mediaExc.printStackTrace();
            return false;
        }
    }

    /**
     * Check if video capture is supported.
     * @return boolean
     */
    private boolean checkCameraSupport() {
        String propValue = System.getProperty("supports.video.capture");
        return ((propValue != null) && propValue.equals("true"));
    }

    /**
     * Check if jpeg, the encoding captureImage asks for, is supported as snapshot video encoding
     * @return boolean
     */
    private boolean checkJpegEncodingSupport() {
        String encodings = System.getProperty("video.snapshot.encodings");
        // This is a substring match, so any listed encoding whose name contains "jpeg" passes.
        return ((encodings != null) && (encodings.indexOf("jpeg") != -1));
    }

    /**
     * Shows this canvas and the live video. It returns true even if the player was not PREFETCHED
     * and so was not started.
     */
    public boolean startCamera() {
        // Enable viewfinder
        try {
            this.display.setCurrent(this);
            if (this.player.getState() == Player.PREFETCHED) {
                this.player.start();// start player.
                System.out.println("ImageCapture: player started");
            } else {
                System.out.println("ImageCapure: player is not in prefected state!");
            }
            this.videoControl.setVisible(true);
            return true;
        } catch (MediaException me) {
            this.display.setCurrent(this);
            me.printStackTrace();
            return false;
        }
    }

    /**
     * Fits the video inside the screen minus the two button heights (46 pixels) where the
     * buttons start, with a 2 pixel margin, and keeps the source aspect ratio. For example, on a
     * 240x320 screen with a 320x240 source, w = 236 and h = 236 * 240 / 320 = 177.
     */
    private void setVideoSize() throws MediaException {
        // capture video size and set display size to video size
        int sourceWidth = this.videoControl.getSourceWidth();
        int sourceHeight = this.videoControl.getSourceHeight();

        int destWidth = this.getWidth();
        int destHeight = this.getHeight();

        // Leave some space for the buttons
        destHeight -= 2 * this.buttonHeight;

        int w = destWidth - 4;
        int h = destHeight - 4;

        // In landscape, on a 320x240 screen, h = 190 and w = 190 * 320 / 240 = 253, centred at x =
        // (320 - 253) / 2 = 33.
        if (destHeight > destWidth) {
            // Portrait mode activated
            w = destWidth - 4;
            h = (int) (((float) (destWidth - 4)) * sourceHeight / sourceWidth);
            System.out.println("ImageCapture: Portrait mode size: " + w + ", " + h);
        } else {
            // Landscape mode activated
            w = (int) (((float) (destHeight - 4)) * sourceWidth / sourceHeight);
            h = destHeight - 4;
            System.out.println("ImageCapture: Landscape mode size: " + w + ", " + h);
        }

        // paint sizes its orange band from this value.
        this.videoHeight = h;

        this.videoControl.setDisplaySize(w, h);
        this.videoControl.setDisplayLocation((this.getWidth() - w) / 2, 2);
    }

    // Show the highlighted button as pressed while the fire key is held down
    protected void keyPressed(int keyCode)
    {
        // takingPhoto is not cleared in this class, so once a capture starts this canvas ignores
        // all keys.
        if (this.takingPhoto) return;
        // Accepts both Canvas.FIRE and the raw key code Event.FIRE.
        if (keyCode == Canvas.FIRE || keyCode == Event.FIRE)
        {
            this.buttonDepressed = true;
            this.repaintButtons();
        }

    }

    protected void keyReleased(int keyCode)
    {
        if (this.takingPhoto) return;
        System.out.println("CameraCanvas: keyReleased: " + keyCode);
        switch (keyCode)
        {
            case Canvas.FIRE:
            case Event.FIRE:
                this.buttonDepressed = false;
                // Fire acts on the release, so the pressed look set in keyPressed is cleared
                // first.
                if (this.captureHighlighted)
                {
                    // Capture button highlighted, so we take the photo
                    this.captureImage();
                }
                else
                {
                    // Close button highlighted, so we close the camera
                    this.quietClose();
                }
                break;
            case Canvas.RIGHT:
            case Event.RIGHT:
                if (this.captureHighlighted)
                {
                    this.captureHighlighted = false;
                    this.repaintButtons();
                }
                break;
            case Canvas.LEFT:
            case Event.LEFT:
                if (!this.captureHighlighted)
                {
                    this.captureHighlighted = true;
                    this.repaintButtons();
                }
                break;
            // The soft keys act only while Capture is highlighted. When Close is highlighted they
            // do nothing.
            case Event.RIGHTSOFTKEY:
                if (this.captureHighlighted)
                {
                    // Close camera
                    this.quietClose();
                }
                break;
            case Event.LEFTSOFTKEY:
                if (this.captureHighlighted)
                {
                    // Take a photo
                    this.captureImage();
                }
                break;
            default:
                break;
        }

    }

    protected void sizeChanged(int w, int h) {
        super.sizeChanged(w, h);
        this.buttonY = this.getHeight() - 2 * this.buttonHeight;
        try {
            // No player before setupCamera or after capture or close
            if (this.videoControl != null)
                this.setVideoSize();
        } catch (MediaException e) {
            e.printStackTrace();
        }
    }

    /**
     * getSnapshot can block, for example on a permission prompt, so it runs off the key-event
     * thread.
     */
    private void captureImage()
    {
        this.takingPhoto = true;
        final CameraCanvas instance = this;
        Thread t = new Thread(new Runnable() {

            public void run() {
                boolean success = false;
                try {
                    // The returned bytes are JPEG, which is why processPhoto saves them with a
                    // .jpg name.
                    imageData = videoControl.getSnapshot("encoding=jpeg&width=640&height=480");
                    success = true;
                } catch (MediaException me) {
                    imageData = null;
                    me.printStackTrace();
                    success = false;
                } catch (SecurityException ex) {
                    ex.printStackTrace();
                    success = false;
                } finally {
                    // The player is released whether the snapshot succeeded or not. setupCamera
                    // must run again before this canvas can show video.
                    videoControl.setVisible(false);
                    videoControl = null;
                    player.deallocate();
                    player.close();
                }
                // Calling method to process the photo
                fentarelCanvas.photoTaken(success,instance,footprintCameraCanvas);
            } // run
        });
        t.start();
    }

    /**
     * Releases the camera off the event thread, then tells fentarelCanvas the camera was closed
     * without a photo.
     */
    private void quietClose() {
        final CameraCanvas instance = this;
        Thread t = new Thread(new Runnable() {

            public void run() {
                videoControl.setVisible(false);
                videoControl = null;
                player.deallocate();
                player.close();
                fentarelCanvas.cameraClosed(instance);
            }
        });
        t.start();
    }

    /**
     * Saves imageData under the footprint folder's photos/ subfolder and returns its name, image
     * and time. Returns null if there is no image or if any step throws.
     */
    public ImagePair processPhoto() {
        // Save the captured image to the footprint photos folder
        FileConnection file = null;
        OutputStream outStream = null;
        ImagePair savedPair = null;
        if (this.imageData == null)
        {
            return null;
        }
        try
        {
            // Check whether the savefootprint folder exists
            FileConnection dir = (FileConnection)Connector.open(Settings.getFootprintFolder());
            // Parent folders are created one level at a time, the footprint folder before photos/.
            if (!dir.exists())
            {
                dir.mkdir();
            }
            dir.close();
            // Check whether the photos folder exists
            dir = (FileConnection)Connector.open(Settings.getFootprintFolder()+"photos/");
            if (!dir.exists())
            {
                dir.mkdir();
            }
            dir.close();
            // The system photos folder is read but the footprint photos folder is used instead
            String dirPhotos = System.getProperty("fileconn.dir.photos");
            dirPhotos = ""+Settings.getFootprintFolder()+"photos/";
            if (dirPhotos == null)
            {
                return null;
            }
            file = (FileConnection)Connector.open(dirPhotos, Connector.READ_WRITE);
            if (!file.exists())
            {
                System.out.println("CameraCanvas: photo folder doesn't exist - creating");
                file.mkdir();

            }
            file.close();
            // The file name is the current time plus .jpg. If a file by that name already exists
            // it is opened and written again rather than recreated.
            String shortFileName = ""+Utils.getCurrentTime()+".jpg";
            String fileName = dirPhotos+shortFileName;
            file = (FileConnection)Connector.open(fileName, Connector.READ_WRITE);
            if (!file.exists())
            {
                file.create();
            }
            outStream = file.openOutputStream();
            // The bytes are decoded before writing. Data that will not decode throws before
            // anything is written, although the empty file may already exist.
            Image im = Image.createImage(this.imageData, 0, this.imageData.length);
            System.out.println("CameraCanvas: image size: "+im.getWidth()+", "+im.getHeight());
            outStream.write(this.imageData);
            ImagePair newPair = new ImagePair();
            newPair.filename = fileName;
            newPair.shortfilename = shortFileName;
            newPair.image = im;
            // This reads the clock a second time, so it can differ from the time in the file name.
            newPair.takenOn = Utils.getCurrentTime();
            savedPair = newPair;
        } catch (IOException ioExc) {
            ioExc.printStackTrace();
            return null;
        } catch (Exception exc) {
            exc.printStackTrace();
            return null;
        }
        finally {
            // Close failures are ignored so they cannot replace the result.
            try {
                if (outStream != null) outStream.close();
                if (file != null) file.close();
            }
            catch (Exception ioExc)
            {
            }
        }
        return savedPair;
    }

    public void paintButtons(Graphics g)
    {
        // Gray means not highlighted, orange means highlighted, and the darker orange means
        // highlighted while fire is held.
        g.setColor(0x7d7d7d);
        if (this.captureHighlighted)
        {
            if (this.buttonDepressed)
            {
                g.setColor(0xc14a04);
            }
            else
            {
                g.setColor(0xff7400);
            }

        }
        g.fillRect(10, this.buttonY, this.buttonWidth, this.buttonHeight);

        // Text is centred in the button, plus 2 pixels down. For example, a button 23 high with a
        // font 15 high puts the text at buttonY + 6.
        this.font.drawString(g, "Capture", 10 + (this.buttonWidth / 2), this.buttonY
                + ((this.buttonHeight - this.font.getHeight()) / 2) + 2,
                Graphics.TOP | Graphics.HCENTER);
        g.setColor(0x7d7d7d);
        if (!this.captureHighlighted)
        {
            if (this.buttonDepressed)
            {
                g.setColor(0xc14a04);
            }
            else
            {
                g.setColor(0xff7400);
            }

        }
        // Right-aligned with the same 10 pixel margin as Capture's left edge.
        int closeX = this.getWidth() - this.buttonWidth - 10;
        g.fillRect(closeX, this.buttonY, this.buttonWidth, this.buttonHeight);

        this.font.drawString(g, "Close", closeX + (this.buttonWidth / 2), this.buttonY
                + ((this.buttonHeight - this.font.getHeight()) / 2) + 2,
                Graphics.TOP | Graphics.HCENTER);
    }

    /**
     * Repaints only the two button rectangles. These must match the geometry used in paintButtons.
     */
    public void repaintButtons()
    {
        this.repaint(10, this.buttonY, this.buttonWidth, this.buttonHeight);
        int closeX = this.getWidth() - this.buttonWidth - 10;
        this.repaint(closeX, this.buttonY, this.buttonWidth, this.buttonHeight);
    }


}
