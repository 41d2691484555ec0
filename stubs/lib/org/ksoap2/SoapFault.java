// Stand-in for ksoap2-android (served only from its own repository, which cannot be reached
// here): real SOAP 1.1 over HTTP for the calls this app makes.
package org.ksoap2;

import java.io.IOException;

/** A SOAP fault the server answered. */
public class SoapFault extends IOException {
    public final String faultcode;
    public final String faultstring;

    public SoapFault(String faultcode, String faultstring) {
        super(faultcode + ": " + faultstring);
        this.faultcode = faultcode;
        this.faultstring = faultstring;
    }
}
