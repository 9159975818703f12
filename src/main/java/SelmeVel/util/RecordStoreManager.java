package SelmeVel.util;

import SelmeVel.dto.PlayableShapeRecord;
import SelmeVel.footprint.FootprintEntry;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.location.Coordinates;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class RecordStoreManager {

    private RecordStore rs = null;
    static final String REC_STORE = "fentarel_footprint";   // App prefs recordstore


    private boolean isOpen = false;

    /** Opens RecStore */
    public synchronized void openRecStore() {
        if (isOpen) return;
        try {
            rs = RecordStore.openRecordStore(REC_STORE, true );
            isOpen = true;
        } catch (Exception e) {
        }
    }

    /** Closes RecStore */
    public synchronized void closeRecStore() {
        System.out.println("RecordStoreManager: Closing record store");
        if (!isOpen) return;
        System.out.println("RecordStoreManager: Record store was open");
        try {
            rs.closeRecordStore() ;
            System.out.println("RecordStoreManager: Record store closed");
            isOpen = false;
        } catch (Exception e) {
            
        }
    }

    /** Deletes the Record Store */
    public synchronized void clearRecordStore() {
        try {
            if (isOpen) {
                rs.closeRecordStore();
                isOpen = false;
            }
            RecordStore.deleteRecordStore( REC_STORE );
            rs = RecordStore.openRecordStore( REC_STORE, true);
            isOpen = true;
        } catch (RecordStoreException rex) { }
    }

    /** Returns a stored record as a string */
    private String readRecord(int recordID) throws RecordStoreException {
        String record = new String(getRecord(recordID));
        System.out.println("RecordStoreManager: Read Record " + recordID);
        return record;
    }

    private byte[] getRecord(int recordID) throws RecordStoreException {
        try {
            RecordEnumeration re = rs.enumerateRecords(null, null, false);
            while (re.hasNextElement()) {
                byte[] nextRec = re.nextRecord();
                // The first byte is the recordID
                if (nextRec != null && nextRec[0] == recordID) {
                     // If found return the record with the recordID byte stripped off
                     byte[] bstr = new byte[nextRec.length - 1];
                     for (int b = 0; b < bstr.length; b++) {
                         bstr[b] = nextRec[b + 1];
                     }
                     return bstr;
                }
            }
        } catch (RecordStoreException ex) {
            System.err.println("Recordstore not open");
            ex.printStackTrace();
            return null;
        }
        throw new RecordStoreException("Record not found");
    }


    /**
     * Search for the given record id.
     * @param recordID : the id stored in the first byte of the record
     * @return -1 if not found, else record index.
     */
    private int findRecord(byte recordID)
    {
        try
        {
            RecordEnumeration re = rs.enumerateRecords(null, null, false);
            int ridx;
            while (re.hasNextElement())
            {
                ridx = re.nextRecordId();
                byte[] nextRec = rs.getRecord(ridx);
                // The first byte is the recordID
                if ( nextRec != null && nextRec[0] == recordID )
                {
                    return ridx;
                }
            }
        }
        catch (RecordStoreException ex)
        {
            System.err.println("Recordstore not open");
            ex.printStackTrace();
            return -1;
        }
        return -1;
    }

    /** Stores byte[] as a record */
    private boolean writeRecord(int recordID, byte[]strbyte) {

        // Prepend the recordID
        byte[] rec = new byte[strbyte.length+1];
        rec[0] = (byte)recordID;
        if (strbyte.length>0){
            for (int i=0;i<strbyte.length;i++){
                rec[i+1] = strbyte[i];
            }
        }

        int ridx = findRecord((byte)recordID);
        if (ridx<0)
        {
            try {
                // Only add the record if there is data
                if (strbyte.length>0) rs.addRecord(rec, 0, rec.length);
                return true;
            } catch (Exception e) {
                return false;
            }
        }
        else{
            try {
                rs.setRecord(ridx, rec, 0, rec.length);
                return true;
            } catch (Exception e) {
                return false;
            }
        }

    }

    /** Stores a string as a record */
    private boolean writeRecord(int recordID, String str){

        byte[]strbyte = str.getBytes();

        boolean written = writeRecord(recordID, strbyte);

        if (written) System.out.println("RecordStoreManager: Wrote record: " + recordID);
        else System.out.println("RecordStoreManager: Failed to write record: " + recordID);

        return written;
    }

    public synchronized String getUsername(){
        try{
            return readRecord(0);
        }
        catch (Exception e){
            return "";
        }
        
    }
    public synchronized boolean saveUsername(String name){
        return writeRecord(0, name);
    }

    public synchronized String getPassword(){
        try{
            return readRecord(1);
        }
        catch (Exception e){
            return "";
        }
    }
    public synchronized boolean savePassword(String pass){
        return writeRecord(1, pass);
    }

    public synchronized String getCookie(){
        try{
            return readRecord(2);
        }
        catch (Exception e){
            return "";
        }
    }
    public synchronized boolean saveCookie(String cookie){
        return writeRecord(2, cookie);
    }

    public synchronized int getFootprintMode(){
        try{
            String strmode = readRecord(3);
            if (strmode == null) return 0;
            System.out.println(strmode);
            return Integer.parseInt(strmode);
        }
        catch (Exception e){
            return 0;
        }
    }
    public synchronized boolean saveFootprintMode(int mode){
        return writeRecord(3, Integer.toString(mode));
    }

   

    public synchronized FootprintEntry getCurrentFootprint() {
        try{
            FootprintEntry f=null;
            String s = readRecord(5);
            if (s == null || s.length()==0){
                return null;
            }

            int i=0;
            int j=0;

            i=s.indexOf(',');
            f= new FootprintEntry();
            f.name = s.substring(0,i).replace('\u0001', ',');
            j=s.indexOf(',',i+1);
            System.out.println("f.name: " + f.name);
            f.filename = s.substring(i+1,j).replace('\u0001', ',');
            i=j;
            j=s.indexOf(',',i+1);
            System.out.println("f.filename: " + f.filename);
            
            f.timezoneOffset = Integer.parseInt(s.substring(i+1,j));
            i=j;
            j=s.indexOf(',',i+1);
            System.out.println("f.timezoneOffset: " + f.timezoneOffset);
            f.guid = s.substring(i+1,j);
            i=j;
            j=s.indexOf(',',i+1);
            System.out.println("f.guid: " + f.guid);

            f.serverID = 0;
            String idstr = s.substring(i+1,j);
            if (idstr != null && idstr.length()>0){
                f.serverID = Integer.parseInt(idstr);
                if (f.serverID>0){
                    f.onServer=true;
                }
            }
             System.out.println("f.serverID: " + f.serverID);
             System.out.println("f.onServer: " + f.onServer);

            i=j;
            String st;
            if ((j=s.indexOf(',',i+1))>-1){
                st = s.substring(i+1,j);
            }
            else{
                st = s.substring(i+1);
            }
            f.lastservertime = 0;
            if (st != null && st.length()>0){
                f.lastservertime = Integer.parseInt(st);
            }
             System.out.println("f.lastservertime: " + f.lastservertime);

             // The following fields are optional so that shorter records still load
             // user id
             try{
                 i = j;
                 f.userID = 0;
                 if ((j=s.indexOf(',',i+1))>-1){
                     idstr = s.substring(i+1,j);
                 }
                 else{
                     idstr = s.substring(i+1);
                 }
                 if (idstr != null && idstr.length()>0){
                     f.userID = Long.parseLong(idstr);
                 }
             }
             catch (Exception e){
                 e.printStackTrace();
             }
             System.out.println("f.userID: " + f.userID);


             // facebook integration
             try{
                 i = j;
                 if (i>-1){
                    f.publishToFacebook = false;
                    if ((j=s.indexOf(',',i+1))>-1){
                        st = s.substring(i+1,j);
                    }
                    else{
                        st = s.substring(i+1);
                    }
                    if (st != null && st.length()>0){
                        f.publishToFacebook = Integer.parseInt(st)==1;
                    }
                 }
             }
             catch (Exception e){
                 e.printStackTrace();
             }
             System.out.println("f.publishToFacebook: " + f.publishToFacebook);

             // privacy settings
             try{
                 i = j;
                 if (i>-1){
                    f.publicity = "Private";
                    if ((j=s.indexOf(',',i+1))>-1){
                        st = s.substring(i+1,j);
                    }
                    else{
                        st = s.substring(i+1);
                    }
                    if (st != null && st.length()>0){
                        f.publicity = st;
                    }
                 }
             }
             catch (Exception e){
                 e.printStackTrace();
             }
             System.out.println("f.publicity: " + f.publicity);


            return f;
        }
        catch (RecordStoreException rs){
            return null;
        }
        catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }
    public synchronized boolean saveCurrentFootprint(FootprintEntry footprint){
        if (footprint == null) return writeRecord(5, "");
        // Commas in the name and the file name are stored as the character 1, so they don't split
        // the fields; getCurrentFootprint turns them back into commas
        return writeRecord(5, (""+ footprint.name).replace(',', '\u0001') + ","
                + (""+ footprint.filename).replace(',', '\u0001') + ","
                + footprint.timezoneOffset + ","
                + footprint.guid + ","
                + footprint.serverID + ","
                + footprint.lastservertime + ","
                + footprint.userID+","
                + (footprint.publishToFacebook?"1":"0")+","
                + footprint.publicity);
    }

    public synchronized int getVolume(){
        try{
            String value = readRecord(6);
            if (value == null) return 50;
            return Integer.parseInt(value);
        }
        catch (Exception e){
            return 50;
        }
    }

    public synchronized boolean saveVolume(int volume){
        return writeRecord(6, ""+volume);
    }

    public synchronized boolean saveLastPosition(Coordinates coords){

        return writeRecord(7,""+coords.getLatitude()+","+coords.getLongitude());
    }

    public synchronized Coordinates getLastPosition(){
        try{
            String value = readRecord(7);
            System.out.println(value);
            if (value != null){
                int splitIndex = value.indexOf(',');
                if (splitIndex > 0){
                    double lat = Double.parseDouble(value.substring(0,splitIndex));
                    double lon = Double.parseDouble(value.substring(splitIndex+1,value.length()));
                    return new Coordinates(lat,lon,0);
                }
            }

        }catch(Exception e){

        }
        return new Coordinates(-29.95224,25.0263438,0);
    }

    public synchronized boolean savePlayableShape(PlayableShapeRecord item){
        try {
            byte record[] = null;

            int recordid = findRecord((byte)10);
            if (recordid>0){
                record = rs.getRecord(recordid);
            }
            else{
                record = new byte[0];
            }
            ByteArrayInputStream s = new ByteArrayInputStream(record);
            DataInputStream dis = new DataInputStream(s);
            boolean found = false;
            try {
                if (record.length>0){
                    // skip the recordID byte
                    dis.read();
                    for (int i=1;i<record.length;i+=20){
                        long id = dis.readLong();
                        if (id == item.identifier){
                            //item already exists
                            //replace its entry and rewrite the whole record
                            found = true;
                            ByteArrayOutputStream bos = new ByteArrayOutputStream();
                            DataOutputStream dos = new DataOutputStream(bos);
                            bos.write(record, 1, i-1);
                            dos.writeLong(item.identifier);
                            dos.writeLong(item.lastplayedtime);
                            dos.writeInt(item.clipindex);
                            bos.write(record, i+20, record.length-(i+20));
                            byte newrecord[] = bos.toByteArray();
                            bos.close();
                            return writeRecord(10,newrecord);
                        }
                        else{//skip over the params for other items
                            dis.readLong();
                            dis.readInt();
                        }
                    }
                }
                if (found) return false; //do nothing

                //if here then item was not found in file
                ByteArrayOutputStream bos = new ByteArrayOutputStream(record.length+20);
                DataOutputStream dos = new DataOutputStream(bos);
                if (record.length>0){
                    dos.write(record, 1, record.length-1);
                }

                dos.writeLong(item.identifier);
                dos.writeLong(item.lastplayedtime);
                dos.writeInt(item.clipindex);
                byte newrecord[] = bos.toByteArray();
                bos.close();
                return writeRecord(10,newrecord);
                
            }
            catch (IOException ioe) {
                ioe.printStackTrace();                
                return false;
            }
        }
        catch (RecordStoreException ros) {
            ros.printStackTrace();
            return false;
        }
    }

    public synchronized PlayableShapeRecord getPlayableShape(long identifier){
        try {
            byte record[] = null;

            int recordid = findRecord((byte)10);
            if (recordid>0){
                record = rs.getRecord(recordid);
            }
            else{
                return null;
            }

            ByteArrayInputStream s = new ByteArrayInputStream(record);
            DataInputStream dis = new DataInputStream(s);
            try {
                // skip the recordID byte
                dis.read();
                while(true){
                    long id = dis.readLong();
                    long lasttimeplayed = dis.readLong();
                    int clipid = dis.readInt();
                    if (id == identifier) {
                        PlayableShapeRecord shapeRecord = new PlayableShapeRecord(id, lasttimeplayed, clipid);
                        System.out.println(shapeRecord);
                        return shapeRecord;
                    }
                }

            }
            catch (IOException ioe) {                
                return null;
            }
            finally {
                try {
                    s.close();
                }
                catch (IOException ioex) {
                    System.out.println("error closing the byte stream");
                    ioex.printStackTrace();
                }
            }
        }
        catch (RecordStoreException ros) {
            System.out.println("Some other record store exception");
            ros.printStackTrace();
            return null;
        }
    }

    public synchronized boolean saveLoginAtStartUpStatus(boolean login){
        return writeRecord(11, ""+login);
    }

    public synchronized boolean getLoginAtStartUpStatus(){
         try{
            String value = readRecord(11);
            if (value == null) return false;
            return value.startsWith("t");
        }
        catch (Exception e){
            return false;
        }
    }

    public synchronized boolean saveUserUpdatePeriod(long period){
        return writeRecord(12, ""+period);
    }

    public synchronized long getUserUpdatePeriod(){
        try{
            String value = readRecord(12);
            return Long.parseLong(value);
        }
        catch (Exception e){            
            return -1l;
        }
    }

    public synchronized boolean saveTrackMeStatus(boolean status){
        return writeRecord(13, ""+status);
    }

    public synchronized boolean getTrackMeStatus(){
         try{
            String value = readRecord(13);
            if (value == null) return true;
            return value.startsWith("t");
        }
        catch (Exception e){
            return true;
        }
    }

    public synchronized boolean saveZoomLevel(int level){
        return writeRecord(14, ""+level);
    }

    public synchronized int getZoomLevel(){
        try{
            String value = readRecord(14);
            if (value == null) return 3;
            return Integer.parseInt(value);
        }
        catch (Exception e){
            return 3;
        }
    }

    /**
     * Return true for first boot i.e. no footprint mode record exists yet
     * @return true if the footprint mode record cannot be read
     */
    public synchronized boolean isFirstBoot(){
       try{
            String strmode = readRecord(3);
            if (strmode == null) return true;            
            return false;
       }
       catch (Exception e){
           return true;
       }
    }

    public synchronized long getCurrentAdvertPackageId(){
        try{
            String value = readRecord(15);
            if (value == null) return 0l;
            return Long.parseLong(value);
        }
        catch (Exception e){
            return 0l;
        }
    }

    public synchronized boolean saveCurrentAdvertPackageId(long advertid){
        return writeRecord(15, ""+advertid);
    }
}
