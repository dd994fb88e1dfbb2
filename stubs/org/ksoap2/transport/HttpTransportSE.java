/* Stand-in for ksoap2 (not served): the SOAP 1.2 client members that WSClient calls, written from its use. */
package org.ksoap2.transport;

import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

public class HttpTransportSE {
    private static final String SOAP12 = "http://www.w3.org/2003/05/soap-envelope";
    private final String mUrl;

    public HttpTransportSE(String url) {
        mUrl = url;
    }

    /**
     * Posts the envelope's request object as a SOAP 1.2 body and puts the text of the reply's
     * Result element into the envelope; a fault or an HTTP error throws.
     */
    public void call(String soapAction, SoapSerializationEnvelope envelope) throws Exception {
        SoapObject request = (SoapObject) envelope.bodyOut;
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        xml.append("<soap12:Envelope xmlns:soap12=\"").append(SOAP12).append("\"><soap12:Body>");
        xml.append('<').append(request.getName()).append(" xmlns=\"").append(request.getNamespace()).append("\">");
        for (Map.Entry<String, Object> p : request.getProperties().entrySet()) {
            if (p.getValue() == null) continue;
            // Each value is written only as its escaped toString() text, so a SoapObject property
            // does not become nested elements in this stub, unlike ksoap2, which serializes nested
            // SoapObjects as child elements.
            xml.append('<').append(p.getKey()).append('>').append(escape(p.getValue().toString()))
                    .append("</").append(p.getKey()).append('>');
        }
        xml.append("</").append(request.getName()).append("></soap12:Body></soap12:Envelope>");

        HttpURLConnection conn = (HttpURLConnection) new URL(mUrl).openConnection();
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/soap+xml; charset=utf-8; action=\"" + soapAction + "\"");
        OutputStream out = conn.getOutputStream();
        out.write(xml.toString().getBytes("UTF-8"));
        out.close();

        int status = conn.getResponseCode();
        InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
        if (in == null) throw new IOException("HTTP " + status);
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        Document reply = factory.newDocumentBuilder().parse(in);
        in.close();

        NodeList faults = reply.getElementsByTagNameNS(SOAP12, "Fault");
        if (faults.getLength() > 0) throw new SoapFault(faults.item(0).getTextContent().trim());
        if (status >= 400) throw new IOException("HTTP " + status);

        // The result is found only as an element named after the request plus "Result", and it
        // always comes back as a text SoapPrimitive in this stub, unlike ksoap2, which parses the
        // whole reply body and whose getResponse gives its first property whatever its name,
        // complex values included.
        NodeList results = reply.getElementsByTagNameNS("*", request.getName() + "Result");
        envelope.bodyIn = results.getLength() == 0 ? null : new SoapPrimitive(results.item(0).getTextContent());
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
