/*
 * Holds a settings bundle made of start and end times as digit text, a config string encoding item
 * counts and three names, a video, a set of images and a set of links. parseHeader decodes config
 * into the counts and sizes the arrays, so it must run before serialize, which walks imageData and
 * links up to those counts. serialize and deserialize share one layout of marker strings and
 * fields in a fixed order. saveToStore, loadFromStore and resetToDefaults keep that layout as a
 * single record in a record store, and resetToDefaults builds it from bundled resources.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

public class SyncSettings {

	//image data
	public byte[][] imageData;

	//video data
	public byte[] videoData;

	//link URLs
	public String[] links;

	//string containing formatting info
	public String config;
	/**
	 * Times are millisecond counts kept as decimal text; isExpired parses them, so non-digit text
	 * makes it throw NumberFormatException.
	 */
	public String startTimeText = "12345";
	public String endTimeText = "123";
	public long startTime;
	public long endTime;
	/**
	 * Captured once in the constructor, so isExpired compares against the creation time, not the
	 * time of the call.
	 */
	public long currentTime;
	
	public String lastStartText;
	
	//formatting data parsed from the config string
	public int mdsCount;
	public int photoCount;
	public int videoCount;
	public int vipCount;
	public int imageCount;
	public int linkCount;
	public String[] videoNames;
	/**
	 * Taken from the last two digits of the config string, after the three names.
	 */
	public int receiveSeconds;
	
	public boolean modified = false;
	public boolean checked = false;
	
	public static boolean debugMode = false;
	
	private static int maxLength = 56;
	public static boolean verbose = true;
	
	public SyncSettings() {
		currentTime = System.currentTimeMillis();
	}

	
	//returns true if the current time is past the expiry date,
	//or if more than 60 days have passed since the activation date
	public boolean isExpired() {
		
		// Both texts are parsed again on every call, refreshing startTime and endTime.
		endTime = Long.parseLong(endTimeText);
		startTime = Long.parseLong(startTimeText);
		lastStartText = startTimeText;
		
		if (currentTime > endTime) return true;
		
		// 60 × 24 × 60 × 60 × 1000 = 5,184,000,000 milliseconds, which needs a long because it
		// exceeds the int range.
		long span = 60L*24*60*60*1000;
		if (currentTime > (startTime + span)) return true;
		
		return false;
	}
	
	/**
	 * Reads config at fixed offsets. Each two-digit length prefix moves curPos past its name, so a
	 * wrong length shifts every later field, and a string that is too short throws
	 * StringIndexOutOfBoundsException.
	 */
	public void parseHeader() {
		//config string format:
		//1 (mdsCount)
		//1 (photoCount)
		//1 (videoCount)
		//1 (vipCount)
		//2 (imageCount)
		//2 (linkCount)
		//then 3 x (2 dig length + len)
		//then 2 (receiveSeconds)
		mdsCount = Integer.parseInt(config.substring(0, 1));
		photoCount = Integer.parseInt(config.substring(1, 2));
		videoCount = Integer.parseInt(config.substring(2, 3));
		vipCount = Integer.parseInt(config.substring(3, 4));
		imageCount = Integer.parseInt(config.substring(4, 6));
		linkCount = Integer.parseInt(config.substring(6, 8));

		// With the default config, the counts give imageCount 24 and linkCount 19, and the texts
		// that follow have lengths 13, 17 and 14, which leaves receiveSeconds 60.
		int curPos = 8;
		// The names array is created once and reused on later calls.
		if (videoNames == null) videoNames = new String[3];
		int len = Integer.parseInt(config.substring(curPos, curPos+2));
		curPos += 2;
		videoNames[0] = config.substring(curPos, curPos+len);
		curPos += len;
		len = Integer.parseInt(config.substring(curPos, curPos+2));
		curPos += 2;
		videoNames[1] = config.substring(curPos, curPos+len);
		curPos += len;
		len = Integer.parseInt(config.substring(curPos, curPos+2));
		curPos += 2;
		videoNames[2] = config.substring(curPos, curPos+len);
		curPos += len;
		
		receiveSeconds = Integer.parseInt(config.substring(curPos, curPos+2));
		
		// The arrays grow when the counts outgrow them, keeping the entries already held.
		if (imageData == null || imageData.length < imageCount) imageData = (byte[][]) grow(imageData, new byte[imageCount][]);
		if (links == null || links.length < linkCount) links = (String[]) grow(links, new String[linkCount]);
	}

	/**
	 * Copies the held entries into the front of grown and returns grown; grown must be at least as
	 * long as held.
	 */
	private static Object[] grow(Object[] held, Object[] grown) {
		if (held != null) System.arraycopy(held, 0, grown, 0, held.length);
		return grown;
	}
		
	/**
	 * Writes each field with ByteCodec in this order: two markers, the two time texts, config, a
	 * marker, the video, a marker, imageCount images, a marker, linkCount links and an end marker.
	 * An IOException is only printed, and whatever bytes were written by then are returned.
	 */
	public byte[] serialize() {
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		try {
			bout.write(ByteCodec.writeString("RIPCURLSYNC_01"));
			bout.write(ByteCodec.writeString("SETTINGS"));
			bout.write(ByteCodec.writeString(startTimeText));
			bout.write(ByteCodec.writeString(endTimeText));
			bout.write(ByteCodec.writeString(config));
			bout.write(ByteCodec.writeString("VIDEO"));
			bout.write(ByteCodec.writeBytes(videoData));
			bout.write(ByteCodec.writeString("IMAGE"));
			for (int i = 0; i < imageCount; ++i)
				bout.write(ByteCodec.writeBytes(imageData[i]));
			bout.write(ByteCodec.writeString("LINK"));
			for (int i = 0; i < linkCount; ++i)
				bout.write(ByteCodec.writeString(links[i]));
			bout.write(ByteCodec.writeString("END"));
		}
		catch(IOException e) {
			e.printStackTrace();
		}
		
		return bout.toByteArray();
	}
	
	/**
	 * Reads fields in the order serialize writes them and returns false at the first marker that
	 * does not match, leaving fields already read in their new state. Empty strings or byte blocks
	 * leave the current value in place.
	 */
	public boolean deserialize(InputStream in) {
		try {
			String s = ByteCodec.readLongString(in);
			if (!s.equals("RIPCURLSYNC_01")) return false;
			s = ByteCodec.readLongString(in);
			if (!s.equals("SETTINGS")) return false;
			s = ByteCodec.readLongString(in);
			if (s.length() > 0) startTimeText = s;
			s = ByteCodec.readLongString(in);
			if (s.length() > 0) endTimeText = s;
			s = ByteCodec.readLongString(in);
			if (s.length() > 0) config = s;
			// parseHeader runs before the image and link loops so the counts and arrays match the
			// config just read, or the one held before if the stored config was empty.
			parseHeader();
				
			s = ByteCodec.readLongString(in);
			if (!s.equals("VIDEO")) return false;
			// Each byte block is an int length followed by that many bytes.
			byte[] bytes = ByteCodec.readBytes(in, ByteCodec.readIntFrom(in));
			if (bytes.length > 0) videoData = bytes;

			s = ByteCodec.readLongString(in);
			if (!s.equals("IMAGE")) return false;
			for (int i = 0; i < imageCount; ++i) {
				bytes = ByteCodec.readBytes(in, ByteCodec.readIntFrom(in));
				if (bytes.length > 0) imageData[i] = bytes;
			}
			
			s = ByteCodec.readLongString(in);
			if (!s.equals("LINK")) return false;
			for (int i = 0; i < linkCount; ++i) {
				s = ByteCodec.readLongString(in);
				if (!s.equals("")) links[i] = s;
			}
			
			s = ByteCodec.readLongString(in);
			if (s.equals("END")) return true;
			else return false;
		}
		catch(IOException e) {
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * Opens the store, creating it if absent, then reads and deserializes the record whose id
	 * getOrCreateRecordId returns. An id of 0 skips the read and leaves the result true; a failure
	 * to close turns it false.
	 */
	public boolean loadFromStore() {
		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore("RIPDATA", true);
		}
		catch (RecordStoreException e) {
			return false;
		}
		
		int recID = ByteCodec.getOrCreateRecordId(rs);
		byte[] storeData = null;
		
		boolean success = true;
		
		if (recID != 0) {
			try {
				storeData = rs.getRecord(recID);
			}
			catch(InvalidRecordIDException e) {
				success = false;
			}
			catch(RecordStoreNotOpenException e) {
				success = false;
			}
			catch (RecordStoreException e) {
				success = false;
			}
			if (storeData == null) success = false;
			else {
				ByteArrayInputStream bin = new ByteArrayInputStream(storeData);
				
				success = deserialize(bin);
			}
		}
		try {
			rs.closeRecordStore();
		}
		catch(RecordStoreNotOpenException e) {
			success = false;
		}
		catch(RecordStoreException e) {
			success = false;
		}
		
		return success;
	}
	
	public boolean saveToStore() {
		byte[] storeData = serialize();
		
		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore("RIPDATA", true);
		}
		catch (RecordStoreException e) {
			return false;
		}
		
		int recID = ByteCodec.getOrCreateRecordId(rs);
		
		boolean success = false;
		
		// The record is deleted and a new empty one added before its data is set, so the data ends
		// up under the id addRecord returns. The finally block closes the store whether or not a
		// step threw.
		if (recID != 0) {
			success = true;
			try {
				rs.deleteRecord(recID);
				recID = rs.addRecord(null, 0, 0);
				rs.setRecord(recID, storeData, 0, storeData.length);
			}
			catch(InvalidRecordIDException e) {
				success = false;
			}
			catch(RecordStoreNotOpenException e) {
				success = false;
			}
			catch(RecordStoreException e) {
				success = false;
			}
			finally {
				try {
					rs.closeRecordStore();
				}
				catch(RecordStoreNotOpenException e) {
					e.printStackTrace();
				}
				catch(RecordStoreException e) {
					e.printStackTrace();
				}
			}
			return success;
		}
		
		// With an id of 0 nothing is written; the store is still closed and false is returned.
		try {
			rs.closeRecordStore();
		}
		catch(RecordStoreException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Restores the built-in config and times, rebuilds the whole record from bundled resources in
	 * the serialize layout, and writes it the same way saveToStore does. An IOException from a
	 * resource is printed, and the bytes written so far are still stored.
	 */
	public boolean resetToDefaults() {
		config = "5444241913Congrats Mick17SOMEWHERE Trailer14Congrats Steph60";
		startTimeText = "1213480805000";
		endTimeText = "1217541605000";
		parseHeader();
		
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		try {
			bout.write(ByteCodec.writeString("RIPCURLSYNC_01"));
			bout.write(ByteCodec.writeString("SETTINGS"));
			bout.write(ByteCodec.writeString(startTimeText));
			bout.write(ByteCodec.writeString(endTimeText));
			bout.write(ByteCodec.writeString(config));
			bout.write(ByteCodec.writeString("VIDEO"));
			videoData = readResource("/Anim.3gp");
			bout.write(ByteCodec.writeBytes(videoData));
			bout.write(ByteCodec.writeString("IMAGE"));
			for (int i = 0; i < imageCount; ++i) {
				// Images 14 to 16 load as JPEG and the rest as PNG, named by index: i = 14 reads
				// "/14.jpg" and i = 3 reads "/3.png".
				if ((i >= 14) && (i <= 16))
					imageData[i] = readResource("/" + Integer.toString(i) + ".jpg");
				else
					imageData[i] = readResource("/" + Integer.toString(i) + ".png");
				bout.write(ByteCodec.writeBytes(imageData[i]));
			}
			bout.write(ByteCodec.writeString("LINK"));
			
			// Nineteen links are filled, matching the linkCount of 19 in the default config; the
			// loop below writes only the first linkCount of them.
			links[0] = "http://wap.sync.example/redirV3.php?id=0";
			links[1] = "http://wap.sync.example/redirV3.php?id=1";
			links[2] = "http://wap.sync.example/redirV3.php?id=2";
			links[3] = "http://wap.sync.example/redirV3.php?id=3";
			links[4] = "http://wap.sync.example/redirV3.php?id=4";
			links[5] = "http://wap.sync.example/redirV3.php?id=5";
			links[6] = "http://wap.sync.example/redirV3.php?id=6";
			links[7] = "http://wap.sync.example/redirV3.php?id=7";
			links[8] = "http://wap.sync.example/redirV3.php?id=8";
			links[9] = "http://wap.sync.example/redirV3.php?id=9";
			links[10] = "http://wap.sync.example/redirV3.php?id=10";
			links[11] = "http://wap.sync.example/redirV3.php?id=11";
			links[12] = "http://wap.sync.example/redirV3.php?id=12";
			links[13] = "http://wap.sync.example/redirV3.php?id=13";
			links[14] = "http://wap.sync.example/redirV3.php?id=14";
			links[15] = "http://wap.sync.example/redirV3.php?id=15";
			links[16] = "http://wap.sync.example/redirV3.php?id=16";
			links[17] = "http://wap.sync.example/redirV3.php?id=17";
			links[18] = "http://wap.sync.example/redirV3.php?id=18";
			
			for (int i = 0; i < linkCount; ++i)
				bout.write(ByteCodec.writeString(links[i]));
			bout.write(ByteCodec.writeString("END"));
		}
		catch(IOException e) {
			e.printStackTrace();
		}

		byte[] storeData = bout.toByteArray();
		
		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore("RIPDATA", true);
		}
		catch (RecordStoreException e) {
			return false;
		}
		
		int recID = ByteCodec.getOrCreateRecordId(rs);
		
		boolean success = false;
		
		if (recID != 0) {
			success = true;
			try {
				rs.deleteRecord(recID);
				recID = rs.addRecord(null, 0, 0);
				rs.setRecord(recID, storeData, 0, storeData.length);
			}
			catch(InvalidRecordIDException e) {
				success = false;
			}
			catch(RecordStoreNotOpenException e) {
				success = false;
			}
			catch(RecordStoreException e) {
				success = false;
			}
			finally {
				try {
					rs.closeRecordStore();
				}
				catch(RecordStoreNotOpenException e) {
					e.printStackTrace();
				}
				catch(RecordStoreException e) {
					e.printStackTrace();
				}
			}
			return success;
		}
		
		try {
			rs.closeRecordStore();
		}
		catch(RecordStoreException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	
	
	/**
	 * Reads a bundled resource fully into memory in 1 KB chunks until read returns -1, printing
	 * the path first; the stream is closed even if a read throws.
	 */
	private byte[] readResource(String s) throws IOException{
		InputStream in = getClass().getResourceAsStream(s);
		System.out.println(s);
		
		byte[] b = new byte[1024];
		ByteArrayOutputStream bout = new ByteArrayOutputStream(1024);
		
		int numRead = 0;
		try {
			while (true) {
				numRead = in.read(b);
				if (numRead == -1) break;
				bout.write(b, 0, numRead);
			}
		}
		finally {
			in.close();
		}
		
		return bout.toByteArray();
	}
}
