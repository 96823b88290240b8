/* Stand-in for RSA's Cert-J toolkit (no registry serves it). */
package com.rsa.certj.provider.revocation.ocsp;

import com.rsa.certj.DatabaseService;
import com.rsa.certj.cert.X509Certificate;

/**
 * Where OCSP requests go (each URL of destList in turn) and how their answers are checked: signed
 * by responderCert or by a certificate in the answer issued by one of respondersCACerts, produced
 * within toleranceMillis of now. The profile, the flags and the proxy are not used; the issuer of a
 * checked certificate is looked up in the database of the path context.
 */
public class OCSPResponder {
    final String[] destList;
    final OCSPRequestControl requestControl;
    final X509Certificate responderCert;
    final X509Certificate[] respondersCACerts;
    final int toleranceMillis;

    public OCSPResponder(int profile, int flags, String[] destList, Object proxy, OCSPRequestControl requestControl,
            X509Certificate responderCert, X509Certificate[] respondersCACerts, DatabaseService database,
            int toleranceMillis) {
        this.destList = destList;
        this.requestControl = requestControl;
        this.responderCert = responderCert;
        this.respondersCACerts = respondersCACerts;
        this.toleranceMillis = toleranceMillis;
    }
}
