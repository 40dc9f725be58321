// Stand-in for ksoap2's SoapFault (the library is not served): only the members this app calls.
package org.ksoap2;

import java.io.IOException;

/** A SOAP 1.1 fault returned by the server; put in {@code envelope.bodyIn} instead of a response. */
public class SoapFault extends IOException {
    public String faultcode;
    public String faultstring;

    public SoapFault(String faultcode, String faultstring) {
        this.faultcode = faultcode;
        this.faultstring = faultstring;
    }

    @Override
    public String getMessage() {
        return faultstring;
    }

    @Override
    public String toString() {
        return "SoapFault - faultcode: '" + faultcode + "' faultstring: '" + faultstring + "'";
    }
}
