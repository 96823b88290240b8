/* Stand-in for RSA's Cert-J toolkit (no registry serves it); see shared/STANDINS.md. */
package com.rsa.certj.provider.revocation.ocsp;

import com.rsa.certj.Provider;

/** The OCSP revocation provider. */
public class OCSP extends Provider {
    public OCSP(String name, OCSPResponder responder) {
        super(name);
    }

    public void setDebugWriteDERs(boolean debug) {
    }
}
