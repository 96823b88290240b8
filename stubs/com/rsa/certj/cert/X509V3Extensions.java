/* Stand-in for RSA's Cert-J toolkit (no registry serves it). */
package com.rsa.certj.cert;

import com.rsa.certj.cert.extensions.ExtendedKeyUsage;
import com.rsa.certj.cert.extensions.KeyUsage;
import com.rsa.certj.cert.extensions.X509V3Extension;

import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.Extensions;

/** The extensions of a certificate, in their order; key usages get their own classes. */
public class X509V3Extensions {
    private final Extensions extensions;

    X509V3Extensions(Extensions extensions) {
        this.extensions = extensions;
    }

    public int getExtensionCount() {
        return extensions.getExtensionOIDs().length;
    }

    public X509V3Extension getExtensionByIndex(int index) {
        Extension extension = extensions.getExtension(extensions.getExtensionOIDs()[index]);
        if (Extension.keyUsage.equals(extension.getExtnId()))
            return new KeyUsage(extension);
        if (Extension.extendedKeyUsage.equals(extension.getExtnId()))
            return new ExtendedKeyUsage(extension);
        return new X509V3Extension();
    }
}
