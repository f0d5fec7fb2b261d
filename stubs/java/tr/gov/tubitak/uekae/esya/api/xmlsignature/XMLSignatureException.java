// Stand-in for the licensed XAdES/smart-card signing library (see README): called members only.
package tr.gov.tubitak.uekae.esya.api.xmlsignature;

import tr.gov.tubitak.uekae.esya.api.common.ESYAException;

public class XMLSignatureException extends ESYAException {
    public XMLSignatureException(String message) {
        super(message);
    }
}
