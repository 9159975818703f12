/*
 * Models one friend entry of a location-sharing app and builds arrays of them from a plain-text
 * server response of "key: value" lines ending in carriage returns. newParseFriendsList walks that
 * text once per friend, filling the scalar fields and turning country ids into names through a
 * lazily built static table. Footprints and breadcrumbs arrive later: the refresh methods remember
 * a popup, start an asynchronous request on the shared comms object, and the server calls back
 * into this object as listener. The callbacks store the arrays and tell the remembered popup to
 * redraw. They share one monitor with the getters and setters.
 */
package SelmeVel.dto;

import SelmeVel.TourismRadioMIDlit;
import SelmeVel.footprint.FootprintEntry;
import SelmeVel.net.Listeners.GetServerBreadCrumbsListener;
import SelmeVel.net.Listeners.GetServerFootprintsListener;
import SelmeVel.util.Properties;
import SelmeVel.util.Utils;

import com.fentarel.ui.popups.FriendsBreadcrumbListPopup;
import com.fentarel.ui.popups.FriendsFootprintListPopup;

import java.util.Hashtable;

import javax.microedition.lcdui.Image;
import javax.microedition.location.Coordinates;

/**
 * Acts as its own listener for footprint and breadcrumb requests, so each request's result lands
 * on the Friend that asked for it.
 */
public class Friend implements GetServerFootprintsListener, GetServerBreadCrumbsListener {
	public int userid = 0;
	public String fullname = "";
	public String status = "";
	public String locationString = "";

	/**
	 * Stays null when the response has no CurrentPosition key or an empty value; otherwise holds
	 * latitude and longitude with altitude 0.
	 */
	public Coordinates position = null;

	/**
	 * Server image id passed to getThumbnail by refreshThumbnail; 0 when the response had no
	 * ImageId key.
	 */
	public int imageId = 0;
	public int countryId = 0;
	/**
	 * Empty when the id is 0 or below or missing, "Unknown" when the id has no entry in the
	 * country table, otherwise the table's name.
	 */
	public String countryString = "";

	/**
	 * The 52x52 scaled image from refreshThumbnail(true); miniThumbnail below holds the 26x26 one
	 * from refreshThumbnail(false).
	 */
	public Image thumbnail = null;
	public Image miniThumbnail = null;

	/**
	 * Both arrays are written only by the server callbacks or the setters and read through the
	 * synchronized getters, so all access shares this object's monitor.
	 */
	private FootprintEntry[] footprints = null;
	private BreadCrumb[] breadcrumbs = null;

    /**
     * Shared by every Friend; maps Integer country ids to display names and is built once on first
     * parse.
     */
    private static Hashtable hashTable = null;
    private static boolean filledTable = false;

	// UI forms
	private FriendsFootprintListPopup footprintsForm = null;
	/**
	 * Popups remembered by the refresh calls so the asynchronous results know which screen to
	 * update; each later refresh call replaces the earlier one.
	 */
	private FriendsBreadcrumbListPopup breadcrumsForm = null;

	/**
	 * Builds the id-to-name table on the first call only; each later call returns at once because
	 * filledTable is already true.
	 */
	private static void fillHashTable() {
		if(filledTable)
			return;
		
   		// Keys are Integer objects because Hashtable stores objects, and lookups in the parser
   		// wrap the id the same way so equal values match.
   		hashTable = new Hashtable();
		
   		// Ids 1001 to 1050 name US states and the ids below 300 name countries; ids between them,
   		// such as 26 or 271, have no entry, so lookups return null.
   		hashTable.put(new Integer(1050), "USA, Wyoming");
		hashTable.put(new Integer(1049), "USA, West Virginia");
		hashTable.put(new Integer(1048), "USA, Wisconsin");
		hashTable.put(new Integer(1047), "USA, Washington");
		hashTable.put(new Integer(1046), "USA, Vermont");
		hashTable.put(new Integer(1045), "USA, Virginia");
		hashTable.put(new Integer(1044), "USA, Utah");
		hashTable.put(new Integer(1043), "USA, Texas");
		hashTable.put(new Integer(1042), "USA, Tennessee");
		hashTable.put(new Integer(1041), "USA, South Dakota");
		hashTable.put(new Integer(273), "Zimbabwe");
		hashTable.put(new Integer(1040), "USA, South Carolina");
		hashTable.put(new Integer(272), "Zambia");
		hashTable.put(new Integer(1039), "USA, Rhode Island");
		hashTable.put(new Integer(1038), "USA, Pennsylvania");
		hashTable.put(new Integer(270), "Yemen");
		hashTable.put(new Integer(1037), "USA, Oregon");
		hashTable.put(new Integer(1036), "USA, Oklahoma");
		hashTable.put(new Integer(1035), "USA, Ohio");
		hashTable.put(new Integer(267), "Western Sahara");
		hashTable.put(new Integer(1034), "USA, New York");
		hashTable.put(new Integer(1033), "USA, Nevada");
		hashTable.put(new Integer(265), "Wallis and Futuna");
		hashTable.put(new Integer(1032), "USA, New Mexico");
		hashTable.put(new Integer(1031), "USA, New Jersey");
		hashTable.put(new Integer(1030), "USA, New Hampshire");
		hashTable.put(new Integer(1029), "USA, Nebraska");
		hashTable.put(new Integer(261), "Virgin Islands");
		hashTable.put(new Integer(1028), "USA, North Dakota");
		hashTable.put(new Integer(260), "Vietnam");
		hashTable.put(new Integer(1027), "USA, North Carolina");
		hashTable.put(new Integer(259), "Venezuela");
		hashTable.put(new Integer(1026), "USA, Montana");
		hashTable.put(new Integer(258), "Vanuatu");
		hashTable.put(new Integer(1025), "USA, Mississippi");
		hashTable.put(new Integer(257), "Uzbekistan");
		hashTable.put(new Integer(1024), "USA, Missouri");
		hashTable.put(new Integer(256), "Uruguay");
		hashTable.put(new Integer(1023), "USA, Minnesota");
		hashTable.put(new Integer(1022), "USA, Michigan");
		hashTable.put(new Integer(1021), "USA, Maine");
		hashTable.put(new Integer(253), "United Kingdom");
		hashTable.put(new Integer(1020), "USA, Maryland");
		hashTable.put(new Integer(252), "United Arab Emirates");
		hashTable.put(new Integer(1019), "USA, Massachusetts");
		hashTable.put(new Integer(251), "Ukraine");
		hashTable.put(new Integer(1018), "USA, Louisiana");
		hashTable.put(new Integer(250), "Uganda");
		hashTable.put(new Integer(1017), "USA, Kentucky");
		hashTable.put(new Integer(249), "Tuvalu");
		hashTable.put(new Integer(1016), "USA, Kansas");
		hashTable.put(new Integer(248), "Turks and Caicos Islands");
		hashTable.put(new Integer(1015), "USA, Indiana");
		hashTable.put(new Integer(247), "Turkmenistan");
		hashTable.put(new Integer(1014), "USA, Illinois");
		hashTable.put(new Integer(246), "Turkey");
		hashTable.put(new Integer(1013), "USA, Idaho");
		hashTable.put(new Integer(245), "Tunisia");
		hashTable.put(new Integer(1012), "USA, Iowa");
		hashTable.put(new Integer(1011), "USA, Hawaii");
		hashTable.put(new Integer(243), "Trinidad and Tobago");
		hashTable.put(new Integer(1010), "USA, Georgia");
		hashTable.put(new Integer(242), "Tonga");
		hashTable.put(new Integer(1009), "USA, Florida");
		hashTable.put(new Integer(241), "Tokelau");
		hashTable.put(new Integer(1008), "USA, Delaware");
		hashTable.put(new Integer(240), "Togo");
		hashTable.put(new Integer(1007), "USA, Connecticut");
		hashTable.put(new Integer(239), "Timor-Leste");
		hashTable.put(new Integer(1006), "USA, Colorado");
		hashTable.put(new Integer(238), "Thailand");
		hashTable.put(new Integer(1005), "USA, California");
		hashTable.put(new Integer(237), "Tanzania");
		hashTable.put(new Integer(1004), "USA, Arizona");
		hashTable.put(new Integer(236), "Tajikistan");
		hashTable.put(new Integer(1003), "USA, Arkansas");
		hashTable.put(new Integer(235), "Taiwan");
		hashTable.put(new Integer(1002), "USA, Alabama");
		hashTable.put(new Integer(234), "Syria");
		hashTable.put(new Integer(1001), "USA, Alaska");
		hashTable.put(new Integer(233), "Switzerland");
		hashTable.put(new Integer(232), "Sweden");
		hashTable.put(new Integer(231), "Swaziland");
		hashTable.put(new Integer(230), "Svalbard");
		hashTable.put(new Integer(229), "Suriname");
		hashTable.put(new Integer(228), "Sudan");
		hashTable.put(new Integer(227), "Sri Lanka");
		hashTable.put(new Integer(225), "Spain");
		hashTable.put(new Integer(224), "South Georgia and the Islands");
		hashTable.put(new Integer(223), "South Africa");
		hashTable.put(new Integer(222), "Somalia");
		hashTable.put(new Integer(221), "Solomon Islands");
		hashTable.put(new Integer(220), "Slovenia");
		hashTable.put(new Integer(219), "Slovakia");
		hashTable.put(new Integer(218), "Singapore");
		hashTable.put(new Integer(217), "Sierra Leone");
		hashTable.put(new Integer(216), "Seychelles");
		hashTable.put(new Integer(215), "Serbia");
		hashTable.put(new Integer(214), "Senegal");
		hashTable.put(new Integer(213), "Saudi Arabia");
		hashTable.put(new Integer(212), "Sao Tome and Principe");
		hashTable.put(new Integer(211), "San Marino");
		hashTable.put(new Integer(210), "Samoa");
		hashTable.put(new Integer(209), "Saint Vincent and the Grenadines");
		hashTable.put(new Integer(208), "Saint Pierre and Miquelon");
		hashTable.put(new Integer(207), "Saint Martin");
		hashTable.put(new Integer(206), "Saint Lucia");
		hashTable.put(new Integer(205), "Saint Kitts and Nevis");
		hashTable.put(new Integer(204), "Saint Helena");
		hashTable.put(new Integer(203), "Saint Barthelemy");
		hashTable.put(new Integer(202), "Rwanda");
		hashTable.put(new Integer(201), "Russia");
		hashTable.put(new Integer(200), "Romania");
		hashTable.put(new Integer(199), "Reunion");
		hashTable.put(new Integer(198), "Qatar");
		hashTable.put(new Integer(197), "Puerto Rico");
		hashTable.put(new Integer(196), "Portugal");
		hashTable.put(new Integer(195), "Poland");
		hashTable.put(new Integer(194), "Pitcairn Islands");
		hashTable.put(new Integer(193), "Philippines");
		hashTable.put(new Integer(192), "Peru");
		hashTable.put(new Integer(191), "Paraguay");
		hashTable.put(new Integer(189), "Papua New Guinea");
		hashTable.put(new Integer(188), "Panama");
		hashTable.put(new Integer(186), "Palau");
		hashTable.put(new Integer(185), "Pakistan");
		hashTable.put(new Integer(184), "Oman");
		hashTable.put(new Integer(183), "Norway");
		hashTable.put(new Integer(182), "Northern Mariana Islands");
		hashTable.put(new Integer(181), "Norfolk Island");
		hashTable.put(new Integer(180), "Niue");
		hashTable.put(new Integer(179), "Nigeria");
		hashTable.put(new Integer(178), "Niger");
		hashTable.put(new Integer(177), "Nicaragua");
		hashTable.put(new Integer(176), "New Zealand");
		hashTable.put(new Integer(175), "New Caledonia");
		hashTable.put(new Integer(174), "Netherlands Antilles");
		hashTable.put(new Integer(173), "Netherlands");
		hashTable.put(new Integer(172), "Nepal");
		hashTable.put(new Integer(170), "Nauru");
		hashTable.put(new Integer(169), "Namibia");
		hashTable.put(new Integer(167), "Mozambique");
		hashTable.put(new Integer(166), "Morocco");
		hashTable.put(new Integer(165), "Montserrat");
		hashTable.put(new Integer(164), "Montenegro");
		hashTable.put(new Integer(163), "Mongolia");
		hashTable.put(new Integer(162), "Monaco");
		hashTable.put(new Integer(161), "Moldova");
		hashTable.put(new Integer(159), "Micronesia, Federated States of");
		hashTable.put(new Integer(158), "Mexico");
		hashTable.put(new Integer(157), "Mayotte");
		hashTable.put(new Integer(156), "Mauritius");
		hashTable.put(new Integer(155), "Mauritania");
		hashTable.put(new Integer(154), "Martinique");
		hashTable.put(new Integer(153), "Marshall Islands");
		hashTable.put(new Integer(152), "Malta");
		hashTable.put(new Integer(151), "Mali");
		hashTable.put(new Integer(150), "Maldives");
		hashTable.put(new Integer(149), "Malaysia");
		hashTable.put(new Integer(148), "Malawi");
		hashTable.put(new Integer(147), "Madagascar");
		hashTable.put(new Integer(146), "Macedonia");
		hashTable.put(new Integer(145), "Macau");
		hashTable.put(new Integer(144), "Luxembourg");
		hashTable.put(new Integer(143), "Lithuania");
		hashTable.put(new Integer(142), "Liechtenstein");
		hashTable.put(new Integer(141), "Libya");
		hashTable.put(new Integer(140), "Liberia");
		hashTable.put(new Integer(139), "Lesotho");
		hashTable.put(new Integer(138), "Lebanon");
		hashTable.put(new Integer(137), "Latvia");
		hashTable.put(new Integer(136), "Laos");
		hashTable.put(new Integer(135), "Kyrgyzstan");
		hashTable.put(new Integer(134), "Kuwait");
		hashTable.put(new Integer(133), "Korea, South");
		hashTable.put(new Integer(132), "Korea, North");
		hashTable.put(new Integer(131), "Kiribati");
		hashTable.put(new Integer(129), "Kenya");
		hashTable.put(new Integer(128), "Kazakhstan");
		hashTable.put(new Integer(126), "Jordan");
		hashTable.put(new Integer(124), "Jersey");
		hashTable.put(new Integer(122), "Japan");
		hashTable.put(new Integer(120), "Jamaica");
		hashTable.put(new Integer(119), "Italy");
		hashTable.put(new Integer(118), "Israel");
		hashTable.put(new Integer(117), "Isle of Man");
		hashTable.put(new Integer(116), "Ireland");
		hashTable.put(new Integer(115), "Iraq");
		hashTable.put(new Integer(114), "Iran");
		hashTable.put(new Integer(113), "Indonesia");
		hashTable.put(new Integer(112), "India");
		hashTable.put(new Integer(111), "Iceland");
		hashTable.put(new Integer(110), "Hungary");
		hashTable.put(new Integer(108), "Hong Kong");
		hashTable.put(new Integer(107), "Honduras");
		hashTable.put(new Integer(106), "Holy See (Vatican City)");
		hashTable.put(new Integer(105), "Heard Island and McDonald Islands");
		hashTable.put(new Integer(104), "Haiti");
		hashTable.put(new Integer(103), "Guyana");
		hashTable.put(new Integer(102), "Guinea-Bissau");
		hashTable.put(new Integer(101), "Guinea");
		hashTable.put(new Integer(100), "Guernsey");
		hashTable.put(new Integer(99), "Guatemala");
		hashTable.put(new Integer(98), "Guam");
		hashTable.put(new Integer(97), "Guadeloupe");
		hashTable.put(new Integer(96), "Grenada");
		hashTable.put(new Integer(95), "Greenland");
		hashTable.put(new Integer(94), "Greece");
		hashTable.put(new Integer(92), "Gibraltar");
		hashTable.put(new Integer(91), "Ghana");
		hashTable.put(new Integer(90), "Germany");
		hashTable.put(new Integer(89), "Georgia");
		hashTable.put(new Integer(88), "Gaza Strip");
		hashTable.put(new Integer(87), "Gambia, The");
		hashTable.put(new Integer(86), "Gabon");
		hashTable.put(new Integer(85), "French Southern and Antarctic Lands");
		hashTable.put(new Integer(84), "French Polynesia");
		hashTable.put(new Integer(83), "French Guiana");
		hashTable.put(new Integer(81), "France");
		hashTable.put(new Integer(80), "Finland");
		hashTable.put(new Integer(79), "Fiji");
		hashTable.put(new Integer(78), "Faroe Islands");
		hashTable.put(new Integer(77), "Falkland Islands (Islas Malvinas)");
		hashTable.put(new Integer(75), "Ethiopia");
		hashTable.put(new Integer(74), "Estonia");
		hashTable.put(new Integer(73), "Eritrea");
		hashTable.put(new Integer(72), "Equatorial Guinea");
		hashTable.put(new Integer(71), "El Salvador");
		hashTable.put(new Integer(70), "Egypt");
		hashTable.put(new Integer(69), "Ecuador");
		hashTable.put(new Integer(68), "Dominican Republic");
		hashTable.put(new Integer(67), "Dominica");
		hashTable.put(new Integer(66), "Djibouti");
		hashTable.put(new Integer(65), "Denmark");
		hashTable.put(new Integer(64), "Czech Republic");
		hashTable.put(new Integer(63), "Cyprus");
		hashTable.put(new Integer(62), "Cuba");
		hashTable.put(new Integer(61), "Croatia");
		hashTable.put(new Integer(60), "Cote d\'Ivoire");
		hashTable.put(new Integer(59), "Costa Rica");
		hashTable.put(new Integer(57), "Cook Islands");
		hashTable.put(new Integer(55), "Congo, Democratic Republic of the");
		hashTable.put(new Integer(54), "Comoros");
		hashTable.put(new Integer(53), "Colombia");
		hashTable.put(new Integer(52), "Cocos (Keeling) Islands");
		hashTable.put(new Integer(50), "Christmas Island");
		hashTable.put(new Integer(49), "China");
		hashTable.put(new Integer(48), "Chile");
		hashTable.put(new Integer(47), "Chad");
		hashTable.put(new Integer(46), "Central African Republic");
		hashTable.put(new Integer(45), "Cayman Islands");
		hashTable.put(new Integer(44), "Cape Verde");
		hashTable.put(new Integer(43), "Canada");
		hashTable.put(new Integer(42), "Cameroon");
		hashTable.put(new Integer(41), "Cambodia");
		hashTable.put(new Integer(40), "Burundi");
		hashTable.put(new Integer(39), "Burma");
		hashTable.put(new Integer(38), "Burkina Faso");
		hashTable.put(new Integer(37), "Bulgaria");
		hashTable.put(new Integer(36), "Brunei");
		hashTable.put(new Integer(35), "British Virgin Islands");
		hashTable.put(new Integer(34), "British Indian Ocean Territory");
		hashTable.put(new Integer(33), "Brazil");
		hashTable.put(new Integer(32), "Bouvet Island");
		hashTable.put(new Integer(31), "Botswana");
		hashTable.put(new Integer(30), "Bosnia and Herzegovina");
		hashTable.put(new Integer(29), "Bolivia");
		hashTable.put(new Integer(28), "Bhutan");
		hashTable.put(new Integer(27), "Bermuda");
		hashTable.put(new Integer(26), "Benin");
		hashTable.put(new Integer(25), "Belize");
		hashTable.put(new Integer(24), "Belgium");
		hashTable.put(new Integer(23), "Belarus");
		hashTable.put(new Integer(21), "Barbados");
		hashTable.put(new Integer(20), "Bangladesh");
		hashTable.put(new Integer(18), "Bahrain");
		hashTable.put(new Integer(16), "Azerbaijan");
		hashTable.put(new Integer(15), "Austria");
		hashTable.put(new Integer(14), "Australia");
		hashTable.put(new Integer(12), "Aruba");
		hashTable.put(new Integer(11), "Armenia");
		hashTable.put(new Integer(10), "Argentina");
		hashTable.put(new Integer(9), "Antigua and Barbuda");
		hashTable.put(new Integer(8), "Antarctica");
		hashTable.put(new Integer(7), "Anguilla");
		hashTable.put(new Integer(6), "Angola");
		hashTable.put(new Integer(5), "Andorra");
		hashTable.put(new Integer(4), "American Samoa");
		hashTable.put(new Integer(3), "Algeria");
		hashTable.put(new Integer(2), "Albania");

		// Set only after every entry is in place, so a later call never skips filling a table that
		// is still empty.
		filledTable = true;
    }

	/**
	 * Kept as the public entry point and passes all arguments straight to newParseFriendsList.
	 */
	public static Friend[] parseFriendsList(String friends, String friendword, boolean isResponseFriends) {
		return newParseFriendsList(friends, friendword, isResponseFriends);
	}

	/**
	 * Keys have the form friendword + "." + i + [".User2"] + "." + field + ": " and each value
	 * runs to the next carriage return. For example, with friendword "Friend" and
	 * isResponseFriends true, the first user id is read after "Friend.0.User2.UserId: ". Any parse
	 * error returns null instead of a partly filled array.
	 */
	public static Friend[] newParseFriendsList(String friends, String friendword, boolean isResponseFriends) {
		String friendword2 = "";
		// Response-type lists put each friend's fields one level deeper, under User2.
		if(isResponseFriends) friendword2 = ".User2";
		
		try {
			// The friend count comes from the "<friendword>._count" property; a missing or
			// non-numeric value throws and makes the whole call return null.
			int count = Integer.parseInt(Properties.getProperty(friends, friendword + "._count"));
			Friend[] retval = new Friend[count];
			
			System.out.println("Friend: found " + count + " friends");
			
			// The table must be filled before the CountryId lookups below.
			fillHashTable();
			
			// Search start that only moves forward. Fields must appear in the order read below,
			// UserId, CountryId, ImageId, Status, CurrentPosition, CurrentLocation, FullName, and
			// friends in rising index order. A key that appears before the last one found is not
			// seen and its field keeps its default.
			int index = 0;
			for (int i = 0; i < count; i++) {
				
				// Every slot gets a Friend with default values, so a friend with none of its keys
				// present still shows up with userid 0 and empty strings.
				retval[i] = new Friend();

				int firstnewline = -1;
				String ss = "";
				String loc = "";
				int tempIdx = -1;
				
				// The trailing dot after the index keeps "Friend.1." from matching inside
				// "Friend.10.", so friend 1 never picks up friend 10's values.
				ss = "" + friendword + "." + i + friendword2 + ".UserId: ";
				tempIdx = friends.indexOf(ss, index);
				if (tempIdx > -1) {
					index = tempIdx;
					// Character 13 is the carriage return that ends each value. If none follows,
					// indexOf gives -1 and substring throws, which makes the whole parse return
					// null.
					firstnewline = friends.indexOf(13, index);
					// The value starts right after the key text and ends before the carriage
					// return. For "Friend.0.UserId: 42\r" this gives "42".
					loc = friends.substring(index + ss.length(), firstnewline);
					retval[i].userid = Integer.parseInt(loc);
				}

				ss = "" + friendword + "." + i + friendword2 + ".CountryId: ";
				tempIdx = friends.indexOf(ss, index);
				if (tempIdx > -1) {
					index = tempIdx;
					firstnewline = friends.indexOf(13, index);
					loc = friends.substring(index + ss.length(), firstnewline);
					retval[i].countryId = Integer.parseInt(loc);
					
					// Only positive ids are looked up; for an id with no table entry, get returns
					// null, which the check below turns into "Unknown".
					if(retval[i].countryId > 0)
						retval[i].countryString = (String) hashTable.get(new Integer(retval[i].countryId));
				}
				
				if(retval[i].countryString == null)
					retval[i].countryString = "Unknown";

				ss = "" + friendword + "." + i + friendword2 + ".ImageId: ";
				tempIdx = friends.indexOf(ss, index);
				if (tempIdx > -1) {
					index = tempIdx;
					firstnewline = friends.indexOf(13, index);
					loc = friends.substring(index + ss.length(), firstnewline);
					retval[i].imageId = Integer.parseInt(loc);
				}

				ss = "" + friendword + "." + i + friendword2 + ".Status: ";
				tempIdx = friends.indexOf(ss, index);
				if (tempIdx > -1) {
					index = tempIdx;
					firstnewline = friends.indexOf(13, index);
					loc = friends.substring(index + ss.length(), firstnewline);
					retval[i].status = loc;
				}
				
				if(retval[i].status == null)
					retval[i].status = "";

				ss = "" + friendword + "." + i + friendword2 + ".CurrentPosition: ";
				tempIdx = friends.indexOf(ss, index);
				if (tempIdx > -1) {
					index = tempIdx;
					firstnewline = friends.indexOf(13, index);
					loc = friends.substring(index + ss.length(), firstnewline);
					// An empty value leaves position null rather than throwing on the comma
					// search.
					if (loc != null && loc.length() > 0) {
						// The value is "lat,lon" split at the first comma. For example,
						// "51.5,-0.12" gives latitude 51.5 and longitude -0.12. A value with no
						// comma makes substring(0, -1) throw, and the whole list comes back null.
						double ptlat = Double.parseDouble(loc.substring(0, loc.indexOf(',')));
						double ptlon = Double.parseDouble(loc.substring(loc.indexOf(',') + 1));
						retval[i].position = new Coordinates(ptlat, ptlon, 0);
					}
					else
						retval[i].position = null;
				}

				ss = "" + friendword + "." + i + friendword2 + ".CurrentLocation: ";
				tempIdx = friends.indexOf(ss, index);
				if (tempIdx > -1) {
					index = tempIdx;
					firstnewline = friends.indexOf(13, index);
					loc = friends.substring(index + ss.length(), firstnewline);
					retval[i].locationString = loc;
				}
				
				if(retval[i].locationString == null)
					retval[i].locationString = "";

	            // FullName is read last, so it has to follow the other fields of the same friend
	            // in the text.
	            ss = "" + friendword + "." + i + friendword2 + ".FullName: ";
	            tempIdx = friends.indexOf(ss, index);
	            if (tempIdx > -1) {
	                index = tempIdx;
                    firstnewline = friends.indexOf(13, index);
                    loc = friends.substring(index + ss.length(), firstnewline);
                    retval[i].fullname = loc;
                }
			} //loop - i

			// Holds exactly count entries, one per index from 0 to count - 1.
			return retval;
		} catch (Exception exc) {
			// Number format, substring and property errors all end here, so callers must handle a
			// null result instead of an exception.
			exc.printStackTrace();
			return null;
		}
	}

	/**
	 * Fetches the image for imageId and fills only one of the two fields: the 52x52 thumbnail when
	 * isBig is true, the 26x26 miniThumbnail otherwise.
	 */
	public void refreshThumbnail(boolean isBig) {
		Image temp = TourismRadioMIDlit.fentarelComms.getThumbnail(imageId, false);
		
		if (temp != null) {
			System.out.println("Friend: refreshThumbnail: got image from server");
			
			if(isBig)
				thumbnail = Utils.createThumbnail(temp, 52, 52);
			else
				miniThumbnail = Utils.createThumbnail(temp, 26, 26);
		} else {
			// When no image comes back, both fields keep whatever they held before, possibly null.
			System.out.println("Friend: error getting thumbnail - image is null");
		}
	}
	
	/**
	 * The popup is stored before the request starts, so the callback can find it even if the
	 * answer comes back at once.
	 */
	public void refreshFootprintList(FriendsFootprintListPopup popform) {
		footprintsForm = popform;
		// Passes this object as the listener, so the answer arrives later in
		// getServerFootprintsResult.
		TourismRadioMIDlit.fentarelComms.asyncGetFootprints(userid, this);
	}
	
	/**
	 * Works like refreshFootprintList, but for breadcrumbs; the answer arrives in
	 * getServerBreadCrumbsResult.
	 */
	public void refreshBreadCrumbsList(FriendsBreadcrumbListPopup popform) {
		breadcrumsForm = popform;
		TourismRadioMIDlit.fentarelComms.asyncGetBreadCrumbs(userid, this);
	}
	
	/**
	 * On success it stores the array before telling the popup to redraw, so the popup's
	 * updateBreadCrumbs can read it through getBreadCrumbs. On failure it passes the server's
	 * message to the popup. Either way it does nothing on screen when no popup was given.
	 */
	public synchronized void getServerBreadCrumbsResult(boolean success, BreadCrumb[] bcs, String resultMessage) {
		if(success) {
			// Replaces any earlier array as it stands; a later successful call overwrites it
			// again.
			breadcrumbs = bcs;
			if(breadcrumsForm != null) {
				System.out.println("Friend: getServerBreadCrumbsResult");
				breadcrumsForm.updateBreadCrumbs();
			}
		}
		else if(breadcrumsForm != null) {
			breadcrumsForm.updateErrorBreadCrumbs(resultMessage);
		}
		
		System.out.println("Friend: finished getting breadcrumbs");
	}

	/**
	 * On success it stores the array under the monitor, then asks the popup to redraw, so the
	 * popup reads the new value through getFootprints. On failure it passes the result message to
	 * the remembered popup's error view.
	 */
	public synchronized void getServerFootprintsResult(boolean success, FootprintEntry[] footprints, String resultMessage) {
		if(success) {
			this.footprints = footprints;
			if(footprintsForm != null){
				footprintsForm.updateFootprints();
			}
		}
		else {
			footprintsForm.updateErrorFootprints(resultMessage);
		}
		
		System.out.println("Friend: finished getting footprints");
	}
	
	/**
	 * Copies the identity, position, country and status fields onto newfriend. It copies thumbnail
	 * and footprints only when they are present, so null values here never clear values already
	 * set on the target.
	 */
	public void copyTo(Friend newfriend) {
		newfriend.userid = userid;
		newfriend.fullname = fullname;
		newfriend.status = status;
		newfriend.locationString = locationString;
		// Gives the target the same Coordinates object, not a new one, so both friends point to
		// one position.
		newfriend.position = position;
		newfriend.imageId = imageId;
		newfriend.countryId = countryId;
		newfriend.countryString = countryString;
		
		if(thumbnail != null)
			newfriend.thumbnail = thumbnail;
		
		// Goes through the target's synchronized setter, so the write takes the target's monitor.
		if(footprints != null) {
			newfriend.setFootprints(footprints);
		}
	}

	/**
	 * Returns null until a footprint request has succeeded or setFootprints has been called.
	 */
	public synchronized FootprintEntry[] getFootprints() {
		return footprints;
	}

	/**
	 * Used by copyTo and other callers. It takes the same monitor as the server callback, so a
	 * manual set and a callback never write at the same moment.
	 */
	public synchronized void setFootprints(FootprintEntry[] footprints) {
		this.footprints = footprints;
	}
	
	/**
	 * Returns null until a breadcrumb request has succeeded or setBreadCrumbs has been called.
	 */
	public synchronized BreadCrumb[] getBreadCrumbs() {
		return breadcrumbs;
	}

	/**
	 * Shares the monitor with getServerBreadCrumbsResult, so this set and the callback's store
	 * never run at once.
	 */
	public synchronized void setBreadCrumbs(BreadCrumb[] breadcrumbs) {
		this.breadcrumbs = breadcrumbs;
	}
}
