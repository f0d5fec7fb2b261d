// Stand-in for the licensed XAdES/smart-card signing library (see README): called members only.
package tr.gov.tubitak.uekae.esya.api.asn.x509;

import java.security.cert.X509Certificate;

public class ECertificate {
    private final X509Certificate certificate;

    public ECertificate(X509Certificate certificate) {
        this.certificate = certificate;
    }

    public X509Certificate asX509Certificate() {
        return certificate;
    }
}
