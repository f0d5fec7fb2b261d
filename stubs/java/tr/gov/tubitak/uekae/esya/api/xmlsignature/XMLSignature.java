// Stand-in for the licensed XAdES/smart-card signing library (see README): called members only.
package tr.gov.tubitak.uekae.esya.api.xmlsignature;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

import tr.gov.tubitak.uekae.esya.api.asn.x509.ECertificate;
import tr.gov.tubitak.uekae.esya.api.common.crypto.BaseSigner;
import tr.gov.tubitak.uekae.esya.api.xmlsignature.document.DOMDocument;
import tr.gov.tubitak.uekae.esya.api.xmlsignature.model.Transforms;
import tr.gov.tubitak.uekae.esya.api.xmlsignature.model.xades.SignerRole;

/** Keeps what it is given; sign refuses, as no licence can be loaded into the stand-in. */
public class XMLSignature {
    private final Element element;
    private final SignedInfo signedInfo = new SignedInfo();
    private final QualifyingProperties qualifyingProperties = new QualifyingProperties();
    private final List<DOMDocument> documents = new ArrayList<>();
    private ECertificate keyInfo;

    public XMLSignature(Context context, boolean detached) {
        element = context.getDocument().createElementNS("http://www.w3.org/2000/09/xmldsig#", "ds:Signature");
    }

    public SignedInfo getSignedInfo() {
        return signedInfo;
    }

    public QualifyingProperties getQualifyingProperties() {
        return qualifyingProperties;
    }

    public Element getElement() {
        return element;
    }

    /**
     * The transforms, digest method and includeContent flag are dropped, and nothing is added to
     * the element; the real library builds the signature's reference to the document from them.
     */
    public void addDocument(DOMDocument document, Transforms transforms, DigestMethod digest, boolean includeContent) {
        documents.add(document);
    }

    public void addKeyInfo(ECertificate certificate) {
        keyInfo = certificate;
    }

    public void sign(BaseSigner signer) throws XMLSignatureException {
        throw new XMLSignatureException("No valid licence is loaded: signing refused");
    }

    public static class SignedInfo {
        private C14nMethod canonicalizationMethod;

        public void setCanonicalizationMethod(C14nMethod method) {
            canonicalizationMethod = method;
        }
    }

    public static class QualifyingProperties {
        private final SignedSignatureProperties signedSignatureProperties = new SignedSignatureProperties();

        public SignedSignatureProperties getSignedSignatureProperties() {
            return signedSignatureProperties;
        }
    }

    public static class SignedSignatureProperties {
        private SignerRole signerRole;

        public void setSignerRole(SignerRole role) {
            signerRole = role;
        }
    }
}
