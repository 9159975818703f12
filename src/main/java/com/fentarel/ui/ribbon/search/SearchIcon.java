/*
 * Ribbon icon labelled "Search" whose initialise() creates a SearchForm and registers it through
 * setForm before the base initialisation; dispose() drops the form reference.
 */
package com.fentarel.ui.ribbon.search;

import com.fentarel.ui.ribbon.Ribbon;
import com.fentarel.ui.ribbon.RibbonIcon;

public class SearchIcon extends RibbonIcon
{
    SearchForm form = null;
    
    // Call initialise() before use
    public SearchIcon(Ribbon parent)
    {
	super(parent, "/res/search.png", "Search");
    }
    
    public void initialise()
    {
        form = new SearchForm(this);
        setForm(form);
        super.initialise();
    }
    
    public void dispose()
    {
        super.dispose();
        form = null;
    }         
}
