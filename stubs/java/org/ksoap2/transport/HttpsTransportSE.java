// Stand-in for ksoap2-android's org.ksoap2.transport.HttpsTransportSE, written for this app with only
// the members it calls: call() writes the request as a SOAP 1.1 envelope, POSTs it over HTTPS
// (HttpsURLConnection with the platform's default SSL context), and puts the response element's value
// (a SoapPrimitive) or the Fault (a SoapFault) into the envelope's bodyIn.
package org.ksoap2.transport;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;
import javax.xml.parsers.DocumentBuilderFactory;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class HttpsTransportSE {

	protected String host;
	protected int port;
	protected String file;
	protected int timeout;

	public HttpsTransportSE(String host, int port, String file, int timeout) {
		this.host = host;
		this.port = port;
		this.file = file;
		this.timeout = timeout;
	}

	public void call(String soapAction, SoapEnvelope envelope) throws IOException {
		byte[] request = envelopeXml((SoapObject) envelope.bodyOut).getBytes("UTF-8");
		HttpsURLConnection con = (HttpsURLConnection) new URL("https", host, port, file).openConnection();
		con.setConnectTimeout(timeout);
		con.setReadTimeout(timeout);
		con.setDoOutput(true);
		con.setRequestMethod("POST");
		con.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
		con.setRequestProperty("SOAPAction", "\"" + (soapAction == null ? "" : soapAction) + "\"");
		con.setFixedLengthStreamingMode(request.length);
		OutputStream os = con.getOutputStream();
		os.write(request);
		os.close();
		// A fault comes with status 500 and is read from the error stream.
		InputStream is = con.getResponseCode() >= 400 ? con.getErrorStream() : con.getInputStream();
		if (is == null)
			throw new IOException("HTTP " + con.getResponseCode());
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = is.read(buf)) > 0; )
			bos.write(buf, 0, n);
		is.close();
		envelope.bodyIn = parseBody(bos.toByteArray(), con.getResponseCode());
	}

	protected static String envelopeXml(SoapObject so) {
		StringBuilder sb = new StringBuilder();
		sb.append("<v:Envelope xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\"")
			.append(" xmlns:d=\"http://www.w3.org/2001/XMLSchema\"")
			.append(" xmlns:c=\"http://schemas.xmlsoap.org/soap/encoding/\"")
			.append(" xmlns:v=\"").append(SoapEnvelope.ENV).append("\">")
			.append("<v:Header /><v:Body>")
			.append("<n0:").append(so.getName()).append(" id=\"o0\" c:root=\"1\" xmlns:n0=\"")
			.append(so.getNamespace()).append("\">");
		for (int i = 0; i < so.getPropertyCount(); i++) {
			PropertyInfo pi = so.getPropertyInfo(i);
			// Every non-null property is sent as an XML Schema string, whatever its value's class.
			// ksoap2 instead writes the type from the property or its value, such as d:int for an
			// Integer.
			if (pi.value == null)
				sb.append('<').append(pi.name).append(" i:null=\"true\" />");
			else
				sb.append('<').append(pi.name).append(" i:type=\"d:string\">")
					.append(escape(pi.value.toString())).append("</").append(pi.name).append('>');
		}
		sb.append("</n0:").append(so.getName()).append("></v:Body></v:Envelope>");
		return sb.toString();
	}

	protected static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\r", "&#13;");
	}

	/** The first element of the Body: a Fault, or a response element whose first child holds the value. */
	protected static Object parseBody(byte[] xml, int status) throws IOException {
		Element body;
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(true);
			Document doc = f.newDocumentBuilder().parse(new java.io.ByteArrayInputStream(xml));
			body = (Element) doc.getElementsByTagNameNS(SoapEnvelope.ENV, "Body").item(0);
		} catch (Exception e) {
			throw new IOException("HTTP " + status + ": no SOAP response (" + e.getMessage() + ")");
		}
		if (body == null)
			throw new IOException("HTTP " + status + ": no SOAP Body");
		Element rsp = firstElement(body);
		if (rsp == null)
			return null;
		if ("Fault".equals(rsp.getLocalName()))
			return new SoapFault(childText(rsp, "faultcode"), childText(rsp, "faultstring"));
		// Only the text of the response element's first child is kept, as a SoapPrimitive. ksoap2
		// builds a SoapObject for a structured result, which this stub never returns.
		Element value = firstElement(rsp);
		return value == null ? null
			: new SoapPrimitive(value.getNamespaceURI(), value.getLocalName(), value.getTextContent());
	}

	protected static Element firstElement(Node n) {
		for (Node c = n.getFirstChild(); c != null; c = c.getNextSibling())
			if (c instanceof Element)
				return (Element) c;
		return null;
	}

	protected static String childText(Element e, String localName) {
		for (Node c = e.getFirstChild(); c != null; c = c.getNextSibling())
			if (c instanceof Element && localName.equals(c.getLocalName()))
				return c.getTextContent();
		return null;
	}
}
