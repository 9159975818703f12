/*
 * Builds a Trip from a text message of "prefix.Field: value" lines ended by carriage returns, and
 * derives a lazily cached bounding rectangle from its two corner coordinates. parseMessage fills
 * the public fields, and getBoundingBox later combines the two corners.
 */
package SelmeVel.dto;

import SelmeVel.geometry.FixedPointCoordinate;
import SelmeVel.geometry.Rectangle;

/**
 * Data class encapsulating trip meta data.
 *
 */
public class Trip
{
	public long tripId;
	public FixedPointCoordinate bottomLeft;
	public FixedPointCoordinate topRight;
	/**
	 * Built on the first call to getBoundingBox and reused after that.
	 */
	private Rectangle boundingBox;
	public int lastModifiedOn = 0;
	public String tripName = "";

	/**
	 * Fields are looked up in a fixed order, and each search starts where the last found marker
	 * began, so fields must appear in that order. Any parse failure, such as a missing carriage
	 * return, prints the trace and yields null.
	 */
	public static Trip parseMessage(String pfx, String msg)
	{
		if (msg == null || msg.length() == 0) return null;
		try
		{
			int searchFrom = 0;
			Trip trip = new Trip();
			int lineEnd = -1;

			String marker = "";
			String value = "";
			int index = -1;

			marker = pfx + ".TripId: ";
			index = msg.indexOf(marker, searchFrom);
			if (index > -1)
			{
				searchFrom = index;
				// Character 13 is a carriage return; if none follows, substring throws and the
				// whole parse yields null.
				lineEnd = msg.indexOf((char)13, searchFrom);
				value = msg.substring(searchFrom + marker.length(), lineEnd);
				trip.tripId =  Long.parseLong(value);
			}

			marker = pfx + ".Name: ";
			index = msg.indexOf(marker, searchFrom);
			if (index > -1)
			{
				searchFrom = index;
				lineEnd = msg.indexOf((char)13, searchFrom);
				value = msg.substring(searchFrom + marker.length(), lineEnd);
				trip.tripName = value;
			}

			marker = pfx + ".LastModifiedOn: ";
			index = msg.indexOf(marker, searchFrom);
			if (index > -1)
			{
				searchFrom = index;
				lineEnd = msg.indexOf((char)13, searchFrom);
				value = msg.substring(searchFrom + marker.length(), lineEnd);
				trip.lastModifiedOn = Integer.parseInt(value);
			}

			marker = pfx + ".BoundingBox.SouthWest: ";
			index = msg.indexOf(marker, searchFrom);
			if (index > -1)
			{
				searchFrom = index;
				lineEnd = msg.indexOf((char)13, searchFrom);
				value = msg.substring(searchFrom + marker.length(), lineEnd);
				if (value != null && value.length() > 0)
				{
					// The value splits at its first comma: "52.5,13.4" gives lat 52.5 and lon
					// 13.4.
					double lat = Double.parseDouble(value.substring(0, value.indexOf(',')));
					double lon = Double.parseDouble(value.substring(value.indexOf(',') + 1));
					trip.bottomLeft = new FixedPointCoordinate(lat, lon);
				}
			}

			marker = pfx + ".BoundingBox.NorthEast: ";
			index = msg.indexOf(marker, searchFrom);
			if (index > -1)
			{
				searchFrom = index;
				lineEnd = msg.indexOf((char)13, searchFrom);
				value = msg.substring(searchFrom + marker.length(), lineEnd);
				if (value != null && value.length() > 0)
				{
					double lat = Double.parseDouble(value.substring(0, value.indexOf(',')));
					double lon = Double.parseDouble(value.substring(value.indexOf(',') + 1));
					trip.topRight = new FixedPointCoordinate(lat, lon);
				}
			}
			
			return trip;
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return null;
	}

	public Rectangle getBoundingBox()
	{
		// Both corners are needed; the rectangle is cached, so corners changed afterwards are not
		// reflected in it.
		if (boundingBox == null && topRight != null && bottomLeft != null)
		{
			boundingBox = new Rectangle(bottomLeft, topRight);
		}
		return boundingBox;
	}
}
