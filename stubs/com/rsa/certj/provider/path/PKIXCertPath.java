/* Stand-in for RSA's Cert-J toolkit (no registry serves it).
   Registered by the code and called by nothing: a name only. */
package com.rsa.certj.provider.path;

import com.rsa.certj.Provider;

public class PKIXCertPath extends Provider {
    public PKIXCertPath(String name) {
        super(name);
    }
}
