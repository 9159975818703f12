/*
 * Client side of the server protocol: each operation builds an op=... query string and hands it to
 * ServerComms, either synchronously or tagged with a request ID. Tagged results come back through
 * asyncServerResult, which routes them by that ID to a completion method. That method parses the
 * property-style reply and calls the listener saved when the request began. The static busy flag,
 * guarded by busyObject, serializes most requests: starters either wait on the monitor or return
 * early, and completion paths clear the flag and notify one waiter. Login state (loginRecord,
 * loggedin, userID and the stored credentials) is shared by all operations, and most requests pass
 * userID == 0L to ServerComms as a flag and send the random subsession string as ss. Login,
 * breadcrumb creation and local footprint sync run their blocking work on their own threads.
 */
package SelmeVel.net;

import Syslog.syslog;

import SelmeVel.Settings;
import SelmeVel.TourismRadioMIDlit;
import SelmeVel.dto.BreadCrumb;
import SelmeVel.dto.Category;
import SelmeVel.dto.Conversation;
import SelmeVel.dto.ConversationHeader;
import SelmeVel.dto.Country;
import SelmeVel.dto.FootprintPhoto;
import SelmeVel.dto.FootprintPhotoRecord;
import SelmeVel.dto.Friend;
import SelmeVel.dto.MediaImage;
import SelmeVel.dto.MessageEntry;
import SelmeVel.dto.Trip;
import SelmeVel.footprint.FootprintEntry;
import SelmeVel.footprint.FootprintPoint;
import SelmeVel.net.Exceptions.FentarelServerException;
import SelmeVel.net.Exceptions.UserChangedException;
import SelmeVel.net.Listeners.AdvertListener;
import SelmeVel.net.Listeners.AsyncServerResultListener;
import SelmeVel.net.Listeners.BreadCrumbsListener;
import SelmeVel.net.Listeners.FootprintImageListener;
import SelmeVel.net.Listeners.FootprintPointsListener;
import SelmeVel.net.Listeners.FootprintSyncListener;
import SelmeVel.net.Listeners.FriendSearchListener;
import SelmeVel.net.Listeners.GetConversationsListener;
import SelmeVel.net.Listeners.GetFriendsListener;
import SelmeVel.net.Listeners.GetServerBreadCrumbsListener;
import SelmeVel.net.Listeners.GetServerFootprintsListener;
import SelmeVel.net.Listeners.InviteFriendListener;
import SelmeVel.net.Listeners.LoginListener;
import SelmeVel.net.Listeners.RegisterResultListener;
import SelmeVel.net.Listeners.SaveFootprintListener;
import SelmeVel.net.Listeners.SaveFootprintPointsListener;
import SelmeVel.net.Listeners.SendPhotoListener;
import SelmeVel.net.Listeners.SetUserPositionListener;
import SelmeVel.net.Listeners.SetUserStatusListener;
import SelmeVel.net.Listeners.SignalsListener;
import SelmeVel.net.Listeners.UpdateAvailableListener;
import SelmeVel.net.login.LoginAgent;
import SelmeVel.net.login.LoginData;
import SelmeVel.util.Properties;
import SelmeVel.util.Utils;

import com.fentarel.ui.FentarelCanvas;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public class FentarelComms implements AsyncServerResultListener, LoginAgent {

    /**
     * Created in the constructor with this object as its result listener, so every tagged
     * asynchronous request started here reports back through asyncServerResult; dispose sets it to
     * null.
     */
    private ServerComms _server;
    /**
     * Receives the login state and user details after each login, and supplies the modal login
     * dialog that login() shows when credentials are missing.
     */
    private FentarelCanvas _canvas;
    /**
     * Each listener field holds the listener given by the most recent request of its kind and is
     * read by the matching completion method; starting another request of that kind replaces it,
     * so a result always goes to whoever started the latest one.
     */
    private SaveFootprintListener saveFootprintListener = null;
    private GetServerFootprintsListener getServerFootprintsListener = null;
    private GetServerBreadCrumbsListener getServerBreadcrumbsListener = null;
    private UpdateAvailableListener updateAvailableListener = null;
    private SaveFootprintPointsListener saveFootprintPointsListener = null;
    private SetUserStatusListener setUserStatusListener = null;
    private SetUserPositionListener setUserPositionListener = null;
    private RegisterResultListener registerListener = null;
    private SendPhotoListener sendPhotoListener = null;
    private LoginListener loginListener = null;
    private GetFriendsListener getFriendsListener = null;
    /**
     * Shared by asyncGetSignals and asyncGetNotifications, so whichever of the two was started
     * last receives both kinds of result.
     */
    private SignalsListener signalsListener = null;
    private FriendSearchListener friendSearchListener = null;
    private InviteFriendListener inviteFriendListener = null;
    private FootprintPointsListener footprintPointsListener = null;
    private FootprintImageListener footprintImageListener = null;
    /**
     * Shared by the five conversation operations (headers, single conversation, create, add and
     * mark as read), so each of them replaces the listener of the others.
     */
    private GetConversationsListener getConversationListener = null;
    private BreadCrumbsListener breadCrumbListener = null;
    private AdvertListener getAdvertsListener = null;
    /**
     * Set from each parsed login reply and cleared by asyncServerResult whenever a request fails
     * or reports a UserChangedException as its source.
     */
    private boolean loggedin = false;
    /**
     * Zero means no user has logged in yet; most requests pass userID == 0L to ServerComms as a
     * flag, and saveFootprintPoints and sendFootprint call login() first while it is zero.
     */
    private long userID = 0L;

    public long getUserID() {
        return userID;
    }
    /**
     * Loaded from the record store at start-up, replaced by login() and asyncRegister, cleared
     * when registration fails, and written back to the record store by dispose.
     */
    private String _username = "";
    private String _password = "";
    /**
     * Monitor for the static busy flag: starters wait on it while busy is true, and every
     * completion path sets busy to false and calls notify, which wakes a single waiting starter.
     */
    private final Object busyObject = new Object();
    /**
     * Held for the whole of login(), so only one thread at a time can prompt for credentials and
     * send them to the server.
     */
    private final Object loginObject = new Object();
    /**
     * Most recent UserRecord parsed from a login reply; while it is null and automatic login is
     * off, login() shows the login dialog even when credentials are stored.
     */
    private UserRecord loginRecord = null;
    /**
     * Static and public, so the flag is shared by every instance of this class and can be read or
     * written from other classes as well.
     */
    public static boolean busy = false;
    /**
     * Taken from the saveOnSuccess choice in the login dialog; dispose writes the real password to
     * the record store only while this is true.
     */
    private boolean savePasswordOnExit = true;
    /**
     * Read from the record store in doStartUpTasks; when false and no loginRecord exists yet,
     * login() always prompts.
     */
    private boolean loginAtStartUpStatus = false;
    /**
     * Random digits generated once per instance and sent as the ss parameter on most requests,
     * including the GetSession request that precedes each login.
     */
    private String subsessionString = "";
    /**
     * Request IDs handed to ServerComms with each tagged request and returned as the requestID
     * argument of asyncServerResult, which dispatches on them, so each value must stay unique
     * among these constants.
     */
    private static final int LOGIN = 0;
    private static final int SAVEFOOTPRINT = 1;
    private static final int GETFOOTPRINTS = 3;
    private static final int UPDATECHECK = 4;
    private static final int SETUSERSTATUS = 5;
    private static final int SETUSERPOSITION = 6;
    private static final int REGISTER = 7;
    private static final int SENDPHOTO = 8;
    private static final int GETFRIENDS = 9;
    private static final int GETSIGNALS = 10;
    private static final int FRIENDSEARCH = 11;
    private static final int INVITEFRIEND = 12;
    private static final int GETFOOTPRINTPOINTS = 13;
    private static final int GETFOOTPRINTIMAGES = 14;
    private static final int GETCONVERSATIONHEADERS = 15;
    private static final int GETCONVERSATION = 16;
    private static final int ADDTOCONVERSATION = 17;
    private static final int MARKASREAD = 18;
    private static final int CREATECONVERSATION = 19;
    private static final int GETNOTIFICATIONS = 20;
    private static final int CREATEBREADCRUMB = 21;
    private static final int GETBREADCRUMBS = 22;
    private static final int GETADVERTS = 23;

    /**
     * constructor for FentarelComms
     * @param canvas
     */
    public FentarelComms(FentarelCanvas canvas) {
        // ServerComms gets this object as its result listener before anything else, since every
        // asynchronous request depends on that callback.
        _server = new ServerComms(this);
        _canvas = canvas;
        // "" + nextLong gives a signed decimal string and substring(1) removes its first
        // character, so a value such as -4711 becomes 4711.
        Random r = new Random();
        // The subsession string is made once here and reused for the life of the object, so all
        // requests from one instance carry the same ss value.
        subsessionString = "" + r.nextLong();
        subsessionString = subsessionString.substring(1); //get rid of the minus sign
        System.out.println("FentarelCanvas: Created subsession string: " + subsessionString);
    }

    /**
     * Called when a tagged request sent through ServerComms finishes, with the ID it was sent
     * with; sourcePopup is forwarded only to the photo and breadcrumb handlers, and IDs not listed
     * in the switch are ignored.
     */
    public void asyncServerResult(int requestID, boolean status, Object source, String result, Object sourcePopup) {
        // Any failed request, or one whose source is a UserChangedException, resets the login
        // flags here before dispatch, so each completion method already sees loggedin as false.
        if (!status || source instanceof UserChangedException) {
            loggedin = false;
            _canvas.setLoggedIn(false);
        }
        // Every case passes the same status, source and result to one completion method, and each
        // of those methods clears the busy flag before calling its listener.
        switch (requestID) {
            case LOGIN:
                asyncLoginComplete(status, source, result);
                break;
            case SAVEFOOTPRINT:
                asyncSaveFootprintComplete(status, source, result);
                break;
            case GETFOOTPRINTS:
                asyncGetFootprintsComplete(status, source, result);
                break;
            case GETBREADCRUMBS:
                asyncGetBreadCrumbsComplete(status, source, result);
                break;
            case UPDATECHECK:
                asyncUpdateCheckComplete(status, source, result);
                break;
            case SETUSERSTATUS:
                asyncSetUserStatusComplete(status, source, result);
                break;
            case SETUSERPOSITION:
                asyncSetUserPositionComplete(status, source, result);
                break;
            case REGISTER:
                asyncRegisterComplete(status, source, result);
                break;
            case SENDPHOTO:
                asyncSendPhotoComplete(status, source, result, sourcePopup);
                break;
            case GETFRIENDS:
                asyncGetFriendsComplete(status, source, result);
                break;
            case GETSIGNALS:
                asyncGetSignalsComplete(status, source, result);
                break;
            case FRIENDSEARCH:
                asyncSearchForFriendsComplete(status, source, result);
                break;
            case INVITEFRIEND:
                asyncInviteFriendComplete(status, source, result);
                break;
            case GETFOOTPRINTPOINTS:
                asyncGetFootprintPointsComplete(status, source, result);
                break;
            case GETFOOTPRINTIMAGES:
                asyncGetFootprintImagesComplete(status, source, result);
                break;
            case GETNOTIFICATIONS:
                asyncGetNotificationsComplete(status, source, result);
                break;
            case GETCONVERSATIONHEADERS:
                asyncGetConversationHeadersComplete(status, source, result);
                break;
            case GETCONVERSATION:
                asyncGetConversationComplete(status, source, result);
                break;
            case ADDTOCONVERSATION:
                asyncAddToConversationComplete(status, source, result);
                break;
            case CREATECONVERSATION:
                asyncCreateConversationComplete(status, source, result);
                break;
            case MARKASREAD:
                asyncMarkConversationAsReadComplete(status, source, result);
                break;
            case CREATEBREADCRUMB:
                asyncCreateBreadCrumbComplete(status, source, result, sourcePopup);
                break;
             case GETADVERTS:
                getAdvertPackageIdComplete(status, source, result);
                break;
        }
    }

    /**
     * Retrieve a captcha image from the server
     * @return the captcha image
     */
    public Image getCaptcha() {
        // Runs synchronously on the calling thread and does not touch the busy flag; a server
        // exception is printed and null is returned, so callers must handle a missing image.
        System.out.println("FentarelComms: trying to getCaptcha");
        try {
            return _server.httpRequestImageFull(SelmeVel.Settings.getFentarelServerURL() + "/CaptchaImageController.ashx");
        } catch (FentarelServerException hse) {
            hse.printStackTrace();
            return null;
        }
    }

    /**
     * Retrieve an image's thumbnail from the server
     * @param imageId
     * @return the thumbnail image
     */
    public Image getThumbnail(long imageId, boolean fullsize) {
        // An ID of zero returns null at once without contacting the server.
        if (imageId == 0L) {
            return null;
        }
        System.out.println("FentarelComms: trying to get thumbnail image");
        try {
            Image i;
            // fullsize chooses between the Thumbnail.ashx and Image.ashx handlers; both take the
            // same MediaId parameter.
            if (!fullsize) {
                i = _server.httpRequestImageFull(SelmeVel.Settings.getFentarelServerURL() + "/Thumbnail.ashx?MediaId=" + imageId);
            } else {
                i = _server.httpRequestImageFull(SelmeVel.Settings.getFentarelServerURL() + "/Image.ashx?MediaId=" + imageId);
            }
            System.out.println("FentarelComms: Got thumbnail image");
            return i;
        } catch (FentarelServerException hse) {
            hse.printStackTrace();
            return null;
        }
    }

    /**
     * Look up the country containing the given position on the server
     * @param location
     * @return the Country
     */
    public Country getCountryFromPosition(String location) {
        System.out.println("FentarelComms: trying to getCountryFromPosition");
        try {
            // Synchronous request; location is inserted as given, without URL encoding, so it must
            // already be in the form the server expects.
            String response = _server.httpRequest("op=GetCountryByPosition&Position=" + location + "&o=props");
            Country country = new Country();
            country.Name = Properties.getProperty(response, "Country.Name");
            // A missing Country.Name or Country.CountryId property makes the whole result null
            // rather than a partly filled Country.
            if (country.Name == null) {
                return null;
            }
            String id = Properties.getProperty(response, "Country.CountryId");
            if (id == null) {
                return null;
            }
            country.CountryId = Integer.parseInt(id);
            return country;
        } catch (FentarelServerException hse) {
            hse.printStackTrace();
            return null;
        }

    }

    /**
     * Format a request string to save the given footprint on the server
     *@param footprint the FootprintEntry to save to the server
     */
    private String createSaveFootprintString(FootprintEntry footprint, String publicity, Vector points) {
        System.out.println("User ID is: " + userID);
        // Builds the SaveFootprint query in a StringBuffer; the name is always URL-encoded, while
        // description and tags are added, encoded, only when they are non-empty.
        StringBuffer rqbuf = new StringBuffer();
        rqbuf.append("op=SaveFootprint");
        rqbuf.append("&Name=" + Utils.urlEncode(footprint.name));
        rqbuf.append("&Guid=" + footprint.guid);
        rqbuf.append("&TimeZoneOffset=" + footprint.timezoneOffset);
        if (footprint.description.length() > 0) {
            rqbuf.append("&Description=" + Utils.urlEncode(footprint.description));
        }
        if (footprint.tags.length() > 0) {
            rqbuf.append("&Tags=" + Utils.urlEncode(footprint.tags));
        }
        // The Publicity parameter comes from the argument, while the geocoding test further down
        // reads footprint.publicity instead.
        rqbuf.append("&Publicity=" + publicity);
        rqbuf.append("&UserId=" + userID);
        rqbuf.append("&o=props");
        // ss ties the save to the subsession opened by the GetSession request in sendLoginRequest.
        rqbuf.append("&ss=" + subsessionString + "");
        // The subsession and the request built so far go to syslog before any points are appended.
        syslog.println("subsessionString_______" + subsessionString + "");
        syslog.println("REQUEST_______" + rqbuf.toString());
        String firstFootprintPoint = "";
        //add the points, times and flags
        if (points != null && points.size() > 0) {
            for (int i = 0; i < points.size(); i++) {
                FootprintPoint point = (FootprintPoint) points.elementAt(i);
                if (i == 0) {
                    //save the first footprint point to use as the location for reverse geocoding
                    rqbuf.append("&Points=");
                    // The first point is kept as "lat,lon" for the reverse geocoding request
                    // below.
                    firstFootprintPoint = point.lat + "," + point.lon;
                }
                rqbuf.append(point.lat + "," + point.lon + ",");
            }
            // Each deleteCharAt removes the comma after the last value; it sits inside the
            // non-empty check, so a trailing comma is always there to remove.
            rqbuf.deleteCharAt(rqbuf.length() - 1);
            for (int i = 0; i < points.size(); i++) {
                if (i == 0) {
                    rqbuf.append("&Times=");
                }
                FootprintPoint point = (FootprintPoint) points.elementAt(i);
                rqbuf.append(point.timestamp + ",");
            }
            rqbuf.deleteCharAt(rqbuf.length() - 1);
            for (int i = 0; i < points.size(); i++) {
                if (i == 0) {
                    rqbuf.append("&Flags=");
                }
                FootprintPoint point = (FootprintPoint) points.elementAt(i);
                rqbuf.append(point.flags + ",");
            }
            rqbuf.deleteCharAt(rqbuf.length() - 1);
        }
        // Only footprints whose own publicity is Public get a city and country. The geocoding
        // result is written back onto footprint as well as into the request, and empty results
        // leave those parameters out.
        if (footprint.publicity.equalsIgnoreCase("Public")) {
            //Do reverse geocoding only if the publicity is set to public
            CityCountry cc = getReverseGeocoding(firstFootprintPoint);
            // getReverseGeocoding returns an object whose fields start as empty strings, so the
            // length checks below need no null test.
            footprint.cityName = cc.cityName;
            footprint.countryCode = cc.countryCode;
            if (cc.cityName.length() > 0) {
                rqbuf.append("&CityName=" + Utils.urlEncode(cc.cityName));
            }
            if (cc.countryCode.length() > 0) {
                rqbuf.append("&CountryCode=" + Utils.urlEncode(cc.countryCode));
            }
        }
        //return the formatted string
        return rqbuf.toString();
    }

    /**
     * Sends a location to an external geocoding service and picks fields out of the XML reply with
     * indexOf and substring rather than a parser. Fields that cannot be found stay empty, errors
     * are only printed, and a CityCountry is returned in every case.
     */
    private CityCountry getReverseGeocoding(String location) {
        CityCountry cc = new CityCountry();
        System.out.println("FentarelComms: trying to getReverseGeocoding");
        try {
            String geocodeUrl = "http://maps.google.com/maps/geo?q=";
            String geocodeSuffix = "&output=xml&oe=utf8&sensor=false&key=YOUR_GOOGLE_MAPS_API_KEY";
            String response = _server.httpRequestFull(geocodeUrl + location + geocodeSuffix, false);
            if (response.length() > 0) {
                int start, end;
                start = response.indexOf("<code>");
                // The three characters after the <code> tag must be the status 200. Each fixed
                // offset equals its tag length, e.g. 6 for "<code>" and 17 for
                // "<CountryNameCode>", so every substring starts just after its opening tag.
                if (start > 4) {
                    if (response.substring(start + 6, start + 9).equalsIgnoreCase("200")) {
                        start = response.indexOf("<CountryNameCode>");
                        if (start > 0) {
                            end = response.indexOf("</CountryNameCode>", start);
                            String countryCode = response.substring(start + 17, end);
                            System.out.println("FentarelComms: CountryCode: " + countryCode);
                            cc.countryCode = countryCode;
                            // For US results, the first two characters of the administrative area
                            // name are appended to the country code, so US with an area name
                            // beginning CA becomes US-CA.
                            if (countryCode.equalsIgnoreCase("US")) {
                                start = response.indexOf("<AdministrativeAreaName>");
                                if (start > 0) {
                                    String stateCode = response.substring(start + 24, start + 26);
                                    cc.countryCode += "-" + stateCode;
                                    System.out.println("FentarelComms: CountryCode: " + countryCode);
                                }
                            }
                        }
                        // City and address are looked up even when no country code was found; each
                        // runs from the end of its opening tag (14 and 9 characters long) to its
                        // closing tag.
                        start = response.indexOf("<LocalityName>");
                        if (start > 0) {
                            end = response.indexOf("</LocalityName>", start);
                            String cityName = response.substring(start + 14, end);
                            System.out.println("FentarelComms: cityName: " + cityName);
                            cc.cityName = cityName;
                        }
                        start = response.indexOf("<address>");
                        if (start > 0) {
                            end = response.indexOf("</address>", start);
                            String address = response.substring(start + 9, end);
                            System.out.println("FentarelComms: address: " + address);
                            cc.location = address;
                        }
                    }
                }
            }
        } catch (FentarelServerException hse) {
            hse.printStackTrace();
        } catch (Exception ex) {
            System.err.println("Unhandled network exception");
            ex.printStackTrace();
        }
        return cc;
    }

    /**
     * Perform tasks which should be performed when the application first runs,
     * i.e. prompting for the user to log in.
     * @param canvas The hummbacanvas which defines areas used for spinning.
     * @return the UserRecord if the login was successful, null otherwise
     */
    public synchronized UserRecord doStartUpTasks(FentarelCanvas canvas) {
        // Stored credentials and the automatic-login setting are loaded first, because login()
        // decides from them whether to show the dialog.
        _username = TourismRadioMIDlit.rmsManager.getUsername();
        _password = TourismRadioMIDlit.rmsManager.getPassword();
        loginAtStartUpStatus = TourismRadioMIDlit.rmsManager.getLoginAtStartUpStatus();
        try {
            // login() may block on the modal dialog and on two network requests. A null record
            // means the dialog was cancelled, and both exception types are printed and turned into
            // null, so callers see either a logged-in record or null.
            UserRecord userRecord = login("Would you like to log in now? ");
            if (userRecord == null) {
                System.out.println("FentarelComms: user pressed cancel i think !");
                return null;
            } else if (!userRecord.isLoggedIn()) {
                return null;
            } else {
                //successful login
                return userRecord;
            }
        } catch (UserChangedException e) {
            System.err.println(e.getMessage());
            e.printStackTrace();
            return null;
        } catch (FentarelServerException hse) {
            System.err.println(hse.getMessage());
            hse.printStackTrace();
            return null;
        }

    }

    /**
     * Reflects the last login reply, and becomes false after any request that fails.
     */
    public boolean isLoggedIn() {
        return loggedin;
    }

    /**
     * Background task to try and log in.
     * @param loginData the username, password and save option
     * @param listener the listener notified of the login result
     */
    public void asyncLogin(final LoginData loginData, final LoginListener listener) {

        // Waits for any tracked request to finish before claiming the busy flag; interrupts are
        // ignored and the wait simply resumes.
        synchronized (busyObject) {
            while (busy) {
                try {
                    busyObject.wait();
                } catch (InterruptedException ex) {
                }
            }
            busy = true;
        }

        // The login runs on its own thread so the caller is not blocked; each path that reports to
        // the listener releases busy first.
        Thread t = new Thread(
                new Runnable() {

                    public void run() {
                        boolean success = false;
                        try {
                            // sendLoginRequest sets loggedin itself; on bad credentials it
                            // re-enters login() and may show the dialog again from this worker
                            // thread.
                            sendLoginRequest(loginData.username, loginData.password);
                            if (loggedin) {
                                success = true;
                                // The credentials are kept for dispose to store only when the
                                // caller asked for them to be saved on success.
                                if (loginData.saveOnSuccess) {
                                    _username = loginData.username;
                                    _password = loginData.password;
                                }
                                synchronized (busyObject) {
                                    busy = false;
                                    busyObject.notify();
                                }
                                listener.loginComplete(true, "Success");
                            }
                        } catch (FentarelServerException ex) {
                            //we can do nothing
                            success = false;
                            ex.printStackTrace();
                            synchronized (busyObject) {
                                busy = false;
                                busyObject.notify();
                            }
                            listener.loginComplete(false, "Bad username or password. Please try again");
                        }
                        // success stays false whenever loggedin was not reached, for example when
                        // a repeated prompt inside sendLoginRequest is cancelled.
                        if (!success) {
                            synchronized (busyObject) {
                                busy = false;
                                busyObject.notify();
                            }
                            listener.loginComplete(false, "Unable to log in. Please try again");
                        }
                    }
                });
        t.start();

    }

    /**
     * Completion for the LOGIN request ID. Busy is released first, then a successful reply is
     * parsed into loginRecord and pushed to the canvas; a reply that parses but is not logged in
     * is turned into a failure with a fixed message.
     */
    public void asyncLoginComplete(boolean status, Object source, String result) {
        System.out.println("asyncLoginComplete");
        synchronized (busyObject) {
            busy = false;
            busyObject.notify();
        }

        if (status) {
            loginRecord = new UserRecord(result);
            loggedin = loginRecord.isLoggedIn();
            _canvas.setLoggedIn(loggedin);
            _canvas.setHasFacebookAccount(loginRecord.hasFacebookAccount());
            _canvas.setPublishStatusToFootprintStatus(loginRecord.publishStatusToFacebook());
            _canvas.setPublishFootprintsToFacebook(loginRecord.publishFootprintsToFacebook());
            _canvas.setFootprintPrivacySetting(loginRecord.footprintPrivacySetting());
            // userID, username and status are taken only from a logged-in record, so a rejected
            // login leaves the previous userID in place.
            if (loggedin) {
                userID = loginRecord.getUserID();
                _canvas.setUsername(loginRecord.getUsername());
                _canvas.setUserStatus(loginRecord.getStatus());
            } else {
                //bad login credentials 
                status = false;
                result = "Bad username or password. Please try again";
            }
        }

        if (loginListener != null) {
            loginListener.loginComplete(status, result);
        }

    }

    /**
     * Try and login the user by showing the login details dialog, or simply
     * attempting to log in if the user has previously specified the login details
     * and they haven't changed.
     * @param prompt
     * @return A UserRecord if the login was successful, null otherwise
     */
    public UserRecord login(String prompt) throws UserChangedException, FentarelServerException {
        System.out.println("FentarelComms: login");
        //don't try to authenticate if there's another auth process happening
        synchronized (loginObject) {

            System.out.println("FentarelComms: loginRecord: " + loginRecord);
            //check for existing login details first
            //if user has specified to have autologin, then we will have the details
            //automatically and the process can continue on its way
            System.out.println("FentarelComms: no valid loginRecord");
            String u = _username;
            String p = _password;

            //prompt for the login details if the username or password is missing,
            //or if there is no login record yet and autologin is off
            if (u.length() == 0 || p.length() == 0 || (loginRecord == null && !loginAtStartUpStatus)) {
                //tell the hummbacanvas to prompt for login details
                LoginData d = _canvas.modalGetLoginDetails(u, p, prompt, savePasswordOnExit);
                // A null LoginData means the dialog was cancelled; returning null here also ends
                // any chain of retries started by sendLoginRequest.
                if (d == null) {
                    return null;
                }
                //save the options selected for the next time
                savePasswordOnExit = d.saveOnSuccess;
                u = d.username;
                p = d.password;
            }
            //try to authenticate details
            _canvas.setLoginShown();
            _username = u;
            _password = p;
            //send the login request
            return sendLoginRequest(u, p);
        }

    }

    /**
     * Uploads a FootprintEntry to the server in a separate thread. This is usually either
     * the start or the end of a footprint - then, later on, all points in between can be added.
     * @param footprint      The footprint entry to save to the server
     * @pre footprint.userID must have been set to the id of the currently
     *      logged-in user
     */
    public void asyncSaveFootprintToServer(FootprintEntry footprint, Vector points, String publicity, SaveFootprintListener listener) {
        // Returns without any callback when another request holds the busy flag, so the caller
        // gets no result for a save that was dropped.
        synchronized (busyObject) {
            if (busy) {
                return;
            }
            busy = true;
        }
        // The request string is built on the calling thread, and for public footprints that
        // includes a blocking reverse geocoding request.
        String rq = createSaveFootprintString(footprint, publicity, points);
        saveFootprintListener = listener;
        //asynchronously send the request
        _server.asyncServerRequest(rq, SAVEFOOTPRINT, userID == 0L, this, null);
    }

    /**
     * Builds a new FootprintEntry from the reply rather than updating the one that was sent.
     * Numeric fields go through parseInt and parseLong, which throw NumberFormatException on a
     * missing or non-numeric property, before the listener is called.
     */
    public void asyncSaveFootprintComplete(boolean status, Object source, String result) {
        synchronized (busyObject) {
            busy = false;
            busyObject.notify();
        }

        if (status) {
            FootprintEntry footprint = new FootprintEntry();
            footprint.serverID = Integer.parseInt(Properties.getProperty(result, "Footprint.FootprintId"));
            footprint.name = Properties.getProperty(result, "Footprint.Name");
            footprint.guid = Properties.getProperty(result, "Footprint.Guid");
            footprint.lastservertime = Integer.parseInt(Properties.getProperty(result, "Footprint.EndTime"));
            footprint.timezoneOffset = Integer.parseInt(Properties.getProperty(result, "Footprint.TimeZoneOffset"));
            // The returned entry's userID comes from the server reply, not from this object's
            // userID field.
            footprint.userID = Long.parseLong(Properties.getProperty(result, "Footprint.UserId"));
            System.out.println("FentarelComms: footprint.userID: " + footprint.userID);
            // Marking the entry as on the server lets sendFootprint later upload only its points
            // for it.
            footprint.onServer = true;
            if (saveFootprintListener != null) {
                saveFootprintListener.saveFootprintResult(status, footprint, "Footprint saved successfully");
            }
        } else {
            if (saveFootprintListener != null) {
                saveFootprintListener.saveFootprintResult(false, null, result);
            }
        }
    }

    /**
     * Send the given vector of footprint points to the server
     * @param points the points to send to the server
     * @return The timestampe of the final point in the vector
     */
    private int savePoints(long serverID, Vector points, boolean isFinal) throws UserChangedException, FentarelServerException {
        String rq = "";
        rq += "op=AddFootprintPoints";
        rq += "&FootprintId=" + serverID;
        if (isFinal) {
            System.out.println("FentarelComms: saving the final points");
            rq += "&IsFinal=true";
        }
        int lastsenttime = 0;
        boolean pointsToAdd = false;
        // Unlike SaveFootprint, each point repeats the Points, Times and Flags parameters, so two
        // points give &Points=1,2&Times=10&Flags=0&Points=3,4&Times=20&Flags=1.
        for (int i = 0; i < points.size(); i++) {
            FootprintPoint point = (FootprintPoint) points.elementAt(i);
            // Null entries are skipped; lastsenttime ends as the timestamp of the last non-null
            // point, or 0 if there is none.
            if (point != null) {
                rq += "&Points=" + point.lat + "," + point.lon;
                rq += "&Times=" + point.timestamp;
                rq += "&Flags=" + point.flags;
                lastsenttime = point.timestamp;
                pointsToAdd = true;
            }
        }

        rq += "&UserId=" + userID;
        rq += "&ss=" + subsessionString;
        rq += "&o=props";
        // Nothing is sent when no non-null point exists, so an empty block also leaves IsFinal
        // unsent. The response is only logged, and the declared exceptions propagate to the
        // caller.
        if (pointsToAdd) {
            String response = _server.httpRequest(rq);
            syslog.println("ADD FOOTPRINT POINTS REQUEST" + rq);
            syslog.println("ADD FOOTPRINT POINTS RESPONSE" + response);
        }
        return lastsenttime;
    }

    /**
     * Uploads the given footprint points to the server
     * @param footprintID   The server ID of footprint
     * @param points     The points to upload
     * @pre FootprintId cannot be 0
     */
    public void saveFootprintPoints(final long footprintID, final Vector points, final boolean isFinal, final SaveFootprintPointsListener listener) {
        // Unlike most starters, this one tells the listener when the network is busy instead of
        // waiting or returning silently.
        synchronized (busyObject) {
            if (busy) {
                if (listener != null) {
                    listener.saveFootprintPointsResult(false, 0, "The network is busy - can't send footprint points right now.");
                }
                return;
            }
            busy = true;
        }
        // Everything below runs on the calling thread, so the caller blocks until every block has
        // been sent.
        saveFootprintPointsListener = listener;
        /*
         * The points are split up into blocks of blocksize points,
         * and each block is sent individually.
         */
        try {
            // With no user yet, login() may show the dialog; cancelling it releases busy and
            // returns without calling the listener.
            if (userID == 0L) {
                UserRecord r = login("Please login");
                if (r == null) {
                    synchronized (busyObject) {
                        busy = false;
                        busyObject.notify();
                    }
                    return;
                }
            }
            // Example: 31 points are sent as 15, 15 and a final 1, and 30 points as 15 and a final
            // 15, because the test below sends early only when more points follow. 0 points reach
            // savePoints as an empty vector, which sends nothing, and the listener still gets
            // success with time 0.
            int blocksize = 15;
            int pointcount = 0;
            //the time of the last sent point
            int lasttime = 0;
            //a smaller vector, with maximum of blocksize elements
            Vector pointVector = new Vector(blocksize);
            //send them all using an enumeration
            for (Enumeration pe = points.elements(); pe.hasMoreElements();) {
                pointVector.addElement(pe.nextElement());
                pointcount++;
                // The hasMoreElements check holds the last full block back for the final call, so
                // the isFinal flag travels with real points whenever there are any.
                if (pointcount % blocksize == 0 && pe.hasMoreElements()) {
                    //send the current point list, and start a new one
                    lasttime = savePoints(footprintID, pointVector, false);
                    // removeAllElements reuses the same Vector; savePoints has already built its
                    // request string from the elements.
                    pointVector.removeAllElements();
                }
            }
            //send the last block (the remaining points, or a full block when the total
            //number of points is an exact multiple of blocksize) with the isFinal flag
            lasttime = savePoints(footprintID, pointVector, isFinal);
            if (saveFootprintPointsListener != null) {
                saveFootprintPointsListener.saveFootprintPointsResult(true, lasttime, "Uploaded points successfully");
            }

        } catch (UserChangedException uce) {
            if (saveFootprintPointsListener != null) {
                saveFootprintPointsListener.saveFootprintPointsResult(false, 0, "You need to log in again");
            }
        } catch (FentarelServerException he) {
            if (saveFootprintPointsListener != null) {
                // AccessDeniedException is recognised by the exception's type string to give a
                // specific message; other server errors pass their own message through.
                if (he.getType().compareTo("AccessDeniedException") == 0) {
                    saveFootprintPointsListener.saveFootprintPointsResult(false, 0, "Permission denied. You cannot add footprint points to a footprint that was not started by you.");
                } else {
                    saveFootprintPointsListener.saveFootprintPointsResult(false, 0, he.getMessage());
                }
            }
        }
        // Reached after success and after both caught failures, so busy is released on each of
        // those paths.
        synchronized (busyObject) {
            busy = false;
            busyObject.notify();
        }
    }

    /**
     * Requests the most recent footprints of the given user from the server
     * @param fpuserid the user whose footprints to retrieve
     * @param listener the listener that receives the footprints
     */
    public void asyncGetFootprints(int fpuserid, GetServerFootprintsListener listener) {
        synchronized (busyObject) {
            while (busy) {
                try {
                    busyObject.wait();
                } catch (InterruptedException er) {
                }
            }
            busy = true;
        }
        getServerFootprintsListener = listener;
        // Asks for the first page of 15 footprints, newest first. UserId selects whose footprints
        // are listed, and u, added only when logged in, identifies the requester.
        String rq = "op=GetFootprints&__pg_Footprints=0,15&Sorting=DateTimeDescending";
        rq += "&o=props";
        rq += "&UserId=" + fpuserid;
        if (userID != 0L) {
            rq += "&u=" + userID;
        }
        rq += "&ss=" + subsessionString;
        _server.asyncServerRequest(rq, GETFOOTPRINTS, userID == 0L, this, null);
    }

    /**
     * On success, parseFromList turns the property reply into the footprint list; on failure, the
     * response text is passed as the message.
     */
    public void asyncGetFootprintsComplete(boolean status, Object source, String response) {
        synchronized (busyObject) {
            busy = false;
            busyObject.notify();
        }

        if (status) {
            if (getServerFootprintsListener != null) {
                getServerFootprintsListener.getServerFootprintsResult(status, FootprintEntry.parseFromList(response), "Successfully received footprints");
            }
        } else {
            if (getServerFootprintsListener != null) {
                getServerFootprintsListener.getServerFootprintsResult(false, null, response);
            }
        }
    }

    /**
     * Background task to send a request to the server, attempting to check whether
     * an update is available.
     * @param currentVersion the version currently installed on the user's device.
     * @param listener the listener that will be notified if an update is available.
     */
    public void asyncCheckForUpdates(String currentVersion, UpdateAvailableListener listener) {
        synchronized (busyObject) {
            while (busy) {
                try {
                    busyObject.wait();
                } catch (InterruptedException er) {
                }
            }
            busy = true;
        }
        updateAvailableListener = listener;
        // currentVersion is appended without URL encoding.
        _server.asyncServerRequest("op=CheckForApplicationUpgrade&o=props&FromVersion=" + currentVersion, UPDATECHECK, userID == 0L, this, null);
    }

    public void asyncUpdateCheckComplete(boolean status, Object source, String response) {
        synchronized (busyObject) {
            busy = false;
            busyObject.notify();
        }
        if (status) {
            System.out.println("Got update result ok");
            ApplicationUpdate appUpdate = new ApplicationUpdate();
            appUpdate.archiveURL = Properties.getProperty(response, "Application.ArchiveUrl");
            appUpdate.jadUrl = Properties.getProperty(response, "Application.JadUrl");
            appUpdate.jarUrl = Properties.getProperty(response, "Application.JarUrl");
            appUpdate.version = Properties.getProperty(response, "Application.Version");
            // If any of the four properties is missing the update becomes null, but the listener
            // is still called with status true and the raw response, so it must check for null.
            if (appUpdate.archiveURL == null || appUpdate.jadUrl == null || appUpdate.jarUrl == null || appUpdate.version == null) {
                appUpdate = null;
            }
            if (updateAvailableListener != null) {
                updateAvailableListener.updateAvailableResult(status, appUpdate, response);
            }
        } else {
            if (updateAvailableListener != null) {
                updateAvailableListener.updateAvailableResult(false, null, response);
            }
        }
    }

    /**
     * Background task to send a request to the server, attempting to set the user's
     * current status.
     * @param status the status description to save
     * @param listener the listener that will be notified if the status was saved properly
     */
    public void asyncSetUserStatus(String status, boolean publishOutside, SetUserStatusListener listener) {
        synchronized (busyObject) {
            while (busy) {
                try {
                    busyObject.wait();
                } catch (InterruptedException er) {
                }
            }
            busy = true;
        }
        setUserStatusListener = listener;
        String rq = "";
        rq += "op=SaveUserStatus";
        rq += "&Status=" + Utils.urlEncode(status);
        // Booleans are appended as Java renders them, "true" or "false".
        rq += "&PublishOutside=" + publishOutside;
        rq += "&UserId=" + userID;
        rq += "&ss=" + subsessionString;
        rq += "&o=props";
        _server.asyncServerRequest(rq, SETUSERSTATUS, userID == 0L, this, null);
    }

    /**
     * On success, passes the status text from User.Status in the reply. On failure, the message
     * comes from a FentarelServerException source when there is one, and otherwise from the
     * response text.
     */
    public void asyncSetUserStatusComplete(boolean status, Object source, String response) {
        synchronized (busyObject) {
            busy = false;
            busyObject.notify();
        }
        System.out.println("FentarelComms: asyncSetUserStatusComplete: status: " + status);
        System.out.println("FentarelComms: asyncSetUserStatusComplete: source: " + source);
        System.out.println("FentarelComms: asyncSetUserStatusComplete: response: " + source);

        if (status) {
            String userstatus = Properties.getProperty(response, "User.Status");
            if (setUserStatusListener != null) {
                setUserStatusListener.setUserStatusResult(status, userstatus);
            }
        } else {
            if (source == null) {
                if (setUserStatusListener != null) {
                    setUserStatusListener.setUserStatusResult(status, response);
                }
            } else if (source instanceof FentarelServerException) {
                FentarelServerException hse = (FentarelServerException) source;
                if (setUserStatusListener != null) {
                    setUserStatusListener.setUserStatusResult(status, hse.getMessage());
                }
            } else {
                if (setUserStatusListener != null) {
                    setUserStatusListener.setUserStatusResult(status, response);
                }
            }
        }
    }

    /**
     * Background task to send the user's current position to the server.
     * @param listener the listener that will be notified if the position was saved properly
     */
    public void asyncSetUserPosition(FootprintPoint position, boolean publishOutside, SetUserPositionListener listener) {
        synchronized (busyObject) {
            // Position updates are dropped without a callback while another request is busy,
            // rather than queued.
            if (busy) {                
                System.out.println("FentarelComms: comms is busy - aborting asyncSetUserPosition");
                return;
            }
            busy = true;
        }
        setUserPositionListener = listener;
        String rq = "";
        rq += "op=SaveUserPosition";
        // Latitude and longitude are sent as one "lat,lon" value, the same form used by the
        // geocoding and breadcrumb requests.
        rq += "&Position=" + position.lat + "," + position.lon;
        rq += "&PublishOutside=" + publishOutside;
        rq += "&UserId=" + userID;
        rq += "&ss=" + subsessionString;
        rq += "&o=props";
        _server.asyncServerRequest(rq, SETUSERPOSITION, userID == 0L, this, null);
    }

    /**
     * Mirrors asyncSetUserStatusComplete, but on success reports User.CurrentLocation from the
     * reply.
     */
    public void asyncSetUserPositionComplete(boolean status, Object source, String response) {
        synchronized (busyObject) {
            busy = false;
            busyObject.notify();
        }
        System.out.println("FentarelComms: asyncSetUserPositionComplete: status: " + status);
        System.out.println("FentarelComms: asyncSetUserPositionComplete: source: " + source);
        System.out.println("FentarelComms: asyncSetUserPositionComplete: response: " + source);

        if (status) {
            String currentlocation = Properties.getProperty(response, "User.CurrentLocation");
            if (setUserPositionListener != null) {
                setUserPositionListener.setUserPositionResult(status, currentlocation);
            }
        } else {
            if (source == null) {
                if (setUserPositionListener != null) {
                    setUserPositionListener.setUserPositionResult(status, response);
                }
            } else if (source instanceof FentarelServerException) {
                FentarelServerException hse = (FentarelServerException) source;
                if (setUserPositionListener != null) {
                    setUserPositionListener.setUserPositionResult(status, hse.getMessage());
                }
            } else {
                if (setUserPositionListener != null) {
                    setUserPositionListener.setUserPositionResult(false, response);
                }
            }
        }
    }

    /**
     * Background task to send a registration request to the server.
     * @param username username
     * @param password password
     * @param emailAddress email
     * @pre all of the parameters must have non-null content
     */
    public void asyncRegister(String username, String firstname, String lastname, String emailAddress, String password, String confirmation, int countryID, String captcha, boolean acceptTaC, RegisterResultListener listener) {
        //wait until any other request has finished
        synchronized (busyObject) {
            while (busy) {
                try {
                    busyObject.wait();
                } catch (InterruptedException ex) {
                }
            }
            busy = true;
        }
        registerListener = listener;
        String rq = "";
        rq += "op=Register";
        // All free-text fields are URL-encoded; the captcha text, country ID and terms flag are
        // appended as they are.
        rq += "&UserName=" + Utils.urlEncode(username);
        rq += "&FirstName=" + Utils.urlEncode(firstname);
        rq += "&LastName=" + Utils.urlEncode(lastname);
        rq += "&EmailAddress=" + Utils.urlEncode(emailAddress);
        rq += "&Password=" + Utils.urlEncode(password);
        rq += "&Confirm=" + Utils.urlEncode(confirmation);
        rq += "&CountryId=" + countryID;
        rq += "&Captcha=" + captcha;
        rq += "&AcceptTaC=" + acceptTaC;
        rq += "&o=props";
        //send the asynchronous request - doesn't need user record
        _server.asyncServerRequest(rq, REGISTER, false, this, null);
        //set these in the class to login later after successful registration
        _username = username;
        _password = password;
    }

    /**
     * This is the code which is executed when an asynchronous registration request has completed.
     * @param status     true if the request was successful, false otherwise
     * @param source     an exception which occured, if any
     * @param response   the response from the server
     */
    public void asyncRegisterComplete(boolean status, Object source, String response) {
        synchronized (busyObject) {
            busy = false;
            busyObject.notify();
        }
        // Without a listener the method returns right after releasing busy, so the follow-up login
        // below does not take place either.
        if (registerListener == null) {
            System.out.println("FentarelComms: asyncSetUserPositionComplete");
            System.out.println("FentarelComms: No listener");
            return;
        }
        System.out.println("FentarelComms: asyncRegisterComplete");
        if (status) {
            UserRecord ur;
            // A successful registration is followed at once by a synchronous login with the stored
            // credentials, on the callback thread. The midlet is told when it succeeds; a login
            // failure is only printed, and the listener still hears that registration succeeded.
            try {
                ur = sendLoginRequest(_username, _password);
                if (ur != null && ur.isLoggedIn()) {
                    TourismRadioMIDlit.instance.loginComplete(true, "Logged in successfully");
                }
            } catch (FentarelServerException hse) {
                hse.printStackTrace();
            }
            registerListener.registerComplete(status, response);
        } else {
            // A failed registration clears the stored credentials, so dispose will not save them.
            _username = "";
            _password = "";
            // The message comes from the exception in source when there is one, with
            // FentarelServerException tested first, and otherwise from the response.
            if (source instanceof FentarelServerException) {
                FentarelServerException hse = (FentarelServerException) source;
                registerListener.registerComplete(false, hse.getMessage());
            } else if (source instanceof Exception) {
                Exception ex = (Exception) source;
                registerListener.registerComplete(false, ex.getMessage());
            } else {
                registerListener.registerComplete(false, response);
            }
        }
    }

    /*
     * Notifies the FentarelComms object that the canvas is shutting down and it
     * * should do it's own clean up.  This method saves the username to the rms.  
     * * If the savePasswordOnExit property is true, the password is saved, otherwise its
     * * replaced by a blank string.
     */
    public void dispose() {
        // The username is always saved, and the password only if the user chose to keep it;
        // otherwise an empty string overwrites any saved password.
        TourismRadioMIDlit.rmsManager.saveUsername(_username);
        if (savePasswordOnExit) {
            TourismRadioMIDlit.rmsManager.savePassword(_password);
        } else {
            TourismRadioMIDlit.rmsManager.savePassword("");
        }
        // With _server and _canvas dropped, most methods here can no longer run, so dispose must
        // be the last call on this object.
        _server = null;
        _canvas = null;

        saveFootprintListener = null;
        getServerFootprintsListener = null;
        updateAvailableListener = null;
        saveFootprintPointsListener = null;
        setUserStatusListener = null;
        System.out.println("FentarelComms: Disposed");
    }

    /**
     * Send a login request to the server. If the login was successful, it returns
     * a userRecord, otherwise the user is prompted for the login details again.
     * @param u the username
     * @param p the user's password
     */
    public UserRecord sendLoginRequest(String u, String p) throws FentarelServerException {
        //try to login
        System.out.println("FentarelComms: sending login request");
        try {
            // A GetSession request carrying the subsession string comes first, and the category
            // list it returns is handed to the midlet before any credentials are sent.
            String subsessionresult = _server.httpRequest("op=GetSession&ss=" + subsessionString + "&o=props&Enumerations=Categories");
            TourismRadioMIDlit.instance.setCategories(Category.parseMessage(subsessionresult));

            // Username and password are URL-encoded; Terminal=Mobile is sent with the Login
            // operation.
            String urr = _server.httpRequest("Terminal=Mobile&op=Login&Username=" + Utils.urlEncode(u) + "&Password=" + Utils.urlEncode(p) + "&o=props" + "&ss=" + subsessionString);
            loginRecord = new UserRecord(urr);
            loggedin = loginRecord.isLoggedIn();
            _canvas.setLoggedIn(loggedin);
            //badd login credentials
            if (!loggedin) {
                //prompt for the login details again
                _password = "";
                // Clearing _password above makes login() show the dialog again, so a rejected
                // login repeats until the user logs in or cancels, and the result of that
                // recursion is returned.
                return login("Bad username or password. Please try again");
            }
            _canvas.setPublishStatusToFootprintStatus(loginRecord.publishStatusToFacebook());
            _canvas.setPublishFootprintsToFacebook(loginRecord.publishFootprintsToFacebook());
            _canvas.setFootprintPrivacySetting(loginRecord.footprintPrivacySetting());
            // userID is set only after a successful login, and it stays in place until the next
            // one.
            userID = loginRecord.getUserID();
            _canvas.setUsername(loginRecord.getUsername());
            _canvas.setUserStatus(loginRecord.getStatus());
            return loginRecord;

        } catch (SecurityException sec) {
            //nnetwork security exception - what can we do ...
            sec.printStackTrace();
            // A SecurityException, which the platform raises when a network connection is not
            // permitted, yields null just as a cancelled dialog does.
            return null;
        }

    }

    /**
     * Sends a photo taken at the footprint with the given ID, and has been taken
     * at the given time
     */
    public void asyncSendPhotoToServer(String filename, long footprintID, int time, boolean reIndex, String description, boolean publishOutside, SendPhotoListener listener, Object sourcePopup) {
        synchronized (busyObject) {
            // A busy network drops the upload without a callback to the listener.
            if (busy) {
                System.out.println("FentarelComms: comms is busy - aborting asyncRegister");
                return;
            }
            busy = true;
        }
        System.out.println("FentarelComms: asyncSendPhotoToServer: source popUp : " + sourcePopup);
        sendPhotoListener = listener;
        String rq = "";
        rq += "op=UploadFootprintImage";
        rq += "&Description=" + Utils.urlEncode(description);
        rq += "&FootprintId=" + footprintID;
        rq += "&TakenOn=" + time;
        // reIndex is passed through as the Reindex flag; sendFootprintImages sets it only for the
        // last photo of a batch.
        rq += "&Reindex=" + reIndex;
        rq += "&PublishOutside=" + publishOutside;
        rq += "&u=" + userID;
        rq += "&ss=" + subsessionString;
        rq += "&o=props";
        System.out.println("FentarelComms: asyncSendPhotoToServer: " + SelmeVel.Settings.getFootprintBaseURL() + "?" + rq);
        //send the request asynchronously
        _server.asyncSendFileRequest(rq, SENDPHOTO, userID == 0L, filename, "image/png", this, sourcePopup);
    }

    /**
     * For this request the parsed reply arrives in data rather than message, so success casts data
     * to String. A MediaImage and a FootprintPhoto are both read from the same property text, and
     * Integer.parseInt throws NumberFormatException for absent properties too, so any missing or
     * non-numeric field is reported through photoSentFailed.
     */
    public void asyncSendPhotoComplete(boolean status, Object data, String message, Object sourcePopup) {
        synchronized (busyObject) {
            busy = false;
            busyObject.notify();
        }
        if (sendPhotoListener == null) {
            System.out.println("FentarelComms: asyncSendPhotoComplete");
            System.out.println("FentarelComms: No listener");
            return;
        }
        System.out.println("FentarelComms: asyncSendPhotoComplete");
        if (status) {
            String prop = (String) data;
            MediaImage image = MediaImage.parseMessage(prop);
            if (image == null) {
                sendPhotoListener.photoSentFailed(null, "Unable to parse MediaImage", sourcePopup);
                return;
            }
            FootprintPhoto photo = new FootprintPhoto();
            try {
                photo.footprintPhotoId = Integer.parseInt(Properties.getProperty(prop, "FootprintPhoto.FootprintPhotoId"));
                photo.footprintId = Integer.parseInt(Properties.getProperty(prop, "FootprintPhoto.FootprintId"));
                photo.takenOn = Integer.parseInt(Properties.getProperty(prop, "FootprintPhoto.TakenOn"));
                photo.mediaId = Integer.parseInt(Properties.getProperty(prop, "MediaImage.MediaId"));
                photo.position = Properties.getProperty(prop, "FootprintPhoto.Position");
                photo.description = Properties.getProperty(prop, "FootprintPhoto.Description");
                photo.userId = Integer.parseInt(Properties.getProperty(prop, "FootprintPhoto.UserId"));
                photo.timeZoneOffset = Integer.parseInt(Properties.getProperty(prop, "FootprintPhoto.TimeZoneOffset"));
            } catch (NumberFormatException n) {
                n.printStackTrace();
                photo = null;
                sendPhotoListener.photoSentFailed(n, "Unable to parse FootprintPhotoImage", sourcePopup);
                return;
            }
            sendPhotoListener.photoSent(image, photo, sourcePopup);
        } else {
            // A failure with no source goes to photoSent with both results null, so listeners must
            // treat nulls there as a failure.
            if (data == null) {
                sendPhotoListener.photoSent(null, null, sourcePopup);
            } else if (data instanceof FentarelServerException) {
                FentarelServerException hse = (FentarelServerException) data;
                sendPhotoListener.photoSentFailed(hse, hse.getMessage(), sourcePopup);
            } else if (data instanceof Exception) {
                Exception iox = (Exception) data;
                sendPhotoListener.photoSentFailed(iox, iox.getMessage(), sourcePopup);
            } else {
                sendPhotoListener.photoSentFailed(null, message, sourcePopup);
            }
        }
    }

    /**
     * Requests the logged-in user's relations, waiting for the busy flag like most starters.
     */
    public void asyncGetFriendsFromServer(GetFriendsListener listener) {
        synchronized (busyObject) {
            while (busy) {
                try {
                    busyObject.wait();
                } catch (InterruptedException ex) {
                }
            }
            busy = true;
        }
        getFriendsListener = listener;
        //Send the request to the server
        String rq = "";
        rq += "op=GetUserRelations";
        // UserId here is this object's own userID, so the relations listed belong to the logged-in
        // user.
        rq += "&UserId=" + userID;
        rq += "&o=props";
        rq += "&ss=" + subsessionString;
        System.out.println("FentarelComms: asyncGetFriendsFromServer: " + SelmeVel.Settings.getFootprintBaseURL() + "?" + rq);
        _server.asyncServerRequest(rq, GETFRIENDS, userID == 0L, this, null);
    }

    public void asyncGetFriendsComplete(boolean status, Object data, String message) {
        synchronized (busyObject) {
            busy = false;
            busyObject.notify();
        }
        if (getFriendsListener == null) {
            System.out.println("FentarelComms: asyncGetFriendsComplete");
            System.out.println("FentarelComms: No listener");
            return;
        }
        System.out.println("FentarelComms: asyncGetFriendsComplete");
        if (status) {
            // The friends list is read from the "Relations" section with true as the third
            // argument; the search handler reads "Users" and passes false.
            getFriendsListener.getFriendsResult(status, Friend.parseFriendsList(message, "Relations", true), "Got friends list successfully");
        } else {
            if (data instanceof FentarelServerException) {
                FentarelServerException hse = (FentarelServerException) data;
                getFriendsListener.getFriendsResult(false, null, hse.getMessage());
            } else if (data instanceof Exception) {
                Exception ex = (Exception) data;
                getFriendsListener.getFriendsResult(false, null, ex.getMessage());
            } else {
                getFriendsListener.getFriendsResult(false, null, message);
            }
        }
    }

    /**
     * Sends a request to the server asynchronously to retrieve the most recent signals
     * @param listener the listener that processes the signals
     */
    public void asyncGetSignals(SignalsListener listener) {
        // Signal polls are skipped while busy rather than queued, and no callback is made in that
        // case.
        synchronized (busyObject) {
            if (busy) {
                return;
            }
            busy = true;
        }
        signalsListener = listener;
        String rq = "op=GetSignals&ss=" + subsessionString + "&o=props";
        rq += "&u=" + userID;
        // Signals are always sent with the flag false, whatever userID is.
        _server.asyncServerRequest(rq, GETSIGNALS, false, this, null);
    }

    public void asyncGetSignalsComplete(boolean status, Object source, String result) {
        synchronized (busyObject) {
            busy = false;
            busyObject.notify();
        }
        System.out.println("FentarelComms: getSignalsComplete");
        if (signalsListener != null) {
            // The raw status, source and result go to the listener unparsed.
            signalsListener.processSignals(status, source, result);
        }
    }

    /**
     * Fetches the newest notifications; unlike asyncGetSignals, it waits for the busy flag instead
     * of skipping.
     */
    public void asyncGetNotifications(SignalsListener listener) {
        synchronized (busyObject) {
            while (busy) {
                try {
                    busyObject.wait();
                } catch (InterruptedException ex) {
                }
            }
            busy = true;
        }
        signalsListener = listener;
        // Asks for the first page of 10 notifications, newest first.
        String rq = "op=GetNotifications&__pg_Notifications=0,10&Sorting=DateTimeDescending";
        rq += "&o=props";
        rq += "&ss=" + subsessionString;
        rq += "&u=" + userID;
        _server.asyncServerRequest(rq, GETNOTIFICATIONS, userID == 0L, this, null);
    }

    public void asyncGetNotificationsComplete(boolean status, Object source, String result) {
        synchronized (busyObject) {
            busy = false;
            busyObject.notify();
        }
        System.out.println("FentarelComms: asyncGetNotificationsComplete");
        if (signalsListener != null) {
            // Delivered through the same signalsListener field as signals, but to
            // processNotifications.
            signalsListener.processNotifications(status, source, result);
        }
    }

    /**
     * Sends a request to the server asynchronously to search for a friend or set of friends.
     * @param searchString The string to search by.
     * @param listener The listener to receive the results
     */
    public void asyncSearchForFriends(String searchString, FriendSearchListener listener) {
        synchronized (busyObject) {
            while (busy) {
                try {
                    busyObject.wait();
                } catch (InterruptedException ex) {
                }
            }
            busy = true;
        }
        friendSearchListener = listener;
        String rq = "";
        rq += "op=GetUsers";
        rq += "&u=" + userID;
        rq += "&Text=" + Utils.urlEncode(searchString);
        rq += "&ExcludeFriends=true";
        rq += "&ss=" + subsessionString;
        rq += "&o=props";
        System.out.println("FentarelComms: asyncSearchForFriends: " + SelmeVel.Settings.getFootprintBaseURL() + "?" + rq);
        _server.asyncServerRequest(rq, FRIENDSEARCH, userID == 0L, this, null);
    }

    /**
     * Unlike asyncGetFriendsComplete, there is no null check on the listener, so a search must
     * always be started with one.
     */
    public void asyncSearchForFriendsComplete(boolean status, Object data, String message) {
        synchronized (busyObject) {
            busy = false;
            busyObject.notify();
        }
        System.out.println("FentarelComms: asyncSearchForFriendsComplete");
        if (status) {
            // Search results come from the "Users" section of the reply.
            friendSearchListener.searchForFriendsComplete(status, Friend.parseFriendsList(message, "Users", false), "Got friends list successfully");
        } else {
            if (data instanceof FentarelServerException) {
                FentarelServerException hse = (FentarelServerException) data;
                friendSearchListener.searchForFriendsComplete(false, null, hse.getMessage());
            } else if (data instanceof Exception) {
                Exception ex = (Exception) data;
                friendSearchListener.searchForFriendsComplete(false, null, ex.getMessage());
            } else {
                friendSearchListener.searchForFriendsComplete(false, null, message);
            }
        }
    }

    /**
     * Invites a single user by ID; the reply reaches asyncInviteFriendComplete through the
     * INVITEFRIEND ID.
     */
    public void asyncInviteFriend(int friendID, InviteFriendListener listener) {
        synchronized (busyObject) {
            while (busy) {
                try {
                    busyObject.wait();
                } catch (InterruptedException ex) {
                }
            }
            busy = true;
        }
        inviteFriendListener = listener;
        String rq = "";
        rq += "op=InviteUsers";
        rq += "&u=" + userID;
        rq += "&UserIds=" + friendID;
        rq += "&ss=" + subsessionString;
        rq += "&o=props";
        System.out.println("FentarelComms: asyncInviteFriend: " + SelmeVel.Settings.getFootprintBaseURL() + "?" + rq);
        _server.asyncServerRequest(rq, INVITEFRIEND, userID == 0L, this, null);
    }

    /**
     * The reply text is ignored, and the listener gets one of two fixed messages chosen by status.
     */
    public void asyncInviteFriendComplete(boolean status, Object source, String result) {
        synchronized (busyObject) {
            busy = false;
            busyObject.notify();
        }
        if (status) {
            inviteFriendListener.inviteFriendResult(status, "Friend invitation has been sent");
        } else {
            inviteFriendListener.inviteFriendResult(status, "Error inviting friend");
        }
    }

    /**
     * Fetches the points of a footprint that exists on the server, at precision level 1; the
     * listener must not be null, because it is called before the request goes out.
     */
    public void asyncGetFootprintPoints(FootprintEntry footprint, FootprintPointsListener listener) {
        synchronized (busyObject) {
            while (busy) {
                try {
                    busyObject.wait();
                } catch (InterruptedException ex) {
                }
            }
            busy = true;
        }
        footprintPointsListener = listener;
        // The footprint is handed to the listener first, so the listener knows which footprint the
        // points returned later belong to.
        footprintPointsListener.setCurrentFootprint(footprint);
        //Send the request to the server
        String rq = "";
        rq += "op=GetFootprintLevelPoints";
        rq += "&u=" + userID;
        rq += "&FootprintId=" + footprint.serverID;
        rq += "&PrecisionLevel=1";
        rq += "&ss=" + subsessionString;
        rq += "&o=props";
        System.out.println("FentarelComms: asyncGetFootprintPoints: " + SelmeVel.Settings.getFootprintBaseURL() + "?" + rq);
        _server.asyncServerRequest(rq, GETFOOTPRINTPOINTS, userID == 0L, this, null);
    }

    public void asyncGetFootprintPointsComplete(boolean status, Object data, String message) {
        synchronized (busyObject) {
            busy = false;
            busyObject.notify();
        }
        System.out.println("FentarelComms: asyncGetFriendsComplete");
        if (status) {
            // parsePointsList turns the reply into the points for the footprint set on the
            // listener when the request started.
            footprintPointsListener.getFootprintPointsResult(status, FootprintPoint.parsePointsList(message), "Got footprint points successfully");
        } else {
            if (data instanceof FentarelServerException) {
                FentarelServerException hse = (FentarelServerException) data;
                footprintPointsListener.getFootprintPointsResult(false, null, hse.getMessage());
            } else if (data instanceof Exception) {
                Exception ex = (Exception) data;
                footprintPointsListener.getFootprintPointsResult(false, null, ex.getMessage());
            } else {
                footprintPointsListener.getFootprintPointsResult(false, null, message);
            }
        }
    }

    /**
     * Attempts to retrieve a list of all the footprint images for the given footprint
     * @param footprint
     * @param listener
     */
    public void asyncGetFootprintImages(FootprintEntry footprint, FootprintImageListener listener) {
        synchronized (busyObject) {
            while (busy) {
                try {
                    busyObject.wait();
                } catch (InterruptedException ex) {
                }
            }
            busy = true;
        }
        footprintImageListener = listener;
        //Send the request to the server
        String rq = "";
        rq += "op=GetFootprintPhotos";
        rq += "&u=" + userID;
        rq += "&FootprintId=" + footprint.serverID;
        rq += "&ss=" + subsessionString;
        rq += "&o=props";
        System.out.println("FentarelComms: asyncGetFootprintImages: " + SelmeVel.Settings.getFootprintBaseURL() + "?" + rq);
        _server.asyncServerRequest(rq, GETFOOTPRINTIMAGES, userID == 0L, this, null);
    }

    /**
     * Parses the reply into FootprintPhoto entries; failure messages are chosen in the same order
     * as in the other completions.
     */
    public void asyncGetFootprintImagesComplete(boolean status, Object data, String message) {
        synchronized (busyObject) {
            busy = false;
            busyObject.notify();
        }
        System.out.println("FentarelComms: asyncGetFootprintImagesComplete");
        if (status) {
            footprintImageListener.getFootprintImagesResult(status, FootprintPhoto.parseFromList(message), "Got footprint images successfully");
        } else {
            if (data instanceof FentarelServerException) {
                FentarelServerException hse = (FentarelServerException) data;
                footprintImageListener.getFootprintImagesResult(false, null, hse.getMessage());
            } else if (data instanceof Exception) {
                Exception ex = (Exception) data;
                footprintImageListener.getFootprintImagesResult(false, null, ex.getMessage());
            } else {
                footprintImageListener.getFootprintImagesResult(false, null, message);
            }
        }
    }

    public void asyncGetConversationHeaders(GetConversationsListener listener) {
        synchronized (busyObject) {
            while (busy) {
                try {
                    busyObject.wait();
                } catch (InterruptedException ex) {
                }
            }
            busy = true;
        }
        getConversationListener = listener;
        String rq = "";
        // Asks for the first page of 25 conversation headers, newest first.
        rq += "op=GetConversationHeaders&__pg_Conversations=0,25&Sorting=DateTimeDescending";
        rq += "&u=" + userID;
        rq += "&ss=" + subsessionString;
        rq += "&o=props";
        System.out.println("FentarelComms: asyncGetConversations: " + SelmeVel.Settings.getFootprintBaseURL() + "?" + rq);
        _server.asyncServerRequest(rq, GETCONVERSATIONHEADERS, userID == 0L, this, null);
    }

    public void asyncGetConversationHeadersComplete(boolean status, Object data, String message) {
        synchronized (busyObject) {
            busy = false;
            busyObject.notify();
        }
        System.out.println("FentarelComms: asyncGetConversationsComplete");
        if (status) {
            // Headers are read from the "Conversations" section of the reply.
            getConversationListener.getConversationHeadersResult(status, ConversationHeader.parseMessage("Conversations", message), "Got messages");
        } else {
            if (data instanceof FentarelServerException) {
                FentarelServerException hse = (FentarelServerException) data;
                getConversationListener.getConversationHeadersResult(false, null, hse.getMessage());
            } else if (data instanceof Exception) {
                Exception ex = (Exception) data;
                getConversationListener.getConversationHeadersResult(false, null, ex.getMessage());
            } else {
                getConversationListener.getConversationHeadersResult(false, null, message);
            }
        }
    }

    /**
     * Fetches one conversation by the id taken from its header; the result goes through
     * getConversationListener like the other conversation operations.
     */
    public void asyncGetConversation(ConversationHeader conversationHeader, GetConversationsListener listener) {
        synchronized (busyObject) {
            while (busy) {
                try {
                    busyObject.wait();
                } catch (InterruptedException ex) {
                }
            }
            busy = true;
        }
        getConversationListener = listener;
        String rq = "";
        rq += "op=GetConversation";
        rq += "&ConversationId=" + conversationHeader.id;
        rq += "&u=" + userID;
        rq += "&ss=" + subsessionString;
        rq += "&o=props";
        System.out.println("FentarelComms: asyncGetConversation: " + SelmeVel.Settings.getFootprintBaseURL() + "?" + rq);
        _server.asyncServerRequest(rq, GETCONVERSATION, userID == 0L, this, null);
    }

    public void asyncGetConversationComplete(boolean status, Object data, String message) {
        synchronized (busyObject) {
            busy = false;
            busyObject.notify();
        }
        System.out.println("FentarelComms: asyncGetConversationComplete");
        if (status) {
            // The conversation is parsed from the "Conversation" section of the reply.
            getConversationListener.getConversationResult(status, Conversation.parseConversation("Conversation", message), "Got messages");
        } else {
            if (data instanceof FentarelServerException) {
                FentarelServerException hse = (FentarelServerException) data;
                getConversationListener.getConversationResult(false, null, hse.getMessage());
            } else if (data instanceof Exception) {
                Exception ex = (Exception) data;
                getConversationListener.getConversationResult(false, null, ex.getMessage());
            } else {
                getConversationListener.getConversationResult(false, null, message);
            }
        }
    }

    public void asyncCreateConversation(String subject, String message, long[] recipients, GetConversationsListener listener) {
        synchronized (busyObject) {
            while (busy) {
                try {
                    busyObject.wait();
                } catch (InterruptedException ex) {
                }
            }
            busy = true;
        }
        getConversationListener = listener;
        String rq = "";
        rq += "op=CreateConversation";
        rq += "&Subject=" + Utils.urlEncode(subject);
        rq += "&Content=" + Utils.urlEncode(message);
        // Each recipient adds its own UserIds parameter, e.g. recipients {5, 9} give
        // &UserIds=5&UserIds=9, and an empty array sends none.
        for (int i = 0; i < recipients.length; i++) {
            rq += "&UserIds=" + recipients[i];
        }
        rq += "&u=" + userID;
        rq += "&ss=" + subsessionString;
        rq += "&o=props";
        System.out.println("FentarelComms: asyncCreateConversation: " + SelmeVel.Settings.getFootprintBaseURL() + "?" + rq);
        _server.asyncServerRequest(rq, CREATECONVERSATION, userID == 0L, this, null);
    }

    public void asyncCreateConversationComplete(boolean status, Object data, String message) {
        synchronized (busyObject) {
            busy = false;
            busyObject.notify();
        }
        System.out.println("FentarelComms: asyncCreateConversationComplete");
        if (status) {
            // The raw reply text is passed as the message as well as parsed into the new
            // conversation.
            getConversationListener.createConversationResult(status, Conversation.parseConversation("Conversation", message), message);
        } else {
            if (data instanceof FentarelServerException) {
                FentarelServerException hse = (FentarelServerException) data;
                getConversationListener.createConversationResult(status, null, hse.getMessage());
            } else if (data instanceof Exception) {
                Exception ex = (Exception) data;
                getConversationListener.createConversationResult(status, null, ex.getMessage());
            } else {
                getConversationListener.createConversationResult(status, null, message);
            }
        }
    }

    /**
     * Adds URL-encoded text to an existing conversation identified by its id.
     */
    public void asyncAddToConversation(Conversation conversation, String message, GetConversationsListener listener) {
        synchronized (busyObject) {
            while (busy) {
                try {
                    busyObject.wait();
                } catch (InterruptedException ex) {
                }
            }
            busy = true;
        }
        getConversationListener = listener;
        String rq = "";
        rq += "op=AddToConversation";
        rq += "&ConversationId=" + conversation.id;
        rq += "&Content=" + Utils.urlEncode(message);
        rq += "&u=" + userID;
        rq += "&ss=" + subsessionString;
        rq += "&o=props";
        System.out.println("FentarelComms: asyncAddToConversation: " + SelmeVel.Settings.getFootprintBaseURL() + "?" + rq);
        _server.asyncServerRequest(rq, ADDTOCONVERSATION, userID == 0L, this, null);
    }

    public void asyncAddToConversationComplete(boolean status, Object data, String message) {
        synchronized (busyObject) {
            busy = false;
            busyObject.notify();
        }
        System.out.println("FentarelComms: asyncAddToConversationComplete");
        if (status) {
            // Success passes the raw reply text rather than a parsed object.
            getConversationListener.addToConversationResult(status, message);
        } else {
            if (data instanceof FentarelServerException) {
                FentarelServerException hse = (FentarelServerException) data;
                getConversationListener.addToConversationResult(status, hse.getMessage());
            } else if (data instanceof Exception) {
                Exception ex = (Exception) data;
                getConversationListener.addToConversationResult(status, ex.getMessage());
            } else {
                getConversationListener.addToConversationResult(status, message);
            }
        }
    }

    public void asyncMarkConversationAsRead(Conversation conversation, GetConversationsListener listener) {
        synchronized (busyObject) {
            while (busy) {
                try {
                    busyObject.wait();
                } catch (InterruptedException ex) {
                }
            }
            busy = true;
        }
        getConversationListener = listener;
        // conversation.messages must not be empty, because firstElement throws on an empty Vector;
        // its first element supplies the LastMessageId.
        MessageEntry me = (MessageEntry) conversation.messages.firstElement();
        String rq = "";
        rq += "op=MarkConversationAsRead";
        rq += "&ConversationId=" + conversation.id;
        rq += "&LastMessageId=" + me.messageId;
        rq += "&u=" + userID;
        rq += "&ss=" + subsessionString;
        rq += "&o=props";
        System.out.println("FentarelComms: asyncMarkConversationAsRead: " + SelmeVel.Settings.getFootprintBaseURL() + "?" + rq);
        _server.asyncServerRequest(rq, MARKASREAD, userID == 0L, this, null);
    }

    /**
     * Only releases the busy flag; no listener is called for this request.
     */
    public void asyncMarkConversationAsReadComplete(boolean status, Object data, String message) {
        synchronized (busyObject) {
            busy = false;
            busyObject.notify();
        }
        System.out.println("FentarelComms: asyncMarkConversationAsReadComplete");
    }

    /**
     * Claims busy on the calling thread, then runs three steps on a new thread: reverse geocoding
     * of the crumb's position, an UploadImage file request and a SaveBreadcrumb request. Each path
     * ends by calling asyncCreateBreadCrumbComplete directly rather than through
     * asyncServerResult, and that call releases busy.
     */
    public void asyncCreateBreadCrumb(final BreadCrumb bc, BreadCrumbsListener listener, final Object sourcePopup) {
        synchronized (busyObject) {
            while (busy) {
                try {
                    busyObject.wait();
                } catch (InterruptedException ex) {
                }
            }
            busy = true;
        }
        breadCrumbListener = listener;
        Thread t = new Thread(
                new Runnable() {

                    public void run() {
                        String response = "";
                        // The "lat,lon" string built from the position serves both as the
                        // geocoding query and, unencoded, as the Position parameter.
                        String location = "" + bc.position.getLatitude() + "," + bc.position.getLongitude();
                        try {
                            CityCountry cc = getReverseGeocoding(location);
                            bc.cityName = cc.cityName;
                            bc.countryCode = cc.countryCode;
                            // The address is URL-encoded here once and later appended unchanged as
                            // Location; an empty address stops the save with an error message.
                            bc.location = URLEncoder.encode(cc.location, "UTF-8");
                            if (bc.location == null || bc.location.length() == 0) {
                                throw new FentarelServerException("Unable to save breadcrumb - can't seem to get a description of your location");
                            }
                            String rq = "";
                            //upload the image to the server
                            rq += "op=UploadImage";
                            rq += "&u=" + userID;
                            rq += "&ss=" + subsessionString;
                            rq += "&o=props";
                            // The image goes up first so its media ID can be attached to the
                            // breadcrumb; a missing or zero ID aborts with a retry message.
                            response = _server.sendFileRequest(rq, userID == 0L, bc.imagePair.filename, "image/jpg");
                            MediaImage im = MediaImage.parseMessage(response);
                            if (im == null || im.mediaId == 0L) {
                                throw new FentarelServerException("Unable to save image to bread crumb - please try again");
                            }
                            bc.imageId = im.mediaId;
                            //create the breadcrumb
                            rq = "";
                            rq += "op=SaveBreadcrumb";
                            // A non-zero breadcrumbId is included, and zero leaves the parameter
                            // out; the other optional fields are likewise sent only when
                            // non-empty.
                            if (bc.breadcrumbId != 0L) {
                                rq += "&BreadcrumbId=" + bc.breadcrumbId;
                            }
                            rq += "&CategoryId=" + bc.categoryId;
                            if (bc.cityName != null && bc.cityName.length() > 0) {
                                rq += "&CityName=" + Utils.urlEncode(bc.cityName);
                            }
                            if (bc.countryCode != null && bc.countryCode.length() > 0) {
                                rq += "&CountryCode=" + Utils.urlEncode(bc.countryCode);
                            }
                            if (bc.description != null && bc.description.length() > 0) {
                                rq += "&Description=" + Utils.urlEncode(bc.description);
                            }
                            if (bc.imageId != 0L) {
                                rq += "&ImageId=" + bc.imageId;
                            }
                            rq += "&LanguageId=" + bc.languageId;
                            if (bc.location != null && bc.location.length() > 0) {
                                rq += "&Location=" + bc.location;
                            }
                            rq += "&Name=" + Utils.urlEncode(bc.name);
                            rq += "&Position=" + location;
                            rq += "&Publicity=" + bc.publicity;
                            if (bc.tags != null && bc.tags.length() > 0) {
                                rq += "&Tags=" + Utils.urlEncode(bc.tags);
                            }
                            rq += "&u=" + userID;
                            rq += "&ss=" + subsessionString;
                            rq += "&o=props";
                            System.out.println("FentarelComms: rq: " + rq);
                            // The SaveBreadcrumb reply becomes the message that the completion
                            // method parses into a BreadCrumb.
                            response = _server.httpRequest(rq);
                        } catch (FentarelServerException hse) {
                            hse.printStackTrace();
                            // Failures pass null data, so the completion method reports the
                            // message string itself.
                            asyncCreateBreadCrumbComplete(false, null, hse.getMessage(), sourcePopup);
                            return;
                        } catch (Exception ex) {
                            System.err.println("Unhandled network exception");
                            ex.printStackTrace();
                            asyncCreateBreadCrumbComplete(false, null, ex.getMessage(), sourcePopup);
                            return;
                        }
                        asyncCreateBreadCrumbComplete(true, null, response, sourcePopup);
                    }
                });
        t.start();


    }

    /**
     * Called from the worker thread in asyncCreateBreadCrumb and also reached through
     * asyncServerResult for CREATEBREADCRUMB. It releases busy first and then, on success, parses
     * the reply into the created breadcrumb.
     */
    public void asyncCreateBreadCrumbComplete(boolean status, Object data, String message, Object sourcePopup) {
        synchronized (busyObject) {
            busy = false;
            busyObject.notify();
        }
        System.out.println("FentarelComms: asyncCreateBreadCrumbComplete");
        if (status) {
            breadCrumbListener.createdBreadCrumbResult(status, BreadCrumb.parseMessage(message), "Created breadcrumb", sourcePopup);
        } else {
            if (data instanceof FentarelServerException) {
                FentarelServerException hse = (FentarelServerException) data;
                breadCrumbListener.createdBreadCrumbResult(status, null, hse.getMessage(), sourcePopup);
            } else if (data instanceof Exception) {
                Exception ex = (Exception) data;
                breadCrumbListener.createdBreadCrumbResult(status, null, ex.getMessage(), sourcePopup);
            } else {
                breadCrumbListener.createdBreadCrumbResult(status, null, message, sourcePopup);
            }
        }
    }

    /**
     * This calls code to take a local footprint record (from the memory manager)
     * and send it up to the server asynchronously as a whole.  It can take quite a while to execute
     * so it is run asynchronously in another thread.
     * @param footprint The footprint entry to save.
     * @param footprintPoints A Vector of Footprint points for the given footprint.
     * @param footprintImages A lit of FootprintPhotoRecords which refer to actual photos in the rms.
     * @param listener A listener to call when the task is complete.
     */
    public void asyncSendLocalFootprint(final FootprintEntry footprint, final Vector footprintPoints, final FootprintPhotoRecord[] footprintImages, final String footprintPublicity, final FootprintSyncListener listener) {
        synchronized (busyObject) {
            while (busy) {
                try {
                    busyObject.wait();
                } catch (InterruptedException ex) {
                }
            }
            busy = true;
        }

        // The whole sync runs on a worker thread, and busy is released after sendFootprint
        // returns.
        Thread t = new Thread(new Runnable() {

            public void run() {
                sendFootprint(footprint, footprintPoints, footprintImages, footprintPublicity, listener);
                synchronized (busyObject) {
                    busy = false;
                    busyObject.notify();
                }
            }
        });
        t.start();
    }

    /**
     * Sends a local footprint in order: login if needed, then the footprint or its points, then
     * each photo. success is true only when all of these finish, and the listener is then called
     * with the footprint as updated so far and the images sent before any failure.
     */
    private void sendFootprint(FootprintEntry footprint, Vector footprintPoints, FootprintPhotoRecord[] footprintImages, String footprintPublicity, FootprintSyncListener listener) {
        syslog.println("TourismRadioMidlet: sending sync fotprint");
        // One slot per photo; sendFootprintImages fills them in order, so slots after a failed
        // upload stay null.
        MediaImage[] sentImages = new MediaImage[footprintImages.length];
        boolean success = false;
        try {
            // With no user yet, login() may prompt, and a cancelled dialog is turned into a
            // UserChangedException.
            if (userID == 0L) {
                UserRecord r = login("You must log in first");
                if (r == null) {
                    throw new UserChangedException("Login cancelled", "Login cancelled");
                } else {
                    userID = r.getUserID();
                    _canvas.setUsername(loginRecord.getUsername());
                    _canvas.setUserStatus(loginRecord.getStatus());
                }
            }
            // The footprint must exist on the server before the photos, because each photo upload
            // carries its serverID.
            sendFootprint(footprint, footprintPoints, footprintPublicity);
            sendFootprintImages(footprint, footprintImages, sentImages);
            success = true;
        } catch (IOException ioe) {
            ioe.printStackTrace();
        } catch (FentarelServerException ex) {
            ex.printStackTrace();
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }
        listener.syncLocalFootprintComplete(success, footprint, sentImages, success ? "Success" : "Unable to sync footprint");
        syslog.println("listener.syncLocalFootprintComplete");
    }

    /**
     * A footprint already on the server gets only its points, all in one AddFootprintPoints
     * request marked final. Otherwise a SaveFootprint request creates it with its points, and the
     * server's IDs, place names and times are written back onto footprint.
     */
    private void sendFootprint(FootprintEntry footprint, Vector footprintPoints, String footprintPublicity) throws FentarelServerException {
        if (footprint.onServer) {
            //can just add the footprint points
            footprint.lastservertime = savePoints(footprint.serverID, footprintPoints, true);
        } else {
            //create the footprint on the server together with its points
            String rq = createSaveFootprintString(footprint, footprintPublicity, footprintPoints);
            syslog.println("FOOTPRINT_REQUEST" + rq);
            String response = _server.httpRequest(rq);
            syslog.println("FOOTPRINT_RESPONSE" + response);
            FootprintEntry uploadedEntry = FootprintEntry.parseFromMessage(response);
            // If the reply cannot be parsed, the footprint keeps its local fields.
            if (uploadedEntry != null) {
                footprint.cityName = uploadedEntry.cityName;
                footprint.countryCode = uploadedEntry.countryCode;
                footprint.timezoneOffset = uploadedEntry.timezoneOffset;
                footprint.onServer = uploadedEntry.onServer;
                footprint.serverID = uploadedEntry.serverID;
                footprint.lasttime = uploadedEntry.lasttime;
                // lastservertime is set from the same reply value as lasttime.
                footprint.lastservertime = uploadedEntry.lasttime;
            }
        }
    }

    /**
     * Uploads the photos synchronously, one request per photo, each with its comment, capture time
     * and file; a thrown exception stops the remaining uploads.
     */
    private void sendFootprintImages(FootprintEntry footprint, FootprintPhotoRecord[] footprintImages, MediaImage[] sentImages) throws IOException, FentarelServerException {
        System.out.println("FentarelComms: attaching " + footprintImages.length + " photos to footprint");
        syslog.println("FentarelComms: attaching " + footprintImages.length + " photos to footprint");
        //upload the photos one at a time
        for (int i = 0; i < footprintImages.length; i++) {
            String rq = "";
            rq += "op=UploadFootprintImage";
            rq += "&Description=" + Utils.urlEncode(footprintImages[i].comment);
            rq += "&FootprintId=" + footprint.serverID;
            rq += "&TakenOn=" + footprintImages[i].takenOn;
            // Reindex is true only for the last photo, e.g. three photos send false, false, true.
            rq += "&Reindex=" + (i == footprintImages.length - 1);
            rq += "&PublishOutside=" + false;
            rq += "&u=" + userID;
            rq += "&ss=" + subsessionString;
            rq += "&o=props";
            syslog.println("Hummbacomms: sendFootprintImages: " + rq);
            System.out.println("Hummbacomms: sendFootprintImages: " + rq);
            // The file path is the footprint folder setting plus "photos/" plus the stored file
            // name, sent with the JPEG content type.
            String response = _server.sendFileRequest(rq, false, Settings.getFootprintFolder() + "photos/" + footprintImages[i].photoFilename, "image/jpg");
            syslog.println("________" + response);
            // Each parsed MediaImage goes into the slot matching its photo, so the caller can pair
            // them by index.
            sentImages[i] = MediaImage.parseMessage(response);
        }
    }

    /**
     * Requests the most recent breadcrumbs of the given user from the server
     * @param userid the user whose breadcrumbs to retrieve
     * @param listener
     */
    public void asyncGetBreadCrumbs(int userid, GetServerBreadCrumbsListener listener) {
        synchronized (busyObject) {
            while (busy) {
                try {
                    busyObject.wait();
                } catch (InterruptedException er) {
                }
            }
            busy = true;
        }
        getServerBreadcrumbsListener = listener;
        String rq = "op=GetBreadcrumbs&__pg_Breadcrumbs=0,15&Sorting=DateTimeDescending";
        rq += "&o=props";
        //UserId selects whose breadcrumbs are retrieved, u identifies the
        //logged-in user making the request
        rq += "&UserId=" + userid;
        if (userID != 0L) {
            rq += "&u=" + userID;
        }
        rq += "&ss=" + subsessionString;
        _server.asyncServerRequest(rq, GETBREADCRUMBS, userID == 0L, this, null);
    }

    /**
     * Same shape as asyncGetFootprintsComplete, but parses breadcrumbs instead of footprints.
     */
    public void asyncGetBreadCrumbsComplete(boolean status, Object source, String response) {
        synchronized (busyObject) {
            busy = false;
            busyObject.notify();
        }
        if (status) {
            if (getServerBreadcrumbsListener != null) {
                getServerBreadcrumbsListener.getServerBreadCrumbsResult(status, BreadCrumb.parseFromList(response), "Successfully received breadcrumbs");
            }
        } else {
            if (getServerBreadcrumbsListener != null) {
                getServerBreadcrumbsListener.getServerBreadCrumbsResult(false, null, response);
            }
        }
    }
    
    /**
     * Requests the advertisement trip for the given position from the server
     * @param position
     * @param listener
     */
    public void asyncGetAdvertPackageId(String position, AdvertListener listener) {
        synchronized (busyObject) {
            while (busy) {
                try {
                    busyObject.wait();
                } catch (InterruptedException er) {
                }
            }
            busy = true;
        }
        System.out.println("FentarelComms: getting the advert trip id at this position");
        getAdvertsListener = listener;
        String rq = "op=GetAdvertisementTripByPosition";
        rq += "&o=props";
        // The position is appended as given, no u parameter is sent, and the flag is always false.
        rq += "&Position=" + position;
        rq += "&ss=" + subsessionString;
        _server.asyncServerRequest(rq, GETADVERTS, false, this, null);
    }
    
    /**
     * Waits until no tracked request is in flight, then downloads on the calling thread and parses
     * the downloaded package name as the trip ID.
     */
    public void asyncGetAdvertPackage(long packageId, AdvertListener listener) {
        synchronized (busyObject) {
            while (busy) {
                try {
                    busyObject.wait();
                } catch (InterruptedException er) {
                }
            }            
        }
        System.out.println("FentarelComms: downloading the advert trip package");
        getAdvertsListener = listener;
         try {
            String packageName = _server.getMultipartFile(packageId);
            // A non-empty name must be numeric, since Long.parseLong throws otherwise; an empty
            // name reports failure with ID 0. A server exception is only printed, and the listener
            // is not called.
            if (packageName.length() > 0) {
                long tripId = Long.parseLong(packageName);
                getAdvertPackageComplete(true, null, tripId);
            } else {
                getAdvertPackageComplete(false, null, 0L);
            }
        } catch (FentarelServerException ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Completion for GETADVERTS: the reply is parsed as a Trip whatever the status, and the
     * listener is called without a null check.
     */
    public void getAdvertPackageIdComplete(boolean status, Object source, String reponse) {
        synchronized (busyObject) {
            busy = false;
            busyObject.notify();
        }
        System.out.println("FentarelComms: getAdvertPackageIdComplete");
        getAdvertsListener.getAdPackageByPositionComplete(status, Trip.parseMessage("Trip", reponse));
    }
    
    /**
     * On failure the listener always gets 0 as the package ID; on success the parsed trip ID is
     * passed through.
     */
    public void getAdvertPackageComplete(boolean status, Object source, long packageId) {
        synchronized (busyObject) {
            busy = false;
            busyObject.notify();
        }
        if (status) {
            getAdvertsListener.getAdvertPackageComplete(status, packageId);
        } else {
            getAdvertsListener.getAdvertPackageComplete(status, 0L);
        }
    }

    /**
     * Holds geocoding results. Every field starts as an empty string, so callers can test length()
     * without a null check, and fields not found in the reply stay empty.
     */
    private class CityCountry {

        public String location = "";
        public String countryCode = "";
        public String cityName = "";
    }
}
