/* Stand-in for RSA's Cert-J toolkit (no registry serves it). */
package com.rsa.certj.provider.revocation.ocsp;

import com.rsa.certj.cert.X509Certificate;
import com.rsa.jsafe.JSAFE_PrivateKey;

/**
 * How an OCSP request is made: the digest of its CertID. The callers give the digest and the
 * request-signing method in either order, so the digest is the name before the first '/' of the
 * first; they give no signer, so requests go unsigned.
 */
public class OCSPRequestControl {
    final String digest;

    public OCSPRequestControl(X509Certificate cert, String first, String second, X509Certificate signer,
            JSAFE_PrivateKey signerKey) {
        digest = first.split("/")[0];
    }
}
