/* Stand-in for RSA's Cert-J toolkit (no registry serves it). */
package com.rsa.certj.cert.extensions;

/** One certificate extension. */
public class X509V3Extension {
}
