/*
 * Stand-in for the ksoap2 SOAP client, which no registry here serves: only the members that
 * service/BaseService and service/CompleteService use. See README.md, "Stand-ins".
 */
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * Writes a SoapObject as a SOAP 1.1 request and reads the reply's body element back into one.
 */
public class SoapSerializationEnvelope extends SoapEnvelope {

    /** Set for .NET services; the request is written in the form they read either way. */
    public boolean dotNet;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    /** The first value of the reply's body element, or null when there is none. */
    public Object getResponse() {
        if (bodyIn instanceof SoapObject && !((SoapObject) bodyIn).values.isEmpty()) {
            return ((SoapObject) bodyIn).values.get(0);
        }
        return null;
    }

    /** The request document for bodyOut. */
    public String write() {
        SoapObject body = (SoapObject) bodyOut;
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
                .append("<soap:Envelope xmlns:soap=\"").append(ENV).append("\" xmlns:xsi=\"").append(XSI).append("\">")
                .append("<soap:Body><").append(body.getName()).append(" xmlns=\"").append(escape(body.getNamespace())).append("\">");
        for (int i = 0; i < body.names.size(); i++) {
            String child = body.names.get(i);
            Object value = body.values.get(i);
            if (value == null) {
                xml.append('<').append(child).append(" xsi:nil=\"true\"/>");
            } else {
                xml.append('<').append(child).append('>').append(escape(value.toString()))
                        .append("</").append(child).append('>');
            }
        }
        return xml.append("</").append(body.getName()).append("></soap:Body></soap:Envelope>").toString();
    }

    /** Reads the reply into bodyIn: the body's first element with the text of each child. */
    public void parse(InputStream in) throws XmlPullParserException, IOException {
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        factory.setNamespaceAware(true);
        XmlPullParser parser = factory.newPullParser();
        parser.setInput(in, "utf-8");
        while (parser.next() != XmlPullParser.START_TAG || !"Body".equals(parser.getName())) {
            if (parser.getEventType() == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("no SOAP body");
            }
        }
        parser.nextTag();
        SoapObject result = new SoapObject(parser.getNamespace(), parser.getName());
        while (parser.nextTag() == XmlPullParser.START_TAG) {
            String child = parser.getName();
            result.addProperty(child, parser.nextText());
        }
        if ("Fault".equals(result.getName())) {
            throw new IOException("SOAP fault: " + result);
        }
        bodyIn = result;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
