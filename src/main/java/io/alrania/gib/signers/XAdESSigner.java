/*
 * Signs an e-archive report DOM with an enveloped XAdES signature using a certificate and signer
 * taken from the smart card. It then zips the signed document and writes it into a SOAP message
 * loaded from a template resource. The static block loads the license from the class path once,
 * when the class is first initialized. Each prepareAttachment call builds its own signing Context
 * from the config file. Inside that call, the context gets the document first, then the signature
 * is appended to the document, and only then is it signed.
 */
package io.alrania.gib.signers;

import io.alrania.gib.common.SOAPUtils;
import io.alrania.gib.common.Utils;
import io.alrania.gib.controllers.SmartCardManager;
import io.alrania.gib.readers.SunReader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.namespace.QName;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPMessage;

import org.w3c.dom.Document;

import tr.gov.tubitak.uekae.esya.api.asn.x509.ECertificate;
import tr.gov.tubitak.uekae.esya.api.common.crypto.Algorithms;
import tr.gov.tubitak.uekae.esya.api.common.util.LicenseUtil;
import tr.gov.tubitak.uekae.esya.api.common.util.VersionUtil;
import tr.gov.tubitak.uekae.esya.api.xmlsignature.C14nMethod;
import tr.gov.tubitak.uekae.esya.api.xmlsignature.Context;
import tr.gov.tubitak.uekae.esya.api.xmlsignature.DigestMethod;
import tr.gov.tubitak.uekae.esya.api.xmlsignature.TransformType;
import tr.gov.tubitak.uekae.esya.api.xmlsignature.XMLSignature;
import tr.gov.tubitak.uekae.esya.api.xmlsignature.XMLSignatureException;
import tr.gov.tubitak.uekae.esya.api.xmlsignature.config.Config;
import tr.gov.tubitak.uekae.esya.api.xmlsignature.document.DOMDocument;
import tr.gov.tubitak.uekae.esya.api.xmlsignature.model.Transform;
import tr.gov.tubitak.uekae.esya.api.xmlsignature.model.Transforms;
import tr.gov.tubitak.uekae.esya.api.xmlsignature.model.xades.ClaimedRole;
import tr.gov.tubitak.uekae.esya.api.xmlsignature.model.xades.SignerRole;

public class XAdESSigner {

    /**
     * Shared by the static initializer and every instance; its level is fixed to INFO in the
     * static block below.
     */
    private static Logger logger = Logger.getLogger(XAdESSigner.class.getName());

    static {
        logger.setLevel(Level.INFO);

        // Runs once at class initialization. Any failure here, such as a missing resource or an
        // unreadable license, is only logged as SEVERE, so the class still loads and
        // prepareAttachment can still be called.
        try {
            final ClassLoader classLoader = XAdESSigner.class.getClassLoader();
            final String licensePath = "lisans/lisans.xml";
            final InputStream inputStream = classLoader.getResourceAsStream(licensePath);

            // A missing resource is turned into an IOException so that it reaches the catch below
            // with the resource path in the message.
            if (inputStream == null) {
                throw new IOException("License file not found in resources: " + licensePath);
            }

            LicenseUtil.setLicenseXml(inputStream);

            final Date expirationDate = LicenseUtil.getExpirationDate();
            // Used only for the log line, so an expiration date such as 5 March of a year prints
            // as 05/03/yyyy.
            final SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");

            logger.info("License expiration date: " + dateFormat.format(expirationDate));
            logger.info("MA3 API version: " + VersionUtil.getAPIVersion());
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Error in SampleBase", e);
        }
    }

    /**
     * Relative to the class path directory. createContext appends it to that absolute directory,
     * so a class path of /app/classes gives /app/classes/config/xmlsignature-config.xml.
     */
    private static String configFile = "/config/xmlsignature-config.xml";

    public static String getConfigFile() {
        return configFile;
    }

    private Context createContext() {
        Context context = null;
        try {
            String rootDir = Utils.nvl(new File(Utils.getClassPath()).getAbsolutePath(), "");
            // A fresh context with an empty base URI is built for each call, so no signing state
            // is shared between calls.
            context = new Context("");
            context.setConfig(new Config(rootDir + getConfigFile()));
        } catch (XMLSignatureException e) {
            logger.log(Level.SEVERE, "Error creating signing context", e);
            throw new IllegalStateException("Error creating signing context", e);
        }
        return context;
    }

    /**
     * Prepares a signed attachment for an e-archive report.
     *
     * @param envelopeDoc The document to be signed.
     * @param raporNo     The report number for naming the attachment.
     * @param pin         The PIN for the smart card.
     * @return The SOAP message with the attached signed document.
     */
    public SOAPMessage prepareAttachment(Document envelopeDoc, String raporNo, String pin) throws Exception {
        // Set the signature context
        Context context = createContext();

        // The document must be on the context before the XMLSignature and transforms are built
        // from that context.
        context.setDocument(envelopeDoc);

        // create the signature
        XMLSignature signature = new XMLSignature(context, false);

        // Set c14n method
        signature.getSignedInfo().setCanonicalizationMethod(C14nMethod.EXCLUSIVE);

        // Configure Transforms
        Transforms tfs = new Transforms(context);
        // The enveloped transform leaves the signature element out of its own digest. This is
        // required because the signature is inserted inside the document it signs.
        tfs.addTransform(new Transform(context, TransformType.ENVELOPED.getUrl()));

        // Set signer role
        SignerRole role = new SignerRole(context,
                new ClaimedRole[]{new ClaimedRole(context, "Şarj Ağı İşletmecisi")});
        // Sets a single claimed role, given as a fixed string, in the signed signature properties.
        signature.getQualifyingProperties().getSignedSignatureProperties().setSignerRole(role);

        // Add the signature to the baslik element of the document
        envelopeDoc.getElementsByTagName("earsiv:baslik").item(0).appendChild(signature.getElement());

        // Add a new document to document list
        signature.addDocument(new DOMDocument(envelopeDoc.getDocumentElement(), ""),
                tfs, DigestMethod.SHA_256, false);

        // Get the signature certificate from the smart card and add it to the key info
        ECertificate cert = SmartCardManager.getInstance().getSignatureCertificate(true, false);
        // The same certificate is used for KeyInfo, for choosing the algorithm and for obtaining
        // the signer.
        signature.addKeyInfo(cert);

        // Check if the certificate has an EC key
        boolean hasECKey = SunReader.hasECKey(cert.asX509Certificate());

        // EC keys are signed explicitly with ECDSA-SHA384. Any other key uses whatever algorithm
        // getSigner(pin, cert) selects.
        if (hasECKey) {
            signature.sign(SmartCardManager.getInstance()
                    .getSigner(pin, cert, Algorithms.SIGNATURE_ECDSA_SHA384, null));
        } else {
            signature.sign(SmartCardManager.getInstance()
                    .getSigner(pin, cert));
        }

        // Log the signed document
        SOAPUtils.logDocument(envelopeDoc, logger);

        // Create the zipped document and add it to the SOAP message
        String zipped = SOAPUtils.zipDocument(envelopeDoc, raporNo);

        // Load the SOAP template from resources as a SOAPMessage object
        SOAPMessage soapMsg = SOAPUtils.getSOAPMessageResource("soap_template.xml");
        // The template must contain body, then web:sendDocumentFile, then Attachment with fileName
        // and binaryData. Each next() throws NoSuchElementException if an element is absent.
        SOAPBody body = soapMsg.getSOAPBody();

        QName sendDocumentFileQName = new QName("http://earsiv.vedop3.ggm.gov.org/", "sendDocumentFile", "web");
        SOAPElement sendDocumentFile = (SOAPElement) body.getChildElements(sendDocumentFileQName).next();
        QName attachmentQName = new QName("Attachment");
        SOAPElement attachment = (SOAPElement) sendDocumentFile.getChildElements(attachmentQName).next();
        QName fileNameQName = new QName("fileName");
        SOAPElement fileName = (SOAPElement) attachment.getChildElements(fileNameQName).next();
        // For example, raporNo "R123" produces the file name "R123.zip".
        fileName.setValue(raporNo + ".zip");
        QName binaryDataQName = new QName("binaryData");
        SOAPElement binaryData = (SOAPElement) attachment.getChildElements(binaryDataQName).next();
        // Carries the string returned by zipDocument for the signed document.
        binaryData.setValue(zipped);

        // Logs the whole message, including the attachment payload.
        logger.info(SOAPUtils.soapMessageToString(soapMsg));

        // Only builds the message; it is not sent here.
        return soapMsg;
    }
}
