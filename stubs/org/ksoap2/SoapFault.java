/* Stand-in for ksoap2 (not served): the SOAP 1.2 client members that WSClient calls, written from its use. */
package org.ksoap2;

import java.io.IOException;

public class SoapFault extends IOException {
    public SoapFault(String message) {
        super(message);
    }
}
