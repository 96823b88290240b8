/*
 * Provides independent static helpers for SHA-1 hashing a file, fetching a URL as text, chunked
 * Base64 encoding, wrapping bytes as PKCS#7 Data, reading and writing whole files, and parsing
 * X.509 certificates. getCertificateFromByte uses ByteToString and base64ToByte to accept PEM text
 * when the raw bytes do not parse.
 */
package uti.util;

import com.rsa.certj.cert.CertificateException;
import com.rsa.certj.cert.X509Certificate;
import com.rsa.certj.pkcs7.ContentInfo;
import com.rsa.certj.pkcs7.Data;
import com.rsa.certj.pkcs7.PKCS7Exception;
import com.rsa.jsafe.JSAFE_MessageDigest;
import com.rsa.jsafe.JSAFE_Recode;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import uti.signer.Config;

public class Utility
{

  /**
   * Performs a SHA1 Message Digesting on an existing file,
   * given the file absolute path
   *
   * @param filePath String of the absolute file path
   * @return HashValue hash result - Base64 encoded
   */
  public static String hash(String filePath) throws Exception
  {
    JSAFE_MessageDigest digestor = JSAFE_MessageDigest.getInstance("SHA1", "Java");
    FileInputStream fis = new FileInputStream(filePath);
    byte[] inputBloc = new byte[4000];
    int bytesRead = 0;
    digestor.digestInit();
    // The file is digested in 4000-byte blocks, so memory use does not grow with file size.
    while((bytesRead = fis.read(inputBloc)) != -1){
        digestor.digestUpdate(inputBloc, 0, bytesRead);
    }
    byte[] digestedResult = digestor.digestFinal();
    fis.close();
  	return Convert.byteArrayToBase64(digestedResult);
  }

 public static String getHTMLPageContent(String stringURL) {
    StringBuffer pageContent = new StringBuffer();
    try {
      URL url = new URL(stringURL);
      DataInputStream in = new DataInputStream((InputStream) url.getContent());
      String line;
      // readLine drops line terminators, so the lines are joined with no separator. On a bad URL
      // or read error, a message is logged and whatever was read so far is returned.
      while ((line = in.readLine()) != null) {
        pageContent.append(line);
      }
      in.close();
    } catch (MalformedURLException me) {
      Config.consoleMessage("readPage: eroare la citirea paginii: url incorect!");

    } catch (IOException ioe) {
      Config.consoleMessage("readPage: eroare la citirea paginii: nu pot accesa pagina");
    }
    return pageContent.toString();
  }

  private static int BUFFER_SIZE = 10000;

  public static String bufferedByteArrayToBase64(byte[] byteArray)
  {
    JSAFE_Recode recoder=null;
    System.gc();
    try
    {
      recoder = JSAFE_Recode.getInstance("Base64-0","Java");
      recoder.encodeInit();

      ByteArrayOutputStream bout = new ByteArrayOutputStream();

      int msgLenght = byteArray.length;
      // The first chunk is at most BUFFER_SIZE bytes. Pushing offset one past the length acts as
      // the stop signal for the loop.
      int offset = (msgLenght <= BUFFER_SIZE)? msgLenght : BUFFER_SIZE;

      byte[] encoded = recoder.encodeUpdate(byteArray, 0, offset);
      bout.write(encoded,0,encoded.length);

      if (offset == msgLenght) offset++;
      // Worked case: 25000 bytes encode as chunks of 10000, then 10000, then 5000; offset reaches
      // 25000 and becomes 25001, which ends the loop. For an input of 10000 bytes or fewer, the
      // loop never runs.
      while(offset <= msgLenght)
      {
        int readBytes;
        if (offset+BUFFER_SIZE >= msgLenght) readBytes = msgLenght - offset;
        else readBytes = BUFFER_SIZE;
        encoded = recoder.encodeUpdate(byteArray, offset, readBytes);
        bout.write(encoded,0,encoded.length);
        offset += readBytes;
        if (offset == msgLenght) offset++;
      }
      encoded = recoder.encodeFinal();
      bout.write(encoded,0,encoded.length);

      recoder.clearSensitiveData();
      recoder = null;

      Config.consoleMessage("bufferedByteArrayToBase64  final dim: "+bout.size());
      Config.consoleMessage("bufferedByteArrayToBase64 ended ok");
      // Any failure is printed and the method returns null rather than throwing.
      return new String(bout.toByteArray());
    }
    catch(Exception anyException)
    {
      anyException.printStackTrace();
    }
    return null;
  }

  public static ContentInfo createDataMessage(byte[] messageByteArray) throws PKCS7Exception
  {
    ContentInfo data = null;
    try
    {
      // The DATA instance is cast to Data so its content can be set; failures are printed and
      // rethrown.
      data = ContentInfo.getInstance(ContentInfo.DATA, null, null);
      ((Data)data).setContent(messageByteArray, 0, messageByteArray.length);
    }
    catch(PKCS7Exception anyException)
    {
      anyException.printStackTrace();
      throw anyException;
    }
    return data;
  }
  /**
   * Returns the content of a file as a byte arraz using the filePath of the desired file
   */
  public static byte[] getFileContent(File filePath)
    throws FileNotFoundException, IOException
  {
    FileInputStream f = new FileInputStream(filePath);
    // The array is sized from available() and filled with a single read call.
    byte[] content = new byte[f.available()];
    f.read(content);
    f.close();
    return content;
  }

  public static void writeInFile(byte[] content, String savePath) throws IOException
  {
    // An existing file at savePath is overwritten; finally closes the stream even when the write
    // fails.
    FileOutputStream fout = new FileOutputStream(savePath);
    try {
      fout.write(content);
    } finally {
      fout.close();
    }
  }

  public static X509Certificate getCertificateFromByte(byte[] rawCert)
    throws IOException, CertificateException
  {
    System.out.println(" -> getCertFromByte");
    try
    {
      // First tries the bytes as a binary certificate; if that fails, they are treated as PEM
      // text.
      return new X509Certificate(rawCert,0,0);
    }
    catch(CertificateException ce)
    {
      System.out.println("      codare B64");
      //transform byte[] to String
      String b64CertWithHeader = ByteToString(rawCert);
      // cut text until the begining of B64 code of the certificate
      String headerBegin = "-----BEGIN CERTIFICATE-----";
      int start = b64CertWithHeader.indexOf(headerBegin);
      // The start index moves past the header plus one character, the line break after it. The
      // MIME decoder then ignores the remaining line breaks in the body.
      start = start + headerBegin.length()+1; //to get the begining of B64 code

      int end = b64CertWithHeader.indexOf("-----END CERTIFICATE-----");
      String b64CertWithoutHeader = b64CertWithHeader.substring(start,end);
      byte[] berCert = base64ToByte(b64CertWithoutHeader);
      return new X509Certificate(berCert,0,0);
    }      
  }

  public static byte[] base64ToByte(String textBaza64) throws IOException{
    return java.util.Base64.getMimeDecoder().decode(textBaza64);
  }


public static String ByteToString(byte[] mesaj) {
  StringBuffer sb = new StringBuffer();
  for (int i = 0; i < mesaj.length; i++) {
    // Each byte is widened to a char, so bytes 0 to 127 map to ASCII. This is enough for PEM text.
    sb.append((char) mesaj[i]);
  }
  return sb.toString();
}


}
