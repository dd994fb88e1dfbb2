/* Stand-in for ksoap2 (not served): the SOAP 1.2 client members that WSClient calls, written from its use. */
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;

public class SoapSerializationEnvelope extends SoapEnvelope {
    public boolean dotNet;
    public Object bodyOut;
    public Object bodyIn;

    public SoapSerializationEnvelope(int version) {
    }

    public void setOutputSoapObject(SoapObject request) {
        bodyOut = request;
    }

    /**
     * The result value of the last reply, or null before a call.
     */
    public Object getResponse() {
        return bodyIn;
    }
}
