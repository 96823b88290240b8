/* Stand-in for RSA's Cert-J toolkit (no registry serves it). */
package com.rsa.certj.pkcs7;

import com.rsa.certj.CertJ;
import com.rsa.certj.spi.path.CertPathCtx;

/** A PKCS#7 content of one of the types below. */
public abstract class ContentInfo {
    public static final int NO_CONTENT = 0;
    public static final int DATA = 1;
    public static final int SIGNED_DATA = 2;
    public static final int ENVELOPED_DATA = 3;
    public static final int DIGESTED_DATA = 5;
    public static final int ENCRYPTED_DATA = 6;

    /** A Data (1) or a SignedData (2) that signs with keys from the database of pathCtx. */
    public static ContentInfo getInstance(int contentType, CertJ certJ, CertPathCtx pathCtx) throws PKCS7Exception {
        switch (contentType) {
            case DATA:
                return new Data();
            case SIGNED_DATA:
                return new SignedData(pathCtx);
            default:
                throw new PKCS7Exception("Content type not supported: " + contentType);
        }
    }

    public abstract int getContentType();
}
