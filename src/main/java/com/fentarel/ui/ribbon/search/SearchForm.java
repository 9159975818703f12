package com.fentarel.ui.ribbon.search;

import com.fentarel.ui.ribbon.RibbonForm;
import com.fentarel.ui.ribbon.RibbonIcon;

/**
 * Ribbon form for search. initialise and dispose only defer to RibbonForm and add no elements of
 * their own.
 */
public class SearchForm extends RibbonForm
{
    /**
     * This is the constructor
     * @param parent The parent ribbon icon for this form
     */
    public SearchForm(RibbonIcon parent)
    {
	super(parent);
				
    }		     
	    		            
    public void initialise()
    {
        super.initialise();                
        
        
    }
    
    public void dispose()
    {
        super.dispose();                                
        
    }   
}
