/*
 * Finds the card's signing certificate and makes signers that use the card's private key.
 * getSignatureCertificate opens a PKCS#11 session with no login, reads every certificate object,
 * and picks the first one with signing key usage that also passes the qualified filters. getSigner
 * logs in with the PIN through SunReader, requires the card's signing certificate to equal the one
 * passed in, and returns a BaseSigner that signs through the card's provider. One shared instance
 * comes from getInstance; the manager holds no other state.
 */
package io.alrania.gib.controllers;

import io.alrania.gib.readers.CertAndKey;
import io.alrania.gib.readers.SunReader;

import java.io.ByteArrayInputStream;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.AlgorithmParameterSpec;

import sun.security.pkcs11.wrapper.CK_ATTRIBUTE;
import sun.security.pkcs11.wrapper.PKCS11;
import sun.security.pkcs11.wrapper.PKCS11Constants;

import tr.gov.tubitak.uekae.esya.api.asn.x509.ECertificate;
import tr.gov.tubitak.uekae.esya.api.common.ESYAException;
import tr.gov.tubitak.uekae.esya.api.common.crypto.BaseSigner;

/**
 * The signing card: its certificate read without the PIN, and signers that log in with it.
 */
public final class SmartCardManager {

    private static final String QC_STATEMENTS = "1.3.6.1.5.5.7.1.3";

    private static SmartCardManager instance;

    private SmartCardManager() {
    }

    /**
     * Lazy singleton; synchronized so concurrent first calls cannot create two instances.
     */
    public static synchronized SmartCardManager getInstance() {
        if (instance == null) {
            instance = new SmartCardManager();
        }
        return instance;
    }

    /**
     * Reads the card's public certificates with no login and returns the signing one. Qualified
     * means it carries the qcStatements extension.
     */
    public ECertificate getSignatureCertificate(boolean checkIsQualified, boolean checkBeingNonQualified) throws Exception {
        // A null PIN is enough here, because the reader is only used to locate the library, slot
        // and label.
        SunReader reader = new SunReader(null);
        PKCS11 module = reader.getModule();
        // Serial session without login, so only objects the card exposes publicly (the
        // certificates) are visible.
        long session = module.C_OpenSession(reader.getSlot(), PKCS11Constants.CKF_SERIAL_SESSION, null, null);
        try {
            module.C_FindObjectsInit(session, new CK_ATTRIBUTE[]{
                new CK_ATTRIBUTE(PKCS11Constants.CKA_CLASS, PKCS11Constants.CKO_CERTIFICATE)});
            // Asks for at most 100 object handles, so certificates beyond that count are not
            // examined.
            long[] objects = module.C_FindObjects(session, 100);
            module.C_FindObjectsFinal(session);
            for (long object : objects) {
                // CKA_VALUE holds the DER encoding of the certificate, which CertificateFactory
                // parses into an X509Certificate.
                CK_ATTRIBUTE[] value = {new CK_ATTRIBUTE(PKCS11Constants.CKA_VALUE)};
                module.C_GetAttributeValue(session, object, value);
                X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509")
                        .generateCertificate(new ByteArrayInputStream(value[0].getByteArray()));
                boolean qualified = cert.getExtensionValue(QC_STATEMENTS) != null;
                // checkIsQualified requires the extension and checkBeingNonQualified forbids it.
                // With both true nothing matches; with both false any signing certificate does.
                // The first match in the card's order wins.
                if (SunReader.isSigning(cert) && !(checkIsQualified && !qualified) && !(checkBeingNonQualified && qualified)) {
                    return new ECertificate(cert);
                }
            }
        } finally {
            // The finally block closes the session on the early return as well as on exceptions.
            module.C_CloseSession(session);
        }
        // When both flags are set, the message names only the qualified filter.
        throw new ESYAException("No " + (checkIsQualified ? "qualified " : checkBeingNonQualified ? "non-qualified " : "")
                + "signing certificate on the card " + reader.getLabel());
    }

    public BaseSigner getSigner(String pin, ECertificate cert) throws Exception {
        // Fixes SHA256withRSA with no parameters, which suits an RSA key only.
        return getSigner(pin, cert, "SHA256withRSA", null);
    }

    /**
     * Logs in with the PIN; the signer signs on the card with the key of that certificate.
     */
    public BaseSigner getSigner(String pin, ECertificate cert, String algorithm, AlgorithmParameterSpec params) throws Exception {
        SunReader reader = new SunReader(pin);
        CertAndKey certAndKey = reader.getCertAndKey();
        // The card's certificate is the first key entry with signing key usage that SunReader
        // finds. A certificate obtained some other way must be that same one.
        if (!certAndKey.getSignCert().equals(cert.asX509Certificate())) {
            throw new ESYAException("The card holds no key for this certificate");
        }
        Provider provider = reader.getProvider();
        PrivateKey key = (PrivateKey) certAndKey.getSignPrivKey();
        // The signer captures the provider, key, algorithm and parameters and builds a new
        // Signature object for each call, so it can be called repeatedly. Security errors come
        // back wrapped in ESYAException.
        return data -> {
            try {
                Signature signature = Signature.getInstance(algorithm, provider);
                if (params != null) {
                    // Parameters have to be set before initSign for algorithms that need them.
                    signature.setParameter(params);
                }
                signature.initSign(key);
                signature.update(data);
                return signature.sign();
            } catch (GeneralSecurityException e) {
                throw new ESYAException("Signing on the card failed: " + e);
            }
        };
    }
}
