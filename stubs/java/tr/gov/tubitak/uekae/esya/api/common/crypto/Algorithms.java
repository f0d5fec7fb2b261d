// Stand-in for the licensed XAdES/smart-card signing library (see README): called members only.
package tr.gov.tubitak.uekae.esya.api.common.crypto;

public final class Algorithms {
    public static final String SIGNATURE_ECDSA_SHA384 = "SHA384withECDSA";

    private Algorithms() {
    }
}
