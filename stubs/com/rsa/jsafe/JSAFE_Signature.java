/* Stand-in for RSA's Crypto-J toolkit (no registry serves it). */
package com.rsa.jsafe;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.security.Signature;

/** "SHA1/RSA/PKCS1Block01Pad" or "MD5/RSA/PKCS1Block01Pad": RSA PKCS#1 v1.5 signatures. */
public class JSAFE_Signature {
    private final String algorithm;
    private Signature signature;

    private JSAFE_Signature(String algorithm) {
        this.algorithm = algorithm;
    }

    public static JSAFE_Signature getInstance(String transformation, String device)
            throws JSAFE_UnimplementedException {
        String[] parts = transformation.split("/");
        // Only transformations of the form digest/RSA/PKCS1Block01Pad are accepted here; any other
        // throws, unlike Crypto-J, which also offers other signature kinds such as DSA.
        if (parts.length != 3 || !"RSA".equals(parts[1]) || !"PKCS1Block01Pad".equals(parts[2]))
            throw new JSAFE_UnimplementedException("Signature not supported: " + transformation);
        return new JSAFE_Signature(parts[0] + "withRSA");
    }

    /** Signs with the key's own provider: a token key signs on the token. */
    public void signInit(JSAFE_PrivateKey key, Object parameters, SecureRandom random)
            throws JSAFE_InvalidParameterException {
        try {
            signature = key.getProvider() == null ? Signature.getInstance(algorithm)
                    : Signature.getInstance(algorithm, key.getProvider());
            signature.initSign(key.getKey());
        } catch (GeneralSecurityException | RuntimeException e) {
            throw new JSAFE_InvalidParameterException("Cannot sign with this key: " + e.getMessage());
        }
    }

    public void signInit(JSAFE_PrivateKey key, Object parameters, SecureRandom random, JSAFE_Session[] sessions)
            throws JSAFE_InvalidParameterException {
        // The sessions argument is ignored here, unlike Crypto-J, which signs through the given
        // sessions; a token key still signs on its token, through the provider its
        // JSAFE_PrivateKey carries.
        signInit(key, parameters, random);
    }

    public void signUpdate(byte[] data, int offset, int length) throws JSAFE_InvalidUseException {
        try {
            signature.update(data, offset, length);
        } catch (GeneralSecurityException e) {
            throw new JSAFE_InvalidUseException(e.getMessage());
        }
    }

    public byte[] signFinal() throws JSAFE_InvalidUseException {
        try {
            return signature.sign();
        } catch (GeneralSecurityException e) {
            throw new JSAFE_InvalidUseException(e.getMessage());
        }
    }

    public void verifyInit(JSAFE_PublicKey key, Object parameters, SecureRandom random)
            throws JSAFE_InvalidParameterException {
        try {
            signature = Signature.getInstance(algorithm);
            signature.initVerify(key.getKey());
        } catch (GeneralSecurityException e) {
            throw new JSAFE_InvalidParameterException("Cannot verify with this key: " + e.getMessage());
        }
    }

    public void verifyInit(JSAFE_PublicKey key, Object parameters, SecureRandom random, JSAFE_Session[] sessions)
            throws JSAFE_InvalidParameterException {
        verifyInit(key, parameters, random);
    }

    public void verifyUpdate(byte[] data, int offset, int length) throws JSAFE_InvalidUseException {
        signUpdate(data, offset, length);
    }

    /** False when the signature does not match the data, or is not a signature of this key. */
    public boolean verifyFinal(byte[] sig, int offset, int length) {
        try {
            return signature.verify(sig, offset, length);
        } catch (GeneralSecurityException e) {
            return false;
        }
    }

    public void clearSensitiveData() {
        signature = null;
    }
}
