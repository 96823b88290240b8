/*
 * Read-only table model that lists certificates, one row each, with columns for subject, issuer,
 * start date and end date. The constructor flattens every certificate into four consecutive
 * strings in a single Vector. Row count is therefore that Vector's size divided by the column
 * count, and a cell sits at index row*4+col; for example, row 2, column 1 is element 9. Names come
 * from getX500NameValue, and dates are formatted as day-month-year.
 */
package uti.gui;

import com.rsa.certj.cert.AttributeValueAssertion;
import com.rsa.certj.cert.X500Name;
import com.rsa.certj.cert.X509Certificate;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

/**
 * GUI pentru afisarea certificatelor MODEL
 */
class CertificateModel extends AbstractTableModel {

    final String[] columnNames = {"Emis către", "Emis de", "Data emiterii",
                                  "Data expirării"};
    private Vector certificates;
    private Vector tableCertificates;

    /**
     * Every element of certs must be an X509Certificate, or the cast throws ClassCastException.
     * The list is converted only here, so later changes to it do not show in the table.
     */
    public CertificateModel(Vector certs) {
        certificates = certs;
        tableCertificates = new Vector();

        for (int i = 0; i < certificates.size(); i++) {
            X509Certificate cert = (X509Certificate) certificates.get(i);

            //tratez diferit Subject
            X500Name subjectName = cert.getSubjectName();
            //preiau doar Common Name
            tableCertificates.add(getX500NameValue(subjectName));

            //tratez diferit Issuer
            X500Name issuerName = cert.getIssuerName();
            //preiau doar Common Name
            tableCertificates.add(getX500NameValue(issuerName));

            Date startDate = cert.getStartDate();
            SimpleDateFormat sdf1 = new SimpleDateFormat("dd-MM-yyyy");
            tableCertificates.add(sdf1.format(startDate));

            Date endDate = cert.getEndDate();
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
            tableCertificates.add(sdf.format(endDate));
        }

    }

    public int getColumnCount() {
        return columnNames.length;
    }

    public int getRowCount() {
        return tableCertificates.size() / columnNames.length;
    }

    public String getColumnName(int col) {
        return columnNames[col];
    }

    public Object getValueAt(int row, int col) {
        return tableCertificates.get(row * columnNames.length + col);
    }

    /**
     * Every column reports String.
     */
    public Class getColumnClass(int col) {
        return String.class;
    }

    public boolean isCellEditable(int row, int col) {
        return false;
    }

    /**
   * @param name    
   */
    private String getX500NameValue(X500Name name) {
        // Returns the string of the name's attribute at index 0, or of the attribute at index 4
        // when index 0 gives null. Any exception is printed and yields an empty string.
        try {
            //citesc valoarea attributului de index 0
            AttributeValueAssertion ava = name.getAttribute(0);

            if (ava == null) {
                //Daca nu a putut fii returnat Common Name
                //returnez valoarea attributului de index 4
                ava = name.getAttribute(4);
                return ava.getStringAttribute();
            }
            else {
                return ava.getStringAttribute();
            }

        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return "";
    }
}
