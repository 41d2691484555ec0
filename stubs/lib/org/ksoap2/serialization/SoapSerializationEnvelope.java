// Stand-in for ksoap2-android (served only from its own repository, which cannot be reached
// here): real SOAP 1.1 over HTTP for the calls this app makes.
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;

public class SoapSerializationEnvelope extends SoapEnvelope {
    /** Kept for callers; the request is always written with qualified elements. */
    public boolean dotNet;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(SoapObject request) {
        bodyOut = request;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** The SOAP 1.1 envelope of the request, its properties as child elements in order. */
    public String write() {
        SoapObject request = (SoapObject) bodyOut;
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
                .append("<v:Envelope xmlns:v=\"").append(ENV).append("\"><v:Body>")
                .append("<n0:").append(request.getName()).append(" xmlns:n0=\"").append(escape(request.getNamespace())).append("\">");
        for (int i = 0; i < request.getPropertyCount(); i++)
            xml.append("<n0:").append(request.getPropertyName(i)).append(">")
                    .append(escape(String.valueOf(request.getProperty(i))))
                    .append("</n0:").append(request.getPropertyName(i)).append(">");
        return xml.append("</n0:").append(request.getName()).append("></v:Body></v:Envelope>").toString();
    }
}
