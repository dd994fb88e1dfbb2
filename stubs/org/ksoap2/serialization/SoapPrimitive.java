/* Stand-in for ksoap2 (not served): the SOAP 1.2 client members that WSClient calls, written from its use. */
package org.ksoap2.serialization;

public class SoapPrimitive {
    private final String mValue;

    public SoapPrimitive(String value) {
        mValue = value;
    }

    @Override
    public String toString() {
        return mValue;
    }
}
