/* Stand-in for the report web service that WSClient calls (SendEMSCall_R5), which can't be had here. */
package ws;

import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Document;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Answers each SendEMSCall_R5 request with "1" and keeps the report (prints it and appends it to
 * the file) when it carries a 10-digit phone number and a numeric latitude and longitude, else "0".
 */
public class EmsCallService {
    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("SendEMSCall_R5 on http://localhost:" + args[0] + "/");
    }

    public static HttpServer start(int port, File reports) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", exchange -> {
            String result = "0";
            try {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                factory.setNamespaceAware(true);
                Document request = factory.newDocumentBuilder().parse(exchange.getRequestBody());
                String phone = value(request, "inPhoneNumber"), lat = value(request, "inLat"), lng = value(request, "inLng");
                if (phone.matches("\\d{10}") && lat.matches("-?\\d+(\\.\\d+)?") && lng.matches("-?\\d+(\\.\\d+)?")) {
                    String report = "phone=" + phone + " lat=" + lat + " lng=" + lng + " name=" + value(request, "inCALLER_NAME")
                            + " pid=" + value(request, "inPID") + " triage=" + value(request, "inSelfTriage")
                            + " detail=" + value(request, "inOtherDetail") + " time=" + value(request, "inSendDateTime")
                            + " image=" + value(request, "inImgFormat") + "/" + value(request, "inImgBase64").length() + " chars";
                    System.out.println(report);
                    try (FileWriter out = new FileWriter(reports, true)) {
                        out.write(report + "\n");
                    }
                    result = "1";
                }
            } catch (Exception e) {
                System.err.println(e);
            }
            byte[] body = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap12:Envelope xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\">"
                    + "<soap12:Body><SendEMSCall_R5Response xmlns=\"http://tempuri.org/\"><SendEMSCall_R5Result>" + result
                    + "</SendEMSCall_R5Result></SendEMSCall_R5Response></soap12:Body></soap12:Envelope>").getBytes("UTF-8");
            exchange.getResponseHeaders().set("Content-Type", "application/soap+xml; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    private static String value(Document request, String name) {
        return request.getElementsByTagNameNS("*", name).getLength() == 0 ? ""
                : request.getElementsByTagNameNS("*", name).item(0).getTextContent();
    }
}
