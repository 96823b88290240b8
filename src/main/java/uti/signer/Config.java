package uti.signer;

/**
 * Grup de constante folosite in derularea operatiei de semnare.Se verifica de
 * asemenea unele configuratii
 */
public class Config {
	// //////////////////////////////////////////////////////////
	final static public int PKCS11_IE = 1; // Semnare cu certificat de IE(folosit
											// Aladdin)
	final static public int PKCS11_NT = 2; // Semnare cu certificat de NT(folosit
											// Aladdin)
	final static public int IE_REPOSITORY = 3; // Semnare cu certificat din IE
	final static public int NT_REPOSITORY = 4; // Semnare cu certificat din NT

	final static public int SIGNED_DATA = 1; // constanta ce specifica semnarea
												// cu PKCS7 SignedData
	final static public int DETACHED_SIGNATURE = 2; // contanta ce specifica
													// semnare de tip detach
	final static public String SIGNATURE_SUFFIX = "_sgn"; // sufixul
															// fisierului generat
															// pt backup

	final static public boolean DEBUG = true; // Afiseaza mesage pe consola
	
	final static public String HASH_ALG = "SHA1"; 
	
	final static public boolean ROMANIAN_CHARSET = false;
	
	// //////////////////////////////////////////////////////
	final static public String CONFIG_FILE = "signapp.ini"; // Fisierul de
															// configurare

	public static final int IS_LOGIN_OK = 0;

	public static final int IS_LOGIN_CANCELED = 1;

	public static final int IS_LOGIN_MODIFIED = 2;

	final static public String LOG_FILE = "signapp.log"; // Fisierul de log

	final static public String SECURE_IMAGE = "sv.jpg"; // Numele imaginii
														// folosite pt
														// SecureViewer

	final static public String CONFIG_FILE_DIR = "user.home"; // Fisierul de
																// config se va
																// salva in ..

	final static public String PROP_TOKEN = "token"; // Tag-ul din fisier unde
														// este memorat
														// Label-ul tokenul

	final static public String PROP_P12 = "p12"; // Tag-ul din fisier unde este
													// memorata varianta
													// "Fisier P12"

	final static public String PROP_BACKUP = "KeepSignedData"; // Tag-ul unde
																// este salvat
																// fisierul
																// pentru
																// backup

	final static public String PROP_SECURE_VIEWER = "SecureViewer"; // Tag-ul
																	// unde se
																	// va
																	// memora
																	// daca este
																	// activ sau
																	// nu
																	// modulul
																	// de
																	// SecureViewer

	final static public String PROP_REPORT = "Report"; // Tag-ul unde se va
														// memora daca se va
														// genera raport de
														// eroare sau nu
	// //////////////////////////////////////////////////
	// Configuratii prvind Time Stamping
	public static final String TSTcpIpServerURL = "172.20.10.2";

	public static final int TSTcpIpServerPort = 318;

	public static final String TSPolicy = "0.4.0.2023.1.1";

	public static final int TCPIP = 1;

	public static final int HTTP = 2;
	
	// Configuratii prvind OCSP
	public static final boolean SignTSRequest = false;

	public static final boolean SignOCSPRequest = false;
	public static final String HiddenFilePath = "UTI_FILE_PATH";
	public static final String RespCACertPath = "C:\\certificate\\certificate_pentru_ ocsp\\OpenXAdES\\BERtest-sk.cer";
	public static final String RespCertPath = "C:\\certificate\\certificate_pentru_ ocsp\\OpenXAdES\\BERtest-sk-ocsp.cer";
	public static final String[] DestList = new String[] { System.getProperty("ocsp.url", "http://www.openxades.org/cgi-bin/ocsp.cgi") };

	// ////////////////////////////////////////////////////
	// Mesaje catre utilizator
	
	// Aplicatia nu gaseste fisierul de configurare la prima deschidere
	final static public String MSG_DEFAULT_CONFIGURATION = "Nu a fost gasit fisierul de configurare\n" +
			" Va rugam intrati in fereastra de configurare pentru a seta parametri de semnare";

	// la refuzarea autentificarii se afiseaza mesajul
	final static public String MSG_CONFIRMATION_TEXT = "Acestă acţiune va duce la intreruperea procesului de semnare a paginii \n" +
			"\r Sunteţi sigur că doriţi acest lucru?";

	final static public String MSG_NO_CERTIFICATE = "Nu a fost gasit nici un certificat. Operatia de semnare nu este posibila";

	final static public String MSG_MISSING_LOG_CERTIFICATE = 
			" Certificatul de semnare nu este prezent!! Va rugam contactati administratorul de sistem";

	// se afiseaza in momentul in care certificatul de logare nu exista intr-o
	// cale scrisa
	final static public String MSG_SIGNINGCERTIFICATE_NOT_HERE = 
			" Certificatul dvs de semnare nu se afla in aceasta locatie!!\n" +
			" Va rugam selectati alta locatie!";

	// se afiseaza in momentul in care nu a selectat nici un certificat din
	// fereastra de selectare certificat
	final static public String MSG_SELECT_CERTIFICATE = "Vă rugăm selectaţi un certificat";

	// se afiseaza in momentul in care programul nu a putut identifica tipul
	// appletului
	final static public String MSG_UNKNOWN_APPLET_TYPE = "Tipul appletului nu este recunoscut.";

	// se afiseaza in momentul in care tipul signedFile nu are nici o valoare
	final static public String MSG_GENERAL_ERROR = 
			"Eroare generala. \r\n" +
			" Una sau mai multe componente necesare sistemului nu sunt instalate. " +
			" \r\n Contactati administratorul de sistem";

	final static public String MSG_FORM_SUBMIT_ERROR = 
			"O eroare a aparut in momentul submiteri formului. Contactati administratorul de sistem";

	// se afiseaza in momentul in care apare o exceptie cand se face submitul
	// formului
	final static public String MSG_EXCEPTION_1 = 
			"O eroare a aparut in momentul submiteri formului. \r\n :";

	final static public String MSG_EXCEPTION_2 = "\r\n Contactati administratorul de sistem";

	// se afiseaza cand tipul de semnatura nu este recunoscut
	final static public String MSG_UNKNOWN_SIGNATURE_TYPE = "Tipul de semnatură nu este recunoscut:";

	// se afiseaza daca rpgramul nu recunoaste formatul lui struct
	final static public String MSG_CORUPTED_FILE = 
			"Fisierul de configurarae este corupt."
			+ "\r\nDoriti sa il stergeti si sa il refaceti?";

	// se afiseaza in cazul in care certificatul de semnare e valid sau nu exita
	// in perioada de timp
	final static public String MSG_EXPIRED_CERTIFICATE = 
			"Fisiserul cu care incercati sa semnati a expirat sau "
			+ "nu este inca valid";

	// Se afiseaza in GUI in cazul in care s-a ales varianta cu token
	final static public String MSG_TOKEN = "Token criptografic";

	// Se afiseaza in GUI in cazul in care s-a ales varianta cu fisier P12
	final static public String MSG_P12 = "Fisier P12";

	final static public String MSG_PASW = "Parola ";

	// /////////////////////////////////////////////////
	// Mesaje ce vor fii inserate in raport
	final static public String MSG_REPORT_INITIATING_PROCESS = " Initializare proces semnare..\n";

	final static public String MSG_GET_SIGNING_CERTIFICATE = " Preluare certificat folosit la semnare...\n";

	final static public String MSG_SIGNING_ENDED_OK_PRESS_CONTINUE = 
			" Semnarea datelor s-a incheiat cu succes..apasa \"Continua\" \n";

	final static public String MSG_FILE_TO_BIG = "Mesajul pe care incercati sa-l semnati este prea mare...\n";

	final static public String MSG_ERROR = " Eroare!!\n";

	final static public String MSG_WRONG_INSTALATION = "Biblioteci lipsa. Appletul nu a fost instalat corect. Contactati providerul.";

	final static public String MSG_VALIDATION_USING_OCSP = 
			" Verificarea certificatului cu OCSP...";

	final static public String MSG_OCSP_INVALID_CERT = 
			"\n Certificatul de semnare nu e valid OCSP \n" +
			"ANULARE";

	final static public String MSG_SIGNING_MESSAGE = " Semnarea mesajului...\n";

	final static public String MSG_TIME_STAMPING = "Creare time stamp...";

	final static public String MSG_LIBRARY_MISSING = "Lipsesc jar-urile de TimeStamp\n";

	final static public String MSG_SIGNING_TEXT_CONTENT = 
			" Semnarea continutului text din mesaj...";

	final static public String MSG_SIGNING = " Semnare:";

	final static public String MSG_READING_IMAGE = 
			" Citesc imaginea datelor ce sunt semnate...";

	final static public String MSG_SIGNING_IMAGE = " Semnarea imaginii...";

	final static public String MSG_SIGNING_PORCESS_ENDED_OK = " Procesul de semnare s-a incheiat cu succes.\n";

	// Se afiseaza in cazul in care nu este ok parola pt token
	final static public String MSG_INVALID_TOKEN_PIN = 
		"Autentificare Invalida !! \n" +
			" PIN incorect pt tokenul ";

	// Se afiseaza in cazul in care nu este ok parola pt fisier p12
	final static public String MSG_INVALID_P12_PASW = 
		"Autentificare Invalida !! \n" +
		" Parola pt fisierul P12 nu este corecta!";

	// Se afiseaza cand se va face si salvarea semnaturilor localmente
	final static public String MSG_SAVING_LOCAL_BACKUP = " Salvare locala a datelor...";

	// Se afiseaza cand fisierul de config nu mai exista si nu poate fii
	// incarcat
	final static public String MSG_CORRUPTED_CONFIG_FILE_WAS_REPLACED = 
		"Fisierul de configurare era corupt si a fost inlocuit! \n" +
		" Va rugam setati configuratia din nou.";

	// //////////////////////////////////////////////////
	// Mesaje pentru interfata grafica
	final static public String MSG_YES = "da";

	final static public String MSG_NO = "nu";

	final static public String MSG_GUI_AUTHENTIFICATION_OPTION = "Optiune";

	final static public String MSG_GUI_AUTHENTIFICATION_VALUE = "Valoare specificata";

	final static public String MSG_GUI_AUTHENTIFICATION_WINDOW_TITLE = "Autentificare";

	final static public String MSG_GUI_AUTHENTIFICATION_CURRENT_CONFIG = 
			"Configuratia curenta";

	final static public String MSG_GUI_AUTHENTIFICATION_CONFIG_INFORMATIONS = 
			"Informatii de autentificare";

	final static public String MSG_GUI_AUTHENTIFICATION_PASW = " Parola";

	final static public String MSG_GUI_AUTHENTIFICATION_OTHER_OPTIONS = 
			"Alte optiuni";

	final static public String MSG_GUI_AUTHENTIFICATION_CONFIGURATION = 
			"Configurare..";

	final static public String MSG_GUI_AUTHENTIFICATION_CONTINUE = "Continuare";

	final static public String MSG_GUI_AUTHENTIFICATION_CANCEL = "Anulare";
	
	final static public String MSG_GUI_AUTHENTIFICATION_PASW_EMPTY = "Nu ati introdus parola !!";

	final static public String MSG_GUI_AUTHENTIFICATION_KEY_MESSAGE = "Datele vor fii semnate folosind ";

	final static public String MSG_GUI_AUTHENTIFICATION_SECURE_VIEWER_MESSAGE = 
			"Modulul SecureViewer este activat? ";

	final static public String MSG_GUI_AUTHENTIFICATION_BACKUP_MESSAGE = 
			"Datele vor fii salvate in directorul ";

	final static public String MSG_GUI_AUTHENTIFICATION_REPORT_MESSAGE = 
			"Se va genera un raport?";

	final static public String MSG_GUI_AUTHENTIFICATION_TOKEN_MESSAGE = 
			"Label-ul tokenului: ";

	final static public String MSG_GUI_AUTHENTIFICATION_P12_MESSAGE = 
			"Fisierul p12 folosit";

	// Fereastra de configurare ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~
	final static public String MSG_GUI_CONFIG_WINDOW_TITLE = 
			"Configurare parametri";

	final static public String MSG_GUI_CONFIG_SIGN_MODALITY = 
			"Modalitatea de semnare a datelor";

	final static public String MSG_GUI_CONFIG_USING_TOKEN = 
			"Folosind token criptografic";

	final static public String MSG_GUI_CONFIG_USING_P12 = 
			"Folosind fisier de semnare";

	final static public String MSG_GUI_CONFIG_LABEL = "Label";

	final static public String MSG_GUI_CONFIG_PATH = "Cale";

	final static public String MSG_GUI_CONFIG_CHOOSE = "Alege";

	final static public String MSG_GUI_CONFIG_SAVE_PATH = 
			"Directorul de salvare a datelor semnate";

	final static public String MSG_GUI_CONFIG_OTHER_OPTIONS = "Alte optiuni";

	final static public String MSG_GUI_CONFIG_USING_SECURE_VIEW = 
			"Folosind modulul SecureViewer de vizualizare a datelor semnate";

	final static public String MSG_GUI_CONFIG_SHOW_REPORT = 
			"Afisare raport de stare detaliat pe parcursul derularii operatiunii de semnare";

	final static public String MSG_GUI_CONFIG_SAVE = "Salvare";

	final static public String MSG_GUI_CONFIG_CANCEL = "Anulare";
	
	final static public String MSG_GUI_CONFIG_TOKEN_LABEL_NOT_SET = 
			"Nu ati specificat label-ul tokenului folosit la semnare.....";

	final static public String MSG_GUI_CONFIG_P12_NOT_SET = 
			"Nu ati specificat fisierul P12";

	final static public String MSG_GUI_CONFIG_BACKUP_DIR_NOT_SET = 
			"Nu ati specificat directorul de backup..";

	final static public String MSG_GUI_CONFIG_OPEN_FILE_DIALOG_FILE_DESCRIPTION = 
			"Fisiere PKCS12";

	final static public String MSG_GUI_CONFIG_OPEN_FILE_DIALOG_TITLE = 
			"Alegeti fisierul cu care doriti sa semnati";

	final static public String MSG_GUI_CONFIG_BACKUP_DIALOG_TITLE = 
			"Alegeti directorul in care doriti sa se salveze informatiile semnate";

	// Fereastra de Selectare certificat ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~

	final static public String MSG_GUI_SELECT_CERTIFICATE_WINDOW_TITLE = 
			"Selectare certificat digital";

	final static public String MSG_GUI_SELECT_CERTIFICATE_PICK_CERTIFICATE = 
			"Alegeti certificatul cu care semnati datele";

	final static public String MSG_GUI_SELECT_CERTIFICATE_TOOLTIP = 
			"alegeti certificatul";

	final static public String MSG_GUI_SELECT_CERTIFICATE_CERT_MODEl_USER = 
			"Emis către";

	final static public String MSG_GUI_SELECT_CERTIFICATE_CERT_MODEl_ISSUER = 
			"Emis de";

	final static public String MSG_GUI_SELECT_CERTIFICATE_CERT_MODEl_EXPIRING_DATE = 
			"Data emiterii";

	final static public String MSG_GUI_SELECT_CERTIFICATE_CERT_MODEl_CREATION_DATE = 
			"Data expirării";

	// Fereastra de SecureViewer ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~
	final static public String MSG_GUI_SECURE_VIEW_TITLE = 
			"Vizualizare date ce vor fii semnate";

	// Fereastra de Raport de baza ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~
	final static public String MSG_GUI_BASIC_REPORT_TITLE = "Asteptati..";

	final static public String MSG_GUI_BASIC_REPORT_LABEL = 
			"Semnare in desfasurare..";

	final static public String MSG_GUI_BASIC_REPORT_SIGNING_OPERATIONS = 
			"Operatiuni semnare";

	final static public String MSG_GUI_BASIC_REPORT_DATA_SIGN = "Semnare date..";

	// Fereastra de Raport detaliat ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~
	final static public String MSG_GUI_DETAILED_REPORT_TITLE = "Semnare date";

	final static public String MSG_GUI_DETAILED_REPORT_REPORT = 
			"Raport operatiuni semnare";

	final static public String MSG_GUI_DETAILED_REPORT_CONTINUE = "Continua";

	final static public String MSG_GUI_DETAILED_REPORT_POGRESS = "Progres";
	

	/**
	 * Sistem de afisare pe consola
	 * 
	 * @param message
	 */
	static public void consoleMessage(String message) {
		if (Config.DEBUG)
			System.out.println(message);
	}

	/**
	 * Sistem de afisare pe consola
	 * 
	 * @param e
	 */
	static public void consoleMessage(Exception e) {
		if (Config.DEBUG)
			e.printStackTrace();
	}
}
