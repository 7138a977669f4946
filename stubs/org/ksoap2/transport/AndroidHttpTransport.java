// Stand-in for the ksoap2 SOAP client, which no registry here serves: POSTs the envelope over HTTP
// (java.net, so the JVM's proxy settings apply) and reads the answer, a SOAP fault too, into bodyIn.
package org.ksoap2.transport;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class AndroidHttpTransport {
	public boolean debug;
	private final String url;

	public AndroidHttpTransport(String url) {
		this.url = url;
	}

	public void call(String soapAction, SoapSerializationEnvelope envelope) throws IOException, XmlPullParserException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
		connection.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
		try (OutputStream out = connection.getOutputStream()) {
			out.write(envelope.write().getBytes(StandardCharsets.UTF_8));
		}
		InputStream in = connection.getResponseCode() >= 400 ? connection.getErrorStream() : connection.getInputStream();
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, "UTF-8");
			envelope.parse(parser);
		} finally {
			in.close();
		}
	}
}
