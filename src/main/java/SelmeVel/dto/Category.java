/*
 * Holds a category id and name and parses arrays of them from "Categories.<i>.CategoryId" and
 * "Categories.<i>.Name" lines. It uses a forward-only cursor, so each category's id must come
 * before its name.
 */
package SelmeVel.dto;

import SelmeVel.util.Properties;

public class Category {

	public int id;
	public String name = "";
	
	public Category() { 
		
	}

	
	
	public static Category[] parseMessage(String message) { 
		try { 
			
			// The array length comes from Categories._count. Any exception, including a bad count
			// or a value with no '\r' after it, returns null.
			int count = Integer.parseInt(Properties.getProperty(message,"Categories._count"));
			Category[] categories = new Category[count];
			int pointsStart = 0;
			for(int i=0;i<count;i++) { 
				categories[i] = new Category();
			
				int firstnewline = -1;
				String ss = "";
				String loc = "";

				int tempIdx = -1;

				ss = "Categories."+i+".CategoryId: ";
				tempIdx = message.indexOf(ss,pointsStart);
				if(tempIdx>-1) { 
					pointsStart = tempIdx;
					firstnewline = message.indexOf('\r',pointsStart);
					loc = message.substring(pointsStart+ss.length(),firstnewline);
					categories[i].id = Integer.parseInt(loc);
				}
				ss = "Categories."+i+".Name: ";
				tempIdx = message.indexOf(ss,pointsStart);
				if(tempIdx>-1) { 
					pointsStart = tempIdx;
					firstnewline = message.indexOf('\r',pointsStart);
					loc = message.substring(pointsStart+ss.length(),firstnewline);
					categories[i].name = loc;
				}
			}
			return categories;
		} catch(Exception ex) { 
			ex.printStackTrace();
		}
		return null;
	}
}
