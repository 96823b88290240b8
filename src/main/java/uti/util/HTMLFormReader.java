/*
 * Reads every element of a named HTML form through JavaScript evaluated in the page and turns it
 * into an XML description. It also collects the local file paths that are to be sent along with
 * that description. All work happens in the constructor: it reads an optional signing certificate,
 * then walks the form's elements by index. Each element is emitted through BuildXML into the
 * shared xmlForm buffer, and file paths go into filenames. Afterwards the getters only return what
 * was gathered, and getFormInformation wraps the buffer with the form name, application name and
 * signature type.
 */
package uti.util;

import java.util.Vector;

import netscape.javascript.JSObject;

/**
 * Parses the content of a HTML form
 */

public class HTMLFormReader {

    public static final String DELIMITER = "%!%";

    /**
     * Bridge used for every JavaScript evaluation; each element member read below is a separate
     * call through it.
     */
    private HtmlConnect connector = null;
    /**
     * Holds the form path already prefixed with "document.", so every JavaScript expression in
     * this class is built on top of it.
     */
    private String formName = null;
    private String applicationName = null;
    /**
     * Accumulates one XML node per emitted element during init; getFormInformation wraps it later.
     */
    private StringBuffer xmlForm = new StringBuffer();
    /**
     * File paths in discovery order; the index passed to BuildXML.buildFile is the position of the
     * path in this vector.
     */
    private Vector filenames = new Vector();
    private int signatureType;
    /**
     * Name of the form holding the certificate input, or null when no certificate is to be read.
     */
    private String certForm = null;
    private String signingCertificate = null;

    public static final String TEXT = "text";
    public static final String CHECKBOX = "checkbox";
    public static final String HIDDEN = "hidden";
    public static final String OPTION_ONE = "select-one";
    public static final String OPTION_MULTIPLE = "select-multiple";
    public static final String PASSWORD = "password";
    public static final String RADIO = "radio";
    public static final String SELECT = "select";
    public static final String TEXTAREA = "textarea";
    public static final String FILE = "file";

    //strings transformed in int.Used to implement swich
    private static final int intTEXT = 1;
    private static final int intCHECKBOX = 2;
    private static final int intHIDDEN = 3;
    private static final int intOPTION_ONE = 4;
    private static final int intOPTION_MULTIPLE = 5;
    private static final int intPASSWORD = 6;
    private static final int intRADIO = 7;
    private static final int intSELECT = 8;
    private static final int intTEXTAREA = 9;
    private static final int intFILE = 10;


    public static final String NAME = "name";
    public static final String VALUE = "value";
    public static final String TYPE = "type";
    public static final String CHECKED = "checked";
    public static final String LENGHT = "length";
    public static final String SELECTED = "selected";

    public HTMLFormReader(HtmlConnect connector, String formName, String applicationName, int signature_type) throws Exception {
        this(connector, formName, applicationName, signature_type, null);
    }

    /**
     * Fields are assigned before init runs, because init and readSigningCertificate build their
     * JavaScript paths from certForm and the prefixed formName. For example, form "f1" becomes
     * "document.f1".
     */
    public HTMLFormReader(HtmlConnect connector, String formName, String applicationName, int signature_type, String certificate_form) throws Exception {
        this.certForm = certificate_form;
        this.connector = connector;
        this.formName = new StringBuffer("document.").append(formName).toString();
        this.applicationName = applicationName;
        this.signatureType = signature_type;
        init();
    }

    /**
     * Reads from page the signing cert if input is specified
     */
    private void readSigningCertificate() {
        // Evaluates document.<certForm>.certificate and takes its value member. Any failure,
        // including a missing element, quietly leaves the certificate null instead of aborting the
        // form read.
        if (certForm != null) {
            try {
                System.out.print("(htmlFormReader)citeste certificat....");
                JSObject certObj = (JSObject) connector.
                        execJS(new StringBuffer("document.").append(certForm).append(".certificate").toString());
                signingCertificate = certObj.getMember("value").toString();
                System.out.println(new StringBuffer(" ok ").append(signingCertificate.length()).toString());
            } catch (Exception e) {
                signingCertificate = null;
            }
        }

    }

    /**
     * get certificate read from input or null if not specified
     */
    public String getCertificate() {
        // Null when no certificate form was given or when reading it failed.
        return signingCertificate;
    }

    /**
     * Reads all form elements and constructs an
     * XML format representation of the form.
     * The information is stored in the xmlForm variable
     * Collects also all file paths to be send to the server
     * encoded in base64
     */
    private void init() throws Exception {
        try {
            readSigningCertificate();
            // The element count comes back from JavaScript as a number whose text is parsed
            // through Double, so text such as "3.0" gives 3.
            JSObject obj = (JSObject) connector.execJS(new StringBuffer(formName).append(".elements").toString());
            String length = obj.getMember(LENGHT).toString();
            int noFields = new Double(length).intValue();

            for (int i = 0; i < noFields; i++) {
                // Each member is fetched with its own evaluation; a missing member gives null,
                // which is mapped to an empty string or to type 0 below.
                Object objName = getElement(i, NAME);
                Object objValue = getElement(i, VALUE);
                Object objType = getElement(i, TYPE);

                String name = (objName == null) ? "" : objName.toString();
                String value = (objValue == null) ? "" : objValue.toString();
                // Type 0, for example for button or submit elements, falls to the default case and
                // adds nothing to the XML.
                int type = (objType == null) ? 0 : toIntType(objType.toString());
                String strType = (objType == null) ? "" : objType.toString().toLowerCase();

                switch (type) {

                    case intTEXT:
                    case intPASSWORD:
                    case intSELECT:
                    case intTEXTAREA: {
                        BuildXML.buildNode(strType, name, value, xmlForm);
                        break;
                    }
                    // A checkbox is always emitted, with "1" when checked and "0" otherwise, so
                    // unchecked boxes still appear in the XML.
                    case intCHECKBOX: {
                        String selected = getElement(i, CHECKED).toString();
                        if ("true".equalsIgnoreCase(selected)) {
                            BuildXML.buildNode("checkbox", name, "1", xmlForm);
                        } else {
                            BuildXML.buildNode("checkbox", name, "0", xmlForm);
                        }
                        break;
                    }
                    case intHIDDEN: {
                        // A hidden field named UTI_FILE_PATH is handled like a file input: a
                        // non-blank value becomes an attachment, and a blank one adds no node at
                        // all.
                        if (name.compareTo("UTI_FILE_PATH") == 0) {
                            if ((value.trim()).length() > 0) {
                                filenames.addElement(value);
                                BuildXML.buildFile(value, xmlForm, filenames.size() - 1);
                            }
                        } else {
                            BuildXML.buildNode(strType, name, value, xmlForm);
                        }
                        break;
                    }
                    case intOPTION_ONE:
                    case intOPTION_MULTIPLE: {
                        // Every option is checked. Each selected option adds its value and then
                        // its text to the vector, so the vector holds pairs. For example, two
                        // selected options give four entries.
                        String selectLength = getElement(i, LENGHT).toString();
                        int intSelectLength = new Double(selectLength).intValue();
                        Vector multipleValue = new Vector();
                        for (int k = 0; k < intSelectLength; k++) {

                            String checked = getElement(i, new StringBuffer("options[").append(k).append("].selected").toString()).toString();

                            if (checked.equalsIgnoreCase("true")) {
                                Object objOptionValue = getElement(i, new StringBuffer("options[").append(k).append("].value").toString());
                                String strOptionValue = (objOptionValue == null) ? "" : objOptionValue.toString();

                                Object objTextValue = getElement(i, new StringBuffer("options[").append(k).append("].text").toString());
                                String strTextValue = (objTextValue == null) ? "" : objTextValue.toString();

                                multipleValue.add(strOptionValue);
                                multipleValue.add(strTextValue);
                            }
                        }
                        BuildXML.buildSelectNode(strType, name, multipleValue, xmlForm);
                        break;

                    }
                    // Only the checked radio button is emitted, so a group of radios with one name
                    // yields a single node carrying the chosen value.
                    case intRADIO: {
                        String checked = getElement(i, CHECKED).toString();
                        if (checked.equalsIgnoreCase("true")) {
                            BuildXML.buildNode("radio", name, value, xmlForm);
                        }
                        break;
                    }
                    case intFILE: {
                        // Blank file inputs are skipped; the path text itself is stored, and the
                        // file contents are not read here.
                        if ((value.trim()).length() > 0) {
                            filenames.addElement(value);
                            BuildXML.buildFile(value, xmlForm, filenames.size() - 1);
                        }
                        break;
                    }
                    default:
                        break;

                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new Exception(new StringBuffer("Eroare la citirea formului : ").append(formName).toString());
        }
    }

    /**
     * Copies the characters one by one, replacing the five XML special characters with their
     * entity references. j tracks the write position, and only the first j characters form the
     * result. For example, a<b becomes a&lt;b.
     */
    public static String escape(String s) {
        char original[] = s.toCharArray();
        char escaped[] = new char[5 * original.length]; // worst case
        int j = 0;
        for (int i = 0; i < original.length; i++) {
            switch (original[i]) {
                case '&':
                    escaped[j++] = '&';
                    escaped[j++] = 'a';
                    escaped[j++] = 'm';
                    escaped[j++] = 'p';
                    escaped[j++] = ';';
                    break;
                case '<':
                    escaped[j++] = '&';
                    escaped[j++] = 'l';
                    escaped[j++] = 't';
                    escaped[j++] = ';';
                    break;
                case '>':
                    escaped[j++] = '&';
                    escaped[j++] = 'g';
                    escaped[j++] = 't';
                    escaped[j++] = ';';
                    break;
                case '"':
                    escaped[j++] = '&';
                    escaped[j++] = 'q';
                    escaped[j++] = 'u';
                    escaped[j++] = 'o';
                    escaped[j++] = 't';
                    escaped[j++] = ';';
                    break;
                case '\'':
                    escaped[j++] = '&';
                    escaped[j++] = 'a';
                    escaped[j++] = 'p';
                    escaped[j++] = 'o';
                    escaped[j++] = 's';
                    escaped[j++] = ';';
                    break;
                default:
                    escaped[j++] = original[i];
                    break;
            }
        }
        return new String(escaped, 0, j);
    }

    /**
     * Retruns the xml format of the forms.
     *
     * @return String
     */
    public String getFormInformation() {
        // Passes the "document."-prefixed form name, not the bare name given to the constructor.
        return BuildXML.buildApplication(formName, applicationName, xmlForm, signatureType);
    }

    /**
     * Returns a Vector of String objects representing the absolute file path of
     * every file which send to serve as attachement
     *
     * @return Vector
     */
    public Vector getFilenames() {
        // Returns the internal vector itself, so changes made by a caller affect this reader's
        // list.
        return filenames;
    }

    /**
     * Extracts the value of a form element
     *
     * @param postion Position of the element (0..n)
     * @param extension String containing the value of the JavaScript member to be read
     * @return Object
     */
    private Object getElement(int postion, String extension) {
        // Builds paths such as document.f1.elements[2].options[0].selected. Nothing is cached, so
        // each call is a fresh evaluation in the page.
        return connector.execJS(new StringBuffer(formName).append(".elements[").
                append(postion).append("].").append(extension).toString());
    }

    /**
     * Matching ignores case; any type not listed maps to 0, which init skips.
     */
    private int toIntType(String type) {
        if (type.equalsIgnoreCase(TEXT)) {
            return intTEXT;
        } else if (type.equalsIgnoreCase(CHECKBOX)) { //checkbox type
            return intCHECKBOX;
        } else if (type.equalsIgnoreCase(HIDDEN)) {   //hidden type
            return intHIDDEN;
        } else if (type.equalsIgnoreCase(OPTION_ONE)) {   //select-one type
            return intOPTION_ONE;
        } else if (type.equalsIgnoreCase(OPTION_MULTIPLE)) {   //select-multiple type
            return intOPTION_MULTIPLE;
        } else if (type.equalsIgnoreCase(PASSWORD)) { //password type
            return intPASSWORD;
        } else if (type.equalsIgnoreCase(RADIO)) {   //radio type
            return intRADIO;
        } else if (type.equalsIgnoreCase(SELECT)) {   //select type
            return intSELECT;
        } else if (type.equalsIgnoreCase(TEXTAREA)) {  //textarea type
            return intTEXTAREA;
        } else if (type.equalsIgnoreCase(FILE)) {  //file type
            return intFILE;
        }
        return 0;


    }
}
