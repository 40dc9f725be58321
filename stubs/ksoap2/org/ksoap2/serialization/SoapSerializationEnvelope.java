// Stand-in for ksoap2's SoapSerializationEnvelope (the library is not served): only the members this app calls.
package org.ksoap2.serialization;

import java.io.IOException;
import java.io.InputStream;
import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import org.ksoap2.SoapFault;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/** SOAP 1.1 envelope: serializes {@link #bodyOut} and parses the reply into {@link #bodyIn}. */
public class SoapSerializationEnvelope {
    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    public boolean dotNet;
    public Object bodyOut;
    public Object bodyIn;
    public final int version;

    /**
     * The version is stored but never read, so requests are always written as SOAP 1.1; ksoap2
     * instead picks its envelope and encoding namespaces from this version.
     */
    public SoapSerializationEnvelope(int version) {
        this.version = version;
    }

    /** The request document for {@link #bodyOut} (a SoapObject), .NET style: children inherit the default namespace. */
    public String writeRequest() {
        SoapObject req = (SoapObject) bodyOut;
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
                .append("<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"")
                .append(" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"").append(ENV).append("\">")
                .append("<soap:Body>");
        writeObject(sb, req, true);
        return sb.append("</soap:Body></soap:Envelope>").toString();
    }

    private void writeObject(StringBuilder sb, SoapObject o, boolean top) {
        sb.append('<').append(o.getName());
        if (top || !dotNet) sb.append(" xmlns=\"").append(escape(o.getNamespace())).append('"');
        sb.append('>');
        for (PropertyInfo p : o.properties) {
            if (p.value instanceof SoapObject) {
                writeObject(sb, (SoapObject) p.value, false);
            } else if (p.value == null) {
                sb.append('<').append(p.name).append(" />");
            } else {
                sb.append('<').append(p.name).append('>').append(escape(String.valueOf(p.value)))
                        .append("</").append(p.name).append('>');
            }
        }
        sb.append("</").append(o.getName()).append('>');
    }

    static String escape(String s) {
        StringBuilder sb = new StringBuilder(s.length());
        for (char c : s.toCharArray()) {
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&apos;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /** Parses a SOAP reply; sets {@link #bodyIn} to a SoapFault or to the first Body element as a SoapObject. */
    public void parseResponse(InputStream in) throws IOException {
        Document doc;
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(true);
            f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            f.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
            DocumentBuilder b = f.newDocumentBuilder();
            b.setErrorHandler(new org.xml.sax.helpers.DefaultHandler());
            doc = b.parse(in);
        } catch (Exception e) {
            throw new IOException("Unreadable SOAP response: " + e.getMessage(), e);
        }
        Element env = doc.getDocumentElement();
        Element body = child(env, "Body");
        if (!"Envelope".equals(env.getLocalName()) || body == null)
            throw new IOException("Not a SOAP envelope: <" + env.getNodeName() + ">");
        Element first = firstElement(body);
        if (first == null) {
            bodyIn = null;
        } else if ("Fault".equals(first.getLocalName()) && ENV.equals(first.getNamespaceURI())) {
            Element code = child(first, "faultcode"), text = child(first, "faultstring");
            bodyIn = new SoapFault(code == null ? null : code.getTextContent().trim(),
                    text == null ? null : text.getTextContent());
        } else {
            bodyIn = toObject(first);
        }
    }

    private static SoapObject toObject(Element e) {
        SoapObject o = new SoapObject(e.getNamespaceURI(), e.getLocalName());
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (!(n instanceof Element)) continue;
            Element c = (Element) n;
            PropertyInfo p = new PropertyInfo();
            p.setName(c.getLocalName());
            if ("true".equals(c.getAttributeNS("http://www.w3.org/2001/XMLSchema-instance", "nil"))) {
                p.setValue(null);
            } else if (firstElement(c) != null) {
                p.setValue(toObject(c));
            } else {
                p.setType(String.class);
                p.setValue(new SoapPrimitive(c.getNamespaceURI(), c.getLocalName(), c.getTextContent()));
            }
            o.addProperty(p);
        }
        return o;
    }

    private static Element firstElement(Element parent) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element) return (Element) n;
        return null;
    }

    private static Element child(Element parent, String localName) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element && localName.equals(n.getLocalName())) return (Element) n;
        return null;
    }
}
