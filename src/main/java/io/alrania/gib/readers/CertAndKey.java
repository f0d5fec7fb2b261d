/*
 * Carries a signing certificate, its private key and the keystore alias they were found under, as
 * SmartCardReader.getCertAndKey returns them; all three stay mutable through setters.
 */
package io.alrania.gib.readers;

import java.security.Key;
import java.security.cert.X509Certificate;

public class CertAndKey {
    private X509Certificate signCert;
    /**
     * Typed as the general Key interface, so callers that need a PrivateKey must cast.
     */
    private Key signPrivKey;
    private String alias;

    public CertAndKey(X509Certificate cert, Key privKey, String ksAlias) {
        this.signCert = cert;
        this.signPrivKey = privKey;
        this.alias = ksAlias;
    }

    public X509Certificate getSignCert() {
        return signCert;
    }

    public void setSignCert(X509Certificate cert) {
        this.signCert = cert;
    }

    public Key getSignPrivKey() {
        return signPrivKey;
    }

    public void setSignPrivKey(Key privKey) {
        this.signPrivKey = privKey;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String ksAlias) {
        this.alias = ksAlias;
    }

}
