/*
 * Each test opens a page that calls screenShot() and then sign() with SecureViewer=yes, and logs
 * in. It checks that the viewer shows an icon wider than 100 pixels and that nothing is submitted
 * before Continua is pressed. With signatureType 1, the image comes back inside the imgFile
 * signature and a _img.p7b file is kept. With 2, imgFile carries the image in Base64, imgFile_sgn
 * carries its signature, and a _img.tif file is kept.
 */
package uti.applet;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.Future;

import javax.imageio.ImageIO;
import javax.swing.JDialog;
import javax.swing.JLabel;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import uti.Dialogs;

/** The SecureViewer shows ~/sv.jpg, which screenShot() writes, and the image is signed too. */
class SecureViewerTest {
    static final String FORM = "<form name='f'><input type='text' name='nume' value='Ion'></form>";

    @TempDir
    File home;

    /** What screenShot() wrote before sign(), as the page's sign button calls them. */
    byte[] screenShot() throws Exception {
        File image = new File(home, "sv.jpg");
        // ImageIO.read gives null for bytes it cannot decode, so this fails when sv.jpg is not an
        // image.
        assertNotNull(ImageIO.read(image), "a JPEG image");
        return Files.readAllBytes(image.toPath());
    }

    /** Calls screenShot() and sign() with the viewer on; checks it showed the image before signing. */
    Map<String, String> signWithViewer(Pages user, String hidden, String... params) throws Exception {
        Future<Map<String, String>> submitted = Pages.open(user.page(FORM, hidden, params), "screenShot", "sign");
        Pages.login("parola");
        JDialog viewer = Dialogs.await("SecureViewer");
        assertTrue(Dialogs.all(viewer, JLabel.class).stream().anyMatch(label -> label.getIcon() != null
                && label.getIcon().getIconWidth() > 100), "the screen shot is shown");
        // Checked while the viewer is still open, so a submission that comes before Continua fails
        // the test.
        assertFalse(submitted.isDone());
        Dialogs.press(viewer, "Continua");
        return submitted.get(60, SECONDS);
    }

    @Test
    void screenShotIsShownSignedKeptAndSubmitted() throws Exception {
        Pages user = new Pages(home).settings("no", "yes");
        Map<String, String> fields = signWithViewer(user, "pkcs7 imgFile", "signatureType", "1");
        byte[] image = screenShot();

        assertArrayEquals(image, SignAppletTest.verified(fields.get("imgFile"), null, user.cert));
        // The first entry of the backup folder is taken as this signing's folder, and the kept
        // files are listed inside it.
        File[] kept = new File(user.backup.listFiles()[0].getPath()).listFiles();
        assertTrue(Arrays.stream(kept).anyMatch(file -> file.getName().endsWith("_img.p7b")));
    }

    @Test
    void detachedSendsTheImageAndItsSignature() throws Exception {
        Pages user = new Pages(home).settings("no", "yes");
        Map<String, String> fields = signWithViewer(user, "pkcs7 pkcs7_sgn imgFile imgFile_sgn", "signatureType", "2");
        byte[] image = screenShot();

        assertArrayEquals(image, Base64.getDecoder().decode(fields.get("imgFile")));
        // Here the image is passed as detached content. Above, with null, the result of verified
        // was compared with the image instead.
        SignAppletTest.verified(fields.get("imgFile_sgn"), image, user.cert);
        File[] kept = new File(user.backup.listFiles()[0].getPath()).listFiles();
        assertTrue(Arrays.stream(kept).anyMatch(file -> file.getName().endsWith("_img.tif")));
    }
}
