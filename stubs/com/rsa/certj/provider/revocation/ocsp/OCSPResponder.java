/* Stand-in for RSA's Cert-J toolkit (no registry serves it); see shared/STANDINS.md. */
package com.rsa.certj.provider.revocation.ocsp;

import com.rsa.certj.DatabaseService;
import com.rsa.certj.cert.X509Certificate;

/** Where OCSP requests go and how their answers are checked. */
public class OCSPResponder {
    public OCSPResponder(int profile, int flags, String[] destList, Object proxy, OCSPRequestControl requestControl,
            X509Certificate responderCert, X509Certificate[] respondersCACerts, DatabaseService database,
            int toleranceMillis) {
    }
}
