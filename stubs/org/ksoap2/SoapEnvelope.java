/* Stand-in for ksoap2 (not served): the SOAP 1.2 client members that WSClient calls, written from its use. */
package org.ksoap2;

public class SoapEnvelope {
    public static final int VER12 = 120;
}
