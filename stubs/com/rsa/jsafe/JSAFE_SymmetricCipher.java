/* Stand-in for RSA's Crypto-J toolkit (no registry serves it). */
package com.rsa.jsafe;

import java.security.SecureRandom;
import java.util.Arrays;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openssl.jcajce.JcaPEMKeyConverter;
import org.bouncycastle.openssl.jcajce.JceOpenSSLPKCS8DecryptorProviderBuilder;
import org.bouncycastle.pkcs.PKCS8EncryptedPrivateKeyInfo;

/** Password-based decryption of a PKCS#8 EncryptedPrivateKeyInfo (PBES1 or PBES2). */
public class JSAFE_SymmetricCipher {
    private JSAFE_SecretKey key;

    private JSAFE_SymmetricCipher() {
    }

    /** The cipher that the EncryptedPrivateKeyInfo at offset names. */
    public static JSAFE_SymmetricCipher getInstance(byte[] encryptedKeyBER, int offset, String device)
            throws JSAFE_UnimplementedException {
        try {
            // In this stub the parsed info is only a check and is dropped, and the device argument
            // is ignored; the cipher is read again from the bytes given to unwrapPrivateKey, which
            // need not be these.
            new PKCS8EncryptedPrivateKeyInfo(Arrays.copyOfRange(encryptedKeyBER, offset, encryptedKeyBER.length));
        } catch (Exception e) {
            throw new JSAFE_UnimplementedException("Not an encrypted PKCS#8 key: " + e.getMessage());
        }
        return new JSAFE_SymmetricCipher();
    }

    public JSAFE_SecretKey getBlankKey() {
        return new JSAFE_SecretKey();
    }

    public void decryptInit(JSAFE_SecretKey key, SecureRandom random) {
        this.key = key;
    }

    /** The private key, decrypted with the password of the key given to decryptInit. */
    public JSAFE_PrivateKey unwrapPrivateKey(byte[] wrappedKey, int offset, int length, boolean privateKey)
            throws JSAFE_InvalidUseException {
        try {
            PKCS8EncryptedPrivateKeyInfo info = new PKCS8EncryptedPrivateKeyInfo(
                    Arrays.copyOfRange(wrappedKey, offset, offset + length));
            BouncyCastleProvider provider = new BouncyCastleProvider();
            return new JSAFE_PrivateKey(new JcaPEMKeyConverter().setProvider(provider).getPrivateKey(
                    info.decryptPrivateKeyInfo(new JceOpenSSLPKCS8DecryptorProviderBuilder().setProvider(provider)
                            .build(key.getPassword()))));
        } catch (Exception e) {
            throw new JSAFE_InvalidUseException("Cannot decrypt the private key: " + e.getMessage());
        }
    }
}
