package SelmeVel;

/**
 * Units differ by field: GPS values are in seconds, the periods are in milliseconds, and
 * popUpAdvertCheckTime is in the units of Utils.getCurrentTime.
 */
public class Settings {
    /* GPS related settings */
    public static int GPSInterval = 20;         //in seconds
    public static int GPSTimeout = 9;           //in seconds
    public static int GPSMaxAge = -1;           //in seconds

    /* Sleep periods - in milliseconds */
    public static int IntellipointSleepPeriod = 200000;
    public static int IntellipointExpirePeriod = 300000;               //5 minutes
    public static int IntellipointTimeOutPeriod = -1;   //never expire
    public static int IntellipointFadeInStep = -1;
    public static int IntellipointFadeOutStep = 50;

    public static int GreaterLocationSleepPeriod = 21600000;             //6 hours
    public static int GreaterLocationExpirePeriod = 300000;             //5 minutes
    public static int GreaterLocationTimeOutPeriod = 900000;            //15 minutes
    public static int GreaterLocationFadeInStep = 15;
    public static int GreaterLocationFadeOutStep = 10;

    public static int MaxVolume = 100;
    public static int CurrentVolume = 50;
    public static int MuteVolume = 30;

    public static int PlayerPoolSize = 3;       //how many simultanous play items
    public static int RecentlyPlayedItemListSize = 20;

    /*
     * How often should Greater location adverts play?
     */
    public static int AdvertInterval = 240000; //4 mins
    
    public static boolean UseMap = true;
    public static boolean UseFootPrint = true;
    //interval in milliseconds of updates to the servers footprint
    public static long footprintServerUpdateInterval = 120000;
    /* Size of the patch used to save footprint data */
    public static float footprintRadius = 20.0f;
    private static boolean initialised = false;
    private static boolean isQwerty = false;
    
    public static long signalsUpdateInterval = 120000;

    //used to check if device is within an advert package
    public static int popUpAdvertCheckTime =  (3 * 60 * 60); //3 hours

    private static String platform = "No platform found";
    private static String defaultFootprintBaseURL = "http://www.server.example/JsonFrontController.ashx";
    private static String defaultfootprintFolder = "file:///Memory Card/Fentarel/";

    public static String helpFile = "/SelmeVel/resources/help";

    /**
     * Runs lazily on the first getter call. The platform name is cut at the first '/', so
     * "ABC/1.0" becomes "ABC". The qwerty check is a case-insensitive substring match on that
     * name.
     */
    private static void initialise() {
        System.out.println("Settings: init");
        platform = System.getProperty("microedition.platform");
        if (platform != null) {
            int idx = platform.indexOf('/');
            if (idx > -1)
                platform = platform.substring(0, idx);
            if (platform.toUpperCase().indexOf("NOKIAE71") != -1) {
                isQwerty = true;
            }
        }
        else
            platform = "No platform found";
        System.out.println("Settings: platform: " + platform);
        System.out.println("Settings: isQwerty: " + isQwerty);
        initialised = true;
    }
    
    public static String getPlatform() {
        if (!initialised)
            initialise();
        return platform;
    }
    
    public static boolean isQwerty() {
        if (!initialised)
            initialise();
        return isQwerty;
    }

    /**
     * Returns the footprint folder, taken from the application
     * properties or the default one
     * @return String the root location of the footprint folder
     */
    public static String getFootprintFolder() {
        // The folder is used as a prefix with names appended directly, so it must end with a
        // separator.
        String footprintFolder = TourismRadioMIDlit.instance.getAppProperty("Fentarel-FootprintFolder");

        if (footprintFolder == null) {
            footprintFolder = defaultfootprintFolder;
        }
        return footprintFolder;
    }

    /**
     * Returns the advert folder, which lies inside the footprint folder and
     * contains the adverts downloaded from servers for specific areas
     * @return String the root location of the advert folder
     */
    public static String getAdvertFolder() {
        String footprintFolder = TourismRadioMIDlit.instance.getAppProperty("Fentarel-FootprintFolder");

        if (footprintFolder == null) {
            footprintFolder = defaultfootprintFolder;
        }
        return footprintFolder + "Adverts/";
    }

    /**
     * Returns the file extension used in the footprint urls
     * @return String always ''
     */
    public static String getUrlExtension() {
        return "";
    }

    public static String getFootprintBaseURL() {
        String footprintBaseURL = TourismRadioMIDlit.instance.getAppProperty("Fentarel-FootprintBaseURL");
        if (footprintBaseURL == null) {
            footprintBaseURL = defaultFootprintBaseURL;
        }
        return footprintBaseURL;
    }

    public static String getFentarelServerURL() {
        String footprintBaseURL = TourismRadioMIDlit.instance.getAppProperty("Fentarel-FootprintBaseURL");
        if (footprintBaseURL == null) {
            footprintBaseURL = defaultFootprintBaseURL;
        }
        //strip out the last section of string
        int index = footprintBaseURL.lastIndexOf('/');
        return footprintBaseURL.substring(0, index);
    }
    
    public static String getApplicationVersion()
    {
        String applicationVersion = TourismRadioMIDlit.instance.getAppProperty("MIDlet-Version");
        String versionSuffix = TourismRadioMIDlit.instance.getAppProperty("Fentarel-VersionSuffix");
        if (versionSuffix != null)
            return applicationVersion + "-" + versionSuffix;
        else
            return applicationVersion;
    }

}
