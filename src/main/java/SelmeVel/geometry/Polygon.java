package SelmeVel.geometry;

import SelmeVel.util.Utils;

import java.util.Enumeration;
import java.util.Vector;

public class Polygon implements Shape {

	FixedPointCoordinate[] region = null;
	Rectangle boundingBox = null;
        private int area = 0;

	public Polygon(String loopStr, int tupleSize, boolean latFirst) throws ShapeException {
		// Treat spaces as separators so split sees them
        loopStr = loopStr.trim().replace(' ', ',');

		// Only the first two values of each tuple are read. In a 3-tuple the third is ignored.
		if(tupleSize != 2 && tupleSize != 3)
			throw new ShapeException("tupleSize must be either 2 or 3");

		// Seperate string into components
		String[] coords = Utils.split(loopStr,",");

		// Create region in the correct order
		int size = coords.length/tupleSize;
		region = new FixedPointCoordinate[size];

                // Initialise points
		FixedPointCoordinate bl = new FixedPointCoordinate(90.0, 180.0);
		// bl starts at the largest values and tr at the smallest, so the first point replaces
		// both.
		FixedPointCoordinate tr = new FixedPointCoordinate(-90.0, -180.0);

		try {
			for(int ii = 0; ii < coords.length; ii += tupleSize) {
				// Get the lat and lon (seperate out incase they are ordered
				// differently)

				double d1 = Double.parseDouble(coords[ii].trim());
				double d2 = Double.parseDouble(coords[ii + 1].trim());
                                double lat, lon;
                                if(latFirst) {
                                    lat = d1;
                                    lon = d2;
                                } else {
                                    lat = d2;
                                    lon = d1;
                                }

                                FixedPointCoordinate newpoint = new FixedPointCoordinate(lat, lon);

				// Ignore the third value

				// update the bounding box coordinates
				if(newpoint.latitude < bl.latitude)
					bl.latitude = newpoint.latitude;
				if(newpoint.latitude > tr.latitude)
					tr.latitude = newpoint.latitude;
				if(newpoint.longitude < bl.longitude)
					bl.longitude = newpoint.longitude;
				if(newpoint.longitude > tr.longitude)
					tr.longitude = newpoint.longitude;

				// Unlike the Vector constructor, no closing point is added here. The string must
				// repeat its first point for contains and getArea to treat the loop as closed.
				region[ii / tupleSize] = newpoint;
			}
			// Create bounding box for this region
			boundingBox = new Rectangle(bl, tr);
		} catch(NumberFormatException e) {
			// Parse failures and a truncated last tuple become ShapeException. The tuple-size
			// check above throws its own message.
			throw new ShapeException("Bad entry in loop string");
		} catch(ArrayIndexOutOfBoundsException e) {
			throw new ShapeException("Bad entry in loop string");
		}
	}

	public Polygon(Vector newregion){
		// if we are not already looped, expand the vector by 1 to allow us to
		// create a looped region
		int index;
		// firstElement and lastElement throw on an empty Vector. The loop test uses equals, so it
		// compares values.
		boolean looped = newregion.lastElement().equals(newregion.firstElement());
		if(looped)
			region = new FixedPointCoordinate[newregion.size()];
		else
			region = new FixedPointCoordinate[newregion.size() + 1];
		index = 0;
		FixedPointCoordinate bl = new FixedPointCoordinate(90.0, 180.0);
		FixedPointCoordinate tr = new FixedPointCoordinate(-90.0, -180.0);
		for(Enumeration e = newregion.elements(); e.hasMoreElements();) {
			FixedPointCoordinate newpoint = (FixedPointCoordinate) e
			        .nextElement();
			region[index++] = newpoint;
			// update the bounding box coordinates
			if(newpoint.latitude < bl.latitude)
				bl.latitude = newpoint.latitude;
			if(newpoint.latitude > tr.latitude)
				tr.latitude = newpoint.latitude;
			if(newpoint.longitude < bl.longitude)
				bl.longitude = newpoint.longitude;
			if(newpoint.longitude > tr.longitude)
				tr.longitude = newpoint.longitude;
		}
		if(!looped) {
			// This closes the loop, so the last entry is the same object as the first.
			region[index] = (FixedPointCoordinate) newregion.firstElement();
		}
		// Create bounding box for this region
		boundingBox = new Rectangle(bl, tr);
	}

   /**
	 * Even-odd crossing test for a point in the (looped) polygon.
	 */
	public boolean contains(FixedPointCoordinate q) {
		long xt = q.longitude;
		long yt = q.latitude;
		boolean inside = false;
		int npoints = region.length;
		// Start from the second-to-last point because the last one repeats the first. The region
		// needs at least two entries.
		long xold = region[npoints - 2].longitude;
		long yold = region[npoints - 2].latitude;

		for(int i = 0; i < npoints - 1; i++) {
			long xnew = region[i].longitude;
			long ynew = region[i].latitude;
			if(xnew > xold) {
				// The half-open longitude test makes a vertex shared by two edges count once. The
				// products stay within long: 3.6e9 * 1.8e9 = 6.48e18, below 9.22e18.
				if((xnew < xt) == (xt <= xold)
				        && (yt - yold) * (xnew - xold) < (ynew - yold)
				                * (xt - xold))
					inside = !inside;
			} else {
				if((xnew < xt) == (xt <= xold)
				        && (yt - ynew) * (xold - xnew) < (yold - ynew)
				                * (xt - xnew))
					inside = !inside;
			}
			xold = xnew;
			yold = ynew;
		}
		return (inside);
	}

        public int getArea() {
            // Zero means "not computed", so a polygon whose area truncates to 0 recomputes on
            // every call.
            if(area == 0) {
                double sum = 0;
                for (int i = 0; i < region.length-1; i++) {
                    FixedPointCoordinate c1 = region[i];
                    FixedPointCoordinate c2 = region[i+1];           
                    // The shoelace cross products are computed in double to avoid long overflow.
                    sum += (double) c1.longitude * c2.latitude - (double) c2.longitude * c1.latitude;
                }
                // Halving gives the shoelace area. The extra 1e6 leaves square degrees times 1e8,
                // so a 0.01 by 0.01 degree square gives 10000.
                sum = sum / 2e6;
                sum = Math.abs(sum);
                // The double-to-int cast clamps at Integer.MAX_VALUE, which is reached above
                // roughly 21 square degrees.
                area = (int) sum;
            }
            return area;
        }

	public FixedPointCoordinate[] getRegion() {
		// This returns the internal array. Edits to it are not reflected in boundingBox or the
		// cached area.
		return region;
	}

	// quick method to check to see if a point is in our bounding box
	// (which could mean it's in our polygon)
	public boolean inBoundingBox(FixedPointCoordinate p) {
		// Rectangle.contains is strict, so points on the box edge, including extreme vertices,
		// report false.
		return boundingBox.contains(p);
	}
}
