/*
 * Wraps an applet's browser window so Java code can evaluate JavaScript in the hosting page. Field
 * setters, getters, form submission and function calls are all built as JavaScript source text and
 * passed to execJS. Values placed inside string literals go through jsString first.
 */
package uti.util;

import java.applet.Applet;

import netscape.javascript.JSObject;

public class HtmlConnect{

    private Applet connector;

    public HtmlConnect(Applet connector){
    this.connector = connector;
    }
    
    public Object execJS(String js){
	// The window is looked up again on every call rather than kept.
	JSObject win = JSObject.getWindow(connector);
        return win.eval(js);
    }
    
    public void setFieldValue(String input_path, String value){
	// A null value is ignored entirely, so the field keeps its current content.
	if (value ==null){
	    return;
	}
	StringBuffer buf = new StringBuffer(input_path);
	buf.append(".value='");
	// Escaping keeps the value inside the single-quoted literal. For example, it's becomes it\'s.
	buf.append(jsString(value));
	value =null;
	buf.append("';");
	System.out.print("exec JS ");
	this.execJS(buf.toString());
    }
    
    public void setFieldValue_byID(String id,String value){
	StringBuffer set = new StringBuffer();
	// String.valueOf turns a null id or value into the text "null", which is then written into the
	// field.
	set.append("document.getElementById(\"").append(jsString(String.valueOf(id))).append("\").value=").append("'").append(jsString(String.valueOf(value))).append("';");
	execJS(set.toString());
    }
    
    public String getFieldValue(String input_path){
        // The field is blurred before its value is read; the result is cast to String, which fails
        // if the expression does not yield a string.
        execJS(new StringBuffer(String.valueOf(input_path)).append(".blur()").toString());
	return (String)execJS(new StringBuffer(String.valueOf(input_path)).append(".value").toString());
    }

    public void submitForm(String form_path){
	execJS(new StringBuffer(String.valueOf(form_path)).append(".submit()").toString());	
    }
    
    public String execFunction(String function_name){
	// The argument is evaluated as-is, so it must already be a complete expression such as a call
	// with its parentheses.
	return (String)execJS(function_name);
    }

    /**
     * Escapes backslash, both quote kinds, CR, LF and U+2028/U+2029 so the text cannot end a
     * JavaScript string literal or break its line. The last two are line terminators in JavaScript
     * source.
     */
    private static String jsString(String s){
	StringBuffer out = new StringBuffer(s.length() + 16);
	for (int i = 0; i < s.length(); i++){
	    char c = s.charAt(i);
	    switch (c){
		case '\\': out.append("\\\\"); break;
		case '\'': out.append("\\'"); break;
		case '"': out.append("\\\""); break;
		case '\n': out.append("\\n"); break;
		case '\r': out.append("\\r"); break;
		case '\u2028': out.append("\\u2028"); break;
		case '\u2029': out.append("\\u2029"); break;
		default: out.append(c); break;
	    }
	}
	return out.toString();
    }
    
}
