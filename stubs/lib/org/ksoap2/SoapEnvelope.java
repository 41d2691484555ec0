// Stand-in for ksoap2-android (served only from its own repository, which cannot be reached
// here): real SOAP 1.1 over HTTP for the calls this app makes.
package org.ksoap2;

public class SoapEnvelope {
    public static final int VER11 = 110;
    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    /** The body of the answer: a SoapObject, or a SoapFault. */
    public Object bodyIn;
    protected Object bodyOut;
    protected final int version;

    public SoapEnvelope(int version) {
        this.version = version;
    }
}
