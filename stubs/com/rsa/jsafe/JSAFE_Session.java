/* Stand-in for RSA's Crypto-J toolkit (no registry serves it); see shared/STANDINS.md. */
package com.rsa.jsafe;

/** A logged-in session with a PKCS#11 token. */
public class JSAFE_Session {
    public static JSAFE_Session getInstance(JSAFE_PKCS11SessionSpec spec) throws JSAFE_UnimplementedException {
        throw new JSAFE_UnimplementedException("PKCS#11 tokens are not supported yet");
    }

    public void closeSession() {
    }

    public void clearSensitiveData() {
    }
}
