/*
 * Plain holder for a country's id, name and ISO 3166 code.
 */
package SelmeVel.dto;

public class Country {

	public int CountryId = 0;
	public String Name = "";
	public String Iso3166 = "";
	
	public Country() { 
	
	}

}
