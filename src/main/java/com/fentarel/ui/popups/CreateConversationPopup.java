/*
 * A pop-up form for composing a conversation: recipients, a subject and a message body. initialise
 * lays out its elements top to bottom and the buttons raise Event codes. addMessageRecipient
 * collects Friend objects in recipientList and rewrites the "To:" label from them. getRecipients,
 * getSubject and getContent are what a handler reads back. commandAction copies text from a native
 * lcdui TextBox into the message box and then puts the base canvas back on the display.
 */
package com.fentarel.ui.popups;

import SelmeVel.TourismRadioMIDlit;
import SelmeVel.dto.Friend;

import com.fentarel.ui.Event;
import com.fentarel.ui.FentarelCanvas;
import com.fentarel.ui.formelements.Button;
import com.fentarel.ui.formelements.Label;
import com.fentarel.ui.formelements.TextBox;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public class CreateConversationPopup extends PopUpForm implements CommandListener{

    private Label toListLabel = null;
    private Button addMemberButton = null;
    private TextBox subjectTextbox = null;
    private TextBox contentTextbox = null;
    private Button writeButton = null;
    private Button createButton = null;
    private Button cancelButton = null;
    /**
     * Holds every added Friend in the order added. Duplicates are not filtered, and dispose leaves
     * the list untouched.
     */
    private Vector recipientList = new Vector();
    FentarelCanvas parent = null;

    public CreateConversationPopup(FentarelCanvas parent) {
        super(parent, "Create Conversation", Event.CANCEL_BUTTON);
        this.parent = parent;

        super.removeOverlay();
    }

    public void initialise() {
        super.initialise();
        // yOffset is a running cursor. Each element below the "To:" row is placed at it, and the
        // cursor then moves down by that element's height plus a gap.
        int yOffset = getPromptHeight() + 15;        

        Label toLabel = new Label(this, "To:");
        toLabel.initialise();
        toLabel.setPosition(0, yOffset);
        addFormElement(toLabel,false);

        this.toListLabel = new Label(this,"");
        toListLabel.initialise();
        toListLabel.setPosition(toLabel.getWidth() + 3, yOffset);
        toListLabel.setWrap(true);
        // The width fills the rest of the row after the "To:" label, less 15. A height of -1 is
        // left for the label to work out, and wrapping lets a long recipient list grow downwards.
        toListLabel.setSize(getWidth() - toLabel.getWidth() - 15,-1);
        addFormElement(toListLabel,false);

        // toListLabel is still empty here, so this step uses its height with no recipients.
        // addMessageRecipient later re-places the Add button when the label grows.
        yOffset += (this.toListLabel.getHeight() + 3);

        this.addMemberButton = new Button(this,Event.CONVERSATION_ADDRECIP_BUTTON,"","Add..");
        this.addMemberButton.initialise();
        this.addMemberButton.setFromRight(true);
        // The x passed is the button's own width, the pattern used for every right-anchored button
        // in these popups.
        this.addMemberButton.setPosition(this.addMemberButton.getWidth(),yOffset);

        addFormElement(this.addMemberButton,true);

        yOffset += this.addMemberButton.getHeight() + 25;

        Label subjectLabel = new Label(this,"Subject:");
        subjectLabel.initialise();
        subjectLabel.setPosition(0, yOffset);
        addFormElement(subjectLabel,false);

        yOffset += (subjectLabel.getHeight() + 3);

        this.subjectTextbox = new TextBox(this,0);
        this.subjectTextbox.initialise();
        this.subjectTextbox.setPosition(0, yOffset);
        this.subjectTextbox.setStretchHorizontally(true);
        this.addFormElement(subjectTextbox,true);

        yOffset += (subjectTextbox.getHeight() + 5);

        Label contentLabel = new Label(this,"Message:");
        contentLabel.initialise();
        contentLabel.setPosition(0, yOffset);
        addFormElement(contentLabel,false);

        yOffset += (contentLabel.getHeight() + 3);

        this.contentTextbox = new TextBox(this,0);
        this.contentTextbox.initialise();
        this.contentTextbox.setPosition(0, yOffset);
        this.contentTextbox.setStretchHorizontally(true);
        this.addFormElement(this.contentTextbox,true);

        yOffset += this.contentTextbox.getHeight() + 3;

        this.writeButton = new Button(this, Event.CONVERSATION_WRITECREATE_BUTTON, "/res/write.png","");
        this.writeButton.initialise();
        this.writeButton.setPosition(this.writeButton.getWidth(), yOffset);
        this.writeButton.setFromRight(true);
        this.addFormElement(this.writeButton,true);

        this.createButton = new Button(this,Event.CONVERSATION_SEND_BUTTON,"","Send");
        this.createButton.initialise();
        this.createButton.setFromBottom(true);
        // With setFromBottom, the y passed is the button's own height, matching the x convention
        // for right-anchored buttons.
        this.createButton.setPosition(0, this.createButton.getHeight());
        this.createButton.setType(1);
        addFormElement(this.createButton,true);

        this.cancelButton = new Button(this,Event.CANCEL_BUTTON,"","Cancel");
        this.cancelButton.initialise();
        this.cancelButton.setFromBottom(true);
        this.cancelButton.setFromRight(true);
        this.cancelButton.setPosition(this.cancelButton.getWidth(),this.cancelButton.getHeight());
        this.cancelButton.setType(2);
        addFormElement(this.cancelButton,true);

    }

    public void dispose() {
        super.dispose();

        toListLabel = null;
        addMemberButton = null;
        subjectTextbox = null;
        contentTextbox = null;
        writeButton = null;
        createButton = null;
        cancelButton = null;
    }

    /**
     * Returns an empty string once dispose has nulled the text box, so callers never get null from
     * here.
     */
    public String getContent() {
        if (contentTextbox != null) {
            return contentTextbox.getText();
        }
        return "";
    }

    public String getSubject() {
        if (subjectTextbox != null) {
            return subjectTextbox.getText();
        }
        return "";
    }

    /**
     * On OK, the Displayable is cast to the lcdui TextBox, and any other Displayable would throw
     * ClassCastException. CANCEL changes nothing. Both paths finish by showing the base canvas
     * again.
     */
    public void commandAction(Command c, Displayable d) {
        if (c.getCommandType() == Command.OK) {
            javax.microedition.lcdui.TextBox tb = (javax.microedition.lcdui.TextBox) d;
            this.contentTextbox.setText(tb.getString());
        } else if (c.getCommandType() == Command.CANCEL) {

        }
        TourismRadioMIDlit.instance.getDisplay().setCurrent(this.getBaseCanvas());
    }

    /**
     * Only the last three names are shown once there are more than three. For example, with A, B
     * and C already listed, adding D builds "..., " followed by B, C and D. The ", " appended
     * first is overwritten in that branch and only matters for the plain append below.
     */
    public void addMessageRecipient(Friend friend) {
        this.recipientList.addElement(friend);

        if (this.toListLabel.getText().length() > 0) {
            this.toListLabel.setText(this.toListLabel.getText() + ", ");
        }

        if (this.recipientList.size() > 3) {
            // truncate
            StringBuffer buf = new StringBuffer("..., ");            
            for (int i=this.recipientList.size() - 3; i<this.recipientList.size() - 1; i++) {
                Friend f = (Friend)this.recipientList.elementAt(i);
                buf.append(f.fullname);
                buf.append(", ");
            }
            Friend f = (Friend)this.recipientList.elementAt(this.recipientList.size() -1);
            buf.append(f.fullname);

            this.toListLabel.setText(buf.toString());            
        } else {
            this.toListLabel.setText(this.toListLabel.getText() + friend.fullname);
        }

        // Moves the Add button to 3 pixels below the label's current bottom, because wrapping may
        // have made the label taller.
        this.addMemberButton.setPosition(this.addMemberButton.getWidth(), this.toListLabel.getYPosition() + 3 + this.toListLabel.getHeight());
    }

    /**
     * Returns null, not an empty array, when nobody has been added, so callers must check for
     * null.
     */
    public final Friend[] getRecipients() {
        if (this.recipientList.size() == 0) {
            return null;
        }

        Friend[] fa = new Friend[this.recipientList.size()];
        for (int i=0;i<fa.length;i++) {
            fa[i] = (Friend)this.recipientList.elementAt(i);
        }

        return fa;
    }    

    public int getScreenWidth() {
        return parent.getWidth();
    }
    
    /**
     * The form sits 50 pixels down, and getScreenHeight takes the same 50 off the canvas height so
     * the form ends at the bottom edge.
     */
    public int getYPosition() {
        return 50;
    }
    
    public int getScreenHeight() {
        return parent.getHeight() - 50;
    }
}
