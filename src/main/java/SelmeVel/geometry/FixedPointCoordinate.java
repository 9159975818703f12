/*
 * Holds a latitude and longitude as longs in degrees scaled by ten million, so 51.5 degrees is
 * stored as 515000000 and the Dbl getters return 51.5. The equals and hashCode methods both use
 * only the two scaled values, so they stay consistent.
 */
package SelmeVel.geometry;

import javax.microedition.location.Coordinates;

public class FixedPointCoordinate {

	public long latitude;
	public long longitude;

	public static final long MULTIPLIER = 10000000;

	/**
	 * Takes values that are already scaled and stores them as given.
	 */
	public FixedPointCoordinate(long newlat, long newlon) {
		latitude = newlat;
		longitude = newlon;
	}

	public FixedPointCoordinate(double newlat, double newlon) {
		// The cast truncates toward zero, so digits past the seventh decimal place are dropped,
		// not rounded.
		latitude = (long) (newlat * MULTIPLIER);
		longitude = (long) (newlon * MULTIPLIER);
	}

	public FixedPointCoordinate(Coordinates coords) {
		latitude = (long) (coords.getLatitude() * MULTIPLIER);
		longitude = (long) (coords.getLongitude() * MULTIPLIER);
	}

	public String toString() {
		return "(" + latitude + ", " + longitude + ")";
	}

	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof FixedPointCoordinate))
			return false;
		// object must be FixedPointCoordinate at this point
		FixedPointCoordinate p = (FixedPointCoordinate) obj;
		return p.latitude == latitude && p.longitude == longitude;
	}
    
    public double getLatitudeDbl()
    {
        return ((double) latitude) / MULTIPLIER;    
    }
    
    public double getLongitudeDbl()
    {
         return ((double) longitude) / MULTIPLIER;    
    }
	public int hashCode() {
		// start with prime number
		int hash = 7;
		// 41 is also a prime number, good for multiplying
		hash = 41 * hash + (int) (latitude ^ (latitude>>>32));
		hash = 41 * hash + (int) (longitude ^ (longitude>>>32));
		return hash;
	}

}
