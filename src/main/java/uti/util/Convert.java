package uti.util;

import com.rsa.jsafe.JSAFE_Recode;

import java.io.ByteArrayOutputStream;
import java.io.CharArrayWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

import uti.signer.Config;

public class Convert 
{
	/**
	 * 16384-byte chunks for the recoder loops.
	 */
	private static int BUFFER_SIZE = 0x4000;
   /**
    * Delegates to Utility.bufferedByteArrayToBase64.
    * @param byteArray - the bytes to encode
    * @return the encoded string, or an empty string if byteArray is null
    */
   public static String byteArrayToBase64(byte[] byteArray) {
	   if (byteArray == null) {
		   return "";
	   }
	   System.gc();
	   String base64 = new String();	   
	   // An OutOfMemoryError is logged and thrown on, for the caller's "too large" message.
	   try {
		   base64 = Utility.bufferedByteArrayToBase64(byteArray);
	   }
	   catch (OutOfMemoryError e) {
		   Config.consoleMessage("[ byteArrayToBase64]]convert errorrr: ");
		   e.printStackTrace();
		   throw e;
	   }
	   return base64;
   }
		
   /**
    * Gzips the slice from start to start+length, then Base64-encodes the compressed bytes. A
    * decoder must therefore gunzip after base64ToByteArray.
    */
   private static String _byteArrayToBase64( byte[] xByteArray, int start, int length ) {

   	   JSAFE_Recode recoder = null;
   	   
   	   byte [] byteArray = new byte[length];
	   System.arraycopy(xByteArray, start, byteArray, 0, length);

       try	{
       	// convert the byte array to gzip
       	ByteArrayOutputStream gzipContent = new ByteArrayOutputStream( byteArray.length );
       	GZIPOutputStream gz = new GZIPOutputStream( gzipContent );
       
       	gz.write( byteArray,  0, byteArray.length );
       	gz.close();
       
       	byteArray = gzipContent.toByteArray();
       	gzipContent.close();
       	gz = null;
       	gzipContent = null;
       
       	// now we have in byteArray the ZIP content
       	recoder = JSAFE_Recode.getInstance( "Base64-0", "Java" );
       
       	byte[] encoded;
       	int offset;
       	int readBytes;
       
       	recoder.encodeInit();
       	ByteArrayOutputStream bout = new ByteArrayOutputStream();
       	
       	int msgLenght = byteArray.length;
       	// The first chunk is at most BUFFER_SIZE. Whenever offset reaches the length it is bumped
       	// past it to end the loop. Example: 40000 bytes are encoded as 16384, 16384 and 7232, and
       	// offset then becomes 40001.
       	offset = ( msgLenght <= BUFFER_SIZE ) ? msgLenght : BUFFER_SIZE;
       	encoded = recoder.encodeUpdate( byteArray, 0, offset );
       	bout.write( encoded, 0, encoded.length );
       
       	if ( offset == msgLenght )
       		offset++;

       	while( offset <= msgLenght ) {
       		if( ( offset + BUFFER_SIZE ) >= msgLenght ) {
       			readBytes = msgLenght - offset;
       		}
       		else {
       			readBytes = BUFFER_SIZE;
       		}
       		
       		encoded = recoder.encodeUpdate( byteArray, offset, readBytes );
       		bout.write( encoded, 0, encoded.length );
       
       		offset = offset + readBytes;
       		if ( offset == msgLenght )
       			offset++;
       	}
       
       	// encodeFinal emits whatever the recoder still holds after the last chunk.
       	encoded = recoder.encodeFinal( );
       	bout.write( encoded, 0, encoded.length );
       	recoder.clearSensitiveData( );
       	recoder = null;
       	System.out.println("byteArrayToBase64  final dim: "+bout.size());
       	// Base64 output is ASCII, so the default charset decodes it unchanged.
       	return new String( bout.toByteArray() );
       } catch( Exception ex ) {
       	System.out.println("byteArrayToBase64  error");
       	ex.printStackTrace( );
       	return null;
       }
       
    }

	public static byte[] base64ToByteArray( String base64 ) {
	       // A null string throws NullPointerException here, outside the try.
	       return base64ToByteArray( base64.getBytes( ) );
	}
	public static byte[] base64ToByteArray(byte[] byteBase64) {

       JSAFE_Recode recoder = null;
       
       try{

           recoder = JSAFE_Recode.getInstance("Base64-0", "Java");
           recoder.decodeInit();
           ByteArrayOutputStream finalStream = new ByteArrayOutputStream();
           int offset;
           int readBytes;           
           byte[] decode;
           
           // Same chunking as encoding. Empty input decodes one empty chunk, is bumped to offset
           // 1, and skips the loop.
           int msgLenght = byteBase64.length;
           offset = ( msgLenght <= BUFFER_SIZE ) ? msgLenght : BUFFER_SIZE;
			
		   decode = recoder.decodeUpdate( byteBase64, 0, offset);
		   
		   finalStream.write( decode, 0, decode.length );
		   
		   if ( offset == msgLenght )
		   		offset++;
		   
		   while ( offset <= msgLenght) {
			
				if ( ( offset + BUFFER_SIZE ) >= msgLenght ) {
					readBytes = msgLenght - offset;
				}
				else {
					readBytes = BUFFER_SIZE;
				}
			
				decode = recoder.decodeUpdate( byteBase64, offset, readBytes );
				finalStream.write( decode, 0, decode.length );
			
				offset = offset + readBytes;
				if ( offset == msgLenght )
				offset++;
		   }
			
		   decode = recoder.decodeFinal( );
		   finalStream.write( decode, 0, decode.length );		   
		   recoder.clearSensitiveData( );
		   recoder = null;
           return finalStream.toByteArray();
       }catch(Exception ex){
    	   ex.printStackTrace();
       }
       return null;
   }

   /***************************************************************************
    * Returns a hex representation of the byte buffer.
    **************************************************************************/
   private static final String[] hexChars = { "0", "1", "2", "3", 
                                              "4", "5", "6", "7",
                                              "8", "9", "A", "B", 
                                              "C", "D", "E", "F" };
   /**
    * Two uppercase hex digits and a space per byte, so {0x0A, 0xFF} gives "0A FF ". Masking after
    * the shift drops the sign extension of negative bytes. null gives the string "null".
    */
   public static String b2s( byte[] data ) {
       if( data == null ) {
           return "null";
       }

       StringBuffer out = new StringBuffer();

       for( int i = 0 ; i < data.length; i++ ) {
           out.append( hexChars[0xF & ( data[i] >> 4 )] );
           out.append( hexChars[0xF & data[i]] );
           out.append( ' ' );
       }
       return out.toString();
   }

   /**
    * Compares two byte[] a nd returnes true if they are identical, false
    * otherwise.
    */
   public static boolean cmpByte( byte[] a, byte[] b ) {
       // Null arrays throw NullPointerException. Lengths are compared first, so the loop index
       // stays in range for b.
       if( a.length != b.length ) {
           return false;
       }

       for( int i = 0; i < a.length; i++ ) {
           byte byteA = a[i];
           byte byteB = b[i];
           if( byteA != byteB ) {
               return false;
           }
       }
       return true;
   }
   /**
    * Returns the char array of the string
    * 
    */
   
   public static char[] stringToChar( String toConvert ){
	   // A null string throws NullPointerException.
	   CharArrayWriter caw = new CharArrayWriter();
	   caw.write( toConvert, 0, toConvert.length() );
	   return caw.toCharArray();
   }
   
   /**
    * Read the content of a file and returns it as a byte array
    * 
    * @param pkcs7File - the pkcs7 file from which to read
    * @return byte[] - if the operation succeeded
    */
   
   public static byte[] readFromFile( File pkcs7File )
   		throws FileNotFoundException, IOException {
	   byte[] returnValue = null;
	   FileInputStream fis = new FileInputStream( pkcs7File );
	   ByteArrayOutputStream baos = new ByteArrayOutputStream();
	   int readByte = 0;
	   
	   // Reads one byte per call on an unbuffered stream.
	   while( ( readByte = fis.read() ) != -1 ) {
		   baos.write( readByte );
	   }
	   
	   returnValue = baos.toByteArray( );
	   baos.close();
	   fis.close();
	   return returnValue;
   }
   
   /**
    * Read the content of a file and returns it as a byte array
    * 
    * @param filePath - path of the file from which to read
    * @return byte[] - if the operation succeeded
    */
   public static byte[] readFromFile( String filePath )
		throws FileNotFoundException, IOException {
	   byte[] returnValue = null;
	   FileInputStream fis = new FileInputStream( filePath );
	   ByteArrayOutputStream baos = new ByteArrayOutputStream( );
	   int readByte = 0;
	   
	   while( ( readByte = fis.read() ) != -1) {
		   baos.write( readByte );
	   }
	   
	   returnValue = baos.toByteArray();
	   baos.close();
	   fis.close();
	   return returnValue;
   }
    
   /**
	* Display a byte Stream. 
	* 
	* @param byte[] - byte[] to be displayed
	* @return String representation of that byte[]
	*/
   
   public static String displayByte( byte[] byteStream ) {
       StringBuffer str = new StringBuffer( "" );

       // Signed decimal values, each preceded by a space, so 0xFF shows as " -1".
       for( int i = 0; i < byteStream.length; ++i ) {
           str.append( " " ).append( byteStream[i] );
       }
       
       return str.toString( );
   }
   
   public static String displayDoubleByte( byte[][] byteStream ) {
	   	StringBuffer str = new StringBuffer( "" );
	   
	   	// Rows are concatenated with no separator between them.
	   	for ( int i = 0; i < byteStream.length; ++i ) {
	   		for ( int j = 0; j < byteStream[i].length; ++j ) {
	      		str.append( " " ).append( byteStream[i][j] );
	   		}
	   	}
	   	return str.toString( );
   }

   
   /**
    * Returns the decimal representation of number, left-padded with zeros
    * to nroct digits.
    */
   public static String intToString( int number, int nroct ) {
	   // intToString(42, 5) gives "00042". A number already nroct digits or longer is returned
	   // unchanged.
	   String rez = Integer.toString( number );
	   for ( int i = rez.length( ); i < nroct; i++ ) {
		   rez = new StringBuffer( "0" ).append( rez ).toString( );
	   }
	   return rez;
   }
	
}
