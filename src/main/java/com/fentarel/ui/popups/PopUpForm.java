/*
 * Base popup that tiles a semi-transparent overlay over the canvas and draws a wrapped bold prompt
 * at the top. It can replace its contents with one of three status views: a loading label with an
 * animated logo, an error message, or a success message with a Close button. paintElement checks
 * loading, then error, then success, and while any of them is active the form's own elements are
 * not painted. showLoadingLabel starts timers for the animation and for timeouts, and showError
 * and showOperationSuccessful cancel them and release the images. Subclasses call super.initialise
 * first so they can lay out below getPromptHeight.
 */
package com.fentarel.ui.popups;

import SelmeVel.net.FentarelComms;

import com.fentarel.ui.Event;
import com.fentarel.ui.Form;
import com.fentarel.ui.FentarelCanvas;
import com.fentarel.ui.formelements.Button;
import com.fentarel.ui.formelements.Label;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class PopUpForm extends Form
{
    /**
     * Created by showLoadingLabel and disposed when loading ends; a non-null label with
     * loadingShown set means loading is in progress.
     */
    Label loadingLabel = null;
    private Timer loadingTimer = null;

    /**
     * Monitor held by showLoadingLabel, showError, showOperationSuccessful, paintElement and the
     * timeout tasks whenever they touch the loading state.
     */
    final Object loadingLock = new Object();
    boolean loadingShown = false;
    private Label operationSuccessfulLabel = null;
    private Button operationSuccessfulButton = null;
    /**
     * Nothing here clears this once set; from then on every key goes to operationSuccessfulButton.
     */
    boolean operationSuccessful = false;
    private boolean errorShown = false;
    private Label errorLabel = null;
    private FentarelCanvas canvas = null;
    
    /**
     * Stays null if the resource fails to load, and then paintOverlay draws nothing.
     */
    private Image semiTransparentImage = null;

    private Label promptLabel = null;
    /**
     * The event id reported by the success view's Close button.
     */
    private int returnID = Event.CANCEL_BUTTON;

    Image transparentSliderImage = null;
    private Image smallLogoImage = null;
    private Timer slidingTimer = null;
    /**
     * Upward shift in pixels of the slider image over the logo, stepped by 2 every 50 ms and
     * wrapped back to 0 near the slider image's height.
     */
    int sliderOffset = 0;
    /**
     * When false, paint skips the tiled background; removeOverlay clears it.
     */
    private boolean isOverlay=true;
    /**
     * Set once a loading operation has timed out and an error is shown.
     */
    boolean destryOnClick = false;


    /**
     * The prompt label is created here but only initialised and placed in initialise.
     */
    public PopUpForm(FentarelCanvas Parent, String      Prompt,
                                          int  ReturnID)
    {
        super(Parent);
        this.canvas = Parent;
        promptLabel = new Label(this, Prompt);
        returnID = ReturnID;
        this.setHeaderMode(false);
    }

    public void removeOverlay(){
        this.isOverlay=false;
    }
    
    public void initialise()
    {
        super.initialise();
        try
        {
            // A missing resource only prints the stack trace; the popup then works without the
            // overlay.
            this.semiTransparentImage = Image.createImage("/res/semiTransparent.png");
        } catch (IOException ex)
        {
            ex.printStackTrace();
        }

        promptLabel.initialise();
        promptLabel.setCenterHorizontally(true);
        promptLabel.setStretchHorizontally(true);
        promptLabel.setWrap(true);
        // The prompt is placed at y 10, so getPromptHeight (its height plus 10) is the y where
        // content below the prompt can start.
        promptLabel.setSize(getWidth() - 10, -1);
        promptLabel.setFontCode(Label.BLACK_BOLD);
        promptLabel.setPosition(0, 10);
        addFormElement(promptLabel, false);
        addFormElement(promptLabel, false);
    }

    /**
     * The overlay is drawn first so that the form is painted over the dimmed canvas.
     */
    public void paint(Graphics g){
        if(this.isOverlay)    
            paintOverlay(g);
        super.paint(g);
    }
    
    protected void setPrompt(String prompt)
    {
        promptLabel.setText(prompt);
    }

    public void paintElement(Graphics g)
    {
        boolean paintContents = true;
        // The status labels are positioned relative to the form, so the Graphics is shifted by the
        // form's x. The shift is undone before super.paintElement gets the Graphics back.
        g.translate(getXPosition(), 0);
        synchronized (loadingLock)
        {
            if (loadingShown)
            {
                loadingLabel.paint(g);
                if (smallLogoImage != null)
                {
                    // The logo and the slider share the same centred x and top y 100, with the
                    // slider drawn sliderOffset pixels higher. mergeClip is handed the logo's
                    // rectangle before drawing, and resetClip follows.
                    mergeClip(g, (getWidth() - smallLogoImage.getWidth()) / 2, 100, smallLogoImage.getWidth(), smallLogoImage.getHeight());
                    g.drawImage(smallLogoImage, (getWidth() - smallLogoImage.getWidth()) / 2, 100, Graphics.LEFT | Graphics.TOP);
                    g.drawImage(transparentSliderImage, (getWidth() - smallLogoImage.getWidth()) / 2, 100 - sliderOffset, Graphics.LEFT | Graphics.TOP);
                    resetClip(g);
                }
                // The else-if chain sets the priority: loading beats error, and error beats
                // success.
                paintContents = false;
            } else if (errorShown)
            {
                errorLabel.paint(g);
                paintContents = false;
            } else if (operationSuccessful)
            {
                operationSuccessfulLabel.paint(g);
                operationSuccessfulButton.paint(g);
                paintContents = false;
            }
        }
        g.translate(-getXPosition(), 0);
        if (paintContents)
            super.paintElement(g);
    }

    // Tiles the semi-transparent image over the whole canvas
    private void paintOverlay(Graphics g){
        // The image is null when its resource failed to load in initialise.
        if(semiTransparentImage==null){
            return;
        }
        int w = canvas.getWidth();
        int h = canvas.getHeight();
        int iw = semiTransparentImage.getWidth();
        int ih = semiTransparentImage.getHeight();
        // Tiles step by the image size from 0, so the last column or row may run past the edge.
        // For example, a 240 px wide canvas with a 50 px tile draws at x 0, 50, 100, 150 and 200.
        for (int y = 0 ; y < h ; y+=ih){
            for (int x = 0 ; x < w ; x+=iw){
                g.drawImage(semiTransparentImage, x, y, Graphics.LEFT | Graphics.TOP);
            }
        }
    }

    /**
     * Subclasses use this as the y where their content may start below the prompt.
     */
    protected int getPromptHeight()
    {
        if (promptLabel != null)
            return promptLabel.getHeight() + 10;
        else
            return 0;
    }

    /**
     * A null message becomes "error". An empty string hides the error view and disposes its label,
     * which is how keyReleased dismisses it. Any loading view is ended first, cancelling both
     * timers and dropping the images.
     */
    public void showError(String err)
    {
        if (err == null)
        {
            err = "error";
        }
        synchronized (loadingLock)
        {
            if (loadingShown)
            {
                loadingShown = false;
                if (loadingLabel != null)
                {
                    loadingLabel.dispose();
                    loadingLabel = null;
                }
                if (loadingTimer != null)
                {
                    loadingTimer.cancel();
                    loadingTimer = null;
                }
                if (slidingTimer != null)
                {
                    slidingTimer.cancel();
                    slidingTimer = null;
                    sliderOffset = 0;
                }
                transparentSliderImage = null;
                smallLogoImage = null;
            }
        }
        System.out.println("PopupForm: about to show error: " + err);
        if (err.length() > 0)
        {
            // The label is built once and reused, so later errors only replace its text.
            if (errorLabel == null)
            {
                errorLabel = new Label(this, err);
                errorLabel.initialise();
                errorLabel.setWrap(true);
                errorLabel.setSize(getWidth() - 10, -1);
                errorLabel.setCenterHorizontally(true);
                errorLabel.setPosition(0, 120);
                errorLabel.setFontCode(Label.RED);
            }
            errorLabel.setText(err + " (Press any key to dismiss this message)");
            errorShown = true;
            // The error label sits at y 120 in form coordinates, so the form scrolls to the top to
            // keep it in view.
            scrollToTop();
        } else
        {
            errorShown = false;
            if (errorLabel != null)
            {
                errorLabel.dispose();
                errorLabel = null;
            }
        }
        System.out.println("PopupForm: showError: Finishing showing Error : " + err);
        repaint();
    }


    /**
     * Key routing for all three key methods: the success view hands keys to its button, loading
     * swallows them, and an error swallows them; otherwise the form handles them normally.
     */
    public boolean keyPressed(int keyCode)
    {
        if (operationSuccessful)
            return operationSuccessfulButton.keyPressed(keyCode);
        if (loadingShown)
            return true;
        if (!errorShown)
            return super.keyPressed(keyCode);
        else
        {
            return true;
        }
    }

    public boolean keyReleased(int keyCode)
    {
        if (operationSuccessful)
            return operationSuccessfulButton.keyReleased(keyCode);
        if (loadingShown)
            return true;
        if (!errorShown)
            return super.keyReleased(keyCode);
        else
        {
            // The error is dismissed on release, so the key whose press was already swallowed
            // never reaches the form elements.
            this.showError("");
            return true;
        }
    }

    public boolean keyRepeated(int keyCode)
    {
        if (operationSuccessful)
            return operationSuccessfulButton.keyRepeated(keyCode);
        if (loadingShown)
            return true;
        if (!errorShown)
            return super.keyRepeated(keyCode);
        else
        {
            return true;
        }
    }

    /**
     * Calling this again while loading only replaces the text, so the timers are started once for
     * each loading period.
     */
    public void showLoadingLabel(String prompt)
    {
        System.out.println("PopupForm: Showing loading label");
        synchronized (loadingLock)
        {
            if (loadingLabel == null)
            {
                loadingLabel = new Label(this, prompt);
                loadingLabel.initialise();
                loadingLabel.setWrap(true);
                loadingLabel.setSize(getWidth() - 10, -1);
                loadingLabel.setCenterHorizontally(true);
                // The label sits at y 155, while paintElement draws the logo from y 100.
                loadingLabel.setPosition(0, 155);
                loadingShown = true;
                try
                {
                    transparentSliderImage = Image.createImage("/res/slider.png");
                    smallLogoImage = Image.createImage("/res/hummbasmallhead.png");
                } catch (IOException ex)
                {
                    // If an image fails to load, the timers still start; the slide task acts only
                    // while transparentSliderImage is non-null.
                    ex.printStackTrace();
                }

                slidingTimer = new Timer();
                slidingTimer.schedule(new TimerTask()
                {
                    public void run()
                    {
                        if (transparentSliderImage != null)
                        {
                            // For a 20 px slider, the offset runs 0, 2, …, 18 and then resets to
                            // 0, because 20 > 18 + 2 is false.
                            if (transparentSliderImage.getHeight() > sliderOffset + 2)
                            {
                                sliderOffset += 2;
                            } else
                            {
                                sliderOffset = 0;
                            }
                            repaint();
                        }
                    }

                }, 0, 50);
                loadingTimer = new Timer();
                // Fires once after 60 000 ms; the check under loadingLock makes it do nothing if
                // loading has already ended.
                loadingTimer.schedule(new TimerTask()
                {
                    public void run()
                    {
                        synchronized (loadingLock)
                        {
                            if (loadingShown && loadingLabel != null)
                            {
                                System.out.println("PopupForm: Showing loading taking too long label");
                                loadingLabel.setText("Oh dear. This operation seems to be taking way too long! Please hang in there! It should finish soon :)");
                                repaint();
                            }
                        }
                    }
                }, 1 * 60 * 1000);

                // After 120 000 ms still loading, this switches to the error view, sets
                // destryOnClick and clears FentarelComms.busy. showError locks loadingLock again,
                // which works because Java monitors are reentrant. It runs on loadingTimer, so
                // ending the loading view cancels it with the 60 000 ms one.
                loadingTimer.schedule(new TimerTask()
                {
                    public void run()
                    {
                        synchronized (loadingLock)
                        {
                            if (loadingShown && loadingLabel != null)
                            {
                                System.out.println("PopupForm: Showing loading taking too long label");
                                showError("Some error has occurred. You may try once more later.");
                                destryOnClick = true;
                                FentarelComms.busy = false;
                                repaint();
                            }
                        }
                    }
                }, 2 * 60 * 1000);

            } else
                loadingLabel.setText(prompt);

        }
    }

    /**
     * Set to true by the two-minute timeout task; nothing here resets it.
     */
    public boolean isDestryOnClick()
    {
        return destryOnClick;
    }

    /**
     * Ends any loading view the same way showError does, then builds a new label and Close button
     * on every call.
     */
    public void showOperationSuccessful(String prompt)
    {
        synchronized (loadingLock)
        {
            if (loadingShown)
            {
                loadingShown = false;
                if (loadingLabel != null)
                {
                    loadingLabel.dispose();
                    loadingLabel = null;
                }
                if (loadingTimer != null)
                {
                    loadingTimer.cancel();
                    loadingTimer = null;
                }
                if (slidingTimer != null)
                {
                    slidingTimer.cancel();
                    slidingTimer = null;
                    sliderOffset = 0;
                }
                transparentSliderImage = null;
                smallLogoImage = null;
            }
        }
        setScrollableHeight(getFormHeight());
        System.out.println("PopUpForm: Show operation successful: " + prompt);

        operationSuccessfulLabel = new Label(this, prompt);
        operationSuccessfulLabel.initialise();
        operationSuccessfulLabel.setWrap(true);
        operationSuccessfulLabel.setSize(getWidth() - 10, -1);
        operationSuccessfulLabel.setCenterHorizontally(true);
        operationSuccessfulLabel.setPosition(0, 120);


        operationSuccessfulButton = new Button(this, returnID, "", "Close");
        operationSuccessfulButton.initialise();
        // The button is centred and sits 10 px above the bottom. For example, form 240x320 with an
        // 80x30 button gives position (80, 280).
        operationSuccessfulButton.setPosition((getWidth() - operationSuccessfulButton.getWidth()) / 2, getHeight() - operationSuccessfulButton.getHeight() - 10);
        operationSuccessfulButton.setDrawMode(HIGHLIGHTED);

        // The flag is set last, because keyPressed and paintElement use the label and button as
        // soon as it is true.
        operationSuccessful = true;
    }
}
