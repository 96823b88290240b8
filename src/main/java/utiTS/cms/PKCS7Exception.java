package utiTS.cms;

/**
 * A time-stamp response that cannot be read.
 */
public class PKCS7Exception extends Exception {
    public PKCS7Exception(String msg) {
        super(msg);
    }
}
