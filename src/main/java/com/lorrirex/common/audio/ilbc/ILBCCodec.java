/*
 * Binds the native iLBC encoder and decoder; first use of the class loads the ilbc-codec library
 * and calls init(30) before any encode or decode.
 */
package com.lorrirex.common.audio.ilbc;

public class ILBCCodec {
	static {
        System.loadLibrary("ilbc-codec");
        init(30);
    }
	/** #!iLBC30\n */
	public static final String HEAD = "#!iLBC30\n";
	
	private static native int init(int mode);
	
	public static native int encode(byte[] input, int inOff, int size, byte[] output, int outOff);
	
	public static native int decode(byte[] input, int inOff, int size, byte[] output, int outOff);
	
}
