// Stand-in for the tax office's e-Arsiv web service (see README), on the JDK's HTTP server at
// http://localhost:PORT/earsiv/test and /earsiv/prod. It checks each request's WS-Security
// signature, takes sendDocumentFile and getBatchStatus, and keeps each package's status.
// Start: java stubs/EArsivService.java [port]   (8089 by default)
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.xml.crypto.AlgorithmMethod;
import javax.xml.crypto.KeySelector;
import javax.xml.crypto.KeySelectorException;
import javax.xml.crypto.KeySelectorResult;
import javax.xml.crypto.XMLCryptoContext;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMValidateContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;
import javax.xml.crypto.dsig.keyinfo.X509Data;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class EArsivService {
    static final String SOAP = "http://schemas.xmlsoap.org/soap/envelope/";
    static final String WEB = "http://earsiv.vedop3.ggm.gov.org/";
    static final String EARSIV = "http://earsiv.efatura.gov.tr";
    static final String WSSE = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd";
    static final String WSU = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd";
    /** service/paketId -> {status, code} */
    static final Map<String, String[]> PACKAGES = new ConcurrentHashMap<>();

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/earsiv/", EArsivService::handle);
        server.start();
        System.out.println("e-Arsiv stand-in on http://localhost:" + port + "/earsiv/test and /earsiv/prod");
    }

    static void handle(HttpExchange exchange) throws java.io.IOException {
        String service = exchange.getRequestURI().getPath().substring("/earsiv/".length());
        String answer;
        int code = 200;
        try {
            Document request = parse(exchange.getRequestBody());
            Element body = (Element) request.getElementsByTagNameNS(SOAP, "Body").item(0);
            checkSignature(request, body);
            Element operation = (Element) body.getElementsByTagNameNS(WEB, "*").item(0);
            String name = operation == null ? "" : operation.getLocalName();
            if ("sendDocumentFile".equals(name)) {
                answer = "<web:sendDocumentFileResponse xmlns:web=\"" + WEB + "\"><return>"
                        + escape(take(service, operation)) + "</return></web:sendDocumentFileResponse>";
            } else if ("getBatchStatus".equals(name)) {
                String paketId = text(operation, "paketId");
                String[] status = PACKAGES.getOrDefault(service + "/" + paketId, new String[]{"Paket bulunamadı", "40"});
                answer = "<web:getBatchStatusResponse xmlns:web=\"" + WEB + "\"><status>" + escape(status[0])
                        + "</status><code>" + status[1] + "</code><paketId>" + escape(paketId)
                        + "</paketId></web:getBatchStatusResponse>";
            } else {
                throw new Exception("Unknown operation: " + name);
            }
        } catch (Exception e) {
            code = 500;
            answer = "<soapenv:Fault><faultcode>soapenv:Client</faultcode><faultstring>" + escape(e.getMessage())
                    + "</faultstring></soapenv:Fault>";
        }
        byte[] bytes = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><soapenv:Envelope xmlns:soapenv=\"" + SOAP
                + "\"><soapenv:Body>" + answer + "</soapenv:Body></soapenv:Envelope>").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    /** The Body must be signed, in the wsse:Security header, by the key of the certificate in KeyInfo. */
    static void checkSignature(Document request, Element body) throws Exception {
        Node signature = request.getElementsByTagNameNS(XMLSignature.XMLNS, "Signature").item(0);
        if (signature == null || !WSSE.equals(signature.getParentNode().getNamespaceURI())) {
            throw new Exception("No WS-Security signature");
        }
        body.setIdAttributeNS(WSU, "Id", true);
        DOMValidateContext context = new DOMValidateContext(new KeySelector() {
            @Override
            public KeySelectorResult select(KeyInfo keyInfo, Purpose purpose, AlgorithmMethod method, XMLCryptoContext ctx)
                    throws KeySelectorException {
                for (Object data : keyInfo.getContent()) {
                    for (Object cert : data instanceof X509Data ? ((X509Data) data).getContent() : List.of()) {
                        if (cert instanceof X509Certificate) {
                            return ((X509Certificate) cert)::getPublicKey;
                        }
                    }
                }
                throw new KeySelectorException("No certificate in KeyInfo");
            }
        }, signature);
        XMLSignature xmlSignature = XMLSignatureFactory.getInstance("DOM").unmarshalXMLSignature(context);
        String bodyRef = "#" + body.getAttributeNS(WSU, "Id");
        if (xmlSignature.getSignedInfo().getReferences().stream().noneMatch(r -> bodyRef.equals(((Reference) r).getURI()))) {
            throw new Exception("The signature does not cover the Body");
        }
        if (!xmlSignature.validate(context)) {
            throw new Exception("Invalid signature");
        }
    }

    /** Unzips and checks the report, and records the package as accepted or rejected with the reason. */
    static String take(String service, Element operation) throws Exception {
        String paketId = text(operation, "fileName").replaceFirst("\\.zip$", "");
        String reason = null;
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(
                Base64.getMimeDecoder().decode(text(operation, "binaryData"))))) {
            ZipEntry entry = zip.getNextEntry();
            Element report = entry == null ? null : parse(zip).getDocumentElement();
            if (report == null || !"eArsivRaporu".equals(report.getLocalName()) || !EARSIV.equals(report.getNamespaceURI())) {
                reason = "Paket bir eArsivRaporu içermiyor";
            } else if (!paketId.equals(text(report, "raporNo")) || !entry.getName().equals(paketId + ".xml")) {
                reason = "raporNo dosya adıyla uyuşmuyor";
            }
        } catch (Exception e) {
            reason = "Paket okunamadı: " + e.getMessage();
        }
        PACKAGES.put(service + "/" + paketId, reason == null ? new String[]{"success", "30"} : new String[]{reason, "50"});
        return "Paket " + paketId + " alındı (" + service + ")";
    }

    static Document parse(InputStream in) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        return factory.newDocumentBuilder().parse(in);
    }

    static String text(Element parent, String localName) throws Exception {
        NodeList nodes = parent.getElementsByTagNameNS("*", localName);
        if (nodes.getLength() == 0) {
            throw new Exception("Missing " + localName);
        }
        return nodes.item(0).getTextContent().trim();
    }

    static String escape(String text) {
        return String.valueOf(text).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
