/* Stand-in for RSA's Cert-J toolkit (no registry serves it).
   Registered by the code and called by nothing: a name only. */
package com.rsa.certj.provider.path;

import com.rsa.certj.Provider;

public class X509V1CertPath extends Provider {
    public X509V1CertPath(String name) {
        super(name);
    }
}
