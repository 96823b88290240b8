package uti.signer.X509ExtensionsAnalyzer;

/**
 * Usage flags combined with OR. MASK covers both bits; EXPIRED is a value no OR of them gives.
 */
public class ctX509Extensions {
    protected static int EXPIRED = -1;

    protected static int DIGITAL_SIGNATURE = 0x00000001;

    protected static int ENCIPHERMENT = 0x00000002;

    protected static int MASK = 0x00000003;

    public static String ISSUER_NAME = null;

}
