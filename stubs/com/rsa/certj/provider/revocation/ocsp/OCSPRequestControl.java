/* Stand-in for RSA's Cert-J toolkit (no registry serves it); see shared/STANDINS.md. */
package com.rsa.certj.provider.revocation.ocsp;

import com.rsa.certj.cert.X509Certificate;
import com.rsa.jsafe.JSAFE_PrivateKey;

/** How an OCSP request is made. */
public class OCSPRequestControl {
    public OCSPRequestControl(X509Certificate cert, String first, String second, X509Certificate signer,
            JSAFE_PrivateKey signerKey) {
    }
}
