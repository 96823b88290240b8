/*
 * Prepares SoftHSM once per JVM in the static initializer. It empties a tokens folder beside the
 * SOFTHSM2_CONF file, rewrites that file to point at the folder, and links the platform file name
 * of DKCK232 to the SoftHSM library. make() then initializes a token with softhsm2-util and fills
 * it through a SunPKCS11 provider configured for the slot the tool reports.
 */
package uti;

import java.io.File;
import java.nio.file.Files;
import java.security.AuthProvider;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.Security;
import java.security.cert.Certificate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * SoftHSM tokens for the tests, in the folder of SOFTHSM2_CONF, with the library DKCK232 in
 * java.library.path pointing at SoftHSM (both set by the surefire configuration).
 */
public final class Tokens {
    /**
     * System.mapLibraryName gives the platform's file name, for example libDKCK232.so on Linux.
     */
    static final File LIBRARY = new File(System.getProperty("java.library.path"), System.mapLibraryName("DKCK232"));

    static {
        try {
            File conf = new File(System.getenv("SOFTHSM2_CONF"));
            File tokens = new File(conf.getParentFile(), "tokens");
            run("rm", "-rf", tokens.getPath());
            tokens.mkdirs();
            Files.writeString(conf.toPath(), "directories.tokendir = " + tokens.getAbsolutePath()
                    + "\nobjectstore.backend = file\nlog.level = ERROR\n");
            LIBRARY.getParentFile().mkdirs();
            // A link left by an earlier run is deleted first, because createSymbolicLink fails
            // when the path already exists.
            LIBRARY.delete();
            Files.createSymbolicLink(LIBRARY.toPath(), new File("/usr/lib/softhsm/libsofthsm2.so").toPath());
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    private static String run(String... command) throws Exception {
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        // Standard error is merged in, so a failing command's messages end up in the exception.
        // The output is read fully before waitFor().
        String output = new String(process.getInputStream().readAllBytes());
        if (process.waitFor() != 0)
            throw new IllegalStateException(String.join(" ", command) + ": " + output);
        return output;
    }

    /** A new token with that label and PIN, holding each key with its certificate; left logged out. */
    public static void make(String label, String pin, Object... keysAndCerts) throws Exception {
        Matcher slot = Pattern.compile("reassigned to slot (\\d+)").matcher(run("softhsm2-util", "--init-token",
                "--free", "--label", label, "--pin", pin, "--so-pin", pin));
        slot.find();
        // The provider name carries the slot number, so each token made in one JVM gets its own
        // provider.
        Provider provider = Security.getProvider("SunPKCS11").configure("--name=Make" + slot.group(1)
                + "\nlibrary=" + LIBRARY.getAbsolutePath() + "\nslot=" + slot.group(1));
        KeyStore store = KeyStore.getInstance("PKCS11", provider);
        store.load(null, pin.toCharArray());
        for (int i = 0; i < keysAndCerts.length; i += 2)
            store.setKeyEntry("key" + i, (PrivateKey) keysAndCerts[i], null,
                    new Certificate[] { (Certificate) keysAndCerts[i + 1] });
        ((AuthProvider) provider).logout();
    }

    private Tokens() {
    }
}
