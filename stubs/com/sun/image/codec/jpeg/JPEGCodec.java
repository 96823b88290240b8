/* Stand-in for the JDK's dropped com.sun.image.codec.jpeg codec: hands on to javax.imageio. */
package com.sun.image.codec.jpeg;

import java.io.OutputStream;

public class JPEGCodec {
    public static JPEGImageEncoder createJPEGEncoder(OutputStream out) {
        return new JPEGImageEncoder(out);
    }
}
