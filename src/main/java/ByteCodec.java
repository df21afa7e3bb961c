/*
 * Encodes ints and shorts low byte first, writes strings and byte arrays behind a length prefix,
 * and reads them back from streams. The read* methods undo what intToBytes, shortToBytes and the
 * write* methods produce: a 4-byte prefix pairs with readLongString and a 2-byte prefix with
 * readPrefixedString. readBytes underlies every stream read. The rest are helpers for hex text, a
 * calendar set to 1 January 1970, and finding the first record of a record store.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

public class ByteCodec {
	
	/**
	 * Builds the int little-endian: data[index] fills bits 0–7 and data[index+3] fills bits 24–31.
	 * Example: {0x01, 0x02, 0x00, 0x00} gives 0x0201 = 513. The array needs four bytes from index.
	 */
	public static int readIntAt(byte[] data, int index) {
		int value = 0;
		int k = 0;
		for (int i = 0; i < 32; i += 8) {
			value |= (data[index + k] & 0xff) << i;
			k ++;
		}		
		return value;
	}

	public static int readInt(byte[] data) {
		return readIntAt(data, 0);
	}
	
	/**
	 * The compound |= narrows the result to short, so a high byte of 0x80 or more gives a negative
	 * value; for example {0xFF, 0xFF} reads as -1.
	 */
	public static short readShortAt(byte[] data, int index) {
		short value = 0;
		int k = 0;
		for (int i = 0; i < 16; i += 8) {
			value |= (data[index + k] & 0xff) << i;
			k ++;
		}
		return value;
	}	

	public static short readShort(byte[] data) {
		return readShortAt(data, 0);
	}	
	
	public static short readShortFrom(InputStream is) throws IOException {
		return ByteCodec.readShort(ByteCodec.readBytes(is, 2));
	}
	
	public static int readIntFrom(InputStream is) throws IOException {
		return ByteCodec.readInt(ByteCodec.readBytes(is, 4));	
	}

	/**
	 * Each byte becomes one char from 0 to 255, so characters that getBytes encoded as several
	 * bytes come back as several chars.
	 */
	public static String readString(InputStream is, int length) throws IOException {
		StringBuffer temp = new StringBuffer();	
		byte[] bytes = readBytes(is, length);
		for (int i = 0; i < length; i++) {
			temp.append((char) (bytes[i] & 0xff));
		}
		return temp.toString();
	}

	public static String readPrefixedString(InputStream is) throws IOException {
		// The 2-byte length is read first; prefixes of 0x8000 and above come back as negative
		// shorts.
		return ByteCodec.readString(is, ByteCodec.readShortFrom(is));		
	}
	
	public static String readLongString(InputStream is) throws IOException {
		return ByteCodec.readString(is, ByteCodec.readIntFrom(is));		
	}
	
	/**
	 * read may return fewer bytes than asked, so the loop continues until length bytes are in or
	 * the stream ends. If the stream ends early, the missing bytes stay zero and no exception is
	 * thrown.
	 */
	public static byte[] readBytes(InputStream is, int length) throws IOException {
		byte[] bytes = new byte[length];		
		int toRead = length;
		int offset = 0;
		int read = 0;
		while ((read = is.read(bytes, offset, toRead)) != -1) {
			toRead -= read;
			offset += read;
			if (offset == length) {
				break;
			}
		}		
		return bytes;
	}

	/**
	 * A null array is written as a zero length, the same as an empty one.
	 */
	public static byte[] writeBytes(byte[] data) throws IOException {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		if (data != null) {
			os.write(ByteCodec.intToBytes(data.length));
			os.write(data);
		} else {
			os.write(ByteCodec.intToBytes(0));
		}
		return os.toByteArray();
	}	
	
	public static byte[] writeString(String s) throws IOException {
		ByteArrayOutputStream os = new ByteArrayOutputStream();		
		if (s != null) {
			// The prefix counts encoded bytes, not chars.
			os.write(ByteCodec.intToBytes(s.getBytes().length));
			os.write(s.getBytes());
		} else {
			os.write(ByteCodec.intToBytes(0));
		}
		return os.toByteArray();
	}
	
	public static byte[] writeShortString(String s) throws IOException {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		// The byte count is cast to short for the 2-byte prefix, and s must not be null.
		os.write(ByteCodec.shortToBytes((short) s.getBytes().length));
		os.write(s.getBytes());
		return os.toByteArray();
	}
	
	public static byte[] intToBytes(int value) {
		byte[] bytes = new byte[4];
		bytes[0] = (byte) (value);
		// The unsigned shift moves each next byte into the low 8 bits. Example: 513 gives {0x01,
		// 0x02, 0x00, 0x00}.
		value >>>= 8;
		bytes[1] = (byte) (value);
		value >>>= 8;
		bytes[2] = (byte) (value);
		value >>>= 8;
		bytes[3] = (byte) (value);
		return bytes;
	}
	
	public static byte[] shortToBytes(short value) {
		byte[] bytes = new byte[2];
		bytes[0] = (byte) (value);
		// The short is widened to int before the shift, and the cast below keeps only the low 8
		// bits, so bytes[1] is still the high byte.
		value >>>= 8;
		bytes[1] = (byte) (value);
		return bytes;
	}
	
	public static Calendar epochCalendar() {
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		cal.set(Calendar.YEAR, 1970);
		cal.set(Calendar.MONTH, 0);
		cal.set(Calendar.DATE, 1);		
		return cal;
	}	
	
	// Hex digits of the absolute value, cut to size and zero-padded on the left to size
	public static String toHex(long value, int size) {
		// Example: 255 and -255 with size 4 both give "00ff". If there are more digits than size,
		// the leading ones are kept: 0x12345 with size 4 gives "1234".
		if (value < 0) { value *= -1; }
		String temp = Long.toString(value, 16);
		int end = size;
		if (end > temp.length()) {
			end = temp.length();
		}
		temp = temp.substring(0, end);
		return padLeft(temp, size);
	}

	/**
	 * Adds "0" in front until the length reaches maxLength; strings already that long come back
	 * unchanged.
	 */
	public static String padLeft(String str, int maxLength) {
		String temp = str;
		int length = maxLength - str.length();
		for (int i = 0; i < length; i++) {
			temp = "0".concat(temp);
		}
		return temp;
	}	
	
	
	// First record id of the store, adding an empty record if there is none; 0 on failure
	public static int getOrCreateRecordId(RecordStore rs) {
		
		RecordEnumeration re = null;
		
		try {
			re = rs.enumerateRecords(null, null, false);
		} catch (RecordStoreNotOpenException e1) {
			return 0;
		}

		int i = 0;
		
		try {
			// Whichever record id the enumeration yields first is used.
			if (re.hasNextElement()) {
				i = re.nextRecordId();
			} else {
				// The new record has no data, so a later getRecord on it returns null.
				i = rs.addRecord(null, 0, 0);
			}
		} catch (InvalidRecordIDException e) {
			return 0;
		} catch (RecordStoreNotOpenException e) {
			return 0;
		} catch (RecordStoreException e) {
			return 0;
		} finally {
			// Runs on every path, so the enumeration is released even when the lookup fails.
			re.destroy();
		}

		return i;	
	}

	
	
}
