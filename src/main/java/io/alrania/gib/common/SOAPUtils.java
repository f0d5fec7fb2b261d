/*
 * Builds, packages, signs and sends SOAP messages for the report service, and reads its answers
 * back as text. A JAXB object becomes a DOM document (marshalToXMLDoc), which zipDocument turns
 * into Base64 zip text for a message loaded from a classpath template (getSOAPMessageResource).
 * getSignedSOAPMessage signs that message's Body with the card, sendSignedESUReport posts it, and
 * getSendDocumentFileResponse or getBatchStatusResponse reads the reply. getBatchStatus builds,
 * signs and sends its own request. Every method is static and the class keeps no state beyond its
 * namespace constants.
 */
package io.alrania.gib.common;

import io.alrania.gib.readers.CertAndKey;
import io.alrania.gib.readers.SunReader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.security.cert.X509Certificate;
import java.time.YearMonth;
import java.util.Base64;
import java.util.List;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.bind.JAXBContext;
import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.DigestMethod;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.SignatureMethod;
import javax.xml.crypto.dsig.SignedInfo;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMSignContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfoFactory;
import javax.xml.crypto.dsig.spec.C14NMethodParameterSpec;
import javax.xml.crypto.dsig.spec.TransformParameterSpec;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPConnection;
import javax.xml.soap.SOAPConnectionFactory;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPHeader;
import javax.xml.soap.SOAPMessage;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public final class SOAPUtils {

    /**
     * Namespace of the web:getBatchStatus request element built in getBatchStatus.
     */
    private static final String WEB_NS = "http://earsiv.vedop3.ggm.gov.org/";
    /**
     * WS-Security namespace of the Security header element that the signature is placed into.
     */
    private static final String WSSE_NS = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd";
    /**
     * Namespace of the wsu:Id attribute on the Body, which the signature reference "#Body" points
     * at.
     */
    private static final String WSU_NS = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd";

    private SOAPUtils() {
    }

    /**
     * The first and last day (yyyy-MM-dd) of the month that many months before this one; 1 is
     * last month.
     */
    public static String[] getPreviousMonthDates(int monthsBefore) {
        // minusMonths rolls across years: in month 1 with monthsBefore 1 the result is month 12 of
        // the previous year. A value of 0 gives the current month, and a negative value gives a
        // future month.
        YearMonth month = YearMonth.now().minusMonths(monthsBefore);
        // atEndOfMonth gives the month's real last day (28 to 31), and LocalDate.toString writes
        // the ISO form that Utils.parseDate reads back.
        return new String[]{month.atDay(1).toString(), month.atEndOfMonth().toString()};
    }

    /**
     * The JAXB context is built from the object's runtime class on every call. The builder is
     * namespace-aware so the namespaces from the JAXB mapping stay real DOM namespaces; ReportTest
     * relies on this to find "earsiv:" elements.
     */
    public static Document marshalToXMLDoc(Object object) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        Document document = factory.newDocumentBuilder().newDocument();
        JAXBContext.newInstance(object.getClass()).createMarshaller().marshal(object, document);
        return document;
    }

    /**
     * Logs the whole serialised XML at INFO level, so large reports produce large log entries.
     */
    public static void logDocument(Document document, Logger logger) throws Exception {
        logger.info(toString(document));
    }

    /**
     * Uses an identity transformer with default output settings; logDocument and zipDocument both
     * go through it, so the logged text and the zipped text are the same.
     */
    private static String toString(Node node) throws Exception {
        StringWriter writer = new StringWriter();
        TransformerFactory.newInstance().newTransformer().transform(new DOMSource(node), new StreamResult(writer));
        return writer.toString();
    }

    /**
     * Base64 of a zip that holds the document as raporNo.xml.
     */
    public static String zipDocument(Document document, String raporNo) throws Exception {
        // The try-with-resources must close the zip before toByteArray is read, because closing
        // writes the archive's central directory. Bytes read inside the try would be an incomplete
        // zip.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            // Holds a single entry, named from raporNo. The tests pass the same name with ".zip"
            // as the message's fileName.
            zip.putNextEntry(new ZipEntry(raporNo + ".xml"));
            zip.write(toString(document).getBytes(StandardCharsets.UTF_8));
        }
        // The plain (non-MIME) Base64 encoder adds no line breaks, so the result can be set
        // directly as the text of an element such as binaryData.
        return Base64.getEncoder().encodeToString(bytes.toByteArray());
    }

    public static SOAPMessage getSOAPMessageResource(String name) throws Exception {
        // The leading "/" makes the name resolve from the classpath root rather than from this
        // class's package. No MIME headers are passed.
        return MessageFactory.newInstance().createMessage(null, SOAPUtils.class.getResourceAsStream("/" + name));
    }

    /**
     * Serialises the full envelope and decodes it as UTF-8. parse is the reverse step used on
     * responses.
     */
    public static String soapMessageToString(SOAPMessage message) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        message.writeTo(bytes);
        return bytes.toString(StandardCharsets.UTF_8);
    }

    private static SOAPMessage parse(String message) throws Exception {
        return MessageFactory.newInstance().createMessage(null, new ByteArrayInputStream(message.getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * Signs the Body with the card (WS-Security): a wsse:Security header holds the signature and
     * the certificate.
     */
    public static SOAPMessage getSignedSOAPMessage(String pin, SOAPMessage message) throws Exception {
        // SunReader.getCertAndKey logs out and logs in again with this PIN, so every call checks
        // the PIN against the card. The certificate it returns picks the signature algorithm and
        // goes into KeyInfo.
        CertAndKey certAndKey = new SunReader(pin).getCertAndKey();
        X509Certificate cert = certAndKey.getSignCert();
        SOAPEnvelope envelope = message.getSOAPPart().getEnvelope();
        SOAPBody body = envelope.getBody();
        body.addNamespaceDeclaration("wsu", WSU_NS);
        // The Id value "Body" has to match the "#Body" reference URI below.
        body.setAttributeNS(WSU_NS, "wsu:Id", "Body");
        // Reuses a header that a template already carries; otherwise it adds one.
        SOAPHeader header = envelope.getHeader() == null ? envelope.addHeader() : envelope.getHeader();
        // The Security element becomes the parent in DOMSignContext, so the ds:Signature element
        // is appended inside it.
        Node security = header.addChildElement("Security", "wsse", WSSE_NS);

        XMLSignatureFactory factory = XMLSignatureFactory.getInstance("DOM");
        // The reference digests the Body with SHA-256 after exclusive canonicalisation, so any
        // later change to the Body breaks verification (SOAPUtilsTest checks this).
        Reference reference = factory.newReference("#Body", factory.newDigestMethod(DigestMethod.SHA256, null),
                List.of(factory.newTransform(CanonicalizationMethod.EXCLUSIVE, (TransformParameterSpec) null)), null, null);
        SignedInfo signedInfo = factory.newSignedInfo(
                factory.newCanonicalizationMethod(CanonicalizationMethod.EXCLUSIVE, (C14NMethodParameterSpec) null),
                factory.newSignatureMethod(SunReader.hasECKey(cert) ? SignatureMethod.ECDSA_SHA384 : SignatureMethod.RSA_SHA256, null),
                List.of(reference));
        KeyInfoFactory keyInfos = factory.getKeyInfoFactory();
        // The private key lives on the card. The SunPKCS11 provider that SunReader.getProvider
        // installs is what lets the XML signature code use it.
        DOMSignContext context = new DOMSignContext(certAndKey.getSignPrivKey(), security);
        // Without registering wsu:Id as an ID attribute, the DOM does not recognise it as an ID
        // and the "#Body" reference cannot be dereferenced during signing.
        context.setIdAttributeNS(body, WSU_NS, "Id");
        context.setDefaultNamespacePrefix("ds");
        // X509Data carries the signing certificate so the receiver can verify without looking the
        // key up.
        factory.newXMLSignature(signedInfo, keyInfos.newKeyInfo(List.of(keyInfos.newX509Data(List.of(cert))))).sign(context);
        // saveChanges makes the serialised message reflect the DOM edits. The same message object
        // is changed and returned, not a copy.
        message.saveChanges();
        return message;
    }

    /**
     * Posts the message to the test or the production address and returns the answer as text.
     */
    public static String sendSignedESUReport(SOAPMessage message, boolean test) throws Exception {
        // Each call opens its own connection, and the finally block closes it even when the call
        // throws.
        SOAPConnection connection = SOAPConnectionFactory.newInstance().createConnection();
        try {
            // Utils.getSetting reads the address from gib.properties unless a system property of
            // the same key overrides it. The reply is returned as serialised text rather than as a
            // SOAPMessage.
            return soapMessageToString(connection.call(message, Utils.getSetting(test ? "service.test.url" : "service.prod.url")));
        } finally {
            connection.close();
        }
    }

    /**
     * The service's message, or the fault string of a SOAP fault.
     */
    public static String getSendDocumentFileResponse(String response) throws Exception {
        SOAPBody body = parse(response).getSOAPBody();
        // getTextContent joins the text of every element in the Body, so a reply with several text
        // elements comes back as one trimmed string.
        return body.hasFault() ? body.getFault().getFaultString() : body.getTextContent().trim();
    }

    /**
     * Builds a fresh message whose Body holds web:getBatchStatus with a paketId child, signs it
     * with the card PIN, and returns the raw reply for getBatchStatusResponse.
     */
    public static String getBatchStatus(String pin, String paketId, boolean test) throws Exception {
        SOAPMessage message = MessageFactory.newInstance().createMessage();
        message.getSOAPBody().addChildElement("getBatchStatus", "web", WEB_NS).addChildElement("paketId").addTextNode(paketId);
        return sendSignedESUReport(getSignedSOAPMessage(pin, message), test);
    }

    /**
     * The batch status answer as status*code*paketId; a SOAP fault is thrown.
     */
    public static String getBatchStatusResponse(String response) throws Exception {
        // Unlike getSendDocumentFileResponse, a fault here is thrown rather than returned as text.
        SOAPBody body = parse(response).getSOAPBody();
        if (body.hasFault()) {
            throw new SOAPException(body.getFault().getFaultString());
        }
        // Example: status "success", code "30" and paketId "P" give "success*30*P". Callers split
        // on "*", so a value containing "*" would shift the fields.
        return text(body, "status") + "*" + text(body, "code") + "*" + text(body, "paketId");
    }

    private static String text(SOAPBody body, String name) {
        // Takes the first element with that exact tag name anywhere in the Body. A missing element
        // makes item(0) null, and the call then throws a NullPointerException.
        return body.getElementsByTagName(name).item(0).getTextContent().trim();
    }
}
