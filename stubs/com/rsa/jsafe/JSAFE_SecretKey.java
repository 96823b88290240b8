/* Stand-in for RSA's Crypto-J toolkit (no registry serves it). */
package com.rsa.jsafe;

import java.util.Arrays;

/** A password-based key. */
public class JSAFE_SecretKey {
    private char[] password;

    public void setPassword(char[] password, int offset, int length) {
        this.password = Arrays.copyOfRange(password, offset, offset + length);
    }

    char[] getPassword() {
        return password;
    }
}
