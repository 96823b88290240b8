/* Stand-in for RSA's Cert-J toolkit (no registry serves it); see shared/STANDINS.md. */
package com.rsa.certj.provider.db.pkcs11;

import com.rsa.certj.CertJException;
import com.rsa.certj.DatabaseService;
import com.rsa.certj.Provider;
import com.rsa.jsafe.JSAFE_PKCS11SessionSpec;
import com.rsa.jsafe.JSAFE_Session;

/** A database provider over the certificates and keys of a PKCS#11 token. */
public class PKCS11DB extends Provider {
    public PKCS11DB(String name, JSAFE_PKCS11SessionSpec spec) {
        super(name);
    }

    public PKCS11DB(String name, JSAFE_Session session) {
        super(name);
    }

    public DatabaseService database() throws CertJException {
        throw new CertJException("PKCS#11 tokens are not supported yet");
    }
}
