// Stand-in for ksoap2-android (served only from its own repository, which cannot be reached
// here): real SOAP 1.1 over HTTP for the calls this app makes.
package org.ksoap2.transport;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

public class HttpTransportSE {
    private final String url;

    public HttpTransportSE(String url) {
        this.url = url;
    }

    /** Posts the envelope's request and puts the answer's body element, or its fault, into envelope.bodyIn. */
    public void call(String soapAction, SoapSerializationEnvelope envelope) throws IOException, XmlPullParserException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
        connection.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(envelope.write().getBytes(StandardCharsets.UTF_8));
        }
        int status = connection.getResponseCode();
        InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
        if (in == null) throw new IOException("HTTP request failed, HTTP status: " + status);
        Element body;
        try (InputStream stream = in) {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Element root = factory.newDocumentBuilder().parse(stream).getDocumentElement();
            body = firstElement(root.getElementsByTagNameNS(SoapEnvelope.ENV, "Body").item(0));
        } catch (Exception e) {
            throw new XmlPullParserException("Unreadable SOAP answer: " + e.getMessage());
        }
        if (body == null) throw new XmlPullParserException("SOAP answer without a body");
        if ("Fault".equals(body.getLocalName()))
            envelope.bodyIn = new SoapFault(childText(body, "faultcode"), childText(body, "faultstring"));
        else
            envelope.bodyIn = read(body);
    }

    private static Element firstElement(Node parent) {
        if (parent == null) return null;
        for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling())
            if (child instanceof Element) return (Element) child;
        return null;
    }

    private static String childText(Element parent, String name) {
        for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling())
            if (child instanceof Element && name.equals(child.getLocalName())) return child.getTextContent();
        return null;
    }

    /**
     * Leaf elements become plain String values here, while ksoap2's SoapSerializationEnvelope
     * turns untyped leaf elements into SoapPrimitive objects. Any xsi:type attribute is ignored,
     * so no value is mapped to a registered class or converted to another type.
     */
    private static SoapObject read(Element element) {
        SoapObject object = new SoapObject(element.getNamespaceURI(), element.getLocalName());
        for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling())
            if (child instanceof Element)
                object.addProperty(child.getLocalName(),
                        firstElement(child) != null ? read((Element) child) : child.getTextContent());
        return object;
    }
}
