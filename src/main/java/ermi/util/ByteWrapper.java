package ermi.util;

import java.io.Serializable;

/** Carries an array of bytes (a class definition) in an event. */
public class ByteWrapper implements Serializable {
	private byte[] bytes;

	public ByteWrapper(byte[] bytes){
		this.bytes=bytes;
	}

	public byte[] getBytes(){
		return bytes;
	}
}
