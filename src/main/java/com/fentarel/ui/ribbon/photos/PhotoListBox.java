/*
 * Fills a list box with one ListBoxPhotoItem per JPG file in a photo folder and makes disposal
 * wait for a running scan. populateListBox() raises loadingPhotos under photoLoadLock, lists the
 * folder, builds each item's thumbnail in turn on the calling thread, then clears the flag and
 * wakes waiters. dispose() checks the same flag under the lock and waits while a scan is running,
 * so the base list is not torn down mid-scan.
 */
package com.fentarel.ui.ribbon.photos;

import SelmeVel.Settings;

import com.fentarel.ui.formelements.ListBox;
import com.fentarel.ui.ribbon.RibbonForm;

import java.util.Enumeration;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

public class PhotoListBox extends ListBox
{    		            
    String searchFolder = "";
    
    private final Object photoLoadLock = new Object();
    private boolean loadingPhotos = false;
    
    public PhotoListBox(RibbonForm parent, int elementid)
    {
        super(parent, elementid);                
        searchFolder = System.getProperty("fileconn.dir.photos");
        System.out.println("Search folder: " + searchFolder);        
        // The platform photo directory is only printed; the folder actually scanned is the photos
        // subfolder of the footprint folder, and its trailing slash lets file names be appended
        // directly.
        searchFolder = Settings.getFootprintFolder() + "photos/";
    }
    
    public void initialise()
    {
        super.initialise();                
    }
    
    public void dispose()
    {
        synchronized(photoLoadLock)
        {
            if (loadingPhotos)
            {
                // Wait for the photo loading to finish
                try
                {
                    // wait() releases photoLoadLock, so populateListBox can take it to clear the
                    // flag and call notifyAll.
                    photoLoadLock.wait();
                }
                catch (InterruptedException ex)
                {
                }
            }
        }        
        super.dispose();        
    }
    
    public void populateListBox()
    {                
        synchronized(photoLoadLock)
        {
            loadingPhotos = true;
        }
        try
        {        
            // search  for all the images in searchFolder (a String)        
            System.out.println("Looking at : " + searchFolder);
            // The cast requires searchFolder to be a file connection URL; any failure here or in
            // listing skips straight to the catch, which still clears the flag.
            FileConnection dir = (FileConnection)Connector.open(searchFolder);
            if (dir.exists())
            {
                System.out.println("dir exitst");
            }
            if (dir.canRead())
            {
                System.out.println("can read");
            }
            else
            {
                System.out.println("can't read)");
            }

            // list all files
            Enumeration all = dir.list();
            while (all.hasMoreElements())
            {
                String fn = (String) all.nextElement();
                System.out.println("Got : " + fn);
            }
            
            // list all the images

            Enumeration flist = dir.list("*.JPG", false);
            // Only names matching "*.JPG" become items, with hidden files left out; the earlier
            // full listing is just printed. Each thumbnail is loaded before the next file is read,
            // so a large folder keeps loadingPhotos set for the whole run.
            while (flist.hasMoreElements())
            {
                String filename = (String) flist.nextElement();
                System.out.println("PhotoListbox: populateListBox: found: " + filename);                    
                ListBoxPhotoItem item = new ListBoxPhotoItem(searchFolder + filename);
                addItem(item);
                item.loadImage();   
            }

        }
        catch (Exception ex)
        {
            System.err.println(ex.getMessage());
            ex.printStackTrace();
        }
        // Also reached after any exception, so a waiting dispose is always released.
        synchronized(photoLoadLock)
        {
            loadingPhotos = false;
            photoLoadLock.notifyAll();
        }
    }
}
