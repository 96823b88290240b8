/* Stand-in for RSA's Cert-J toolkit (no registry serves it). */
package com.rsa.certj.spi.revocation;

/** The revocation status of a certificate: 0 good, 1 revoked, 2 unknown. */
public class CertRevocationInfo {
    private final int status;
    private final int type;

    public CertRevocationInfo(int status, int type) {
        this.status = status;
        this.type = type;
    }

    public int getStatus() {
        return status;
    }

    public int getType() {
        return type;
    }
}
