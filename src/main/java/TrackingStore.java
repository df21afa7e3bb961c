/*
 * Keeps a device id in the "MDPRO" record store and a log of tracking letters in "RIPTRACKING".
 * The constructor loads the id, generates and saves one if none was read, and starts the in-memory
 * log with "#", the current time and "_". append adds letters, flush merges the stored log with
 * the new letters and writes the result, getTrackingData returns the same merge without writing,
 * and reset wipes the store. Each record is a length-prefixed layout built and parsed with
 * ByteCodec.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Random;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

public class TrackingStore {

	/**
	 * Holds the sentinel until a stored id is read or a new one is generated.
	 */
	private String uniqueId;
	private myLauncher launcher;
	
	
	public StringBuffer trackingBuffer;	
	public Calendar epoch;	


	public TrackingStore(myLauncher l) {

		launcher = l;
		// "uniqueID" marks an id that has not been generated yet
		uniqueId = "uniqueID";
		epoch = ByteCodec.epochCalendar();
		
		loadUniqueId();

		// The sentinel remains when no version-4 record was read, for example on first run, when
		// the record is new and empty.
		if (uniqueId.equals("uniqueID")) {
			launcher.settings.modified = true;
			uniqueId = generateUniqueId();		
			saveUniqueId();
		}

		trackingBuffer = new StringBuffer();
		// Each session's log starts with a header such as "#<time>_", followed by the letters that
		// append adds.
		trackingBuffer.append("#" + String.valueOf(launcher.settings.currentTime) + "_");

	}
	

	/**
	 * The stored log comes first, with the entries collected since appended after it; the buffer
	 * is emptied afterwards.
	 */
	public void flush() {

		String temp = trackingBuffer.toString();

		// The buffer is emptied first because readTracking replaces it only when the stored log is
		// non-empty; with no stored log, the buffer therefore starts empty before the new letters
		// are added.
		trackingBuffer.delete(0, trackingBuffer.length());

		loadTracking();		
		// Once the stored log has reached 15000 chars, the new letters are dropped and nothing is
		// written. After a flush, the buffer is empty, so later letters start without a "#"
		// header.
		if (trackingBuffer.length() < 15000) {
			trackingBuffer.append(temp);
			saveTracking();
		}
		trackingBuffer.delete(0, trackingBuffer.length());
	}


	/**
	 * Same merge as flush, but nothing is written, and the buffer keeps only the entries not yet
	 * stored.
	 */
	public String getTrackingData() {

		String temp = trackingBuffer.toString();

		trackingBuffer.delete(0, trackingBuffer.length());

		loadTracking();		
		trackingBuffer.append(temp);
		String data = trackingBuffer.toString();
		trackingBuffer.delete(0, trackingBuffer.length());
		// Puts back only the unsaved letters, so a later flush does not store the stored log
		// twice.
		trackingBuffer.append(temp);
		
		return data;
		
	}

	
	public void reset() {
		trackingBuffer.delete(0, trackingBuffer.length());
		deleteTrackingStore();
		// The buffer is empty here, so this recreates the store with an empty log before a new
		// header starts.
		saveTracking();
		trackingBuffer.append("#" + String.valueOf(launcher.settings.currentTime) + "_");	
	}


	public void append(String code) {
		trackingBuffer.append(code);
	}
	
	
	/**
	 * Two random longs seeded from the clock, with one value drawn and discarded after each
	 * seeding, are joined with the hashes of two platform properties. This gives a
	 * 16-hex-16-hex-8hex8hex form; toHex uses absolute values and pads with zeros.
	 */
	private String generateUniqueId() {
		String id = "";
		Random rnd = new Random();
		rnd.setSeed(System.currentTimeMillis());
		rnd.nextLong();
		id += ByteCodec.toHex(rnd.nextLong(), 16) + "-";
		rnd.setSeed(System.currentTimeMillis() - launcher.settings.currentTime);
		rnd.nextLong();
		id += ByteCodec.toHex(rnd.nextLong(), 16) + "-";
		id += ByteCodec.toHex(System.getProperty("microedition.platform").hashCode(), 8);
		id += ByteCodec.toHex(System.getProperty("microedition.profiles").hashCode(), 8);
		return id;
	}
	

	public String getUniqueId() {
		return uniqueId;
	}


	/**
	 * The record holds the version 4 as a 4-byte int, then the id with a 2-byte length prefix;
	 * readUniqueId parses the same layout.
	 */
	public byte[] encodeUniqueId() {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		try {
			os.write(ByteCodec.intToBytes(4));
			os.write(ByteCodec.writeShortString(uniqueId));
		} catch (IOException ioe) {}
		return os.toByteArray();
	}


	public boolean readUniqueId(InputStream is) {
		boolean read = false;
		try {
			read = true;
			int version = ByteCodec.readIntFrom(is);
			// A different version leaves uniqueId unchanged.
			if (version != 4) {
				return false;
			}
			uniqueId = ByteCodec.readPrefixedString(is);
		} catch (IOException ioe) {
			read = false;
		}
		return read;
	}
	
	
	/**
	 * Overwrites the first record of "MDPRO" and closes the store on every path. Returns false if
	 * opening the store or finding the record fails.
	 */
	public boolean saveUniqueId() {

		byte[] data = encodeUniqueId();

		RecordStore rs = null;

		try {
			rs = RecordStore.openRecordStore("MDPRO", true); 
		} catch (RecordStoreException e) {
			return false;
		}
		
		int recordId;
		recordId = ByteCodec.getOrCreateRecordId(rs);

		// A zero id means the record lookup failed; the write is skipped and false is returned.
		if (recordId != 0) {
			boolean r = true;
			try {
				rs.setRecord(recordId, data, 0, data.length);
			} catch (InvalidRecordIDException e) {
				r = false;
			} catch (RecordStoreNotOpenException e) {
				r = false;
			} catch (RecordStoreException e) {
				r = false;
			} finally {
				try {
					rs.closeRecordStore();
				} catch (RecordStoreNotOpenException e) {
					e.printStackTrace();
				} catch (RecordStoreException e) {
					e.printStackTrace();
				}
			}
			return r;
		}			

		try {
			rs.closeRecordStore();
		} catch (RecordStoreException e) {
			e.printStackTrace();
		}
		return false;		
	}


	public boolean loadUniqueId() {

		boolean read = true;

		RecordStore rs = null;
		
		try {
			rs = RecordStore.openRecordStore("MDPRO", true); 
		} catch (RecordStoreException e) {
			return false;
		}

		int recordId;
		recordId = ByteCodec.getOrCreateRecordId(rs);

		// Opening with create true makes a missing store; its new empty record gives null data, so
		// read becomes false.
		if (recordId != 0) {

			byte[] data = null;

			try {
				data = rs.getRecord(recordId);
			} catch (InvalidRecordIDException e) {
				read = false;
			} catch (RecordStoreNotOpenException e) {
				read = false;
			} catch (RecordStoreException e) {
				read = false;
			}
			
			if (data == null) {
				read = false;
			} else {
				readUniqueId(new ByteArrayInputStream(data));
			}
		}			

		try {
			rs.closeRecordStore();
		} catch (RecordStoreNotOpenException e) {
			read = false;
		} catch (RecordStoreException e) {
			read = false;
		}

		return read;		
	}
	
	
	
	
    public boolean saveTracking() {

		byte[] data = encodeTracking();

		RecordStore rs = null;

		try {
			rs = RecordStore.openRecordStore("RIPTRACKING", true); 
		} catch (RecordStoreException e) {
			return false;
		}
		
		int recordId;
		recordId = ByteCodec.getOrCreateRecordId(rs);

		if (recordId != 0) {

			boolean r = true;

			try {
				
				// Deleting the record and adding a new one keeps a one-record store at one record;
				// the new record gets a new id.
				rs.deleteRecord(recordId);			
				int temp = rs.addRecord(null, 0, 0);
				rs.setRecord(temp, data, 0, data.length);
							
			} catch (InvalidRecordIDException e) {
				r = false;
			} catch (RecordStoreNotOpenException e) {
				r = false;
			} catch (RecordStoreException e) {
				r = false;
			} finally {
				try {
					rs.closeRecordStore();
				} catch (RecordStoreNotOpenException e) {
					e.printStackTrace();
				} catch (RecordStoreException e) {
					e.printStackTrace();
				}
			}
			return r;
		}			

		try {
			rs.closeRecordStore();
		} catch (RecordStoreException e) {
			e.printStackTrace();
		}
		return false;		
	}



	/**
	 * Reads the first record of "RIPTRACKING" into the buffer; a stored log that is empty leaves
	 * the buffer as it was.
	 */
	public boolean loadTracking() {

		boolean read = true;

		RecordStore rs = null;
		
		try {
			rs = RecordStore.openRecordStore("RIPTRACKING", true); 
		} catch (RecordStoreException e) {
			return false;
		}

		int recordId;
		recordId = ByteCodec.getOrCreateRecordId(rs);

		if (recordId != 0) {

			byte[] data = null;

			try {
				data = rs.getRecord(recordId);
			} catch (InvalidRecordIDException e) {
				read = false;
			} catch (RecordStoreNotOpenException e) {
				read = false;
			} catch (RecordStoreException e) {
				read = false;
			}
			
			if (data == null) {
				read = false;
			} else {
				readTracking(new ByteArrayInputStream(data));
			}
		}			

		try {
			rs.closeRecordStore();
		} catch (RecordStoreNotOpenException e) {
			read = false;
		} catch (RecordStoreException e) {
			read = false;
		}

		return read;		
	}

	
	public boolean deleteTrackingStore() {
		try {
			RecordStore.deleteRecordStore("RIPTRACKING");
		} catch (RecordStoreException e) {
			return false;
		}
		return true;
	}	

	
	
	public boolean readTracking(InputStream is) {
		
		boolean read = true;
		
		try {
			
			String s = ByteCodec.readLongString(is);
			
			// The record must start with the marker "TRACKING" behind a 4-byte length; anything
			// else returns false without touching the buffer.
			if (!s.equals("TRACKING")) {
				return false;
			}			

			String tracking = ByteCodec.readLongString(is);
						
			// An empty stored log leaves the buffer unchanged, which flush and getTrackingData
			// rely on.
			if (tracking.length() > 0) {				
				trackingBuffer.delete(0, trackingBuffer.length());
				trackingBuffer.append(tracking);
			}
			
		} catch (IOException ioe) {
			read = false;
		}
		
		return read;
	}

	
	/**
	 * Mirrors readTracking: the marker, then the buffer text, each with a 4-byte length. For
	 * example, "TRACKING" is written as 8, 0, 0, 0 followed by its 8 bytes.
	 */
	public byte[] encodeTracking() {

		ByteArrayOutputStream os = new ByteArrayOutputStream();
		
		try {
			os.write(ByteCodec.writeString("TRACKING"));
			os.write(ByteCodec.writeString(trackingBuffer.toString()));
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
		
		return os.toByteArray();
	}	
	
	
}
