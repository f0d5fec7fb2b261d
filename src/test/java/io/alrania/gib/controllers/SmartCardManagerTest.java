/*
 * Exercises SmartCardManager against the RSA card: it reads the signature certificate without a
 * PIN, refuses a wrong PIN, and checks that a card signature verifies under the JDK's own
 * Signature with the certificate's public key. The signs helper is shared with the EC test. It
 * sets the card.token system property before it asks for the manager, so the token the property
 * names is in place before getInstance runs.
 */
package io.alrania.gib.controllers;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.alrania.gib.readers.SunReader;

import java.security.Signature;
import java.security.cert.X509Certificate;

import org.junit.jupiter.api.Test;

import tr.gov.tubitak.uekae.esya.api.asn.x509.ECertificate;
import tr.gov.tubitak.uekae.esya.api.common.ESYAException;
import tr.gov.tubitak.uekae.esya.api.common.crypto.Algorithms;

/** The RSA stand-in card (bash stubs/card.sh); the EC one runs in a JVM of its own. */
class SmartCardManagerTest {

    /**
     * Returns whether a card signature over the bytes of "rapor" verifies with the JDK algorithm
     * the caller names. An EC certificate gets a signer asked explicitly for ECDSA with SHA-384;
     * any other certificate goes through the two-argument getSigner. Both use PIN 1234.
     */
    static boolean signs(String token, String algorithm) throws Exception {
        System.setProperty("card.token", token);
        SmartCardManager manager = SmartCardManager.getInstance();
        ECertificate cert = manager.getSignatureCertificate(true, false);
        X509Certificate x509 = cert.asX509Certificate();
        byte[] data = "rapor".getBytes();
        byte[] signed = (SunReader.hasECKey(x509) ? manager.getSigner("1234", cert, Algorithms.SIGNATURE_ECDSA_SHA384, null)
                : manager.getSigner("1234", cert)).sign(data);
        Signature verifier = Signature.getInstance(algorithm);
        verifier.initVerify(x509.getPublicKey());
        verifier.update(data);
        return verifier.verify(signed);
    }

    @Test
    void readsCertificateWithoutPinAndRefusesWrongPin() throws Exception {
        SmartCardManager manager = SmartCardManager.getInstance();
        ECertificate cert = manager.getSignatureCertificate(true, false);
        assertFalse(SunReader.hasECKey(cert.asX509Certificate()));
        // This flag combination must raise ESYAException rather than return a certificate.
        assertThrows(ESYAException.class, () -> manager.getSignatureCertificate(false, true));
        assertThrows(Exception.class, () -> manager.getSigner("0000", cert));
        assertTrue(signs("GIB-RSA", "SHA256withRSA"));
        // The wrong PIN is tried again after a successful signing with 1234, to check that an
        // earlier correct PIN does not let a wrong one through.
        assertThrows(Exception.class, () -> manager.getSigner("0000", cert));
    }
}
