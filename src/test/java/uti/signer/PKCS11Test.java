/*
 * Makes a SoftHSM token labelled test with PIN 1234, runs PKCS11.main, and passes if its printed
 * output contains MERGE BA SEMNAREA.
 */
package uti.signer;

import static org.junit.jupiter.api.Assertions.*;

import java.security.KeyPair;

import org.junit.jupiter.api.Test;

import uti.Certs;
import uti.Printed;
import uti.Tokens;

/** uti.signer.PKCS11 on a SoftHSM token. */
class PKCS11Test {
    @Test
    void signsAndVerifiesOnTheToken() throws Exception {
        KeyPair keys = Certs.rsa();
        Tokens.make("test", "1234", keys.getPrivate(), Certs.cert("CN=Ion Popescu,O=UTI", keys));
        assertTrue(Printed.by(() -> PKCS11.main(new String[0])).contains("MERGE BA SEMNAREA"));
    }
}
