/* Stand-in for RSA's Crypto-J toolkit (no registry serves it). */
package com.rsa.jsafe;

import java.security.PrivateKey;
import java.security.Provider;

/** A private key, with the JCA provider that must use it (null: any provider). */
public class JSAFE_PrivateKey {
    private PrivateKey key;
    private final Provider provider;

    public JSAFE_PrivateKey(PrivateKey key) {
        this(key, null);
    }

    public JSAFE_PrivateKey(PrivateKey key, Provider provider) {
        this.key = key;
        this.provider = provider;
    }

    public PrivateKey getKey() {
        return key;
    }

    public Provider getProvider() {
        return provider;
    }

    public void clearSensitiveData() {
        key = null;
    }
}
