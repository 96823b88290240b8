package uti.util;

import com.rsa.certj.cert.X509Certificate;
import com.rsa.jsafe.JSAFE_PrivateKey;
import com.rsa.jsafe.JSAFE_PublicKey;
import com.rsa.jsafe.JSAFE_SecretKey;
import com.rsa.jsafe.JSAFE_SymmetricCipher;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * These methods report failure by returning null or false instead of throwing.
 */
public class CertUtilities {
	/**
	 * Load PKCS#1 encoded Public Keys from file. The file is BER encoded.
	 * 
	 * @param fileName -
	 *            name of the file containing Public Key
	 * @return the public key if operation succeeds null otherwise
	 */
	public static JSAFE_PublicKey loadPublicKey(String fileName) {
		/* Initialize variables */
		File inputFile = null;
		FileInputStream inputStream = null;
		JSAFE_PublicKey publicKey = null;
		try {
			/* Open The File Input Stream */
			inputFile = new File( fileName );
			inputStream = new FileInputStream( inputFile );

			// The buffer is sized to the whole file through an int cast of its length.
			byte[] keyData = new byte[( int ) inputFile.length( )];

			/* Read the Key Data fro the file */
			inputStream.read( keyData, 0, keyData.length );
			inputStream.close( );

			/* Load the Public Key fro the BER encoded Data */
			publicKey = JSAFE_PublicKey.getInstance( keyData, 0, "Java" );
			return publicKey;
		}
		catch ( Exception ex ) {
			return null;
		}
	}

	/**
	 * Write a Public Key to file.
	 * 
	 * @param fileName -
	 *            name of the fire where the Pulblic Key will be written , it
	 *            will be overwritten
	 * @param publicKey -
	 *            the key to be written to file
	 * @return true if the operation succeeds, false otherwise
	 */
	public static boolean writePublicKey(String fileName,
			JSAFE_PublicKey publicKey) {
		/* Open the OutputStream */
		try {
			File outputFile = new File( fileName );
			FileOutputStream outputStream = new FileOutputStream( outputFile );

			// Only the first element of the returned key data is written.
			byte[][] keyData = publicKey.getKeyData( "RSAPublicKeyBER" );
			outputStream.write( keyData[0], 0, keyData[0].length );
			outputStream.close( );
			return true;
		}
		catch ( Exception ex ) {
			return false;
		}
	}

	/**
	 * Write a X509 Certificate to a File.
	 * 
	 * @param fileName -
	 *            name of the file
	 * @param certificate -
	 *            the certificate to be written on disk
	 * @return true if the operation succeeds and false otherwise
	 */
	public static boolean writeX509Certificate(String fileName,
			X509Certificate certificate) {
		try {
			// Any existing file is overwritten.
			FileOutputStream outputStream = new FileOutputStream( fileName );
			// getDERLen gives the encoded size, so the buffer matches the encoding exactly.
			byte[] certificateData = new byte[certificate.getDERLen( 0 )];
			certificate.getDEREncoding( certificateData, 0, 0 );

			outputStream.write( certificateData, 0, certificateData.length );
			outputStream.close( );
			return true;
		}
		catch ( Exception ex ) {
			return false;
		}
	}

	/**
	 * Load a PKCS#8 encoded private key from disk. It is assumed that private
	 * key is encrypted with Password Based Encryption.
	 * 
	 * @param fileName -
	 *            path to the file containing the private key to be loaded
	 * @param password -
	 *            a char array containing the password corresponding to the
	 *            private key file
	 * @return the Private Key if operation succeeds null otherwise
	 */
	public static JSAFE_PrivateKey loadPKCS8PrivateKey(String fileName,
			char[] password) {
		FileInputStream inputStream = null;

		JSAFE_SymmetricCipher decrypter = null;
		JSAFE_SecretKey key = null;
		JSAFE_PrivateKey privateKey = null;

		try {
			inputStream = new FileInputStream( fileName );
			// available() is taken as the file size.
			byte[] keyData = new byte[inputStream.available( )];
			inputStream.read( keyData, 0, keyData.length );
			inputStream.close( );

			// The same bytes are used both to create the cipher and as the wrapped key to unwrap.
			decrypter = JSAFE_SymmetricCipher.getInstance( keyData, 0, "Java" );
			key = decrypter.getBlankKey( );
			// A null password throws here and ends up as a null return.
			key.setPassword( password, 0, password.length );

			decrypter.decryptInit( key, null );
			privateKey = decrypter.unwrapPrivateKey( keyData, 0, keyData.length,
					true );
		}
		catch ( Exception ex ) {
			ex.printStackTrace( );
			return null;
		}
		return privateKey;
	}

	/**
	 * Construct a X509 Certificate fie from byte array data.
	 * 
	 * @param fileName -
	 *            the file name from which to load the Certificate
	 * @return a X509 certificate if the operation succeeds and null otherwise
	 */
	public static X509Certificate loadX509Certificate(String fileName) {
		try {
			FileInputStream inputStream = new FileInputStream( fileName );
			byte[] certificateData = new byte[inputStream.available( )];
			inputStream.read( certificateData );
			inputStream.close( );
			// Parsed from the start of the whole buffer.
			return new X509Certificate( certificateData, 0, 0 );
		}
		catch ( Exception ex ) {
			ex.printStackTrace( );
		}
		return null;
	}
}
