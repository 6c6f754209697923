/*
 * Stand-in for kSOAP2's HttpTransportSE (not served): posts a SOAP 1.1 envelope over HttpURLConnection
 * and reads the reply's body into a SoapObject; an HTTP error or a SOAP Fault is thrown.
 */
package org.ksoap2.transport;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import javax.xml.parsers.DocumentBuilderFactory;

public class HttpTransportSE {
    /**
     * debug is never read in this stub; in kSOAP2, setting it true keeps the sent and received XML
     * in requestDump and responseDump.
     */
    public boolean debug;
    private final String url;

    public HttpTransportSE(String url) {
        this.url = url;
    }

    public void call(String soapAction, SoapEnvelope envelope) throws Exception {
        SoapObject request = (SoapObject) envelope.bodyOut;
        // The envelope namespace is always the SOAP 1.1 one here, whatever version the envelope
        // was built with; kSOAP2 uses the SOAP 1.2 namespace for VER12.
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><v:Envelope xmlns:v=\"")
                .append(SoapEnvelope.ENV).append("\"><v:Body><n0:").append(request.name)
                .append(" xmlns:n0=\"").append(escape(request.namespace)).append("\">");
        for (PropertyInfo property : request.properties) {
            xml.append('<').append(property.name).append('>').append(escape(String.valueOf(property.value)))
                    .append("</").append(property.name).append('>');
        }
        xml.append("</n0:").append(request.name).append("></v:Body></v:Envelope>");

        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
            connection.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(xml.toString().getBytes(StandardCharsets.UTF_8));
            }
            int status = connection.getResponseCode();
            if (status != 200 && status != 500) {
                throw new IOException("HTTP request failed, HTTP status: " + status);
            }
            Element reply;
            try (InputStream in = status == 200 ? connection.getInputStream() : connection.getErrorStream()) {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                factory.setNamespaceAware(true);
                Node body = factory.newDocumentBuilder().parse(in).getElementsByTagNameNS(SoapEnvelope.ENV, "Body").item(0);
                reply = firstElement(body);
            }
            if ("Fault".equals(reply.getLocalName())) {
                throw new IOException("SOAP Fault: " + reply.getElementsByTagName("faultstring").item(0).getTextContent());
            }
            if (status != 200) {
                throw new IOException("HTTP request failed, HTTP status: " + status);
            }
            SoapObject response = new SoapObject(reply.getNamespaceURI(), reply.getLocalName());
            for (Element child = firstElement(reply); child != null; child = nextElement(child)) {
                PropertyInfo property = new PropertyInfo();
                property.setName(child.getLocalName());
                property.setValue(child.getTextContent());
                response.addProperty(property);
            }
            envelope.bodyIn = response;
        } finally {
            connection.disconnect();
        }
    }

    private static Element firstElement(Node parent) {
        Node node = parent.getFirstChild();
        return node == null || node instanceof Element ? (Element) node : nextElement(node);
    }

    private static Element nextElement(Node node) {
        do {
            node = node.getNextSibling();
        } while (node != null && !(node instanceof Element));
        return (Element) node;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
