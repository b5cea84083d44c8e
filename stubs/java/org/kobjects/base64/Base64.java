// Stand-in for kobjects' org.kobjects.base64.Base64, written for this app with the two members it
// calls: standard alphabet, no line breaks when encoding, whitespace ignored when decoding.
package org.kobjects.base64;

public class Base64 {

	public static String encode(byte[] data) {
		return java.util.Base64.getEncoder().encodeToString(data);
	}

	public static byte[] decode(String s) {
		return java.util.Base64.getMimeDecoder().decode(s);
	}
}
