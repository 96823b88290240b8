/* Stand-in for RSA's Crypto-J toolkit (no registry serves it). */
package com.rsa.jsafe;

import java.util.Arrays;

/** What a PKCS#11 session is opened with: the library, the token label (null: any token) and the PIN. */
public class JSAFE_PKCS11SessionSpec {
    private final String library;
    private final String tokenLabel;
    private final char[] pin;

    public JSAFE_PKCS11SessionSpec(String library, String tokenLabel, char[] pin, int offset, int length) {
        this.library = library;
        this.tokenLabel = tokenLabel;
        this.pin = Arrays.copyOfRange(pin, offset, offset + length);
    }

    String getLibrary() {
        return library;
    }

    String getTokenLabel() {
        return tokenLabel;
    }

    char[] getPin() {
        return pin;
    }
}
