package io.alrania.gib.readers;

import io.alrania.gib.common.GUICallbackHandler;
import io.alrania.gib.common.Utils;

import java.io.File;
import java.security.AuthProvider;
import java.security.InvalidParameterException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.Provider;
import java.security.Security;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Collections;

import sun.security.pkcs11.wrapper.CK_C_INITIALIZE_ARGS;
import sun.security.pkcs11.wrapper.PKCS11;
import sun.security.pkcs11.wrapper.PKCS11Constants;

/**
 * The card through the JDK's SunPKCS11 provider, on the library and token that gib.properties
 * names. One provider serves the whole program.
 */
public class SunReader extends SmartCardReader {

    private static Provider provider;

    private final String pin;
    private String library;
    private long slot;

    public SunReader(String pinStr) {
        super(Utils.getSetting("card.libraries").split(","));
        this.pin = pinStr;
        initialize(Utils.getSetting("card.folders").split(","));
    }

    /**
     * Takes the first of the reader's libraries found in those folders, and the slot of the token
     * named card.token (or of the first token when that is empty).
     */
    @Override
    public void initialize(String... libDirs) {
        library = getLibs().stream()
                .flatMap(lib -> Arrays.stream(libDirs).map(dir -> new File(dir.trim(), lib.trim())))
                .filter(File::isFile).map(File::getPath).findFirst()
                .orElseThrow(() -> new InvalidParameterException("No smart card library " + getLibs() + " in " + Arrays.toString(libDirs)));
        String token = Utils.nvl(Utils.getSetting("card.token"), "");
        long[] slots;
        try {
            slots = getModule().C_GetSlotList(true);
        } catch (Exception e) {
            throw new InvalidParameterException("Cannot read the smart card: " + e);
        }
        for (long s : slots) {
            slot = s;
            if (token.isEmpty() || token.equals(getLabel())) {
                return;
            }
        }
        throw new InvalidParameterException("No smart card " + token + " in " + library);
    }

    public PKCS11 getModule() throws Exception {
        CK_C_INITIALIZE_ARGS args = new CK_C_INITIALIZE_ARGS();
        args.flags = PKCS11Constants.CKF_OS_LOCKING_OK;
        return PKCS11.getInstance(library, "C_GetFunctionList", args, false);
    }

    public long getSlot() {
        return slot;
    }

    @Override
    public String getLabel() {
        try {
            return new String(getModule().C_GetTokenInfo(slot).label).trim();
        } catch (Exception e) {
            throw new InvalidParameterException("Cannot read the smart card: " + e);
        }
    }

    public Provider getProvider() {
        synchronized (SunReader.class) {
            if (provider == null) {
                provider = Security.getProvider("SunPKCS11")
                        .configure("--name=SmartCard\nlibrary=\"" + library + "\"\nslot=" + slot);
                // Installed, so that the XML signature code finds it for the card's keys.
                Security.addProvider(provider);
            }
            return provider;
        }
    }

    /**
     * Logs in with the PIN (a session left logged in is closed first, so every PIN is checked) and
     * returns the signing certificate with its private key.
     */
    @Override
    public CertAndKey getCertAndKey() throws Exception {
        ((AuthProvider) getProvider()).logout();
        KeyStore keyStore = KeyStore.Builder.newInstance("PKCS11", getProvider(),
                new KeyStore.CallbackHandlerProtection(new GUICallbackHandler(pin))).getKeyStore();
        for (String alias : Collections.list(keyStore.aliases())) {
            X509Certificate cert = (X509Certificate) keyStore.getCertificate(alias);
            if (keyStore.isKeyEntry(alias) && isSigning(cert)) {
                return new CertAndKey(cert, keyStore.getKey(alias, null), alias);
            }
        }
        throw new KeyStoreException("No signing certificate on the card " + getLabel());
    }

    /**
     * A signing certificate has nonRepudiation in its key usage.
     */
    public static boolean isSigning(X509Certificate cert) {
        return cert != null && cert.getKeyUsage() != null && cert.getKeyUsage()[1];
    }

    public static boolean hasECKey(X509Certificate cert) {
        return "EC".equals(cert.getPublicKey().getAlgorithm());
    }
}
