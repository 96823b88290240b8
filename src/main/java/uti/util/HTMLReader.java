/*
 * Fetches the innerHTML of page elements looked up by id, either a single element or a numbered
 * series, and optionally the value of a certificate input, all through JavaScript evaluated via
 * HtmlConnect. Everything is read once in the constructor; the getters only return the stored
 * results. A failed lookup never throws, it leaves the matching result null or the list shorter.
 */
package uti.util;

import java.util.Vector;

import netscape.javascript.JSObject;

public class HTMLReader{

   private HtmlConnect connector=null;
   private String  formId = null;
   private String  htmlContent = null;
   private String certInputId = null;
   private String certificate = null;

   /**
    * Filled only in list mode, one innerHTML string per numbered element.
    */
   private Vector elements = new Vector();

   public HTMLReader(HtmlConnect connector,String data_tag_id, boolean list) throws Exception{
      this.connector = connector;
      this.formId = data_tag_id;
      init(list);
   }

   public HTMLReader(HtmlConnect connector,String data_tag_id,String cert_tag_id, boolean list) throws Exception{
      this.connector = connector;
      this.formId = data_tag_id;
      this.certInputId = cert_tag_id;
      init(list);
   }
   /**
    * Collect data and signing cert if necessary
    */
   private void init(boolean list){
      try{
         if (list) {
            // reads numbered elements until one is missing and the lookup fails
            int poz = 0;
            // The loop ends only through the exception raised when an id is missing, so in list
            // mode htmlContent is always reset to null by the catch and only elements carries the
            // results. For example, ids data0 and data1 exist and data2 does not, which gives two
            // entries.
            while (true) {
               JSObject obj = (JSObject) connector.execJS(new StringBuffer("document.getElementById(\"").append(formId).append(poz).append("\")").toString());
               htmlContent = obj.getMember("innerHTML").toString();
               elements.addElement(htmlContent);
               poz++;
            }
         } else {
            JSObject obj = (JSObject) connector.execJS(new StringBuffer("document.getElementById(\"").append(formId).append("\")").toString());
            htmlContent = obj.getMember("innerHTML").toString();
         }
      }catch (Exception e) {
         htmlContent = null;
      }

      // Runs whether or not the data read succeeded; a failure leaves the certificate null.
      try {
         if (certInputId != null) {
            System.out.println("citeste certificat!!");
            JSObject certObj = (JSObject) connector.
                  execJS(new StringBuffer("document.").append(certInputId).append(".certificate").toString());
            certificate = certObj.getMember("value").toString();
         }
      }catch (Exception e2) {
         certificate = null;
      }


   }
   /**
    * return data fetched
    */
   public String getHTMLContent(){
      return htmlContent;
   }
   /**
    * return a vector of html data fetched
    */
   public Vector getElementsContents(){
      // Returns a shallow copy, so callers cannot add to or remove from the reader's own list.
      return (Vector)elements.clone();
   }
   /**
    * return the signing certificate read
    */
   public String getCertificate(){
      return certificate;
   }



   private Object getElement(int postion, String extension) {
      return connector.execJS(new StringBuffer(String.valueOf(formId)).append(".elements[").
         append(postion).append("].").append(extension).toString());
   }


}
