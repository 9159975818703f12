/*
 * Ribbon icon labelled "Photos" that owns a PhotoForm, created in initialise(), and can start
 * filling that form's photo list without blocking its caller.
 */
package com.fentarel.ui.ribbon.photos;

import com.fentarel.ui.ribbon.Ribbon;
import com.fentarel.ui.ribbon.RibbonIcon;

public class PhotoIcon extends RibbonIcon
{    	
    PhotoForm form = null;
    
    public PhotoIcon(Ribbon parent)
    {
        super(parent, "/res/photos.png", "Photos");
    }
    
    public void initialise()
    {
        form = new PhotoForm(this);
        setForm(form);
        super.initialise();
    }
    
    public void dispose()
    {
        super.dispose();
        form = null;
    }
    
    public void loadImages()
    {
        // Scanning and thumbnail decoding run on this new thread; initialise() must have run
        // first, or form is null here.
        Thread t = new Thread(new Runnable()
        {
            public void run()            
            {
                form.loadImages();                
            }
        });
        t.start();
    }    
}
