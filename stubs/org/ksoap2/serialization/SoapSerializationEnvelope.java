// Stand-in for the ksoap2 SOAP client, which no registry here serves: writes the request as a SOAP 1.1
// envelope and reads the answer's Body into SoapObject and SoapPrimitive.
package org.ksoap2.serialization;

import android.util.Xml;

import java.io.IOException;
import java.io.StringWriter;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class SoapSerializationEnvelope extends SoapEnvelope {
	private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	/** .NET services take the parameters in the method's namespace, which is how they are written. */
	public boolean dotNet;

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	public void setOutputSoapObject(Object soapObject) {
		bodyOut = soapObject;
	}

	/**
	 * Every value is written as its String.valueOf text, without the xsi:type attributes that
	 * ksoap2 writes unless implicitTypes is set.
	 */
	public String write() throws IOException {
		SoapObject request = (SoapObject) bodyOut;
		StringWriter out = new StringWriter();
		XmlSerializer xml = Xml.newSerializer();
		xml.setOutput(out);
		xml.startDocument("utf-8", null);
		xml.setPrefix("soap", ENV);
		xml.startTag(ENV, "Envelope").startTag(ENV, "Body");
		xml.setPrefix("", request.namespace);
		xml.startTag(request.namespace, request.name);
		for (int i = 0; i < request.properties.size(); i++) {
			String name = request.propertyNames.get(i);
			xml.startTag(request.namespace, name).text(String.valueOf(request.properties.get(i))).endTag(request.namespace, name);
		}
		xml.endTag(request.namespace, request.name).endTag(ENV, "Body").endTag(ENV, "Envelope");
		xml.endDocument();
		return out.toString();
	}

	/**
	 * A Fault in the Body lands in bodyIn as a plain SoapObject, where ksoap2 builds a SoapFault.
	 */
	public void parse(XmlPullParser parser) throws IOException, XmlPullParserException {
		for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
			if (event == XmlPullParser.START_TAG && parser.getName().equals("Body")) {
				parser.nextTag();
				bodyIn = read(parser);
				return;
			}
		}
	}

	private static Object read(XmlPullParser parser) throws IOException, XmlPullParserException {
		SoapObject element = new SoapObject(parser.getNamespace(), "anyType");
		StringBuilder text = new StringBuilder();
		for (int event = parser.next(); event != XmlPullParser.END_TAG; event = parser.next()) {
			if (event == XmlPullParser.START_TAG) {
				element.addProperty(parser.getName(), read(parser));
			} else if (event == XmlPullParser.TEXT) {
				text.append(parser.getText());
			}
		}
		if (element.getPropertyCount() == 0 && text.length() > 0) {
			return new SoapPrimitive(text.toString());
		}
		return element;
	}
}
