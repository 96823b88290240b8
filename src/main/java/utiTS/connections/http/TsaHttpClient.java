/*
 * Posts the DER request to the configured URL and returns the whole response body. Any status
 * other than 200 throws IOException. The body stream is closed by try-with-resources before
 * getResponseCode() makes the connection send the request and wait for the answer.
 */
package utiTS.connections.http;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends a time-stamp request to a TSA by HTTP POST (application/timestamp-query) and returns its
 * answer.
 */
public class TsaHttpClient {
    private final String address;

    /** The server's URL, such as http://host:port. */
    public TsaHttpClient(String address) {
        this.address = address;
    }

    public byte[] sendAndReceiveData(byte[] request) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        // Without setDoOutput(true), getOutputStream() would refuse to give a body stream.
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "application/timestamp-query");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(request);
        }
        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
            throw new IOException("HTTP " + connection.getResponseCode() + " from " + address);
        try (InputStream in = connection.getInputStream()) {
            return in.readAllBytes();
        }
    }
}
