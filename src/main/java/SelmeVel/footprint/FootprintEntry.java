/*
 * Describes a recorded footprint, built either from a local binary file or from server text
 * responses, and rewrites that file to store a new server id. The binary file starts with an int
 * version and GUID and TIMEZONE key/value strings, then from version 3 a SERVERID pair, then
 * further pairs ended by an empty string. After the header come point records of an optional flag
 * byte (version 2 onward) and an int timestamp, lon and lat. fromFile and
 * updateFootprintFileServerID both walk this layout, while parseFromList and parseFromMessage read
 * "Footprint(s).Field: value" lines ended by carriage returns.
 */
package SelmeVel.footprint;

import Syslog.syslog;

import SelmeVel.Settings;
import SelmeVel.util.Properties;
import SelmeVel.util.Utils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

public class FootprintEntry
{
	public static final int[] COLOURS = {15586304, 16087296, 12680465, 7590422, 3433892, 7688315, 13369344};
	public long serverID;
	public String guid;
	public String name;
	public int timezoneOffset;
	public String filename;
	public int lasttime = 0;
	public int lastservertime = 0;
	public boolean onServer = false;
	public long userID = 0l;
	public String userName = "";
	public boolean started = false;
	public int version = 1;
	public boolean publishToFacebook = false;
	public String publicity = "FriendsOnly";
	public String description = "";
	public String tags = "";

	public String countryCode = "";
	public String cityName = "";

	/**
	 * Reads only the header and the timestamps of the first one or two points. The name is the
	 * file name without its folder and its last five characters, so "/fp/Walk.trfp" gives "Walk".
	 * Any IOException other than the tolerated EOF closes the stream and returns null.
	 */
	public static FootprintEntry fromFile(String filename)
	{
		FootprintEntry newentry = new FootprintEntry();
		newentry.filename = filename;
		int ind = filename.lastIndexOf('/');
		newentry.name = filename.substring(ind + 1, filename.length() - 5);
		System.out.println("FootprintEntry: opened footprint: " + filename);
		DataInputStream input = null;
		try
		{
			input = Connector.openDataInputStream(filename);
			newentry.version = input.readInt();
			String key = input.readUTF();
			if ("GUID".compareTo(key) == 0)
			{
				newentry.guid = input.readUTF();
			}

			key = input.readUTF();
			if ("TIMEZONE".compareTo(key) == 0)
			{
				newentry.timezoneOffset = Integer.parseInt(input.readUTF());
				System.out.println("FootprintEntry: reading footprint: Timezone = " + newentry.timezoneOffset);
			}

			if (newentry.version > 2)
			{
				key = input.readUTF();
				if ("SERVERID".compareTo(key) == 0)
				{
					newentry.serverID = Long.parseLong(input.readUTF());
					System.out.println("FootprintEntry: reading footprint: serverid = " + newentry.serverID);
					// A positive id marks the footprint as already uploaded.
					newentry.onServer = newentry.serverID > 0l;
				}
			}

			// Reads and discards strings until an empty one ends the header; the loop starts from
			// whichever key was read last.
			while (key.length() > 0)
			{
				key = input.readUTF();
				System.out.println("FootprintEntry: reading footprint: " + key);
			}
			if (newentry.version > 1)
			{
				input.readByte();
			}
			// Timestamp of the first point; its lon and lat are skipped.
			newentry.lasttime = input.readInt();
			input.readInt();
			input.readInt();
			// When a second point is present, its timestamp replaces lasttime. EOF here is
			// ignored, so a file with one point keeps the first timestamp.
			try
			{
				if (newentry.version > 1)
				{
					input.readByte();
				}
				newentry.lasttime = input.readInt();
				input.readInt();
				input.readInt();
			}
			catch (EOFException eofex)
			{
			}

			input.close();
		}
		catch (IOException eex)
		{
			eex.printStackTrace();
			try
			{
				if (input != null)
					input.close();
			}
			catch (IOException e)
			{
			}
			return null;
		}

		return newentry;
	}

	/**
	 * Copies the file into filename + "_temp", rewriting the header to hold footprint.serverID and
	 * copying the points unchanged. Only when the copy ends at EOF is the original deleted and the
	 * temp file renamed into its place, so a failure partway leaves the original intact.
	 */
	public static void updateFootprintFileServerID(FootprintEntry footprint)
	{
		String filename = footprint.filename;
		String tempFilename = footprint.filename + "_temp";
		DataOutputStream tempOut = null;
		DataInputStream dataIn = null;
		FileConnection tempConn = null;
		FileConnection sourceConn = null;
		boolean createdTemp = false;
		try
		{
			// The source is opened read-only and the temp file write-only. create() fails if a
			// temp file already exists, which sends control to the IOException path and leaves the
			// original untouched.
			sourceConn = (FileConnection)Connector.open(filename, Connector.READ);
			System.out.println("FootprintEntry: opening: " + filename);
			tempConn = (FileConnection)Connector.open(tempFilename, Connector.WRITE);
			System.out.println("FootprintEntry: creating: " + tempFilename);
			tempConn.create();
			if (sourceConn.exists() == false)
			{
				System.out.println("FootprintEntry: footpritn file doesn't exist: " + filename);
				return;
			}
			dataIn = sourceConn.openDataInputStream();
			tempOut = tempConn.openDataOutputStream();
			int version = dataIn.readInt();
			// Version 1 files are left as they are, and nothing is written into the empty temp
			// file.
			if (version < 2)
			{
				System.out.println("FootprintEntry: footprint version is too small: " + version);
			}
			else
			{
				int tempVersion = version;
				// Version 2 files lack the SERVERID pair, so the copy is stamped version 3 to
				// match the header written below.
				if (version == 2)
					tempVersion = 3;
				tempOut.writeInt(tempVersion);
				System.out.println("FootprintEntry: written tempVersion: " + tempVersion);
				String key = dataIn.readUTF();
				String guid = "";
				if ("GUID".compareTo(key) == 0)
				{
					guid = dataIn.readUTF();
					tempOut.writeUTF("GUID");
					tempOut.writeUTF(guid);
					System.out.println("FootprintEntry: written guid: " + guid);
				}
				String tzone = "";
				key = dataIn.readUTF();
				if ("TIMEZONE".compareTo(key) == 0)
				{
					tzone = dataIn.readUTF();
					tempOut.writeUTF("TIMEZONE");
					tempOut.writeUTF(tzone);
					System.out.println("FootprintEntry: written timezone: " + tzone);
				}
				boolean wroteServerId = false;
				key = dataIn.readUTF();
				if ("SERVERID".compareTo(key) == 0)
				{
					// the old server id is replaced by the current one
					dataIn.readUTF();
					tempOut.writeUTF("SERVERID");
					tempOut.writeUTF(""+footprint.serverID);
					wroteServerId = true;
					System.out.println("FootprintEntry: written serverid: " + footprint.serverID);
					key = dataIn.readUTF();
				}
				// Copies the remaining key/value pairs: each pass writes a key, reads and writes
				// its value, then reads the next key.
				while (key.length() > 0)
				{
					tempOut.writeUTF(key);
					key = dataIn.readUTF();
					tempOut.writeUTF(key);
					key = dataIn.readUTF();
				}
				// Files without a SERVERID pair get one appended after the other pairs, before the
				// empty terminator.
				if (wroteServerId == false)
				{
					tempOut.writeUTF("SERVERID");
					tempOut.writeUTF(""+footprint.serverID);
				}
				tempOut.writeUTF("");
				tempOut.flush();
				System.out.println("FootprintEntry: written end of header and flushed");
				// copy points until the end of the file is reached
				while (true)
				{
					// Each record is copied field by field in stored order: flag, timestamp, lon,
					// lat.
					byte flag = dataIn.readByte();
					tempOut.writeByte(flag);
					int timestamp = dataIn.readInt();
					tempOut.writeInt(timestamp);
					int lon = dataIn.readInt();
					tempOut.writeInt(lon);
					int lat = dataIn.readInt();
					tempOut.writeInt(lat);
					syslog.println("FootprintEntry: lon: " + lon + " lat: " + lat);
					syslog.println("FootprintEntry: copied point");
				}
			}
		}
		catch (EOFException eof)
		{
			//reached end of file
			System.out.println("FootprintEntry: reached end of file");
			// Only this path triggers the replace step below.
			createdTemp = true;
		}
		catch (IOException ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			try
			{
				if (sourceConn != null && sourceConn.isOpen())
					sourceConn.close();
				if (dataIn != null)
					dataIn.close();
					if (tempOut != null)
					{
						tempOut.flush();
						tempOut.close();
					}
				if (tempConn != null && tempConn.isOpen())
					tempConn.close();
			}
			catch (IOException e)
			{
			}
		}

		if (createdTemp)
		{
			try
			{
				System.out.println("Utils: deleting: " + filename);
				// Reopened in the default read-write mode, because the earlier connection was
				// read-only and is now closed.
				sourceConn = (FileConnection)Connector.open(filename);
				if (sourceConn != null && sourceConn.exists())
				{
					sourceConn.delete();
				}
				sourceConn.close();
				int idx = filename.lastIndexOf('/');
				// FileConnection.rename takes a bare name within the same directory, so the folder
				// part is stripped.
				String nfilename = filename.substring(idx + 1);
				System.out.print("Utils: renaming: " + tempFilename);
				System.out.println(" to " + filename);
				tempConn = (FileConnection)Connector.open(tempFilename);
				if (tempConn != null && tempConn.exists())
				{
					tempConn.rename(nfilename);
				}
				tempConn.close();
			}
			catch (IOException ex)
			{
				ex.printStackTrace();
			}
		}
	}

	public String toString()
	{
		return name + " : " + filename + " On Server? " + onServer;
	}

	/**
	 * Replaces path separators and '%' with '_': "a/b%c" becomes "a_b_c".
	 */
	private static String toFileName(String name)
	{
		if (name == null)
			return null;
		return name.replace('/', '_').replace('\\', '_').replace('%', '_');
	}

	/**
	 * Reads the entry count from "Footprints._count", then reads the fields
	 * "Footprints.<i>.<Field>: " for each index. searchFrom carries over between entries, so
	 * entries and fields must appear in ascending order. Any exception, including a missing
	 * carriage return or a non-numeric value, discards the whole array and returns null.
	 */
	public static FootprintEntry[] parseFromList(String list)
	{
		try
		{
			int count = Integer.parseInt(Properties.getProperty(list, "Footprints._count"));
			FootprintEntry[] footprints = new FootprintEntry[count];
			int searchFrom = 0;
			for (int i = 0; i < count; i++)
			{
				footprints[i] = new FootprintEntry();
				int lineEnd = -1;

				String marker = "";
				String value = "";
				int index = -1;

				marker = "Footprints." + i + ".FootprintId: ";
				index = list.indexOf(marker, searchFrom);
				if (index > -1)
				{
					searchFrom = index;
					lineEnd = list.indexOf((char)13, searchFrom);
					value = list.substring(searchFrom + marker.length(), lineEnd);
					// Parsed as an int, so an id outside the int range throws and fails the whole
					// list.
					footprints[i].serverID = Integer.parseInt(value);
				}
				System.out.println("Footprint.footprintid: " + footprints[i].serverID);

				marker = "Footprints." + i + ".Name: ";
				index = list.indexOf(marker, searchFrom);
				if (index > -1)
				{
					searchFrom = index;
					lineEnd = list.indexOf((char)13, searchFrom);
					value = list.substring(searchFrom + marker.length(), lineEnd);
					footprints[i].name = value;
				}
				System.out.println("Footprint.name: " + footprints[i].name);

				marker = "Footprints." + i + ".Guid: ";
				index = list.indexOf(marker, searchFrom);
				if (index > -1)
				{
					searchFrom = index;
					lineEnd = list.indexOf((char)13, searchFrom);
					value = list.substring(searchFrom + marker.length(), lineEnd);
					footprints[i].guid = value;
				}
				System.out.println("Footprint.guid: " + footprints[i].guid);

				marker = "Footprints." + i + ".TimeZoneOffset: ";
				index = list.indexOf(marker, searchFrom);
				if (index > -1)
				{
					searchFrom = index;
					lineEnd = list.indexOf((char)13, searchFrom);
					value = list.substring(searchFrom + marker.length(), lineEnd);
					footprints[i].timezoneOffset = Integer.parseInt(value);
				}
				System.out.println("Footprint.timezoneOffset: " + footprints[i].timezoneOffset);

				marker = "Footprints." + i + ".EndTime: ";
				index = list.indexOf(marker, searchFrom);
				if (index > -1)
				{
					searchFrom = index;
					lineEnd = list.indexOf((char)13, searchFrom);
					value = list.substring(searchFrom + marker.length(), lineEnd);
					footprints[i].lasttime = Integer.parseInt(value);
				}
				System.out.println("Footprint.EndTime: " + footprints[i].lasttime);
				// Server-only entries have no local file, hence the empty filename.
				footprints[i].onServer = true;
				footprints[i].filename = "";
			}
			return footprints;
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return null;
	}

	/**
	 * Parses a single "Footprint.<Field>: " message the same way as parseFromList, then chooses a
	 * local .trfp path in the footprint folder based on the sanitized name.
	 */
	public static FootprintEntry parseFromMessage(String list)
	{
		try
		{
			FootprintEntry footprint = new FootprintEntry();
			int searchFrom = 0;
			int lineEnd = -1;

			String marker = "";
			String value = "";
			int index = -1;

			marker = "Footprint.FootprintId: ";
			syslog.println("LIST_RESPONSE" + list);
			index = list.indexOf(marker, searchFrom);
			syslog.println("tempIdx " + index);
			if (index > -1)
			{
				searchFrom = index;
				lineEnd = list.indexOf((char)13, searchFrom);
				value = list.substring(searchFrom + marker.length(), lineEnd);
				syslog.println("footprint.serverID" + String.valueOf(Integer.parseInt(value)));
				footprint.serverID = Integer.parseInt(value);
			}

			marker = "Footprint.Name: ";
			index = list.indexOf(marker, searchFrom);
			if (index > -1)
			{
				searchFrom = index;
				lineEnd = list.indexOf((char)13, searchFrom);
				value = list.substring(searchFrom + marker.length(), lineEnd);
				footprint.name = value;
			}

			marker = "Footprint.Guid: ";
			index = list.indexOf(marker, searchFrom);
			if (index > -1)
			{
				searchFrom = index;
				lineEnd = list.indexOf((char)13, searchFrom);
				value = list.substring(searchFrom + marker.length(), lineEnd);
				footprint.guid = value;
			}

			marker = "Footprint.TimeZoneOffset: ";
			index = list.indexOf(marker, searchFrom);
			if (index > -1)
			{
				searchFrom = index;
				lineEnd = list.indexOf((char)13, searchFrom);
				value = list.substring(searchFrom + marker.length(), lineEnd);
				footprint.timezoneOffset = Integer.parseInt(value);
			}

			marker = "Footprint.EndTime: ";
			index = list.indexOf(marker, searchFrom);
			if (index > -1)
			{
				searchFrom = index;
				lineEnd = list.indexOf((char)13, searchFrom);
				value = list.substring(searchFrom + marker.length(), lineEnd);
				footprint.lasttime = Integer.parseInt(value);
			}
			footprint.onServer = true;

			try
			{
				System.out.println("FootprintEntry: Getting a new filename from parseFromMessage");
				// The name goes through toFileName, so separators in it cannot change the target
				// folder. If getNewFilename fails, the current time in milliseconds becomes the
				// base name instead.
				footprint.filename = Utils.getNewFilename(Settings.getFootprintFolder() + toFileName(footprint.name) + ".trfp");
			}
			catch (IOException oe)
			{
				oe.printStackTrace();
				System.err.println("Error getting a new file name - assigning random name");
				footprint.filename = Settings.getFootprintFolder() + System.currentTimeMillis() + ".trfp";
			}
			return footprint;
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return null;
	}
}
