package uti.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.Vector;

/**
 * Build a XML tree starting from some users' selections from a Wizard.
 * XML Tree will be represented as a string.
 */

public class BuildXML 
{
	/**
	 * Written as the version attribute of the root element by buildApplication.
	 */
	private static final String VERSION_NUMBER = "2";
	public static final String DELIMITER = ",";
	
	/**
	* Builds a node for direct valued fields
	*/
	public static void buildNode( String htmlType, String htmlName, 
								 String htmlValue, StringBuffer xmlStructure )
	{
		// Type, name and value are all escaped, so arbitrary text can go into attributes and
		// content.
		xmlStructure.append("<").append(INPUT).append(" ").
		 				 append( TYPE ).append("=\"").append( escapeXml( htmlType ) ).append("\" ").
		 				 append( NAME ).append("=\"").append( escapeXml( htmlName ) ).append("\">");
		xmlStructure.append( escapeXml( htmlValue ) );
		xmlStructure.append("</").append(INPUT).append(">");
	}
	
	/**
	* Builds a node for select valued fields
	*/
	public static void buildSelectNode( String htmlType, String htmlName, 
								 	 Vector selectValues, StringBuffer xmlStructure )
	{
		String selectOption;
		String selectText;
		
		xmlStructure.append("<").append(INPUT).append(" ").
			append( TYPE ).append("=\"").append( escapeXml( htmlType ) ).append("\" ").
			append( NAME ).append("=\"").append( escapeXml( htmlName ) ).append("\">");
			
		// selectValues holds option/text pairs in alternating order, so its size must be even. An
		// odd size makes get(i+1) throw ArrayIndexOutOfBoundsException.
		for( int i = 0; i < selectValues.size(); i += 2 )
		{
			selectOption = (String) selectValues.get( i );
			selectText = (String) selectValues.get( i+1 );
			
			xmlStructure.append( "<" ).append( SELECTION_NODE ).append( " ").
						append( SELECTION_OPTION ).append( "=\"" ).
						append( escapeXml( selectOption ) ).append("\">");
			xmlStructure.append( escapeXml( selectText ) );
			xmlStructure.append( "</" ).append( SELECTION_NODE ).append( ">" );
		}
		
		xmlStructure.append("</").append(INPUT).append(">");
	}

	
	/**
	* Builds a node for file valued fields
	*/
	public static void buildFile( String filePath, StringBuffer xmlStructure, int position ) throws 
		Exception
	{
		// Emits two nodes. The first is a file node named after the file, with the position as its
		// content. The second is a hash node whose name is that same position, which links the
		// two.
		String value = "";
		String htmlType = "file";
		String htmlName;
		String fileHash = "";
		
		// Splits on the platform separator only. On a system whose separator is "/", the path
		// "dir/a.txt" gives "a.txt", and a path using another separator stays one token.
		StringTokenizer path = 
			new StringTokenizer( filePath, File.separator );
		
		// keep only the last path component (the file name)
		while( path.hasMoreTokens() )
			value = path.nextToken();
			
		htmlName = value;
		
		try
		{
			// A file that cannot be opened (missing, a folder, unreadable) leaves fileHash empty: the
			// applet refuses it with its own warning after reading the form. Other failures are thrown.
			fileHash = Utility.hash( filePath );
		}
		catch( FileNotFoundException ex )
		{		
		}
		
		// htmlType is the constant "file", so it is not escaped.
		xmlStructure.append("<").append(INPUT).append(" ").
		 append( TYPE ).append("=\"").append( htmlType ).append("\" ").
		 append( NAME ).append("=\"").append( escapeXml( htmlName ) ).append("\">");
		xmlStructure.append( position );
		xmlStructure.append("</").append(INPUT).append(">");
		
		// add also the hash of the file
		xmlStructure.append("<").append(INPUT).append(" ").
		 append( TYPE ).append("=\"").append( "hash" ).append("\" ").
		 append( NAME ).append("=\"").append( position ).append("\">");
		xmlStructure.append( escapeXml( fileHash ) );
		xmlStructure.append("</").append(INPUT).append(">");
	}
	
	/**
	* Builds the XML Tree for a signed application starting from a xmlForm resulted
	*  from all nodes previously build
	* 
	*/
	public static String buildApplication( String formName,
										   String applicationName, 
								 		   StringBuffer xmlForm, 
								 		   int signatureType ) {
		
		// xmlForm is inserted unescaped, so it must already be markup built by the node methods.
		// Element order is root, application, timestamp, signature type, form.
		StringBuffer xmlApplication = new StringBuffer();
		
		GregorianCalendar timestamp = new GregorianCalendar(TimeZone.getTimeZone("GMT+2:00"));
		// Day.month.year with a 24-hour clock and seconds, in the calendar's zone (GMT+2).
		SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
		sdf.setTimeZone( timestamp.getTimeZone() );
		
		// The declared charset only holds if the caller writes this String out as ISO-8859-1.
		xmlApplication.append("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>");
		// buld root
		xmlApplication.append( "<" ).append( ROOT ).append( " ").append( "version=\"" )
					  .append( VERSION_NUMBER ).append("\">");
		// build application sections
		xmlApplication.append( "<" ).append( APPLICATION ).append( " ").
					   append( APPLICATION_NAME ).append( "=\"" ).
					   append( escapeXml( applicationName ) ).append("\">");
		
		// append TIMESTAMP
		xmlApplication.append( "<" ).append( TIMESTAMP ).append( ">");						   
		xmlApplication.append( sdf.format( timestamp.getTime() ) );
		xmlApplication.append( "</" ).append( TIMESTAMP ).append( ">");
		
		// append SIGNATURE TYPE
		xmlApplication.append( "<" ).append( SIGNATURE_TYPE ).append( ">");						   
		xmlApplication.append( signatureType );
		xmlApplication.append( "</" ).append( SIGNATURE_TYPE ).append( ">");
		
		// append FORM into XML
		xmlApplication.append( "<" ).append( FORM ).append( " ").
					   append( FORM_NAME ).append( "=\"" ).
					   append( escapeXml( formName ) ).append("\">");
		// append form fields and their values
		xmlApplication.append( xmlForm.toString() );
		xmlApplication.append( "</" ).append( FORM ).append( ">" );
		xmlApplication.append( "</" ).append( APPLICATION ).append( ">");
		xmlApplication.append( "</" ).append( ROOT ).append( ">" );
		
		return xmlApplication.toString();
	}

	/**
	 * Escapes the five predefined XML entities one character at a time, so nothing is escaped
	 * twice. Returns null for null, which StringBuffer.append writes as the text "null".
	 */
	private static String escapeXml( String text )
	{
		if ( text == null )
			return null;
		StringBuffer out = new StringBuffer( text.length() );
		for ( int i = 0; i < text.length(); i++ )
		{
			char c = text.charAt( i );
			switch ( c )
			{
				case '&': out.append( "&amp;" ); break;
				case '<': out.append( "&lt;" ); break;
				case '>': out.append( "&gt;" ); break;
				case '"': out.append( "&quot;" ); break;
				case '\'': out.append( "&apos;" ); break;
				default: out.append( c );
			}
		}
		return out.toString();
	}

	public static String INPUT = "input";
	public static String TYPE = "type";
	public static String NAME = "name";
	public static String VALUE = "value";

	public static String ROOT = "utisign";
	public static String APPLICATION = "application";
	public static String APPLICATION_NAME = "appName";
	public static String TIMESTAMP = "timestamp";
 	public static String SIGNATURE_TYPE = "signature_type";
 	public static String FORM = "form";
	public static String FORM_NAME = "name";

	public static String SELECTION_NODE = "selectionValue";
	public static String SELECTION_OPTION = "option";
}
