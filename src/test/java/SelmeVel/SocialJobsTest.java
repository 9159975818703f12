package SelmeVel;

import static SelmeVel.Phone.*;
import static org.junit.Assert.*;

import SelmeVel.dto.Friend;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The online social jobs (J21-J26, J32) with two accounts: alice drives the phone, bob is a second
 * client asking the server replacement directly. Each test checks that what one did shows for the other.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SocialJobsTest {

    static String bob = "o=props&ss=bob&u=1002&";

    @BeforeClass
    public static void login() throws Exception {
        Settings.signalsUpdateInterval = 1500;
        start();
        register("alice", "pa");
        register("bob", "pb");
        server("o=props&op=GetSession&ss=bob");
        server("o=props&op=Login&Username=bob&Password=pb&ss=bob");
        moveTo(50.0617, 19.9375);
        press(RIGHT); // welcome: Close, then the login form
        press(FIRE);
        type("alice");
        press(DOWN);
        type("pa");
        press(DOWN);
        press(DOWN);
        press(DOWN);
        press(FIRE);
        waitFor("login", new Check() {
            public boolean ok() throws Exception {
                Object popUp = field(canvas(), "popUp");
                return TourismRadioMIDlit.fentarelComms.isLoggedIn() && popUp != null
                    && Boolean.TRUE.equals(field(popUp, "operationSuccessful"));
            }
        });
        press(FIRE); // "successfully logged in": Close
    }

    /** Moves along the ribbon to the icon at index i (0 Footprints, 1 Friends, 3 Inbox, 4 Breadcrumbs), opening it. */
    static void openRibbon(int i) throws Exception {
        for (int n = 0; n < i; n++) {
            Thread.sleep(1000); // the ribbon drops moves closer than a second apart
            press(RIGHT);
        }
        Thread.sleep(500);
    }

    /** Bob posts a picture, as the app's upload does (the raw JPEG as the body); returns its MediaId. */
    static String upload() throws Exception {
        java.io.ByteArrayOutputStream jpeg = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(64, 48, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL("http://127.0.0.1:" + port
            + "/JsonFrontController.ashx?" + bob + "op=UploadImage").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "image/jpeg");
        c.getOutputStream().write(jpeg.toByteArray());
        String reply = new java.util.Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
        return value(reply, "MediaImage.MediaId");
    }

    static String value(String props, String key) {
        int i = props.indexOf(key + ": ");
        return i < 0 ? null : props.substring(i + key.length() + 2, props.indexOf('\r', i));
    }

    static Object popUp() throws Exception {
        return field(canvas(), "popUp");
    }

    static void waitForPopUp(final String className) throws Exception {
        waitFor(className, new Check() {
            public boolean ok() throws Exception {
                return popUp() != null && popUp().getClass().getName().endsWith(className);
            }
        });
        Thread.sleep(1000); // the popup builds itself on a thread
        assertTrue(className + " stays open", popUp() != null && popUp().getClass().getName().endsWith(className));
    }

    /** Closes popups and the open ribbon form with the right soft key ("Close"). */
    static void home() throws Exception {
        waitFor("the passing message to go", new Check() {
            public boolean ok() throws Exception {
                return field(canvas(), "errorPopup") == null;
            }
        });
        for (int i = 0; i < 3 && (popUp() != null || ((com.fentarel.ui.ribbon.Ribbon) field(canvas(), "ribbon")).isOpen()); i++) {
            final boolean popUpShown = popUp() != null;
            press(SOFT_RIGHT);
            waitFor("the Close to take effect", new Check() { // a slow Close would take the next press too
                public boolean ok() throws Exception {
                    return popUpShown ? popUp() == null : !((com.fentarel.ui.ribbon.Ribbon) field(canvas(), "ribbon")).isOpen();
                }
            });
        }
    }

    static Friend bobOnPhone() {
        return TourismRadioMIDlit.instance.getFriendById(1002);
    }

    @Test
    public void a_j24_searchAndInviteMakesFriendsOnBothSides() throws Exception {
        openRibbon(1);
        press(SOFT_LEFT); // FriendsMenu
        for (int i = 0; i < 3; i++) {
            press(DOWN);
        }
        press(FIRE); // Search
        type("bo");
        press(DOWN);
        press(FIRE);
        waitForPopUp("InviteFriendForm");
        press(UP);
        press(FIRE);
        waitFor("bob to have alice as a friend", new Check() {
            public boolean ok() throws Exception {
                return server(bob + "op=GetUserRelations&UserId=1002").contains("User2.UserName: alice");
            }
        });
        press(FIRE); // "Friend invitation has been sent": Close
    }

    @Test
    public void b_j22_refreshShowsFriendAndProfileHisStatus() throws Exception {
        server(bob + "op=SaveUserStatus&UserId=1002&Status=On%20the%20square");
        server(bob + "op=SaveUserPosition&UserId=1002&Position=50.0620,19.9380");
        press(SOFT_RIGHT); // the search popup's Cancel
        press(SOFT_LEFT);
        for (int i = 0; i < 4; i++) {
            press(DOWN);
        }
        press(FIRE); // Refresh
        waitFor("bob in the friends list", new Check() {
            public boolean ok() throws Exception {
                return bobOnPhone() != null;
            }
        });
        press(DOWN);
        press(FIRE);
        waitForPopUp("FriendDetailPopUpForm");
        assertEquals("On the square", ((Friend) field(popUp(), "friendDetail")).status);
    }

    @Test
    public void c_j23_friendOnMapOpensHisPopup() throws Exception {
        press(SOFT_LEFT); // FriendsPopUpMenu
        press(DOWN);
        press(FIRE); // Show on map
        Thread.sleep(1000);
        Object map = field(field(canvas(), "background"), "map");
        Object place = map.getClass().getMethod("getSelectedPlace").invoke(map);
        assertTrue(place != null && place.getClass().getMethod("getLabel").invoke(place) instanceof com.fentarel.ui.maps.FriendBalloon);
        press(SOFT_RIGHT); // map mode
        org.microemu.DisplayAccess display = org.microemu.MIDletBridge.getMIDletAccess(TourismRadioMIDlit.instance).getDisplayAccess();
        display.keyPressed(FIRE); // held as a finger does, so the popup is built before the release
        Thread.sleep(1000);
        display.keyReleased(FIRE);
        waitForPopUp("FriendDetailPopUpForm");
        press(SOFT_RIGHT); // Close
    }

    @Test
    public void d_j23_friendsBreadcrumbOpensWithItsImage() throws Exception {
        String image = upload();
        server(bob + "op=SaveBreadcrumb&CategoryId=1&ImageId=" + image + "&Name=Trumpet&Position=50.0617,19.9395&Location=Mariacki&Publicity=FriendsOnly");
        assertEquals(Boolean.FALSE, field(canvas(), "isMapMode")); // closing the popup left map mode
        openRibbon(1);
        press(DOWN);
        press(SOFT_LEFT);
        press(DOWN);
        press(DOWN);
        press(FIRE); // Show
        press(DOWN);
        press(DOWN);
        press(FIRE); // Breadcrumbs
        Thread.sleep(2000);
        press(UP);
        press(DOWN);
        press(FIRE);
        waitForPopUp("ViewBreadcrumbPopup");
        waitFor("the breadcrumb's image", new Check() {
            public boolean ok() throws Exception {
                return field(field(popUp(), "thumbnail"), "image") != null;
            }
        });
    }

    @Test
    public void e_j21_breadcrumbFromPhoneIsReturnedForFriend() throws Exception {
        home();
        press('9'); // the breadcrumb hot key
        Thread.sleep(1500);
        press(FIRE); // the camera stand-in takes the photo
        waitForPopUp("CreateBreadCrumbPopup");
        type("Cloth Hall");
        press(DOWN);
        type("Old market");
        press(DOWN);
        type("market");
        press(DOWN);
        press(DOWN);
        press(FIRE); // Save
        waitFor("bob to see alice's breadcrumb", new Check() {
            public boolean ok() throws Exception {
                return server(bob + "op=GetBreadcrumbs&UserId=1001").contains("Breadcrumbs.0.Name: Cloth Hall");
            }
        });
        String crumbs = server(bob + "op=GetBreadcrumbs&UserId=1001");
        assertEquals("50.0617, 19.9375", value(crumbs, "Breadcrumbs.0.Location"));
    }

    @Test
    public void f_j25_messageFromFriendShowsAfterSignalsAndReplyReachesHim() throws Exception {
        home();
        String conv = value(server(bob + "op=CreateConversation&UserIds=1001&Subject=Coffee&Content=Meet%20at%20the%20Cloth%20Hall%3F"),
            "Conversation.ConversationId");
        openRibbon(3);
        waitFor("the conversation in the inbox", new Check() {
            public boolean ok() throws Exception {
                return ((com.fentarel.ui.FentarelRibbon) field(canvas(), "ribbon")).getNotificationsIcon().getConversationHeaders().length == 1;
            }
        });
        press(DOWN); // the tab strip: select there closes the ribbon, and the Inbox opens again as new
        press(FIRE);
        openRibbon(3);
        press(DOWN); // the tab strip
        press(DOWN); // the messages list
        press(FIRE);
        waitForPopUp("ConversationForm");
        assertTrue(server("o=props&op=GetConversationHeaders&u=1001").contains("IsRead: true"));
        press(SOFT_LEFT); // ConversationFormMenu
        press(FIRE); // Reply: the phone's own text box
        javax.microedition.lcdui.TextBox box = (javax.microedition.lcdui.TextBox)
            javax.microedition.lcdui.Display.getDisplay(TourismRadioMIDlit.instance).getCurrent();
        box.setString("On my way");
        TourismRadioMIDlit.instance.commandAction(new javax.microedition.lcdui.Command("Send", javax.microedition.lcdui.Command.OK, 0), box);
        final String q = bob + "op=GetConversation&ConversationId=" + conv;
        waitFor("bob to get the reply", new Check() {
            public boolean ok() throws Exception {
                return server(q).contains("Messages.0.Content: On my way");
            }
        });
    }

    @Test
    public void g_j26_friendsBreadcrumbInTheFeedOpensHim() throws Exception {
        home();
        SelmeVel.dto.Notification[] feed = ((com.fentarel.ui.FentarelRibbon) field(canvas(), "ribbon")).getNotificationsIcon().getNotifications();
        assertEquals("NewBreadcrumb", feed[feed.length - 1].type); // bob's breadcrumb of d_, by signals
        openRibbon(3);
        final com.fentarel.ui.ribbon.RibbonIcon inbox = ((com.fentarel.ui.FentarelRibbon) field(canvas(), "ribbon")).getNotificationsIcon();
        waitFor("the Inbox to open", new Check() {
            public boolean ok() throws Exception {
                return inbox.getOpenState() == com.fentarel.ui.ribbon.RibbonIcon.OPEN && field(inbox.getForm(), "tabContainer") != null;
            }
        });
        press(DOWN); // the tab strip
        press(RIGHT); // Friend Feed
        waitFor("the Friend Feed tab", new Check() {
            public boolean ok() throws Exception {
                return Integer.valueOf(1).equals(field(field(inbox.getForm(), "tabContainer"), "selectedTab"));
            }
        });
        press(DOWN);
        press(DOWN); // the feed list
        Thread.sleep(500);
        press(FIRE);
        waitForPopUp("FriendDetailPopUpForm");
        assertEquals(1002, ((Friend) field(popUp(), "friendDetail")).userid);
    }

    @Test
    public void h_j32_friendsNewStatusArrivesBySignals() throws Exception {
        home();
        server(bob + "op=SaveUserStatus&UserId=1002&Status=At%20the%20Basilica");
        waitFor("bob's new status on the phone", new Check() {
            public boolean ok() throws Exception {
                return "At the Basilica".equals(bobOnPhone().status);
            }
        });
    }

    /** Issue 26, find 56: a failed conversation fetch takes its loading message away (it swallows every key). */
    @Test
    public void i_failedConversationFetchHidesTheLoadingMessage() throws Exception {
        home();
        canvas().showLoadingMessage("Fetching conversation messages...");
        TourismRadioMIDlit.instance.getConversationResult(false, null, "Server error");
        assertNull(field(canvas(), "errorPopup"));
    }

    /** Issue 27, find 17: a photo balloon is hit where it is drawn (centred across the map), not beside its marker. */
    @Test
    public void z27_photoBalloonIsHitWhereItIsDrawn() throws Exception {
        SelmeVel.dto.FootprintPhoto photo = new SelmeVel.dto.FootprintPhoto();
        photo.description = "Trumpet";
        com.fentarel.ui.maps.PhotoBalloon balloon = new com.fentarel.ui.maps.PhotoBalloon(photo);
        int x = 40, y = 200; // the marker, left of the map's centre; the box's bottom is 12 px above it
        assertTrue(balloon.pointOnLabel(x, y, 240, 300, 120, y - 14)); // the drawn box's middle, near its bottom
        assertFalse(balloon.pointOnLabel(x, y, 240, 300, x - 15, y - 22)); // beside the marker, off the drawn box
    }
}
