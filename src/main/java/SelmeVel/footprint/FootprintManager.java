package SelmeVel.footprint;

import SelmeVel.Settings;
import SelmeVel.TourismRadioMIDlit;
import SelmeVel.geometry.FixedPointCoordinate;
import SelmeVel.location.GPSListener;
import SelmeVel.net.Listeners.SaveFootprintListener;
import SelmeVel.net.Listeners.SaveFootprintPointsListener;
import SelmeVel.util.Utils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.TimeZone;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.location.Coordinates;
import javax.microedition.location.Location;

public class FootprintManager implements GPSListener, SaveFootprintListener, SaveFootprintPointsListener {
        
    /**
     * Guards currentFootprint and ptnewFootprint across the GPS callback, server result callbacks
     * and UI calls.
     */
    private final Object footprintLock = new Object();
    private Location ptlastLocation;
    /**
     * Append stream to the current footprint file. It is null between writes.
     */
    private OutputStream outStream=null;
    private FootprintEntry currentFootprint;
    private int footprintMode=0;
    private boolean enabled=true;
    private long lastServerUpdateTime=0;
    private String errorString;
    private FootprintModeChangedListener footprintModeListener=null;
    private FootprintManager instance=null;
    /**
     * True means the next GPS fix is stored whatever its distance from the previous one.
     */
    private boolean ptnewFootprint=true;
    
    /**
     * Recording stays off until enable() is called, in spite of the field's initial value.
     */
    public FootprintManager() {            
        currentFootprint=null;
        footprintMode=0;
        enabled=false;
        instance=this;                        
    }
    
    public void setFootprintModeChangedListener(FootprintModeChangedListener listener) {
        footprintModeListener=listener;
    }
        
    /*
        Sets the current footprint. If saveToServer is set, the mode is register
        footprints (2) and the footprint is not yet on the server, then its unsent
        points (or the last known location) are sent to the server.
     */
    public void setCurrentFootprint(FootprintEntry footprint,boolean saveToServer) {
        synchronized(footprintLock) {
            ptnewFootprint=true;
            currentFootprint=footprint;
                    
            if(saveToServer && footprintMode==2 && !currentFootprint.onServer) {
                System.out.println("FootprintManager: getting unsent points");
                Vector unsentpoints=getUnsentPoints(footprint);
                // getUnsentPoints returns at least one point whenever the file holds any record.
                // The last-location point is only built when the file is empty or unreadable.
                if(unsentpoints==null || unsentpoints.size()==0 ) {
                    System.out.println("FootprintManager: settingCurrentFootprint. lastLocation is: "+ptlastLocation);
                     if(ptlastLocation==null || ptlastLocation.isValid()==false) {
                         return;
                     } else {
                        FootprintPoint p=new FootprintPoint();
                        p.flags=0;
                        // Coordinates from the GPS are sent as decimal-degree strings, the same
                        // form getUnsentPoints produces from the stored fixed-point ints.
                        p.lat=""+ptlastLocation.getQualifiedCoordinates().getLatitude();
                        p.lon=""+ptlastLocation.getQualifiedCoordinates().getLongitude();
                        p.timestamp=Utils.getCurrentTime();
                        if(unsentpoints==null)
                            unsentpoints=new Vector();
                        unsentpoints.addElement(p);
                    }
                }
                TourismRadioMIDlit.fentarelComms.asyncSaveFootprintToServer(currentFootprint, unsentpoints, currentFootprint.publicity,this);
            }
        }        
    }

    /**
     * grabs unsent points from a footprint and syncs them to the server(s)
     * @param footprint the footprint to make current and sync
     * @return false if there were no unsent points and no valid last location
     */
    public boolean syncLocalFootprint(FootprintEntry footprint) {
        synchronized(footprintLock) {
            ptnewFootprint=true;
            currentFootprint=footprint;
             
            System.out.println("FootprintManager: getting unsent points");
            Vector unsentpoints=getUnsentPoints(footprint);
            if(unsentpoints==null  || unsentpoints.size()==0 ) {
                System.out.println("FootprintManager: settingCurrentFootprint. lastLocation is: "+ptlastLocation);
                 if(ptlastLocation==null || ptlastLocation.isValid()==false) {
                     return false;
                 } else {
                    FootprintPoint p=new FootprintPoint();
                    p.flags=0;
                    p.lat=""+ptlastLocation.getQualifiedCoordinates().getLatitude();
                    p.lon=""+ptlastLocation.getQualifiedCoordinates().getLongitude();
                    p.timestamp=Utils.getCurrentTime();
                    if(unsentpoints==null)
                        unsentpoints=new Vector();
                    unsentpoints.addElement(p);
                }
            }
            // A footprint without a server ID is created on the server together with its points;
            // otherwise only the points are appended.
            if ( !currentFootprint.onServer ) {
                TourismRadioMIDlit.fentarelComms.asyncSaveFootprintToServer(footprint, unsentpoints, currentFootprint.publicity,this);
            } else {
                TourismRadioMIDlit.fentarelComms.saveFootprintPoints(footprint.serverID, unsentpoints, true, this);
            }
            return true;
        }
    }
    
    public FootprintEntry getCurrentFootprint() {
        synchronized(footprintLock) {
            return currentFootprint;
        }
    }
       
    public void setMode(int mode) {        
        //Flush the points if the mode is register footprints and there are unsent points
        flushUnsentPoints();
        System.out.println("FootprintManager: setMode : "+mode);
        if(mode==0) {
            synchronized(footprintLock) {
                currentFootprint=null;
            }
        }
        
        lastServerUpdateTime=0;

        ptnewFootprint=true;
        lastServerUpdateTime=0;
        footprintMode=mode;
        if(footprintModeListener!=null)
            footprintModeListener.footprintModeChanged(mode);
    }
    
    public int getMode() {
        return footprintMode;
    }
    
    public Location getLastLocation() {
        return ptlastLocation;
    }
    
    public void enable() {
        System.out.println("FootprintManager: enabled");
        enabled=true;
    }
    
    /**
     * Closing the stream here keeps the file from staying open while recording is off.
     */
    public void disable() {
        System.out.println("FootprintManager: disabled");
        enabled=false;
        try {
            if(outStream!=null) {
                outStream.close();
                outStream=null;
            }
        } catch(IOException ex) {
            //Don't worry about not being able to close the output item.
        }
    }
    
    public void providerStateChanged(int newState) {      
    }

    public String getErrorString() {
        return errorString;
    }
    
    public void setGPSPosition(Location pos) {
        if(pos.isValid()==false)
            return;
        
        //The previous position is here so that we can tell the distance moved since the last location
        Location previousLocation=ptlastLocation;
        
        // The last location is stored even when recording is off or disabled, so that
        // setCurrentFootprint and syncLocalFootprint can seed a new footprint from it.
        ptlastLocation=pos;
        if(footprintMode==0 || !enabled)
            return;
        
        Coordinates coords=pos.getQualifiedCoordinates();
        FixedPointCoordinate c=new FixedPointCoordinate(coords);
        
        int timestamp=Utils.getCurrentTime();
        
        synchronized(footprintLock) {
            if(currentFootprint==null) {
                System.err.println("FootprintManager: Current footprint is null");
                return;
            }

            /*
             * Add the point if either of the following are satisfied:
             *  1) It is a new footprint
             *  2) The distance to the last location is greater than the footprint radius
             */
            if( ptnewFootprint || coords.distance(previousLocation.getQualifiedCoordinates())>Settings.footprintRadius) {

                if(previousLocation!=null)
                    System.out.println("distance "+coords.distance(previousLocation.getQualifiedCoordinates()));

                ptnewFootprint=false;

                //Save the location to the file
                boolean started=addPointToFile((int)c.latitude,(int)c.longitude,timestamp);

                //Tell MIDLIt that the footprint has been updated
                TourismRadioMIDlit.instance.addPointToFootprint(pos.getQualifiedCoordinates(),started?(byte)1:(byte)0);

                currentFootprint.lasttime=timestamp;
                if(footprintMode==2) {
                    //This is important for unregistered footprints. For these
                    //we need to save them to the server as soon as possible
                    //so that they get a server ID. For these we do
                    //this regardless of the update time
                    if(currentFootprint.onServer) {
                        // For footprints already on the server, uploads are limited to one per
                        // footprintServerUpdateInterval milliseconds. lastServerUpdateTime is
                        // reset to 0 by setMode so the next point after a mode change is sent at
                        // once.
                        if(System.currentTimeMillis()-lastServerUpdateTime>Settings.footprintServerUpdateInterval){
                            TourismRadioMIDlit.fentarelComms.saveFootprintPoints(currentFootprint.serverID,getUnsentPoints(currentFootprint),false,this);
                            lastServerUpdateTime=System.currentTimeMillis();
                        }
                    } else {
                                
                        // In this branch onServer is false, so every accepted point requests a
                        // save until a save result marks the footprint as on the server.
                        long userid=TourismRadioMIDlit.fentarelComms.getUserID();
                        //Make sure that the footprint gets to the server if it isn't there yet or has no user
                        if(!currentFootprint.onServer || (currentFootprint.userID==0) ) {
                            TourismRadioMIDlit.fentarelComms.asyncSaveFootprintToServer(currentFootprint,getUnsentPoints(currentFootprint),currentFootprint.publicity,this);
                        }

                        //Make sure that the footprint gets to the server if this a different user
                        if(currentFootprint.userID!=0 && ( (userid!=0) && userid!=currentFootprint.userID) ) {
                            TourismRadioMIDlit.fentarelComms.asyncSaveFootprintToServer(currentFootprint,getUnsentPoints(currentFootprint),currentFootprint.publicity,this);
                        }
                    }
                }
            }
        } //End of synchronized section
    }
    
    /**
     * Appends one record to the current footprint's file and returns true when that record starts
     * or restarts a path. The output stream is reopened at the end of the file on each call and
     * closed again afterwards, so outStream is null between calls. On an IOException or a
     * SecurityException the point is not stored.
     */
    private boolean addPointToFile(int latitude, int longitude, int timestamp) {
        
        boolean started=false;
        
        if(currentFootprint==null)
            return false;
        
        try {
            boolean created=false;
            if(outStream==null) {
                FileConnection dir=(FileConnection)Connector.open(Settings.getFootprintFolder());

                if(!dir.exists())
                    dir.mkdir();
                dir.close();

                FileConnection fileConnection=(FileConnection)Connector.open(currentFootprint.filename,Connector.READ_WRITE);
                if(!fileConnection.exists()) {
                    fileConnection.create();
                    created=true;
                }

                //A zero length file is treated as a new file, so the header gets written
                if(!created && fileConnection.fileSize()==0)
                    created=true;

                outStream=fileConnection.openOutputStream(fileConnection.fileSize());
                fileConnection.close();
            }
            
            DataOutputStream dos=new DataOutputStream(outStream);
            if(dos!=null) {
                
                //Write the header for a new file
                if(created) {
                    // File layout: int version, then UTF key and value pairs ending in an empty
                    // UTF string, then 13-byte records of flags byte, int timestamp, int
                    // longitude, int latitude. Readers only expect the flags byte when the version
                    // is above 1.
                    dos.writeInt(2);  //The file's version number

                    dos.writeUTF("GUID");
                    dos.writeUTF(currentFootprint.guid);

                    dos.writeUTF("TIMEZONE");
                    dos.writeUTF(""+currentFootprint.timezoneOffset);

                    dos.writeUTF("");  //When we meet the null string we know that we are at the last point

                    //First point duplicated (timestamp is 1 before, lat and lon 1 after)
                    //This is to allow the timestamps of the paths to work even if the first point
                    // doesn't have a reading (eg when a path gets restarted)
                    dos.writeByte(1);
                    // The copy sits one second earlier and one fixed-point unit off in each axis.
                    // For timestamp 1000 and latitude 515000000, it is written as 999 and
                    // 515000001 ahead of the real record.
                    dos.writeInt(timestamp-1);
                    dos.writeInt(longitude+1);
                    dos.writeInt(latitude+1);

                    //Restart the current path if necessary
                    currentFootprint.started=true;
                    started=true;
                }
                
                //Make sure that the Path started flag is set in the footprint
                if(!currentFootprint.started) {
                        dos.writeByte(1);   //For now set flags to 1 if it is a restart...
                        currentFootprint.started=true;
                        started=true;
                } else {
                    dos.writeByte(0);
                }
                
                dos.writeInt(timestamp);
                dos.writeInt(longitude);    //All longitudes and latitudes should be in fixed point, int format
                dos.writeInt(latitude);
            }
            
            dos.flush();
            dos.close();
            outStream=null;
        } catch(IOException ex) {
            System.err.println("Problem with adding footprint point: "+ex.getMessage());
        } catch(SecurityException ec) {
            /*
             * File system permission was refused. Raise a popup so that the
             * user knows what's happening.
             */
            System.out.println("Security exception in addPointsToFile - setting footprint mode to disabled");
            TourismRadioMIDlit.instance.showPopupMessage("Permission Error",5000,true);
            
        }
        
        return started;
    }
    
    private void flushUnsentPoints() {
        if(footprintMode==2 && currentFootprint!=null) {
            // Equal times mean the server already has the newest stored point, so nothing is sent.
            if(currentFootprint.lastservertime!=currentFootprint.lasttime ) {
                // The Runnable's fields are set on the calling thread when it is constructed. The
                // server ID and unsent points are therefore taken before setMode changes the mode
                // or clears the footprint, and only the upload runs on the new thread.
                Thread t=new Thread(new Runnable() {
                    final long footprintserverID=currentFootprint.serverID;
                    final Vector unsentpoints=getUnsentPoints(currentFootprint);
                    public void run() {
                        // Inside the anonymous Runnable, "this" is the Runnable, so the manager is
                        // passed through the instance field.
                        TourismRadioMIDlit.fentarelComms.saveFootprintPoints(footprintserverID,unsentpoints,true,instance);
                    }
                });
                t.start();
            }
        }
    }
    
    /**
     * Reads every record of a footprint file, ignoring lastservertime. Fixed-point ints are
     * divided by 10,000,000, so 515000000 becomes "51.5". Any IOException returns the points read
     * so far.
     */
    public static Vector getFootprintPoints(FootprintEntry entry) {
        Vector points=new Vector();
        DataInputStream dis=null;
        try {
            dis=Connector.openDataInputStream(entry.filename);
            int version=dis.readInt(); //this will be used as the version number

            System.out.println("FootprintManager: footprint version is: "+version);
            //Skip the header entries up to the empty string
            while(dis.readUTF().length()!=0) {

            }
            
            int lon=0;
            int lat=0;
            int time=0;
            byte flags=0;
            while(true) {
                // Version 1 files have no flags byte, and their points keep flags 0.
                if(version>1)
                    flags=dis.readByte();
                time = dis.readInt();
                lon= dis.readInt();
                lat= dis.readInt();
                
                FootprintPoint point=new FootprintPoint();
                point.flags=flags;
                point.timestamp=time;
                point.lat=""+(((double)lat)/FixedPointCoordinate.MULTIPLIER);
                point.lon=""+(((double)lon)/FixedPointCoordinate.MULTIPLIER);
                
                System.out.println("FootprintManager: reading point "+point);
                
                points.addElement(point);
            }
        } catch (EOFException e) {
            //We have got to the end of the file - the points list is completed.
        } catch(IOException ex) {
            System.err.println("FootprintManager: unable to get all points from the footprint");
            ex.printStackTrace();
        } finally {
            try {
                if(dis!=null) {
                    dis.close();
                    dis=null;
                }
            } catch(IOException ioe) {}
        }        
        return points;
    }
    
    //This method gets any points which haven't been sent to the server.
    public synchronized Vector getUnsentPoints(FootprintEntry footprint) {
        
        int lon=0;
        int lat=0;
        int time=0;
        byte flags=0;
        
        Vector points=new Vector();
        if(footprint==null)
            return points;
        
        DataInputStream dis=null;
        try {
            
            if(outStream!=null) {
                outStream.close();
                outStream=null;
            }
                
            dis=Connector.openDataInputStream(footprint.filename);
            if(dis!=null) {
                int version=dis.readInt(); //this will be used as the version number

                //Skip the header entries up to the empty string
                while(dis.readUTF().length()!=0) {
                }
                
                //Skip the points the server has already seen
                while(true) {
                    if(version>1)
                        flags=dis.readByte();
                    time = dis.readInt();
                    lon= dis.readInt();
                    lat= dis.readInt();
                    if(time>footprint.lastservertime)
                        break;
                }
                
                // Each pass adds the record already read, then reads the next one. An
                // EOFException, including one in the middle of a record, ends the list without
                // adding that partial record.
                while(true) {
                    FootprintPoint point=new FootprintPoint();
                    point.flags=flags;
                    point.timestamp=time;
                    point.lat=""+(((double)lat)/FixedPointCoordinate.MULTIPLIER);
                    point.lon=""+(((double)lon)/FixedPointCoordinate.MULTIPLIER);

                    points.addElement(point);
                    
                    if(version>1)
                        flags=dis.readByte();
                    time = dis.readInt();
                    lon= dis.readInt();
                    lat= dis.readInt();
                }
            }
        } catch (EOFException e) {
            //We have got to the end of the file - the points list is completed.
        } catch(IOException ex) {
            System.err.println("Error when reading from the current footprint file to try to update the server");
        } finally {
            try {
                if(dis!=null) {
                    dis.close();
                    dis=null;
                }
            } catch(IOException ioe) {}
        }        
    
        //If there are no points which haven't been saved then return the last point read
        if(points.size()==0 && time>0) {
            //We have to make sure that the points we send doesnt have the same timestamp as the last point that the server saw for this footprint.
            //If it does then it will never count any new points (but it will appear to have been successful).
            //This is a bit of a fudge - we should always return 0 points if there aren't any unsent ones.
            
            FootprintPoint point=new FootprintPoint();
            // The +1 is in fixed-point units, i.e. one ten-millionth of a degree. A last record of
            // time 1000 and lat 515000000 gives timestamp 1001 and lat "51.5000001".
            point.timestamp=time+1;
            point.lat=""+(((double)lat+1)/FixedPointCoordinate.MULTIPLIER);
            point.lon=""+(((double)lon+1)/FixedPointCoordinate.MULTIPLIER);
            points.addElement(point);
        }
        return points;
    }    
    
    public void saveFootprintResult(boolean status,FootprintEntry footprint, String errorString) {
        if(status && footprint!=null) {
            synchronized(footprintLock) {
                if(currentFootprint==null)
                    return;
                // Results are matched to the current footprint by guid. A result for another
                // footprint replaces the current footprint with the returned entry.
                if(footprint.guid.compareTo(currentFootprint.guid)==0) {
                    currentFootprint.serverID=footprint.serverID;
                    currentFootprint.lastservertime=footprint.lastservertime;
                    currentFootprint.onServer=true;
                    currentFootprint.userID=footprint.userID;
                    return;
                } else {
                    System.out.println("FootprintManager: the saved footprint isn't the same as the current one");
                    currentFootprint=footprint;
                }
            }
        } else {            
            TourismRadioMIDlit.instance.showPopupMessage("Unable to save footprint. "+errorString+" Will try again shortly",5000,true);
        }
        System.err.println(errorString);        
    }

    
    public void saveFootprintPointsResult(boolean status, int lastServerTime, String errorString) {
        if(status) {
            synchronized(footprintLock) {
                if(currentFootprint==null)
                    return;
                // Getting this right matters because getUnsentPoints skips every record with a
                // timestamp up to lastservertime.
                currentFootprint.lastservertime=lastServerTime;
            }
        } else {            
            TourismRadioMIDlit.instance.showPopupMessage(errorString,2000,false);
            System.err.println(errorString);
        }
    }
    
    /*
     * Creates a new, empty footprint and returns it - or if anything goes wrong it returns null
     */
    public FootprintEntry createNewFootprint(String name) {
         
        FootprintEntry entry=new FootprintEntry();
        entry.filename=Settings.getFootprintFolder()+name+".trfp";
        entry.name=name;
        entry.guid=makeGUID(getLastLocation());
        // getRawOffset is in milliseconds and leaves out daylight saving. It is later written into
        // the file header as a string.
        entry.timezoneOffset=TimeZone.getDefault().getRawOffset();
        entry.onServer=false;
                
        try {
             System.out.println("FootprintManager: getting a new footprint name in createNewFootprint");
             // On a SecurityException or IOException the method returns null rather than an entry
             // with a filename that may clash.
             entry.filename=Utils.getNewFilename(entry.filename); //Make sure that the filename isn't already in use
        } catch(SecurityException ex) {
            entry=null;
            ex.printStackTrace();
        } catch(IOException ioe) {
            System.out.println("IO error");
            entry=null;
            ioe.printStackTrace();
        } 
        
        System.out.println("FootprintManager: createNewFootprint Finished");
        return entry;
    }
    
     /*
     * Generates the guid. Uses the imei on devices where it can be read; on the
     * others it uses a hash of the position and the current time
     */
    public static String makeGUID(Location pos) {
        // Vendor properties are tried in turn, and the first non-null value is used.
        String imei=System.getProperty("com.nokia.mid.imei");
        if(imei==null)
            imei=System.getProperty("com.nokia.imei");
        if(imei==null)
            imei=System.getProperty("phone.imei");
        if(imei==null)
            imei=System.getProperty("IMEI");
        if(imei==null)
            imei=System.getProperty("com.motorola.IMEI");
        if(imei==null)
            imei=System.getProperty("phone.imei");  //SE
        if(imei==null)
            imei=System.getProperty("com.lge.imei");
        if(imei==null)
            imei=System.getProperty("com.siemens.IMEI");
        if(imei==null) {
            imei=System.getProperty("com.sonyericsson.imei");
        }
        if(imei==null) {
            imei=System.getProperty("com.samsung.imei");
        }
         
        //If the imei is null (we are on an unsupported platform) then use the location
        //and the current time to generate the guid
        if(imei==null) {
            String posHash="";
            if(pos!=null && pos.isValid()==true) {
                // With no valid position the guid is only the current time in milliseconds.
                posHash=""+pos.getQualifiedCoordinates().hashCode()+"-";
            } 
            return posHash+System.currentTimeMillis();
        } else {
            return imei+"-"+System.currentTimeMillis();
        }
    }
    
    public void dispose() {
        if(footprintMode==2 && currentFootprint!=null) {
            if(currentFootprint.lastservertime!=currentFootprint.lasttime ) {
                // Unlike flushUnsentPoints, this upload runs on the calling thread, before the
                // mode and the current footprint are saved to RMS.
                TourismRadioMIDlit.fentarelComms.saveFootprintPoints(currentFootprint.serverID,getUnsentPoints(currentFootprint),true,this);
            }
        }

        TourismRadioMIDlit.rmsManager.saveFootprintMode(footprintMode);
        if(currentFootprint!=null) {
            TourismRadioMIDlit.rmsManager.saveCurrentFootprint(currentFootprint);
        }
            
        try {
            if(outStream!=null) {
                outStream.close();
                outStream=null;
            }
        } catch(IOException ex) {
            //Ignore these errors
        }
        System.out.println("FootprintManager: Disposed");
    }
    
    /*
     * Gets the available footprints from the footprint folder and returns them in an array
     */
    public FootprintEntry[] getLocalFootprints() {
        String folder=Settings.getFootprintFolder();
        Vector footprints=new Vector();
        try {
            FileConnection dir=(FileConnection)Connector.open(folder);
            // Files whose entry cannot be built by fromFile are skipped. Errors other than
            // SecurityException leave the list built up to that point.
            Enumeration flist=dir.list("*.trfp",false);
            while(flist.hasMoreElements()) {
                String name=(String)flist.nextElement();
                String filename=folder+name;
                FootprintEntry footprintentry=FootprintEntry.fromFile(filename);
                if(footprintentry!=null) {
                    footprints.addElement(footprintentry);
                }
            }            
            dir.close();
        } catch(SecurityException securityEx) {
            System.err.println("Access denied opening file in getLocalFootprints: "+securityEx.getMessage());
            footprints.removeAllElements(); //Make sure we don't return a partial list
        } catch(Exception ex) {
            System.out.println(ex.getMessage());
        }        
        
        FootprintEntry[] fps=new FootprintEntry[footprints.size()];
        for(int i=0;i<fps.length;i++)
            fps[i]=(FootprintEntry)footprints.elementAt(i);        
        return fps;
    }
    
    /*
     * Merges the footprint lists into a single one in a vector.
     */
    public Vector mergeFootprintLists(Vector localentries,FootprintEntry[] remoteentries) {
        // Returns the remote entries in their order first, with local entries of the same guid in
        // their place. The local copies take the server ID and timezone and are marked on the
        // server. Remaining local entries follow. The caller's localentries is emptied, except
        // when remoteentries is null, in which case it is returned unchanged.
        if(remoteentries==null)
            return localentries;
        
        Vector mergedList=new Vector();
        
        FootprintEntry localentry;
        for(int i=0;i<remoteentries.length;i++) {
            localentry=null;
            Enumeration e=localentries.elements();
            while(e.hasMoreElements()) {
                localentry=(FootprintEntry)e.nextElement();
                if(localentry.guid.compareTo(remoteentries[i].guid)==0) {
                    localentry.serverID=remoteentries[i].serverID;
                    localentry.timezoneOffset=remoteentries[i].timezoneOffset;
                    localentry.onServer=true;
                    break;
                }
                localentry=null;
            }
            if(localentry!=null) {
                mergedList.addElement(localentry);
                localentries.removeElement(localentry);
            } else {
                mergedList.addElement(remoteentries[i]);
            }
        }
        Enumeration e=localentries.elements();
        while(e.hasMoreElements()) {
            mergedList.addElement(e.nextElement());
        }
        localentries.removeAllElements();
        return mergedList;
    }
}
