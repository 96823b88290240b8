/*
 * Signs content read from the hosting HTML page, either a named form's data and its attached files
 * or the contents of DIV elements, with a PKCS#11 token or a PKCS#12 file named in a local
 * properties file. The signatures are backed up to a local directory, written into hidden fields
 * of a page form, and that form is submitted. sign() runs a loop of window states: 1 is
 * authentication, 2 is configuration, 3 is certificate selection, and 4 starts a worker that calls
 * signData, backup and submit in that order. Fields set by loadAppletParameters (from init) and by
 * getConfiguration (from the config file) choose the branches. signData leaves its results in
 * fields that backup and submit read afterwards. A LOG, recreated on every sign() call, copies
 * sout messages to a file in the user's home directory.
 */
package uti.applet;

import com.rsa.certj.cert.Certificate;
import com.rsa.certj.cert.X501Attributes;
import com.rsa.certj.cert.X509Certificate;
import com.rsa.certj.cert.attributes.X501Attribute;
import com.sun.image.codec.jpeg.JPEGCodec;
import com.sun.image.codec.jpeg.JPEGEncodeParam;
import com.sun.image.codec.jpeg.JPEGImageEncoder;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.Calendar;
import java.util.Date;
import java.util.Properties;
import java.util.Vector;

import javax.swing.JApplet;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import uti.gui.Authentification;
import uti.gui.BasicReport;
import uti.gui.Configuration;
import uti.gui.DetailedReport;
import uti.gui.GuiConfig;
import uti.gui.ImageViewer;
import uti.gui.Report;
import uti.gui.SelectCertificate;
import uti.signer.Config;
import uti.signer.OCSP.OCSPVerifier;
import uti.signer.PKCS7Verifier.PKCS7Verifier;
import uti.signer.SignatureCreator.PKCS11Signature;
import uti.signer.SignatureCreator.PKCS12Signature;
import uti.signer.SignatureCreator.SignatureCreator;
import uti.signer.TimeStamp.TimeStampClient;
import uti.signer.exceptions.PKCS11SignatureException;
import uti.signer.exceptions.X509CertificateExpired;
import uti.util.CertUtilities;
import uti.util.Convert;
import uti.util.HTMLFormReader;
import uti.util.HTMLReader;
import uti.util.HtmlConnect;
import uti.util.SwingWorker;
import uti.util.Utility;

//========================================================================
public class SignApplet extends JApplet
{
  /**
   * Parsed from the "appletType" parameter (default 0) and reset to 0 when any integer parameter
   * fails to parse; sign() only logs it.
   */
  private int _appletType;
  private String _formName;                        /* form name */
  private String _applicationName;                 /* application name */
  /**
   * Form name used after "document." to address the form whose hidden fields receive the
   * signatures and which is finally submitted.
   */
  private String _submitedFormName;
  /**
   * Hidden field name for the signed message; in multiple-data mode it is appended to each element
   * ID, and detached submits add the suffix "_sgn" for the signature field.
   */
  private String _hdnSignedInfo;
  /**
   * Prefix of the hidden fields for attached files; the file index is appended, so the default
   * gives "file0", "file1" and so on.
   */
  private String _hdnFilePrefix;
  /**
   * Hidden field name that receives the signed secure-viewer image; detached submits also use it
   * with "_sgn".
   */
  private String _hdnImgFile;
  /**
   * backup() and submit() compare this with Config.SIGNED_DATA and Config.DETACHED_SIGNATURE; any
   * other value only produces a warning dialog.
   */
  private int _signatureType;                      /* DS= 2 / ES = 1  */
  /**
   * Hidden field that receives _signatureType as a decimal string on submit.
   */
  private String _signatureTypeName;
  /**
   * True only when both the time_stamp and tsPort parameters are given and the port parses as an
   * integer.
   */
  private boolean _withTimeStamp;
  private String _tsAddress = null;
  private int _tsPort = 0;
  /**
   * Set from the "signEntirePage" parameter: any value other than "no" switches to DIV reading and
   * becomes _divElementsLocation.
   */
  private boolean _signEntirePage = false;
  private boolean _signMultipleData = false;            /* sign multiple data  (when there are more than one DIVS that must be signed*/
  /**
   * Filled from HTMLReader.getElementsContents; index i pairs with index i of _multipleDataPKCS7,
   * and submitFormDS relies on that pairing.
   */
  private Vector _multipleDataToSign = null;            /* multiple data to sign */
  /**
   * Built by signData with one base64 signature per entry of _multipleDataToSign, in the same
   * order.
   */
  private Vector _multipleDataPKCS7 = null;             /* multiple data PKCS7 */
  private String _divElementsLocation = null;      /* in which div/span should be read the data to be signed (used when the entire page is signed) */
  /**
   * True when the "useSpecifiedCert" parameter is anything other than "no" (ignoring case); the
   * parameter value then becomes _specifiedCertLocation.
   */
  boolean _useSpecifiedCert;                              /* if wanna sign with a given certificate */
  private String _specifiedCertLocation = null;      /* where is located the cert to use */
  /**
   * Certificate text read from the page; Utility.getCertificateFromByte turns its bytes into an
   * X509Certificate for the lookups in the certificate list.
   */
  String _signingCert = null;
  private boolean _withOCSP;                             /* verify signing certificate with OCSP */
  /**
   * Base64 text, since backUp decodes it before writing the .p7b file; the worker's finished()
   * clears it.
   */
  String _pkcs7Message = "";                    /* digital signed message content */
  /**
   * One base64 signature per attached file, appended by signData in the order of files; created in
   * sign() only when files exist.
   */
  Vector _filesPkcs7 = null;                    /* signed attached files (PKCS7) */
  /**
   * Base64 of the raw bytes of each attached file, kept for detached submits; index i matches
   * _filesPkcs7.
   */
  private Vector _base64FileContent = null; /* base64 file content */
  /**
   * Base64 signature of the secure-viewer image; backUp decodes it before writing.
   */
  private String _pkcs7Image = "";               /* digital signed image */
  /**
   * Set by verifyToken or verifyP12 after a successful login, and dropped again when certificate
   * selection is cancelled or finds nothing.
   */
  SignatureCreator _signer = null;
  Report _report;                              /* progress report shown while signing */
  private String _confFilePath = "";                  /* path of the signing configuration file */
  /**
   * Recreated at the start of each sign(); null before the first call, so sout writes only to the
   * console until then.
   */
  private LOG logInspector;
  private String _secureImagePath = null;                /* the path and the name of the image */
  /**
   * User's home directory; base path for the log, the config file and the image, and the default
   * backup directory written by writeCfgFile.
   */
  private String _defaultBackupPath = null;
  /**
   * Password or PIN taken from the authentication window; cleared to "" each time that window
   * opens.
   */
  private String _pass = null;
  /**
   * Set by getConfiguration to "token" or "p12" from the p12 property; only logged.
   */
  private String _key = null;
  private String _value = null;
  /**
   * Backup directory from the KeepSignedData property; backup() passes it to every backUp
   * overload.
   */
  private String _keepSavedData = null;
  /**
   * From the SecureViewer property; when true the screen image is shown, signed, backed up and
   * submitted with the data.
   */
  boolean _withSecureViewer = false;
  /**
   * From the Report property; selects DetailedReport or BasicReport in window state 4.
   */
  private boolean _withReport = false;
  /**
   * Encodes the selection: 0 means none, 1 means a single certificate (index 0, or the specified
   * certificate's position), GuiConfig.SELECTION_CANCEL means cancelled, and any other value is a
   * list index plus 10.
   */
  int _nrOfCertificates = 0;
  private int response = 0;
  /**
   * Certificates returned by _signer.getValidCertificates in window 3; the indexes passed to
   * signData refer to this vector.
   */
  Vector _certs = null;
  /**
   * Keeps sign()'s window loop running; the worker also reuses it as its success flag after
   * signData.
   */
  boolean notEnd = true;
  /**
   * Current state of sign()'s loop: 1 authentication, 2 configuration, 3 certificate selection, 4
   * signing.
   */
  int window = 1;
  /**
   * Page bridge created in sign(); the submit methods use it to set field values and submit the
   * form, and finished() drops it.
   */
  HtmlConnect connector = null;
  /**
   * Set at the end of the worker's construct() unless an OutOfMemoryError is rethrown there.
   */
  boolean finishedSigning = false;
  private Properties properties = null;

  /**
   * Attached file paths from the form reader; validated in sign() and read again by signData and
   * the backUp methods.
   */
  Vector files = null;
  /**
   * Text that is signed: the form information or the single DIV content; the detached path also
   * submits and backs up its bytes.
   */
  String messageText = null;

  //---------------------------------------------------------------------
  public void init()
  {
    // screenShot() may be called before sign(): it writes here
    _secureImagePath = System.getProperty("user.home") + System.getProperty("file.separator") + "sv.jpg";
    try
    {
      // loadAppletParameters parses integers as it goes, so a bad value stops it part way, and
      // fields after that point keep their declared defaults.
      loadAppletParameters();
    }
    catch (NumberFormatException nfEX)
    {
      // Only _appletType is reset here; the parameters read after the failing one are not retried.
      _appletType = 0;
    }
  }

  //----------------------------------------------------------------------
  public void start()
  {
    // Before the first sign() there is no log file, so this message reaches only the console.
    sout("start");
  }

  //----------------------------------------------------------------------
  public void stop()
  {
    sout("Stop");
  }

  //----------------------------------------------------------------------
  public void destroy()
  {
    // Drops the signer reference so the key object is not kept past the applet's life.
    _signer = null;
    sout("Destroy");
    sout("---------------------------------------------------------------------");
    Runtime.getRuntime().gc();
  }

  //----------------------------------------------------------------------=
  public void sign()
  {
    // Logged at the start of each run and written into the log header by LOG.
    String appletVersion = "2.4";
    // Cleared so the page is always read again through a fresh HtmlConnect further down.
    connector=null;
    try
    {
      String separator = System.getProperty("file.separator");
      _defaultBackupPath =System.getProperty("user.home");
      String _logFilePath = _defaultBackupPath +separator+"signapp.log";

      // The config file sits next to the log in the home directory; it is read before the window
      // loop and read again after configuration or login.
      _confFilePath = _defaultBackupPath +separator+"signapp.ini";

      _secureImagePath = _defaultBackupPath +separator+"sv.jpg";
      _confFilePath = _defaultBackupPath +separator+"signapp.ini";

      // The previous run's writer is closed before the new LOG deletes and reopens the same file.
      if (logInspector != null && logInspector.bw != null)
        logInspector.bw.close();//close the log of the previous signing
      // The LOG constructor deletes any existing signapp.log, so each sign() call starts a fresh
      // log.
      logInspector = new LOG(_logFilePath,appletVersion);//init  log
      sout(" == Applet version: " + appletVersion + " == ");
      sout("[ APPLET PARAMS ]");
      sout("|   formName         = " + _formName);
      sout("|   appName          = " + _applicationName);
      sout("|   appType           = " + _appletType);
      sout("|   submittedForm   = " + _submitedFormName);
      sout("|   what to sign    =" + (_signEntirePage ? _divElementsLocation : _formName));
      sout("|   hdn signed info  = " + _hdnSignedInfo);
      sout("|   hdn File Prefix   = " + _hdnFilePrefix);
      sout("|   signature type   = " + _signatureType);
      sout("|   signatureTypeName= " + _signatureTypeName);
      sout("|   time stamp       = " + _tsAddress);
      sout("|   time stamp port = " + _tsPort);
      sout("|   ocsp  " + "\t\t   = " + (_withOCSP ? "YES" : "NO"));
      sout("|   signing cert      = " + (_useSpecifiedCert ? _specifiedCertLocation : "NO"));
      sout("|   multipleData      =" + _signMultipleData);
      sout("------------------------------");
    }
    catch (Exception e)
    {
      // A failure while setting up paths or logging is only logged; the signing flow below still
      // runs.
      sout(" ! eroare de acces: " + e.getMessage());
    }
    try
    {
      //--------- read from html ------------------------
      connector = new HtmlConnect(this);

      // Form mode: HTMLFormReader extracts the form's information and the list of attached file
      // paths.
      if (!_signEntirePage) {
        //--------------------------------------------------------------------------------------------
        sout("[ MODE :: XML parsed form ]");
        HTMLFormReader reader = null;
        try {
          // With a specified certificate, the reader also reads the certificate text from the
          // given location, and a null result ends sign() before any login.
          if(!_useSpecifiedCert)
            reader = new HTMLFormReader(connector,_formName,_applicationName,_signatureType);
          else
          {
            reader = new HTMLFormReader(connector,_formName,_applicationName,_signatureType,_specifiedCertLocation);
            _signingCert = reader.getCertificate();
            if(_signingCert== null)//case when no signing certificate
            {
              sout(" - ! no signing certificate found in page");
              warningMsgBox("Certificatul de semnare este null!! \n Contactati administratorul de retea");
              return;
            }
          }
        }
        catch (Exception e)
        {
          sout("reader error.." + e.getLocalizedMessage());
          warningMsgBox("Formularul pe care incercati sa-l semnati nu poate fi citit! Contactati administratorul de retea!");
          return;
        }
        // messageText becomes the signed content; files keeps the attachment paths that signData
        // signs one by one.
        messageText = reader.getFormInformation();
        files = reader.getFilenames();

        sout(" -> fisiere atasate: .." + files.size());
        // Each path must exist, must not be a directory and must be readable; the first failing
        // path shows a dialog and ends sign() with nothing signed.
        if (files.size() > 0) {
          for (int i = 0; i < files.size(); i++) {
            File f = new File((String) files.get(i));
            if (!f.exists()) {
              Object[] option = {"OK"};
              sout("   - fisierul " + f.getName() + " nu exista");
              int action = JOptionPane.showOptionDialog(this, "Fisierul " + f.getName() + " nu exista.\n Va rugam corectati",
                  "Atenţie", JOptionPane.YES_NO_OPTION,
                  JOptionPane.WARNING_MESSAGE, null, option, option[0]);
              return;
            }
            if (f.isDirectory()) {

              Object[] option = {"OK"};
              int action = JOptionPane.showOptionDialog(this, "Nu pot fi atasate directoare. Va rugam corectati",
                  "Atenţie", JOptionPane.YES_NO_OPTION,
                  JOptionPane.WARNING_MESSAGE, null, option, option[0]);
              return;
            }
            if (!f.canRead()) {
              sout("   - fisierul " + f.getName() + " nu poate fi citit");
              Object[] option = {"OK"};
              int action = JOptionPane.showOptionDialog(this, "Fisierul " + f.getName() + " nu poate fi citit.\n Va rugam corectati",
                  "Atenţie", JOptionPane.YES_NO_OPTION,
                  JOptionPane.WARNING_MESSAGE, null, option, option[0]);
              return;
            }
          }
        }
        // Without attachments _filesPkcs7 is not created here, and the submit methods skip the
        // file fields when it is null.
        if (files.size() > 0) {
          _filesPkcs7 = new Vector(files.size());
        }

      } else {
        // DIV mode: HTMLReader reads either one content string or, in multiple-data mode, one
        // string per element under _divElementsLocation.
        if (_signMultipleData) {
          sout("[ MODE :: DIV content signing ]");
        }
        HTMLReader pageReader;
        if (!_useSpecifiedCert) {
          sout("  - no specified signing certificate ");
          pageReader = new HTMLReader(connector, _divElementsLocation, _signMultipleData);
        } else {
          sout(" -> using specified signing certificate ");
          pageReader = new HTMLReader(connector, _divElementsLocation, _specifiedCertLocation, _signMultipleData);
          sout("  - get signing certificate");
          _signingCert = pageReader.getCertificate();
          sout("     ok");
          if (_signingCert == null)//case when no signing certificate
          {
            sout("  !! no signing certificate !! ");
            warningMsgBox("Certificatul de semnare este null!! \n Contactati administratorul de retea");
            return;
          }
        }

        sout("  - get DIV content ");
        // A null or empty single content aborts; in multiple-data mode the element list is taken
        // as returned.
        if (!_signMultipleData) {
          messageText = pageReader.getHTMLContent();
          sout("message: " + messageText);
          sout("     ok  ");
          if (messageText == null || messageText.compareTo("") == 0) {
            sout(" messageText == null");
            warningMsgBox("Mesajul pe care incercati sa-l semnati este nul! Contactati administratorul de retea!");
            return;
          }
        } else {
          _multipleDataToSign = pageReader.getElementsContents();
        }
      }

      //-------- read from configure file ---------------------
      sout(" -> read application configuration");
      // If the config file is missing, the user is warned and defaults are written; only a failed
      // write stops sign() here.
      File f = null;
      f = new File(_confFilePath);
      if (!f.exists()) {
        warningMsgBox("Nu a fost gasit fisierul de configurare\n Va rugam intrati in fereastra de configurare pentru a seta parametri de semnare");
        if (writeCfgFile(_confFilePath) == 1)
        {
          return;
        }
      }
      // File.exists checks the disk again, so a file just written by writeCfgFile is loaded here
      // as well.
      if (f.exists())
      {
        // A file that exists but cannot be opened or parsed is replaced with defaults; properties
        // stays null in that case.
        if ((properties = getPropFromFile(_confFilePath)) == null)
        {
          writeCfgFile(_confFilePath);
        }
      }

      // With null properties the first getProperty call throws inside getConfiguration, whose
      // catch warns and rewrites the defaults; the next line then re-reads the file.
      getConfiguration(properties);
      properties = getPropFromFile(_confFilePath);
      //open authentification window
      notEnd = true;
      window = 1;
      response = 0;
      _nrOfCertificates = 0;
      _certs = null;
      // Each case sets window for the next pass; the loop ends when a cancel is confirmed or when
      // case 4 has started the worker.
      while (notEnd)
      {
        switch (window)
        {
          //-------------- case 1: open the AUTHENTIFICAION window for user ---------------------------------------
          case 1:
            {
              // Blocks until a button is pressed and leaves the entered password in _pass.
              response = showAuthentificationWindow(properties);
              // Cancel asks for confirmation with "Nu" preselected; only the first option, index
              // 0, ends the loop, and otherwise authentication is shown again.
              if(response == GuiConfig.AUTHENTIFICATION_CANCEL)
              {
                Object[] option = {"Da", "Nu"};
                int action = JOptionPane.showOptionDialog(null, "Această acţiune va duce la intreruperea procesului de semnare a paginii \n\r Sunteţi sigur că doriţi acest lucru?",
                    "Atenţie", JOptionPane.YES_NO_OPTION,
                    JOptionPane.WARNING_MESSAGE, null, option, option[1]);
                if (action == 0)
                {
                  notEnd = false;
                  sout(" -> signing CANCELED");
                  stop();
                }
                else{
                  window = 1;
                }

              }

              if(response == GuiConfig.AUTHENTIFICATION_CONFIG)
              {
                window = 2;
              }
              else
              {
                if(response == GuiConfig.AUTHENTIFICATION_OK)
                {
                  //verify the password;
                  boolean loginOk =false;
                  // A token value of "x" selects the PKCS#12 file named by the p12 property; any
                  // other value is passed as the token label to verifyToken.
                  String token =properties.getProperty("token", "");
                  String fileP12="";
                  if (token.compareTo("x") == 0)//case P12
                  {
                    sout("  -> Signing modality: PKCS#12 file");
                    fileP12= properties.getProperty("p12");
                    loginOk = verifyP12(fileP12,_pass);

                  }
                  else //case TOKEN
                  {
                    sout("  -> Signing modality: token");
                    loginOk=verifyToken(token,_pass);
                  }

                  // The verify methods have already shown a warning, so a failed login just
                  // reopens the authentication window.
                  if(!loginOk)//failed to login
                  {
                    window = 1;
                  }
                  else{
                    window = 3; // step for certificate selection
                  }


                }
              }
            }
            break;
          //------- case 2: open the CONFIGURATION window for setting the signing parameters ----------------------------------
          case 2:
            {
              // The configuration window's result is not inspected here; control always goes back
              // to authentication.
              response = showConfigurationWindow(properties);
              window = 1;
            }
            break;
          //-------------- case 3: open window to select certificate when intention to sign is confirmed -----------------------
          case 3:
            {
              /* get valid certificates  */
              try
              {
                // getValidCertificates may throw X509CertificateExpired, which ends sign()
                // entirely; any other exception returns to authentication.
                _certs = _signer.getValidCertificates();
                /* select certificate and if there is certificate choosen continue the signing process */
                _nrOfCertificates = getSigningCertificate(_certs);
                sout(" - number of valid certificate sin the choosen location:  " + _nrOfCertificates);
                // A cancel or an empty result drops the signer, so the next login has to build a
                // new one.
                if (_nrOfCertificates == GuiConfig.SELECTION_CANCEL || _nrOfCertificates == 0)
                {
                  window = 1;
                  _signer = null;
                  System.gc();
                }
                else{//start process
                  // The config is re-read here so settings changed in the configuration window
                  // take effect for the signing run.
                  properties = getPropFromFile(_confFilePath);
                  getConfiguration(properties);
                  // The viewer shows the image at getImagePath, which is the file screenShot
                  // writes.
                  if (_withSecureViewer){
                    showImageViewerWindow(getImagePath());
                  }

                  System.gc();
                  window = 4;
                  sout(" - user has choosen a valid certificate");
                }
              }
              catch (X509CertificateExpired ex)
              {
                warningMsgBox("Fisiserul cu care incercati sa semnati a expirat sau nu este inca valid");
                sout(" - certificate is expired");
                return;
              }
              catch (Exception e)
              {
                sout(" -!Erorr choosing certificate!! : " + e.getLocalizedMessage());
                window = 1;
              }
            }
            break;
          //------------------ case 4: in this state a new thread was initializated for signing the data
          case 4:
            {
              // The Report property chooses a detailed report, which waits for the user at the
              // end, or a basic one.
              if (_withReport)
              {
                _report = new DetailedReport();
              }
              else
              {
                _report = new BasicReport();
              }
              _report.activate();

              // construct() holds the signing, backup and submit steps, and finished() clears the
              // results afterwards; worker.start() is called after this declaration.
              final SwingWorker worker = new SwingWorker()
              {
                public Object construct()
                {
                  try
                  {
                    Thread.currentThread().setName("firWORKER");
                    _report.addText(" Initializare proces semnare..\n");
                    sout(" [ BEGIN signing Process ]");
                    _report.addText(" Preluare certificat folosit la semnare...\n");
                    sout("  - get certificate");

                    // Maps the selection code to a list index: 1 with a specified certificate uses
                    // its position from findCertificate, 1 otherwise uses index 0, and any other
                    // value subtracts 10, so 12 selects index 2.
                    switch (_nrOfCertificates)
                    {
                      case 0: //case NOT_SELECTED - no certificate was selected
                        {
                          window = 3;
                          sout("   - !! no certificate was selected");
                        }
                        break;
                      case 1://case single cert was used
                        {
                          if(_useSpecifiedCert){
                            // The page certificate is parsed again to find its index in _certs;
                            // getSigningCertificate has already confirmed it is in the list.
                            X509Certificate certTemp = Utility.getCertificateFromByte(_signingCert.getBytes());
                            int poz = findCertificate(certTemp,_certs);
                            if (!signData(_withSecureViewer,messageText,files,new File(getImagePath()),_signer,_certs,poz))
                            {
                              notEnd = false;
                              sout(" -> signing CANCELED");
                              break;
                            }
                            notEnd = true;
                          }
                          else{
                            if (!signData(_withSecureViewer,messageText,files,new File(getImagePath()),_signer,_certs,0))
                            {
                              notEnd = false;
                              sout(" -> signing CANCELED");
                              break;
                            }
                            notEnd = true;
                          }
                        }

                        break;
                      default://case a certificate was selected from the list (index offset by 10)
                        {
                          if (!signData(_withSecureViewer,messageText,files,new File(getImagePath()),_signer,_certs,_nrOfCertificates-10))
                          {
                            notEnd = false;
                            sout(" -> signing CANCELED");
                            break;
                          }
                          notEnd = true;
                        }
                        break;
                    }
                    // notEnd is true here only after signData succeeded, so backup and submit run
                    // only for a completed signature.
                    if (notEnd)
                    {
                      // The local backup is written before submitting, so a copy exists even if
                      // the submit fails.
                      backup(_report);
                      sout(" - backup created..submit..");
                      _report.setModal(false);
                      // The detailed report polls getResponse until the user presses continue, and
                      // only then is the form submitted.
                      if (_report instanceof DetailedReport)
                      {
                        _report.addText(" Semnarea datelor s-a incheiat cu succes..apasa \"Continua\" \n", true);
                        int response = 0;
                        while (response != GuiConfig.REPORT_OK)
                        {
                          response = ((DetailedReport) _report).getResponse();

                        }
                      }
                      submit();
                    }
                    //errors from different components are marked by different exceptions that's why every exception is catched
                    sout(" [ process ended OK ]");
                  }
                  catch (PKCS11SignatureException pkcs11e)
                  {
                    JOptionPane.showMessageDialog(null, "A aparut o eroare la comunicarea cu tokenul de semnare..posibil token defect!! \n Va rugam reluati procesul de semnare!", "eroare", JOptionPane.ERROR_MESSAGE);
                    sout("[ PKCS11SignatureException ]" + pkcs11e.getMessage());
                    this.interrupt();
                  }
                  catch (Exception e)
                  {
                    sout("Worker error: " + e.getMessage());
                    this.interrupt();
                  }
                  catch (OutOfMemoryError ome)
                  {
                    _report.addText("Mesajul pe care incercati sa-l semnati este prea mare...\n", true);
                    sout("| outOfMemory | mesaj prea mare.." + ome.getMessage());
                    throw ome;
                  }
                  // Reached only when construct did not rethrow.
                  finishedSigning = true;
                  return null;
                }

                // Closes the report and drops the signature results and the connector, so a later
                // sign() cannot reuse them.
                public void finished()
                {
                  _report.deactivate();
                  _report.close();
                  _pkcs7Message = null;
                  _filesPkcs7 = null;
                  _base64FileContent = null;
                  connector = null;
                }
              };

              // After the worker is started, notEnd is cleared so sign() leaves its loop and
              // returns.
              Thread.currentThread().setName("firPrincipal");
              worker.start();
              notEnd = false;//pt a iesi din while
            }
            break;
          default:
            {
            }
            break;
        }
      }
    }
    catch (OutOfMemoryError x)
    {
      sout(x.getMessage());
      if (_report != null)
        _report.addText(" Eroare!!\n", true);
      warningMsgBox("Mesajul pe care incercati sa il semnati este prea mare");
    }
    catch (Throwable t)
    {
      sout(t.getMessage());
      if (_report != null)
        _report.addText("FAILED\n", true);
      warningMsgBox("Biblioteci lipsa. Appletul nu a fost instalat corect. Contactati providerul.");
    }
  }

  //--------------------------------------------------------------------------------------------------------
  public void signSafe() throws InterruptedException, java.lang.reflect.InvocationTargetException
  {
    // On the event dispatch thread sign() runs directly; from any other thread it is queued with
    // invokeLater, so signSafe returns before signing has run.
    if (SwingUtilities.isEventDispatchThread())
    {
      sign();
    }
    else
    {
      Runnable codSigur = new Runnable()
      {
        public void run()
        {
          sign();
        }
      };
      SwingUtilities.invokeLater(codSigur);
    }
  }

  //--------------------------------------------------------------------------------------------------------
  private void loadAppletParameters() throws NumberFormatException
  {
    /* load applet parameters */
    _formName = getParameter("formName", "");
    _applicationName = getParameter("applicationName", "");
    // A non-numeric appletType throws NumberFormatException to init, which skips the remaining
    // parameters.
    _appletType = Integer.parseInt(getParameter("appletType", "0"));
    _submitedFormName = getParameter("submitedFormName", "formSubmited");
    _hdnSignedInfo = getParameter("signedInfoName", "pkcs7");
    _hdnFilePrefix = getParameter("filePrefix", "file");
    _signatureType = Integer.parseInt(getParameter("signatureType", "1"));
    _signatureTypeName = getParameter("signatureTypeName", "signatureType");
    _hdnImgFile = getParameter("SVImageName", "imgFile");
    // "no" is the marker for an absent value for the time stamp, port, OCSP, specified certificate
    // and page options.
    String TS = getParameter("time_stamp", "no");
    String tsPort = getParameter("tsPort", "no");
    String OCSP = getParameter("ocsp", "no");
    String useSpecifiedCert = getParameter("useSpecifiedCert", "no");
    String signPage = getParameter("signEntirePage", "no");
    String multipleData = getParameter("multipleData", "false");

    if(useSpecifiedCert.equalsIgnoreCase("no"))
    {
      _useSpecifiedCert = false;
    }
    else
    {
      _useSpecifiedCert = true;
      _specifiedCertLocation = useSpecifiedCert;
    }


    // The comparison is case-sensitive here, unlike the useSpecifiedCert check above.
    if(signPage.equals("no"))
      _signEntirePage = false;
    else {
      _signEntirePage = true;
      _divElementsLocation = signPage;
    }

    // Time stamping needs both parameters; for example tsPort="abc" fails to parse and is skipped
    // silently, leaving time stamping off.
    if (TS.equals("no")) {
      _withTimeStamp = false;
    }
    else {
      if (!tsPort.equals("no")) {
        try {
          _tsPort = Integer.parseInt(tsPort);
          _withTimeStamp = true;
          _tsAddress = TS;
        }
        catch (Exception e) {
        }
      }
    }
    // Only the exact value "yes" turns OCSP on; "YES" does not.
    if (OCSP.equals("yes")) {
      _withOCSP = true;
    }
    else {
      _withOCSP = false;
    }
    // Compared ignoring case, so "Yes" and "YES" both enable multiple-data signing.
    if(multipleData.compareToIgnoreCase("yes") == 0)
      _signMultipleData = true;
    else
      _signMultipleData = false;


  }

  //-------------------------------------------------------------------------------
  final boolean signData(boolean withSecureViewer, String messageToBeSigned, Vector filesToBeSigned,
      File imageToBeSigned, SignatureCreator signer, Vector certs, int nrOfCertificate) throws PKCS11SignatureException
  {

    System.out.println("[sign Data ] certNO: " + nrOfCertificate);
    // The OCSP check uses responder certificates named by system properties, with Config defaults,
    // and checks the selected certificate; an invalid answer returns false before anything is
    // signed.
    if (_withOCSP)
    {
      _report.addText(" Verificarea certificatului cu OCSP...");

      X509Certificate[] respondersCACerts =
      {
          CertUtilities.loadX509Certificate(System.getProperty("ocsp.respCert", Config.RespCertPath)),
          CertUtilities.loadX509Certificate(System.getProperty("ocsp.respCACert", Config.RespCACertPath))
      };

      OCSPVerifier ocspVerifier = new OCSPVerifier(uti.signer.Config.DestList, respondersCACerts);
      if (!ocspVerifier.isOcspValid((X509Certificate) certs.get(nrOfCertificate)))
      {
        _report.addText("\n Certificatul de semnare nu e valid OCSP \nANULARE", true);
        return false;
      }
      _report.addText(" OK\n");
    }
    _report.addText(" Semnarea mesajului...\n");
    X501Attributes attributes = new X501Attributes();
    // The time stamp becomes an unauthenticated attribute of the signature.
    if (_withTimeStamp)
    {
      TimeStampClient tsc = null;
      try
      {
        _report.addText(" Creare Time Stamp...");
        try
        {
          // Any Throwable while building the client asks the user; the first option returns false,
          // and otherwise tsc stays null and signing continues without a time stamp.
          tsc = new TimeStampClient(_tsAddress,_tsPort);
        }
        catch (Throwable t)
        {
          sout("Lipsesc jar-urile de TimeStamp\n");
          _report.addText("EROARE - aplicatia nu e corect instalata...Nu se poate crea o marca temporala!! ", true);
          Object[] option2 = {"Anuleaza ",
          "Continua "};
          int action2 = JOptionPane.showOptionDialog(null, "Servicil de marca temporala nu este instalat corect..\n Doriti sa abandonati procesul de semnare?", "Atenţie", JOptionPane.YES_NO_OPTION,
              JOptionPane.WARNING_MESSAGE, null, option2, option2[0]);
          if (action2 == 0)
            return false;

        }
        if (tsc != null)//user chose to continue without a time stamp client
        {
          // The time stamp covers the bytes of messageToBeSigned as produced by String.getBytes.
          X501Attribute TSAttribute = tsc.getTSAttribute(messageToBeSigned.getBytes());
          attributes.addAttribute(TSAttribute);
          _report.addText(tsc.getTime());
          signer.setUnauthenticatedAttributes(attributes);
          _report.addText(" OK\n");
        }
      }
      catch (Exception e)
      {
        // This catch is reached only from the code after the client was built, so tsc is set here;
        // two confirmations are needed to cancel, and otherwise signing goes on without a time
        // stamp.
        _report.addText(" EROARE " + tsc.getErrMsg() + "\n");
        sout("time stamp error: " + tsc.getErrMsg() + "\n");
        Object[] option = {"Anuleaza","Continua"};
        int action = JOptionPane.showOptionDialog(null, "Serverul de TimeStamp nu este disponibil..\n Apasati \"Continua\" pentru a continua semnarea, sau \"Anuleaza\" pentru a incheia procesul!", "Atenţie", JOptionPane.YES_NO_OPTION,
            JOptionPane.WARNING_MESSAGE, null, option, option[0]);
        if (action == 0)
        {
          int action2 = JOptionPane.showOptionDialog(null, "Sunteti sigur ca doriti sa incheiati procesul de semnare??", "Atenţie", JOptionPane.YES_NO_OPTION,
              JOptionPane.WARNING_MESSAGE, null, option, option[0]);
          if (action2 == 0)
            return false;
        }
      }
    }
    // The signer is given the attribute set only when it is non-empty, so without a time stamp no
    // attributes are set.
    if (attributes.getAttributeCount() != 0) //signes TimeStamp
      signer.setUnauthenticatedAttributes(attributes);
    if (_signMultipleData)
      _report.addText(" Semnarea datelor..");
    else
      _report.addText(" Semnarea continutului text din mesaj...");
    sout(" - sign text content..");
    // Each element is signed separately with the same certificate, and the results keep the
    // element order.
    if (_signMultipleData)
    {
      _multipleDataPKCS7 = new Vector();
      String msgToBeSigned = null;
      String signedData = null;
      for (int i = 0; i < _multipleDataToSign.size(); i++) {
        msgToBeSigned = (String) _multipleDataToSign.get(i);
        signedData = signer.signData(msgToBeSigned, (Certificate) certs.get(nrOfCertificate));
        _multipleDataPKCS7.addElement(signedData);
      }
      _report.addText(" OK\n");
      sout("   -OK");
    }
    else
    {
      System.out.println("semnare cu: " + ((X509Certificate) certs.get(nrOfCertificate)).getSubjectName());
      // Single mode produces one signature for the whole text and stores it in _pkcs7Message.
      _pkcs7Message = signer.signData(messageToBeSigned, (Certificate) certs.get(nrOfCertificate));
      _report.addText(" OK\n");
      sout("   -OK");
    }
    byte[] byteFile = null;
    // Each file is read fully into memory, signed, and stored as a signature and as base64 content
    // at the same index; _filesPkcs7 must already exist, which sign() ensures whenever files is
    // non-empty.
    if (filesToBeSigned != null && filesToBeSigned.size() != 0)
    {
      sout("sign attached files :" + filesToBeSigned.size());
      for (int i = 0; i < filesToBeSigned.size(); i++)
      {
        _report.addText(" Semnare:" + (String) filesToBeSigned.get(i) + "...");
        try
        {
          // A file that cannot be read aborts the whole run with false, even if earlier files were
          // already signed.
          byteFile = Convert.readFromFile(new File((String) filesToBeSigned.get(i)));
        }
        catch (IOException ioe)
        {
          sout(" -! cannot acces: " + (String) filesToBeSigned.get(i));
          JOptionPane.showMessageDialog(null, "Fisierul " + (String) filesToBeSigned.get(i) + " nu poate fi accesat!");
          byteFile = null;
          return false;
        }
        if (_base64FileContent == null)
        {
          _base64FileContent = new Vector();
        }
        sout(" - sign file :" + (String) filesToBeSigned.get(i));
        if (byteFile != null)
        {
          _filesPkcs7.add(signer.signData(byteFile, (Certificate) certs.get(nrOfCertificate)));
          _base64FileContent.add(Convert.byteArrayToBase64(byteFile));
          sout("  - file added OK");
        }
        byteFile = null;//clean memory from file content data
        System.gc();
        _report.addText(" OK\n");
      }
    }
    /* if withSecureViewer read image to be signed and sign it */
    if (withSecureViewer)
    {
      /* read image */
      _report.addText(" Citesc imaginea datelor ce sunt semnate...");
      try
      {
        // An unreadable image only shows a warning; signing continues, and _pkcs7Image keeps its
        // earlier value.
        byteFile = Convert.readFromFile(imageToBeSigned);
      }
      catch (IOException e)
      {
        byteFile = null;
        JOptionPane.showMessageDialog(null, "Componenta SecureViewer nu poate fi folosita!! \n Eroare la citirea imaginii datelor!");
      }
      _report.addText(" OK\n");
      /* sign image */
      _report.addText(" Semnarea imaginii...");
      if (byteFile != null)
        _pkcs7Image = signer.signData(byteFile, (Certificate) certs.get(nrOfCertificate));
      _report.addText(" OK\n");
    }


    byteFile = null;
    _report.addText(" Procesul de semnare s-a incheiat cu succes.\n");

    return true;
  }

  //-------------------------------------------------------------------------------
  private boolean verifyToken(String tokenLabel, String password)
  {
    sout("[ TOKEN verifier ]");
    PKCS11Signature pkcs11Object = null;
    try
    {
      // Building the PKCS#11 signer with the label and PIN performs the login; any exception
      // counts as a failed login.
      pkcs11Object = new PKCS11Signature(tokenLabel, password,_signatureType);
    }
    catch (Exception ex)
    {
      sout(" - exception: " + ex.getMessage());
      // The default config's token label "-" gets a generic PIN message instead of one naming the
      // token.
      if(tokenLabel.compareTo("-")==0)
        warningMsgBox("Autentificare Invalida !! \n Codul PIN este incorect! ");
      else
        warningMsgBox("Autentificare Invalida !! \n PIN incorect pt tokenul " + tokenLabel);

      return false;
    }
    sout("  - token pasw verified");
    _signer = pkcs11Object;
    return true;

  }

  //-------------------------------------------------------------------------------
  private boolean verifyP12(String P12File, String password)
  {
    boolean loginOk = true;
    PKCS12Signature pkcs12Object = null;
    sout("[ PKCS#12 verifier ]");
    try
    {
      // Opening the PKCS#12 file with the password serves as the password check.
      pkcs12Object = new PKCS12Signature(P12File, _pass,_signatureType);
    }
    catch (Exception e)
    {
      sout(" - exception: " + e.getMessage());
      warningMsgBox("Autentificare Invalida !! \n Parola pt fisierul P12 nu este corecta!");
      return false;
    }
    sout("  - PKCS#12 pasw verified");
    _signer = pkcs12Object;
    return loginOk;
  }

  //--------------------------------------------------------------------------------
  private int writeCfgFile(String confFilePath)
  {
    // Defaults: token "-" selects token mode in sign(), p12 "x" maps to the "token" key in
    // getConfiguration, backups go to the home directory, SecureViewer is off and Report is on.
    Properties propwrite = new Properties();
    propwrite.setProperty("token", "-");
    propwrite.setProperty("p12", "x");
    propwrite.setProperty("KeepSignedData", _defaultBackupPath);
    propwrite.setProperty("SecureViewer", "no");
    propwrite.setProperty("Report", "yes");
    try
    {
      OutputStream dest = new FileOutputStream(confFilePath);
      propwrite.store(dest, null);
      dest.close();
    }
    catch (Exception e)
    {
      sout("creating config file..");
      e.printStackTrace();
      // Returns 1 on any write failure and 0 on success; sign() stops only when the file was
      // missing and this returns 1.
      return 1;
    }
    return 0;
  }

  //---------------------------------------------------------------------------------
  private Properties getPropFromFile(String confFilePath)
  {
    Properties properties = null;
    try
    {
      InputStream confFileInputStream = null;
      try
      {
        // If opening fails the stream is still null, so the close call throws, the outer catch
        // handles it, and null is still returned.
        confFileInputStream = new FileInputStream(confFilePath);
      }
      catch (Exception ex)
      {
        ex.printStackTrace();
        confFileInputStream.close();
        return null;
      }
      properties = new Properties();
      try
      {
        // A parse failure also returns null, which makes sign() rewrite the defaults.
        properties.load(confFileInputStream);
      }

      catch (Exception e)
      {
        e.printStackTrace();
        confFileInputStream.close();
        return null;
      }
      confFileInputStream.close();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return properties;
  }

  //----------------------------------------------------------------
  private void submitForm() throws OutOfMemoryError {
    sout(" [ SUBMIT ] signedData, NO SecureViewer");
    // Fields are addressed as paths like "document.formSubmited.pkcs7", built from the parameter
    // defaults.
    String formPath = "document." + _submitedFormName;
    String signedInputPath = formPath + "." + _hdnSignedInfo;
    String filePrefixPath = formPath + "." + _hdnFilePrefix;
    String signatureTypeHdnName = formPath + "." + _signatureTypeName;
    try {
      // In multiple-data mode the single message field is left untouched, and each element's
      // signature goes to the ID "<divs>[i].<hdnSignedInfo>".
      if (!_signMultipleData)
        connector.setFieldValue(signedInputPath, _pkcs7Message);
      connector.setFieldValue(signatureTypeHdnName, "" + _signatureType);
      /* submit Multiple data */
      if (_signMultipleData)
      {
        sout("  +setting multiple data");
        String elID = null;
        for (int i = 0; i < _multipleDataPKCS7.size(); i++)
        {
          elID = _divElementsLocation + "[" + i + "]." + _hdnSignedInfo;
          sout("    -" + i + " " + elID);
          connector.setFieldValue_byID(elID, (String) _multipleDataPKCS7.get(i));
        }
      }

      /* submit files */
      if(_filesPkcs7 != null)
      {
        // File signatures go to fields named prefix plus index, for example
        // "document.formSubmited.file0" for the first file.
        for (int i = 0; i < _filesPkcs7.size(); i++) {
          String fileInputPath = filePrefixPath + i;
          connector.setFieldValue(fileInputPath, (String) _filesPkcs7.get(i));
        }
      }

      sout(" - submit path:" + formPath);
      connector.submitForm(formPath);
      sout("    OK");


    }
    catch(Exception e)
    {
      // Submit errors are shown to the user and are not rethrown to the worker.
      sout(" - submit error: "+e.getMessage());
      warningMsgBox("O eroare a aparut in momentul submiteri formului. Contactati administratorul de sistem");
    }

  }

  //------------------------------------------------------------------
  private void submitForm(String pkcs7Image) {

    String formPath = "document." + _submitedFormName;
    String imgFileInputPath = formPath + "." + _hdnImgFile;

    // The image signature field is set first, and then the normal enveloping submit fills the rest
    // and submits.
    connector.setFieldValue(imgFileInputPath, pkcs7Image);
    submitForm();
  }

  //------------------------------------------------------------------
  private void submitFormDS(String message) {
    sout("[ SUBMIT ] detached signature");

    String formPath = "document." + _submitedFormName;
    String messageHdnName = formPath + "." + _hdnSignedInfo;
    String signedMessageHdnName = formPath + "." + _hdnSignedInfo + "_sgn";
    String filePrefixPath = formPath + "." + _hdnFilePrefix;
    String signatureTypeHdnName = formPath + "." + _signatureTypeName;
    try
    {
      sout("  - form Path: "+ formPath);
      sout("  + setting values");
      sout("   - message hidden: "+messageHdnName);
      sout("   - signed hidden : "+signedMessageHdnName);
      sout("   - sig type      : "+signatureTypeHdnName);
      if (!_signMultipleData)
      {

        // Detached mode submits the data itself in the base field and the signature in the same
        // name with "_sgn".
        connector.setFieldValue(messageHdnName, message);
        connector.setFieldValue(signedMessageHdnName, _pkcs7Message);

      }
      connector.setFieldValue(signatureTypeHdnName, "" + _signatureType);
      /* submit Multiple data */
      if (_signMultipleData)
      {
        sout("  +setting multiple data "+_multipleDataPKCS7.size());
        String elID = null;
        String sigID = null;
        // Each element gets its content in "<divs>[i].<hdnSignedInfo>" and its signature in the
        // same ID with "_sgn", relying on the shared indexes of the two vectors.
        for (int i = 0; i < _multipleDataPKCS7.size(); i++) {
          elID = _divElementsLocation + "[" + i + "]." + _hdnSignedInfo;
          sigID = elID + "_sgn";
          sout("   -" + i + " " +elID +" / "+sigID);
          connector.setFieldValue_byID(elID, (String) _multipleDataToSign.get(i));
          connector.setFieldValue_byID(sigID, (String) _multipleDataPKCS7.get(i));

        }
      }

      /* submit files */
      if(_base64FileContent != null)
      {
        sout("   + setting files");
        // The file loop runs over _base64FileContent; _filesPkcs7 has the same size because
        // signData appends to both together.
        for (int i = 0; i < _base64FileContent.size(); i++) {
          String fileInputPath = filePrefixPath + i;
          String signedFileInputPath = filePrefixPath + i + "_sgn";
          sout("     -"+fileInputPath+"  -> "+signedFileInputPath);
          connector.setFieldValue(signedFileInputPath, (String) _filesPkcs7.get(i));//signed files
          connector.setFieldValue(fileInputPath, (String) _base64FileContent.get(i));//file content
        }
      }
      connector.submitForm(formPath);
    }
    catch (Exception ex)
    {
      sout(" - !! submit error : " + ex.getMessage());
      warningMsgBox("O eroare a aparut in momentul submiteri formului. Contactati administratorul de sistem");
      ex.printStackTrace();
    }
  }

  //-------------------------------------------------------------------------
  private void submitFormDS(String message, String image) {

    String formPath = "document." + _submitedFormName;
    String imgFileInputPath = formPath + "." + _hdnImgFile;
    String signedImgFileInputPath= formPath + "." + _hdnImgFile+"_sgn";
    // The image content and its signature are set, and then submitFormDS(message) fills the
    // remaining fields and submits.
    connector.setFieldValue(imgFileInputPath, image);
    connector.setFieldValue(signedImgFileInputPath, _pkcs7Image);
    submitFormDS(message);
  }

  //----------------------------------------------------------------------------------------
  private String backUp(String dest, Vector files) throws OutOfMemoryError {
    sout("[ local BACKUP ] sig NOT detached, no SecureViewer ");
    Calendar calendar = Calendar.getInstance();
    // The directory name is year, month (Calendar.MONTH is zero-based, hence the +1), day, hour,
    // minute and second joined by "_", each part after the year formatted by Convert.intToString
    // with width 2.
    String stringDate = calendar.get(Calendar.YEAR) + "_" + Convert.intToString(calendar.get(Calendar.MONTH) + 1, 2) + "_" + Convert.intToString(calendar.get(Calendar.DATE), 2) + "_" + Convert.intToString(calendar.get(Calendar.HOUR_OF_DAY), 2) + "_" + Convert.intToString(calendar.get(Calendar.MINUTE), 2) + "_" + Convert.intToString(calendar.get(Calendar.SECOND), 2);
    File myDir = new File(dest + System.getProperty("file.separator") + stringDate);
    sout("  - make backup dir");
    // The mkdir result is not checked; if it fails, the writes below fail and are only logged.
    myDir.mkdir();
    try
    {
      /* write message */
      sout("  - write message");
      // The message signature is written as decoded DER in a .p7b file, and only in single-content
      // mode.
      if (!_signMultipleData)
      {
        FileOutputStream u = new FileOutputStream(myDir.getAbsolutePath() + System.getProperty("file.separator") + "sgn_" + stringDate + "_content.p7b");
        u.write(Convert.base64ToByteArray(_pkcs7Message.getBytes()));
        u.close();
      }
      /* write files */
      if (files != null)
      {
        for (int i = 0; i < files.size(); i++)
        {
          String fileName = (String) files.get(i);
          // Only the part after the last platform separator is kept, and the index is added to the
          // name so that equal names from different folders stay distinct.
          fileName = fileName.substring(fileName.lastIndexOf(System.getProperty("file.separator")) + 1);
          sout("  - write file  [ " + fileName + " ]");
          String backUpFileName = myDir.getAbsoluteFile() + System.getProperty("file.separator") + "sgn_" + stringDate + "_" + fileName + "_" + Convert.intToString(i, 2) + ".p7b";
          FileOutputStream u = new FileOutputStream(backUpFileName);
          u.write(Convert.base64ToByteArray((String) _filesPkcs7.get(i)));
          u.close();
        }

        // Returns the timestamp string so the other overloads can rebuild the same directory path
        // and add their files to it.
        return stringDate;
      }

    }
    catch (Exception e)
    {
      sout("  -!! error: " + e.getMessage());
    }
    return stringDate;
  }

  //------------------------------------------------------------------------------------------
  private String backUp(String dest, Vector files, String pkcs7Image)
  {
    sout("[ local BACKUP ] sig NOT detached, SecureViewer is used");
    // Writes the signatures first, then adds the image signature to the same directory.
    String stringDate = backUp(dest, files);
    File myDir = new File(dest + System.getProperty("file.separator") + stringDate);
    try
    {
      FileOutputStream u = new FileOutputStream(myDir.getAbsolutePath() + System.getProperty("file.separator") + "sgm_" + stringDate + "_img.p7b");
      u.write(Convert.base64ToByteArray(pkcs7Image));
      u.close();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return stringDate;
  }

  //--------------------------------------------------------------------------------------------
  private String backUp(String dest, byte[] message, Vector files)
  {
    /* get date and make a directory to store the form data */
    String stringDate = backUp(dest, files);
    File myDir = new File(dest + System.getProperty("file.separator") + stringDate);
    try
    {
      /* write message */
      if (!_signMultipleData)
      {
        // A null message is passed only in multiple-data mode, and then this write is skipped.
        FileOutputStream u = new FileOutputStream(myDir.getAbsolutePath() + System.getProperty("file.separator") + stringDate + "_content.xml");
        u.write(message);
        u.close();
      }
      /* write files */
      if (files != null)
      {
        for (int i = 0; i < files.size(); i++)
        {
          /* cut the file name */
          String fileName = (String) files.get(i);
          // The extension is split off only when the last dot comes after the last separator; for
          // "/home/u/report.pdf" the copy is named "<date>_report_<i>.pdf", while a name without
          // an extension gets nothing appended.
          int dot = fileName.lastIndexOf(".") > fileName.lastIndexOf(System.getProperty("file.separator")) ? fileName.lastIndexOf(".") : fileName.length();
          String backUpFileName = myDir.getAbsoluteFile() + System.getProperty("file.separator") + stringDate + "_" + fileName.substring(fileName.lastIndexOf(System.getProperty("file.separator")) + 1, dot) + "_" + Convert.intToString(i, 2) + fileName.substring(dot);
          // Files are copied in chunks of up to 512000 bytes instead of being loaded whole.
          int buflen = 512000;
          byte[] buf = new byte[buflen];
          FileInputStream x = new FileInputStream(fileName);
          FileOutputStream u = new FileOutputStream(backUpFileName);
          int bytesRead = -1;
          int poz = 0;
          while ( (bytesRead = x.read(buf)) != -1) {
            u.write(buf, 0, bytesRead);
            poz = poz + bytesRead;
          }
          x.close();
          u.close();
        }
        return stringDate;
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return stringDate;
  }

  //--------------------------------------------------------------------------------------------
  private String backUp(String dest, byte[] message, Vector files, byte[] img)
  {
    sout("[ local BACKUP ] sig DETACHED, SecureViwer USED");

    String stringDate = backUp(dest, message, files);
    File myDir = new File(dest + System.getProperty("file.separator") + stringDate);
    try
    {

      // The raw image bytes are written under a .tif name, with its decoded signature beside them.
      FileOutputStream u = new FileOutputStream(myDir.getAbsolutePath() + System.getProperty("file.separator") + stringDate + "_img.tif");
      u.write(img);
      u.close();
      u = new FileOutputStream(myDir.getAbsolutePath() + System.getProperty("file.separator") + "sgn_" + stringDate + "_img.p7b");
      u.write(Convert.base64ToByteArray(_pkcs7Image));
      u.close();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return stringDate;
  }


  /*==========================================================================================================================================*/

  //-----------------------------------------------------------
  String getImagePath()
  {
    return _secureImagePath;
  }


  //-------------------------------------------------------------
  private void msgBox(String message, String frameName, boolean type) {
    // frameName becomes the dialog title; the dialog is always a warning.
    JOptionPane.showMessageDialog(null, message, frameName, JOptionPane.WARNING_MESSAGE);
  }

  //---------------------------------------------------------------
  private void warningMsgBox(String message) {
    JOptionPane.showMessageDialog(null, message, "Eroare", JOptionPane.WARNING_MESSAGE);
  }

  //----------------------------------------------------------------
  private String getParameter(String name, String defaultValue) {
    // The default is used only when the parameter is absent; an empty value is returned as given.
    String value = super.getParameter(name);
    return value != null ? value : defaultValue;
  }

  //----------------------------------------------------------------
  private void verifyPkcs7Local(String pkcs7Message) {
    try {
      PKCS7Verifier verifier;
      // Constructing PKCS7Verifier from the decoded bytes and a one-element trust array performs
      // the check; any exception shows its message in a warning.
      byte[] composed = Convert.base64ToByteArray(pkcs7Message);
      Certificate[] trust = new Certificate[1];
      verifier = new PKCS7Verifier(composed, trust);
      verifier.clearSensitiveData();
      verifier = null;
    }
    catch (Exception ex) {
      ex.printStackTrace();
      pkcs7Message = "";
      warningMsgBox(ex.getMessage());
    }
  }

  //--------------
  private byte[] getByteImage(String imagePath) throws Exception {
    FileInputStream inputStream = new FileInputStream(imagePath);
    // Reads the file with a single read call into a buffer sized by available().
    byte[] byteImage = new byte[inputStream.available()];
    inputStream.read(byteImage);
    inputStream.close();
    return byteImage;
  }

  //---------------------------------------------------------------------------------
  private int showAuthentificationWindow(Properties properties)
  {
    int response = 0;
    boolean loop = true;
    Authentification window = new Authentification(properties);
    _pass = "";
    // The modal window is shown again until a button is pressed; only then is the password taken.
    while (loop)
    {
      window.activate();//modal
      response = window.getResponse();
      if (response != GuiConfig.NO_BUTTON_PRESSED)
      {
        loop = false;
        _pass = window.getPass();
      }
    }
    return response;
  }

  //---------------------------------------------------------------------------------
  private int showConfigurationWindow(Properties properties)
  {
    int response = 0;
    boolean loop = true;
    Configuration window = new Configuration(properties,_confFilePath);
    while (loop)
    {
      window.activate();//modal
      response = window.getResponse();
      if (response != GuiConfig.NO_BUTTON_PRESSED)
      {
        loop = false;
      }
    }
    // After CONFIG_OK the file is re-read into this method's parameter; sign() reads the file
    // again itself in window 3.
    if (response == GuiConfig.CONFIG_OK)
      properties = getPropFromFile(_confFilePath);
    return response;
  }

  //--------------------------------------------------------------------------
  private int showSelectCertificateWindow(Vector certs)
  {
    int response = 0;
    boolean loop = true;
    int selectedLine = -1;
    SelectCertificate frmSelect = new SelectCertificate(certs);
    boolean selectionCanceled = false;
    // Repeats until a line is selected or the dialog is cancelled, warning when the user confirms
    // with no selection.
    while ( (selectedLine == -1) && !selectionCanceled)
    {
      frmSelect.activate(); //modal
      selectedLine = frmSelect.getSelectedLine();
      if ( (response = frmSelect.getResponse()) == GuiConfig.SELECTION_CANCEL)
      {
        selectionCanceled = true;
      }
      if (selectedLine == -1 && !selectionCanceled)
      {
        warningMsgBox("Vă rugăm selectaţi un certificat");
      }
    }
    frmSelect.dispose();
    frmSelect = null;
    if (selectionCanceled)
      return GuiConfig.SELECTION_CANCEL;
    return (selectedLine + 10);
  }

  //------------------------------------------------------------------------
  private void showImageViewerWindow(String imagePath)
  {
    int response = 0;
    boolean loop = true;
    ImageViewer window = new ImageViewer(imagePath);
    // Modal, so sign() continues only after the user closes the image viewer.
    window.setModal(true);
    window.activate();
  }

  /* signature functions ===============================================================*/
  //------------------------------------------------------------------------------------------
  final void backup(Report report) throws Exception {
    // Enveloping backups store only the signatures; detached backups store the signatures together
    // with the original message and files, and add the image when the secure viewer is on.
    switch (_signatureType) {
      //Enveloping Signature.................................
      case Config.SIGNED_DATA:
        report.addText(" Salvare locala a datelor...");
        if (_withSecureViewer) {
          backUp(_keepSavedData, files, _pkcs7Image);
        }
        else {
          backUp(_keepSavedData, files);
        }

        report.addText(" OK \n");
        break;

        //Detached Signature..................................
      case Config.DETACHED_SIGNATURE:
        try {
          report.addText(" Salvare locala a datelor...");
          // In multiple-data mode there is no single message, so null is passed, and that backUp
          // overload skips the message write.
          byte[] save = (!_signMultipleData) ? messageText.getBytes(): null;
          if (_withSecureViewer)
            backUp(_keepSavedData, save, files, getByteImage(getImagePath()));
          else
            backUp(_keepSavedData, save, files);
          report.addText("OK\n");
        }
        catch (Exception e) {
          e.printStackTrace();
        }
        break;

      default:
        warningMsgBox("Tipul de semnatură nu este recunoscut: " + _signatureType);
        break;
    }
  }

  //------------------------------------------------------------------------------------------------
  final void submit() throws Exception {
    switch (_signatureType) {
      //Enveloping Signature
      case Config.SIGNED_DATA:
        if (_withSecureViewer) {
          submitForm(_pkcs7Image);
        }
        else {
          submitForm();
        }
        break;

      //Detached Signature
      case Config.DETACHED_SIGNATURE:
        try {
          // In multiple-data mode the bytes of "0" are passed, but submitFormDS does not set the
          // message fields in that mode.
          byte[] msgBytes = (!_signMultipleData) ? messageText.getBytes() : "0".getBytes();
          if (_withSecureViewer) {
            submitFormDS(Convert.byteArrayToBase64(msgBytes),
                Convert.byteArrayToBase64(getByteImage(getImagePath())));
          }
          else {
            submitFormDS(Convert.byteArrayToBase64(msgBytes));
          }
        }
        catch (Exception e) {
          e.printStackTrace();
        }
        break;

      default:
        warningMsgBox("Tipul de semnatură nu este recunoscut: " + _signatureType);
        break;
    }
  }

  private void getConfiguration(Properties properties)
  {
    sout("[ read Configuration ] -------- ");

    try{
      // All fields are reset first, so a failure part way leaves defaults for the values not yet
      // read.
      String value = null;
      _key = null;
      _keepSavedData = null;
      _withSecureViewer = false;
      _withReport = true;

      value = properties.getProperty("p12");
      // A missing p12 or SecureViewer property throws NullPointerException, which the catch treats
      // as a corrupt file and replaces with defaults.
      if (value.compareTo("x") == 0) {
        _key = "token";
      }
      else {
        _key = "p12";
      }
      _keepSavedData = properties.getProperty("KeepSignedData");
      String sw = properties.getProperty("SecureViewer");
      if (sw.compareTo("yes") == 0) {
        _withSecureViewer = true;
      }
      else {
        _withSecureViewer = false;
      }
      // Report defaults to "no" when the property is absent, so only an explicit "yes" selects the
      // detailed report.
      if (properties.getProperty("Report", "no").compareTo("yes") == 0) {
        _withReport = true;
      }
      else {
        _withReport = false;
      }
      sout("| sign mode    = " + _key);
      sout("| backupDir    = " + _keepSavedData);
      sout("| secureViewer = " + (_withSecureViewer ? "YES" : "NO"));
      sout("| create report= " + (_withReport ? "YES" : "NO"));
      sout("------------------------------");

    }
    catch (Exception ex)
    {
      warningMsgBox("Fisierul de configurare era corupt si a fost inlocuit! \n Va rugam setati configuratia din nou.");
      writeCfgFile(_confFilePath);
    }
}

  //-------------------------------------------------------------------------------------------
  private int getSigningCertificate(Vector certs)
  {
    sout("[ identify specified signing certificate in user cert list ]");
    // With a specified certificate the result is 1 if it is in the list and 0 otherwise; without
    // one it depends on the list size: 0 for none, 1 for exactly one, and otherwise the selection
    // window's code.
    if(_useSpecifiedCert)
    {
      if(_signingCert == null)//case when no signing certificate
      {
          warningMsgBox(" Certificatul de semnare nu este prezent!! Va rugam contactati administratorul de sistem");
          return 0;
      }
      else
      {
        X509Certificate cert;
          try
          {
          sout("...get from byte ");
          cert  = Utility.getCertificateFromByte(_signingCert.getBytes());
          sout("...look for cert");
          if(lookForCertificate(cert,certs))
            return 1;
          else{
            warningMsgBox(" Certificatul dvs de semnare nu se afla in aceasta locatie!!\n Va rugam selectati alta locatie!");
            return 0;
          }
          }
        catch (Exception e1)
        {
          sout("  -!! error: "+e1.getMessage());
          warningMsgBox(" Certificatul de semnare nu este prezent!! Va rugam contactati administratorul de sistem");
          return 0;

        }

      }
    }
    else{
      sout(" - check the nr of certificates..");
      switch (certs.size())
      {
        case 0: //case no certificate was found
        {
          warningMsgBox("Nu a fost gasit nici un certificat. Operatia de semnare nu este posibila");
          return 0;
        }
        case 1://case a single certificate is on the system
        {
          return 1;
        }
        default://case more than one certificate is available
        {
          int selectedLine = showSelectCertificateWindow(certs);
          if (selectedLine == GuiConfig.SELECTION_CANCEL)
          {
            return GuiConfig.SELECTION_CANCEL;
          }
          else
          {
            return selectedLine;
          }
        }
      }
    }

  }
//------------------------------------------------------------------------------------------------------------
  private boolean lookForCertificate(X509Certificate certToFind, Vector certsList)
  {
    sout("[ look for certificate in the certList ]");
    for (int i = 0; i < certsList.size(); i++)
    {
      X509Certificate tempCert = (X509Certificate)certsList.elementAt(i);
      // Matching relies on X509Certificate.equals; the first equal entry wins.
      if(tempCert.equals(certToFind))
      {
        sout("  - found on position "+i);
        return true;
      }
    }
    return false;
  }
  //-----------------------------------------------------------------------------------------------------------
  final int findCertificate(X509Certificate certToFind, Vector certsList)
  {
    sout("[ look for cert ]");
    for (int i = 0; i < certsList.size(); i++)
    {
      X509Certificate tempCert = (X509Certificate)certsList.elementAt(i);
      // Returns the first matching index, or -1 when the certificate is not in the list.
      if(tempCert.equals(certToFind))
      {
        sout(" - found on position "+i);
        return i;
      }
    }
    return -1;
  }
//--------------------------------------------------------------------------------------------------

  public void screenShot() throws Exception
  {
    Robot robot = new Robot();          // can raise AWTException
    int x = 100, y = 100, width = 200, height = 200;
    // Captures the full screen size and writes it as a JPEG to _secureImagePath, which
    // getImagePath returns for the viewer and for signing.
    Rectangle area = new Rectangle(Toolkit.getDefaultToolkit().getScreenSize());
    BufferedImage bufferedImage = robot.createScreenCapture(area);

    Graphics2D graphics2D = bufferedImage.createGraphics();
    graphics2D.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);

    BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(_secureImagePath));
    // Uses the JPEG encoder from the com.sun.image.codec.jpeg package with its default parameters
    // for this image.
    JPEGImageEncoder encoder = JPEGCodec.createJPEGEncoder(out);
    JPEGEncodeParam param = encoder.getDefaultJPEGEncodeParam(bufferedImage);

    encoder.setJPEGEncodeParam(param);
    encoder.encode(bufferedImage);
    out.close();

  }


  /* log functions =======================================================*/
  private void sout(String o)
  {
    // Messages always go to the console through Config.consoleMessage, and to the file only once a
    // log exists.
    Config.consoleMessage(o);
    if (logInspector != null) //the log exists only once signing has started
      logInspector.record_Message(o);
  }

  private void sout(Exception e)
  {
    // Only the exception's message text is written to the log file.
    Config.consoleMessage(e);
    if (logInspector != null) //the log exists only once signing has started
      logInspector.record_Message(e.getMessage());
  }

  /* private clases ==================================================================================*/
  class LOG
  {
    /**
     * Full path of signapp.log in the user's home directory.
     */
    private String logFilePath;

    private String version;
    /**
     * Opened lazily by record_Message; sign() closes it directly before creating the next LOG.
     */
    private BufferedWriter bw = null;

    LOG(String logFileName, String version)
    {
      logFilePath = logFileName;
      this.version = version;
      initLog();
    }

    public void initLog()
    {
      // The old file is deleted first, so the header starts a new file instead of being appended
      // to the previous run.
      clearHistoryLog();
      record_Message("WEB Signer Log File");
      record_Message("Current Data: .............." + (new Date()).toLocaleString());
      record_Message("Aplication Version........" + version);
      record_Message("----------------------------------------------------------------------");
    }

    private void clearHistoryLog()
    {
      File logFile = new File(logFilePath);
      logFile.delete();
      logFile = null;
    }

    private void record_Message(String message)
    {
      try
      {
        // The writer is opened in append mode on first use and flushed after every line, so the
        // log is complete up to the last message even if the applet stops abruptly.
        if (bw == null)
          bw = new BufferedWriter(new FileWriter(logFilePath,true));
        // A null message is written as the text "null" instead of failing.
        if (message == null)
          bw.write("null");
        else
          bw.write(message);
        bw.newLine();
        bw.flush();
      }
      catch (Exception ignore)
      {
      }
    }

    public void endLogOK()
    {
      record_Message("end ok..\n ");
    }

    public void endLogWithErrors()
    {
      record_Message(" errors occured.. \n");
    }


  }
}
