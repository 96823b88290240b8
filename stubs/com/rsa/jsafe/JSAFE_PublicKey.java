/* Stand-in for RSA's Crypto-J toolkit (no registry serves it). */
package com.rsa.jsafe;

import java.io.ByteArrayInputStream;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.RSAPublicKeySpec;

import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.pkcs.RSAPublicKey;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;

/** An RSA public key. */
public class JSAFE_PublicKey {
    private final PublicKey key;

    public JSAFE_PublicKey(PublicKey key) {
        this.key = key;
    }

    public PublicKey getKey() {
        return key;
    }

    /** Reads a PKCS#1 RSAPublicKey (BER) that starts at offset. */
    public static JSAFE_PublicKey getInstance(byte[] keyBER, int offset, String device)
            throws JSAFE_InvalidParameterException {
        try (ASN1InputStream in = new ASN1InputStream(
                new ByteArrayInputStream(keyBER, offset, keyBER.length - offset))) {
            RSAPublicKey rsa = RSAPublicKey.getInstance(in.readObject());
            return new JSAFE_PublicKey(KeyFactory.getInstance("RSA")
                    .generatePublic(new RSAPublicKeySpec(rsa.getModulus(), rsa.getPublicExponent())));
        } catch (Exception e) {
            throw new JSAFE_InvalidParameterException("Not a PKCS#1 RSA public key: " + e.getMessage());
        }
    }

    /** "RSAPublicKeyBER": the PKCS#1 RSAPublicKey DER as the one element. */
    public byte[][] getKeyData(String format) throws JSAFE_UnimplementedException {
        // Any format but RSAPublicKeyBER throws in this stub, unlike Crypto-J, which also gives
        // other formats such as RSAPublicKey, the modulus and the exponent as separate elements.
        if (!"RSAPublicKeyBER".equals(format))
            throw new JSAFE_UnimplementedException("Key data format not supported: " + format);
        try {
            return new byte[][] { SubjectPublicKeyInfo.getInstance(key.getEncoded()).parsePublicKey()
                    .getEncoded(ASN1Encoding.DER) };
        } catch (java.io.IOException e) {
            throw new JSAFE_UnimplementedException(e.getMessage());
        }
    }
}
