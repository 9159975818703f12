/*
 * Holds one breadcrumb record and builds arrays of them from a text reply laid out as
 * "Breadcrumbs.<i>.<Field>: value" lines, each ended by a carriage return. parseFromList reads the
 * count through Properties.getProperty, then looks up a fixed sequence of keys for each index. It
 * fills the fields whose keys are found and keeps the defaults for the rest. A single search
 * cursor only moves forward, so the keys must appear in the order the code reads them. Any parse
 * failure makes the whole call return null rather than a partial array.
 */
package SelmeVel.dto;

import SelmeVel.media.ImagePair;
import SelmeVel.util.Properties;

import javax.microedition.location.Coordinates;

public class BreadCrumb {
   public long userId = 0;
   public long breadcrumbId = 0;
   public int categoryId = 0;
   public String cityName = "";
   public String countryCode = ""; // iso3166
   public String description = "";
   public long imageId = 0;
   public long languageId = 1;
   public String location = "";
   public String name = "";
   /**
    * Stays null when the reply has no position key or sends an empty value.
    */
   public Coordinates position = null;
   public String publicity = "FriendsOnly";
   public String tags = "";
   public ImagePair imagePair = null;
   public int createdOn = 0;
	public BreadCrumb() {
	}

    public static BreadCrumb parseMessage(String message)
   {
       BreadCrumb crumb = null;
       return crumb;
   }

    /**
     * Returns an array of exactly Breadcrumbs._count entries. A count that is not a number makes
     * parseInt throw, and the catch below turns that into null.
     */
    public static BreadCrumb[] parseFromList(String message)
   {
       try
       {
           int count = Integer.parseInt(Properties.getProperty(message,"Breadcrumbs._count"));
           BreadCrumb[] crumbs = new BreadCrumb[count];
           // Each value runs up to the next carriage return
           int pointsStart = 0;
           for(int i=0;i<count;i++)
           {
               crumbs[i] = new BreadCrumb();
				   int firstnewline = -1;
				   String ss = "";
				   String loc = "";

               int tempIdx = -1;           
           
           
               ss = "Breadcrumbs."+i+".BreadcrumbId: ";
					// Every field follows the same steps: find the key from the cursor, move the
					// cursor to it, then take the text between the key and the next '\r'. If no
					// '\r' follows, indexOf gives -1 and substring throws, which aborts the whole
					// parse.
					tempIdx = message.indexOf(ss,pointsStart);
					if(tempIdx>-1) { 
						pointsStart = tempIdx;
						firstnewline = message.indexOf('\r',pointsStart);
						loc = message.substring(pointsStart+ss.length(),firstnewline);
					   // Long.parseLong throws on an empty or non-numeric value, which also ends
					   // in null.
					   crumbs[i].breadcrumbId = Long.parseLong(loc);
					}
           System.out.println("Breadcrumbs.breadcrumbId: "+crumbs[i].breadcrumbId);

           
           
					ss = "Breadcrumbs."+i+".UserId: ";
					tempIdx = message.indexOf(ss,pointsStart);
					if(tempIdx>-1) { 
						pointsStart = tempIdx;
						firstnewline = message.indexOf('\r',pointsStart);
						loc = message.substring(pointsStart+ss.length(),firstnewline);
						crumbs[i].userId = Long.parseLong(loc);
					}
           System.out.println("Breadcrumbs.UserId: "+crumbs[i].userId);

           
           
           
               ss = "Breadcrumbs."+i+".CreatedOn: ";
					tempIdx = message.indexOf(ss,pointsStart);
					if(tempIdx>-1) { 
						pointsStart = tempIdx;
						firstnewline = message.indexOf('\r',pointsStart);
						loc = message.substring(pointsStart+ss.length(),firstnewline);
					   crumbs[i].createdOn = (int)Integer.parseInt(loc);
					}
           System.out.println("Breadcrumbs.createdOn: "+crumbs[i].createdOn);

           
           
           
               ss = "Breadcrumbs."+i+".Name: ";
					tempIdx = message.indexOf(ss,pointsStart);
					if(tempIdx>-1) { 
						pointsStart = tempIdx;
						firstnewline = message.indexOf('\r',pointsStart);
						loc = message.substring(pointsStart+ss.length(),firstnewline);
					   crumbs[i].name = loc;
					}
           System.out.println("Breadcrumbs.name: "+crumbs[i].name);

           
           
           
               ss = "Breadcrumbs."+i+".Position: ";
					tempIdx = message.indexOf(ss,pointsStart);
					if(tempIdx>-1) { 
						pointsStart = tempIdx;
						firstnewline = message.indexOf('\r',pointsStart);
						loc = message.substring(pointsStart+ss.length(),firstnewline);
						// The value is "lat,lon" split at the first comma. For example,
						// "51.5,-0.12" gives latitude 51.5 and longitude -0.12, with altitude
						// fixed at 0. A value without a comma makes substring throw.
						if(loc!=null&&loc.length()>0) { 
							double lat = Double.parseDouble(loc.substring(0,loc.indexOf(',')));
							double lon = Double.parseDouble(loc.substring(loc.indexOf(',')+1));
							crumbs[i].position = new Coordinates(lat,lon,0f);
						} else { 
							// An empty value explicitly clears the position.
							crumbs[i].position = null;
						}
					}
           System.out.println("Breadcrumbs.position: "+crumbs[i].position);

           
           
           
               ss = "Breadcrumbs."+i+".Location: ";
					tempIdx = message.indexOf(ss,pointsStart);
					if(tempIdx>-1) { 
						pointsStart = tempIdx;
						firstnewline = message.indexOf('\r',pointsStart);
						loc = message.substring(pointsStart+ss.length(),firstnewline);
					   crumbs[i].location = loc;
					}
           System.out.println("Breadcrumbs.location: "+crumbs[i].location);

           
           
               ss = "Breadcrumbs."+i+".ImageId: ";
					tempIdx = message.indexOf(ss,pointsStart);
					if(tempIdx>-1) { 
						pointsStart = tempIdx;
						firstnewline = message.indexOf('\r',pointsStart);
						loc = message.substring(pointsStart+ss.length(),firstnewline);
					   crumbs[i].imageId = Long.parseLong(loc);
					}
           System.out.println("Breadcrumbs.imageId: "+crumbs[i].imageId);

           
           
           
               ss = "Breadcrumbs."+i+".CategoryId: ";
					tempIdx = message.indexOf(ss,pointsStart);
					if(tempIdx>-1) { 
						pointsStart = tempIdx;
						firstnewline = message.indexOf('\r',pointsStart);
						loc = message.substring(pointsStart+ss.length(),firstnewline);
					   crumbs[i].categoryId = Integer.parseInt(loc);
					}
           System.out.println("Breadcrumbs.imageId: "+crumbs[i].imageId);

           
           
           
               ss = "Breadcrumbs."+i+".Tags: ";
					tempIdx = message.indexOf(ss,pointsStart);
					if(tempIdx>-1) { 
						pointsStart = tempIdx;
						firstnewline = message.indexOf('\r',pointsStart);
						loc = message.substring(pointsStart+ss.length(),firstnewline);
					   crumbs[i].tags = loc;
					}
           System.out.println("Breadcrumbs.tags: "+crumbs[i].tags);

           
           
               ss = "Breadcrumbs."+i+".Description: ";
					tempIdx = message.indexOf(ss,pointsStart);
					if(tempIdx>-1) { 
						pointsStart = tempIdx;
						firstnewline = message.indexOf('\r',pointsStart);
						loc = message.substring(pointsStart+ss.length(),firstnewline);
					   crumbs[i].description = loc;
					}
           System.out.println("Breadcrumbs.description: "+crumbs[i].description);

           
           
           
               ss = "Breadcrumbs."+i+".City.Name: ";
					tempIdx = message.indexOf(ss,pointsStart);
					if(tempIdx>-1) { 
						pointsStart = tempIdx;
						firstnewline = message.indexOf('\r',pointsStart);
						loc = message.substring(pointsStart+ss.length(),firstnewline);
					   crumbs[i].cityName = loc;
					}
           System.out.println("Breadcrumbs.cityName: "+crumbs[i].cityName);

           
           
           
               ss = "Breadcrumbs."+i+".Country.Iso3166: ";
					tempIdx = message.indexOf(ss,pointsStart);
					if(tempIdx>-1) { 
						pointsStart = tempIdx;
						firstnewline = message.indexOf('\r',pointsStart);
						loc = message.substring(pointsStart+ss.length(),firstnewline);
					   crumbs[i].countryCode = loc;
					}
           System.out.println("Breadcrumbs.countryCode: "+crumbs[i].countryCode);

       }
          return crumbs;
       }
       catch(Exception ex)
       {
       // Printing the trace and returning null discards every crumb parsed so far.
       ex.printStackTrace();
       return null;
       }
   }

}
