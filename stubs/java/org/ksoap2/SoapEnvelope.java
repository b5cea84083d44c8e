// Stand-in for ksoap2-android's org.ksoap2.SoapEnvelope, written for this app with only the members it
// uses: the SOAP 1.1 version constant and the outgoing and incoming bodies the transport fills.
package org.ksoap2;

public class SoapEnvelope {

	public static final int VER11 = 110;

	public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	public int version;

	/** The request object (a SoapObject) the transport writes into the Body. */
	public Object bodyOut;

	/** What the transport read from the response Body: a SoapPrimitive or a SoapFault. */
	public Object bodyIn;

	public SoapEnvelope(int version) {
		this.version = version;
	}

	public void setOutputSoapObject(Object soapObject) {
		bodyOut = soapObject;
	}
}
