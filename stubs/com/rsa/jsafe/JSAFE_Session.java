/* Stand-in for RSA's Crypto-J toolkit (no registry serves it). */
package com.rsa.jsafe;

import java.io.File;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import sun.security.pkcs11.wrapper.CK_C_INITIALIZE_ARGS;
import sun.security.pkcs11.wrapper.CK_TOKEN_INFO;
import sun.security.pkcs11.wrapper.PKCS11;
import sun.security.pkcs11.wrapper.PKCS11Constants;

/**
 * A logged-in session with a PKCS#11 token, through the JDK's SunPKCS11 provider. The library is
 * named as System.loadLibrary names it and found in java.library.path.
 */
public class JSAFE_Session {
    /** PKCS#11 keeps one login per token in a process: each token's provider, and the PIN it was logged in with. */
    private static final Map<String, Provider> PROVIDERS = new HashMap<>();
    private static final Map<String, char[]> LOGINS = new HashMap<>();

    private final Provider provider;
    private final KeyStore keyStore;

    private JSAFE_Session(Provider provider, KeyStore keyStore) {
        this.provider = provider;
        this.keyStore = keyStore;
    }

    /** Opens the token with the spec's label (the first initialized token for none) and logs in with its PIN. */
    public static synchronized JSAFE_Session getInstance(JSAFE_PKCS11SessionSpec spec)
            throws JSAFE_InvalidParameterException {
        try {
            String library = libraryPath(spec.getLibrary());
            long slot = slotOf(library, spec.getTokenLabel());
            String token = library + "#" + slot;
            Provider provider = PROVIDERS.get(token);
            if (provider == null) {
                provider = Security.getProvider("SunPKCS11")
                        .configure("--name=Token" + slot + "\nlibrary=" + library + "\nslot=" + slot);
                PROVIDERS.put(token, provider);
            }
            // A token that is logged in does not check a PIN again; it has only the one it was logged in with.
            if (LOGINS.containsKey(token) && !Arrays.equals(LOGINS.get(token), spec.getPin()))
                throw new JSAFE_InvalidParameterException("CKR_PIN_INCORRECT");
            KeyStore keyStore = KeyStore.getInstance("PKCS11", provider);
            keyStore.load(null, spec.getPin());
            LOGINS.put(token, spec.getPin().clone());
            return new JSAFE_Session(provider, keyStore);
        } catch (JSAFE_InvalidParameterException e) {
            throw e;
        } catch (Exception e) {
            throw new JSAFE_InvalidParameterException("Cannot open the token: " + e);
        }
    }

    private static String libraryPath(String name) throws JSAFE_InvalidParameterException {
        for (String dir : System.getProperty("java.library.path", "").split(File.pathSeparator)) {
            File library = new File(dir, System.mapLibraryName(name));
            if (library.exists())
                return library.getAbsolutePath();
        }
        throw new JSAFE_InvalidParameterException("PKCS#11 library not found: " + name);
    }

    private static long slotOf(String library, String label) throws Exception {
        CK_C_INITIALIZE_ARGS initArgs = new CK_C_INITIALIZE_ARGS();
        initArgs.flags = PKCS11Constants.CKF_OS_LOCKING_OK;
        PKCS11 pkcs11 = PKCS11.getInstance(library, "C_GetFunctionList", initArgs, false);
        for (long slot : pkcs11.C_GetSlotList(true)) {
            CK_TOKEN_INFO info = pkcs11.C_GetTokenInfo(slot);
            if (label == null ? (info.flags & PKCS11Constants.CKF_TOKEN_INITIALIZED) != 0
                    : label.equals(new String(info.label).trim()))
                return slot;
        }
        throw new JSAFE_InvalidParameterException("No token " + (label == null ? "" : label));
    }

    /** The token's provider: its keys sign on the token. */
    public Provider getProvider() {
        return provider;
    }

    /** The token's certificates and keys. */
    public KeyStore getKeyStore() {
        return keyStore;
    }

    /** The token stays logged in: a database of the same token may still sign with it. */
    public void closeSession() {
    }

    public void clearSensitiveData() {
    }
}
