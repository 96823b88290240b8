/* Stand-in for RSA's Cert-J toolkit (no registry serves it).
   Registered by the code and called by nothing: a name only. */
package com.rsa.certj.provider.revocation;

import com.rsa.certj.Provider;

public class CRLCertStatus extends Provider {
    public CRLCertStatus(String name) {
        super(name);
    }
}
