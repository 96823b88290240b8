/*
 * Builds a form with each BuildXML node kind, an attached file included, and reads it back with
 * XMLRequest. It checks values, parameter names and their order, file entries, and the application
 * header with its timestamp. A broken document must leave the request empty, each getter returning
 * null rather than throwing.
 */
package uti.util.xmlParser;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.TimeZone;
import java.util.Vector;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import uti.util.BuildXML;
import uti.util.Utility;

class XMLRequestTest {
    @TempDir
    File dir;

    /**
     * Values alternate option and text, so "ro", "Romana" is one option; getParameterValues
     * returns only the option halves.
     */
    static Vector<String> options(String... optionsAndTexts) {
        Vector<String> values = new Vector<>();
        Collections.addAll(values, optionsAndTexts);
        return values;
    }

    @Test
    void readsTheFormThatBuildXMLWrites() throws Exception {
        File attached = new File(dir, "factura.txt");
        Files.writeString(attached.toPath(), "factura 1");
        StringBuffer form = new StringBuffer();
        // The ampersand and angle brackets must survive the round trip through the XML unchanged.
        BuildXML.buildNode("text", "firma", "A & B <SRL>", form);
        BuildXML.buildNode("textarea", "nota", "ok", form);
        BuildXML.buildSelectNode("select-one", "oras", options("B", "Bucuresti"), form);
        BuildXML.buildSelectNode("select-multiple", "limbi", options("ro", "Romana", "en", "Engleza"), form);
        // The file shows up twice among parameter names: under its file name, and under its
        // position "0", whose value is the file's hash.
        BuildXML.buildFile(attached.getPath(), form, 0);
        // Taken just before buildApplication, so the written timestamp can be compared with it.
        long now = System.currentTimeMillis();
        String xml = BuildXML.buildApplication("document.f", "taxe", form, 2);

        XMLRequest request = new XMLRequest(xml.getBytes("ISO-8859-1"));
        assertEquals("A & B <SRL>", request.getParameter("firma"));
        assertEquals("ok", request.getParameter("nota"));
        assertEquals("B", request.getParameter("oras"));
        assertArrayEquals(new String[] { "B" }, request.getParameterValues("oras"));
        assertArrayEquals(new String[] { "ro", "en" }, request.getParameterValues("limbi"));
        assertNull(request.getParameter("lipsa"));
        // Names come back in the order the nodes were added, with the file name and its position
        // last.
        assertEquals(Collections.list(request.getParameterNames()),
                java.util.List.of("firma", "nota", "oras", "limbi", "factura.txt", "0"));

        assertTrue(request.hasFiles());
        assertEquals(1, request.getNumberOfFiles());
        assertEquals("factura.txt", request.getFileNameByPosition(0));
        assertEquals(Utility.hash(attached.getPath()), request.getParameter("0"));

        assertEquals("document.f", request.getFormName());
        assertEquals("taxe", request.getApplicationName());
        assertEquals("2", request.getXMLVersion());
        // getTimestamp must be within 5 seconds of now, and the raw text, parsed separately as
        // GMT+2, must be too. So the document stores the time in that fixed zone and getTimestamp
        // turns it back into the same instant.
        assertTrue(Math.abs(request.getTimestamp().getTime() - now) < 5000, "timestamp " + request.getTimestamp());
        SimpleDateFormat gmt2 = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
        gmt2.setTimeZone(TimeZone.getTimeZone("GMT+2:00"));
        // 11 is the length of "<timestamp>", so the substring is exactly the text between the
        // tags.
        String written = xml.substring(xml.indexOf("<timestamp>") + 11, xml.indexOf("</timestamp>"));
        assertTrue(Math.abs(gmt2.parse(written).getTime() - now) < 5000, "written in GMT+2: " + written);
    }

    @Test
    void brokenXmlGivesNoRequest() {
        // The unclosed elements make the document unparseable; getParameterNames then gives null,
        // not an empty enumeration.
        XMLRequest request = new XMLRequest("<utisign><form>".getBytes());
        assertNull(request.getParameter("firma"));
        assertNull(request.getParameterNames());
        assertNull(request.getFormName());
        assertNull(request.getTimestamp());
        assertNull(request.getFileNameByPosition(0));
    }
}
