package uti.signer;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.security.KeyPair;

import org.junit.jupiter.api.Test;

import uti.Certs;
import uti.Tokens;

/** P1: uti.signer.PKCS11 on a SoftHSM token. */
class PKCS11Test {
    interface Program {
        void run() throws Exception;
    }

    static String output(Program program) throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            program.run();
        } finally {
            System.setOut(out);
        }
        return printed.toString();
    }

    @Test
    void signsAndVerifiesOnTheToken() throws Exception {
        KeyPair keys = Certs.rsa();
        Tokens.make("test", "1234", keys.getPrivate(), Certs.cert("CN=Ion Popescu,O=UTI", keys));
        assertTrue(output(() -> PKCS11.main(new String[0])).contains("MERGE BA SEMNAREA"));
    }
}
