/* Stand-in for the JDK's dropped com.sun.image.codec.jpeg codec: hands on to javax.imageio. */
package com.sun.image.codec.jpeg;

/** The encoding parameters; ImageIO's JPEG defaults apply. */
public class JPEGEncodeParam {
}
