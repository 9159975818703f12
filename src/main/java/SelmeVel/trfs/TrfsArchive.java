package SelmeVel.trfs;

import SelmeVel.geometry.FixedPointCoordinate;
import SelmeVel.geometry.Rectangle;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

/**
 * Represents a TRFS2 archive file
 * 
 * @see    #TrfsArchive(String)
 */
public class TrfsArchive {

	/**
	 * Folder beside the archive that holds the Manifest and the loose clip files. It is the
	 * archive path without its extension, plus a trailing slash.
	 */
	private String dataFolder;
	// Keys handed to GaloisStream when decoding the clip files, read from the manifest
	private int lfsr0;
	private int lfsr1;
	private int lfsr2;
	private int lastModifiedOn;
	private FixedPointCoordinate bottomLeft;
	private FixedPointCoordinate topRight;
    private Rectangle boundingBox;
    private String  fileName;
    private String  archiveName;
    private long    fileSize;
    private Hashtable   tableOfContents;
    private int filesCount;
    
	/**
	 * One table-of-contents entry: the byte offset from the start of the archive file and the byte
	 * length.
	 */
	public class TrfsFile {
        private int offset;
        public  int length;    
	}

    /**
     * Constructs a TrfsArchive with the provided file
     *
     * @param fileName TRFS2 file to be represented by object
     */
	public TrfsArchive( String fileName ) throws IOException, TrfsArchiveException {
		// Only the manifest is read here. The table of contents stays unloaded until loadArchive
		// or getClipsCount runs. Keys stay 0 if the manifest has no int fields 1 to 3.
		this.lfsr0 = 0;
		this.lfsr1 = 0;
		this.lfsr2 = 0;
		this.lastModifiedOn = 0;
		this.fileName = fileName;
		this.dataFolder = fileName.substring( 0, fileName.lastIndexOf( '.' ) ); // /trhd/01701_01702.trfs2 -> /trhd/01701_01702
		// The trailing slash lets file names be appended directly. The fileName must contain a
		// '.', otherwise substring throws.
		this.dataFolder = dataFolder + "/";
        readPackageManifest();
	}
	
	/**
     * Loads in trfs file
     *      
     * @throws IOException                      - if the end-of-archive cannot be located or file not found
     * @throws TrfsArchiveException
     * @see #getClipsCount()
     */
    public void loadArchive() throws IOException, TrfsArchiveException {
        openArchive();
    }

    /*
     * Opens and returns an InputStream for the TRFS archive file.
     */
    private InputStream openArchiveFile() throws IOException {
        return Connector.openInputStream( fileName );
    }

    /**
     * Returns the total size of the sound clip files in bytes
     */
    public long getArchiveSize() throws IOException{
    	FileConnection fileConn = null;
    	try {
	    	fileConn = (FileConnection)Connector.open(  dataFolder, Connector.READ );
	        Enumeration sounds = fileConn.list("*.snd", true);
	        int archiveSize = 0;
	        while (sounds.hasMoreElements()) {
	          String oneFile = (String) sounds.nextElement();
	          FileConnection smallFile = (FileConnection) Connector.open( dataFolder + oneFile, Connector.READ);
	          archiveSize += (int)smallFile.fileSize();
	          smallFile.close();
	        }
	        return archiveSize;
    	}
    	finally {
    		if (fileConn != null) fileConn.close();
    	}
    }

	private void readPackageManifest() throws IOException {
		// The manifest is a separate file in dataFolder, not an entry inside the archive.
		DataInputStream dis = Connector.openDataInputStream( this.dataFolder + "Manifest" );
		this.parseManifest( dis );
		dis.close();
	}
    /*
     * Reads and interprets the archive's Table of Contents.
     */
    private void readTableOfContents(DataInputStream dataStream)
                                        throws TrfsArchiveException, IOException {
    	// TOC layout: an int count, then for each entry an int offset, an int length and a UTF
    	// name. A repeated name replaces the earlier entry, but filesCount still counts both.
    	int tocLength = dataStream.readInt();
        tableOfContents = new Hashtable();

        for (int i = 0; i < tocLength; i++) {
            TrfsFile trfsFile   = new TrfsFile();
            trfsFile.offset     = dataStream.readInt();
            trfsFile.length     = dataStream.readInt();
            tableOfContents.put(dataStream.readUTF(), trfsFile);
        }
    	filesCount = tocLength; 
    }
    
    /**
     * Re-reads the whole archive on every call. Errors are swallowed and the last count is
     * returned, which is 0 if the archive never loaded.
     */
    public int getClipsCount(){
    	try {
			openArchive();
		} catch (TrfsArchiveException e) {
		} catch (IOException e) {
		}
    	return filesCount;
    }
    /**
     *  Opens the archive for reading and parses the
     *  Table of Contents
     *
     * @throws TrfsArchiveException         - self contained exception
     * @throws IOException                  - error opening or accessing archive file
     */
    private void openArchive() 
                                throws TrfsArchiveException, IOException {
        FileConnection  fileConnection   = null;
        InputStream     archiveStream    = null;
        DataInputStream dataStream       = null;
        try {
            // Preliminary checks on the archive file
            fileConnection = (FileConnection) Connector.open(fileName, Connector.READ);
            if( fileConnection == null){
            	System.out.println("file does not exist");
            }
            // The archive ends with an 8-byte trailer: an int TOC offset, then the signature
            // "TFS2". Anything under 12 bytes cannot hold a trailer plus data.
            fileSize = fileConnection.fileSize();
            if (fileSize < 12) {
                throw new TrfsArchiveException("File too small to be a valid archive");
            }

            // Get the offset of the Table of Contents
            archiveStream       = fileConnection.openInputStream();
            // Positions the stream at the trailer. For a 1000-byte file it skips 992, so the
            // offset is read from bytes 992 to 995 and the signature from 996 to 999.
            if (archiveStream.skip(fileSize - 8) != fileSize - 8) {
                throw new TrfsArchiveException("Error getting TOC offset");
            }
            dataStream          = new DataInputStream(archiveStream);
            int tableOffset     = dataStream.readInt();

            // Verify the file signature
            byte[] signature    = new byte[4];
            dataStream.readFully(signature);
           
            // The TOC must start inside the file and before the signature.
            if (   tableOffset < 0 || tableOffset >= fileSize - 4
                || signature[0] != 'T' || signature[1] != 'F'
                || signature[2] != 'S' || signature[3] != '2') {
                    throw new TrfsArchiveException(
                        "Invalid File Signature"
                    );
            }

            // Signature OK - reopen the input stream
            archiveStream.close();
            archiveStream = null;
            archiveStream = fileConnection.openInputStream();
            if (archiveStream.skip(tableOffset) != tableOffset) {
                throw new TrfsArchiveException();
            }

            // Read in the Table of Contents
            dataStream    = new DataInputStream(archiveStream);
            // The TOC begins with the archive name, which overwrites any name taken from manifest
            // string field 0.
            archiveName   = dataStream.readUTF();
            readTableOfContents(dataStream);

            archiveStream.close();
            archiveStream = null;
        }
        finally {
            if (fileConnection != null) {
                try { fileConnection.close(); } catch (IOException ie) {}
            }
            if (archiveStream != null) {
                try { archiveStream.close(); } catch (IOException ie) {}
            }
        }
    }
    
    /**
     * Returns the archive name obtained from parsing the TRFS header.
     */
    public String getArchiveName() {
        return archiveName;
    }
    
    /**
     * Returns true if the archive contains an entry for the named file.
     *
     * @param fileName - the named of the file in the archive
     */
    public boolean containsFile(String fileName) {
        // loadArchive must have run first. Until then tableOfContents is null and this throws
        // NullPointerException.
        return tableOfContents.containsKey(fileName);
    }

    /**
     * Returns the size of the named file.
     *
     * @param fileName - the named of the file in the archive
     */
    public int fileSize(String fileName) throws ConnectionNotFoundException {
        TrfsFile trfsFile = (TrfsFile) tableOfContents.get(fileName);
        if (trfsFile == null) {
            throw new ConnectionNotFoundException();
        }
        return trfsFile.length;

    }

    /**
     * Opens the named file in the archive for input.
     * Returns a stream of binary data from the file
     * or throws a ConnectionNotFoundException if
     * file does not exist in the archive file.
     *
     * @param fileName - name of file to open in the archive
     */
    public InputStream openFile(String fileName) 
                    throws IOException, ConnectionNotFoundException {
        // Each call opens its own stream on the archive file. The caller owns the returned stream
        // and must close it.
        TrfsFile trfsFile = (TrfsFile) tableOfContents.get(fileName);
        if (trfsFile == null) {
            throw new ConnectionNotFoundException();
        }
        LengthInputStream innerStream    = null;
        InputStream     archiveStream    = null;

        try {
            archiveStream = openArchiveFile();
            innerStream   = new LengthInputStream(archiveStream,
                                trfsFile.offset, trfsFile.length);
        }
        finally {
            // The raw stream is closed only if wrapping failed. Otherwise it belongs to the
            // returned stream.
            if (innerStream == null && archiveStream != null) {
                try { archiveStream.close(); } catch (IOException ie) {}
            }
        }

        return innerStream;
    }

	/**
	 * Reads a loose file from dataFolder, not from the archive, decoded through GaloisStream with
	 * the three manifest keys.
	 */
	public InputStream openMP3File(String filename) throws IOException, ConnectionNotFoundException {
        InputStream fileStream    = null;
        GaloisStream innerStream   = null;

        try {
            fileStream = Connector.openInputStream( this.dataFolder + filename );
            innerStream = new GaloisStream(fileStream, this.lfsr0, this.lfsr1, this.lfsr2);
        }
        finally {
            // The file stream is closed only if the GaloisStream could not be built.
            if (innerStream == null && fileStream != null) {
                try { fileStream.close(); } catch (IOException ie) {}
            }
        }
        return innerStream;
	}


	public Rectangle getBoundingBox() {
		// Built once, on first call, and only after both corners came from the manifest. It stays
		// null if either corner is missing.
		if ( boundingBox == null && topRight != null && bottomLeft != null ) {
			boundingBox = new Rectangle( bottomLeft, topRight );
		}
		return boundingBox;
	}
	
	public int lastModifiedOn() {
		return this.lastModifiedOn;
	}
    
	// Each manifest tag byte holds the value type in the top 3 bits and the field id in the low 5 bits
	private void parseManifest(DataInputStream dis) throws IOException {
		System.out.println("TrfsArchive: PARSING MANIFEST");
		int tag = 0;
		while ( true ) {
			try {
				// End of file marks the end of the manifest. Masking gives a tag in 0 to 255.
				tag = 0xff & dis.readByte();
			} catch ( EOFException ex ) {
				break;
			}
			// Example: tag 0x43 is 010 00011, so type 2 (int) and field 3, which sets lfsr2.
			int tagName = tag & 0x1f;
			int tagType = tag >>> 5;
			// Types 6 and 7 read no value bytes, so the next byte is taken as a tag.
			switch( tagType ) {
			case 0:
				byte val = dis.readByte();
				this.parseByte( tagName, val );
				break;
			case 1:
				short sval = dis.readShort();
				this.parseShort( tagName, sval );
				break;
			case 2:
				int ival = dis.readInt();
				this.parseInt( tagName, ival );
				break;
			case 3:
				int lat = dis.readInt();
				int lon = dis.readInt();
				this.parseLatLon( tagName, lat, lon );
				break;
			case 4:
				String strval = dis.readUTF();
				this.parseString( tagName, strval );
				break;
			case 5:
				long lval = dis.readLong();
				this.parseLong( tagName, lval );
				break;
			}
		}
	}
	/**
	 * The byte was already consumed by parseManifest, so ignoring it keeps the stream aligned.
	 */
	protected void parseByte( int name, byte value ) throws IOException {
		int item = 0xff & value;
		switch ( name ) {
			default:
				
		}
	}
	protected void parseShort( int name, short value ) throws IOException {
		switch ( name ) {
			default:
				
		}
	}
	/**
	 * Int fields 1 to 3 are the GaloisStream keys. Field 4 is the last-modified value, stored as
	 * given.
	 */
	protected void parseInt( int name, int item ) throws IOException {
		switch ( name ) {
			case 1:
				this.lfsr0 = item;
				break;
			case 2:
				this.lfsr1 = item;
				break;
			case 3:
				this.lfsr2 = item;
				break;
			case 4:
				System.out.println( "TrfsArchive: last modified on: " + item );
				this.lastModifiedOn = item;
				break;
			default:
				System.out.println( "unknown int = " + item );
		}
	}
	/**
	 * Field 2 is the bottom-left corner and field 3 the top-right corner of the bounding box.
	 */
	protected void parseLatLon( int name, int lat, int lon ) throws IOException {
		switch ( name ) {
			case 2:
				this.bottomLeft = new FixedPointCoordinate( lat, lon );
				break;
			case 3:
				this.topRight   = new FixedPointCoordinate( lat, lon );
				break;
			default:
				System.out.println( "unknown lat lon = " + lat + ", " + lon );
		}
	}
	protected void parseString( int name, String item ) throws IOException {
		switch ( name ) {
			case 0:
				this.archiveName = item;
				break;
			default:
				System.out.println( "unknown string = " + item );
		}
		
	}
	protected void parseLong( int name, long item ) throws IOException {
		switch ( name ) {
			default:
			
		}
		
	}
}
