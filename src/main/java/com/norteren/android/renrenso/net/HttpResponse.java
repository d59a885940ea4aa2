/*
 * Wraps one reply from an HttpURLConnection, capturing the status code and body stream at
 * construction. The body can be taken once as a raw stream, or read fully into a cached byte
 * array. asString builds on asBytes and asBytes on asStream. After a full read only the cached
 * bytes remain and asStream throws.
 */
package com.norteren.android.renrenso.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.util.zip.GZIPInputStream;

public class HttpResponse {
    public static final boolean DEBUG = false;

    private HttpURLConnection con;
    private InputStream is;
    /**
     * Zero only with the no-argument constructor; otherwise the status read from the connection.
     */
    private int statusCode = 0;

    private byte[] responseAsBytes = null;

    /**
     * Set only by asBytes after a full read; asStream never sets it, so asBytes still reads
     * whatever a stream caller left unread.
     */
    private boolean streamConsumed = false;

    public HttpResponse() {
    }

    public HttpResponse(HttpURLConnection con) throws IOException {
        this.con = con;
        this.statusCode = con.getResponseCode();
        // The error stream is non-null when the server sent an error body, so an error page stays
        // readable; otherwise the normal input stream is used.
        this.is = con.getErrorStream();
        if (this.is == null) {
            this.is = con.getInputStream();
        }

        // Only an exact "gzip" Content-Encoding is unwrapped; other encodings pass through
        // unchanged.
        if (this.is != null && "gzip".equals(con.getContentEncoding())) {
            // the response is gzipped
            this.is = new GZIPInputStream(this.is);
        }
    }

    public int getStatusCode() {
        return statusCode;
    }

    /**
     * Returns the response header
     * 
     * @param name
     * @return the value of the response header
     */
    public String getResponseHeader(String name) {
        // Null when built with the no-argument constructor.
        return (null != con) ? con.getHeaderField(name) : null;
    }

    public InputStream asStream() {
        if (streamConsumed) {
            throw new IllegalStateException("Stream has already been consumed.");
        }
        return is;
    }

    /**
     * Reads the whole response body once and keeps it; later calls return
     * the kept bytes.
     * 
     * @return response body, or null if there is no stream
     */
    public byte[] asBytes() throws Exception {

        try {

            if (responseAsBytes == null) {
                InputStream stream = this.asStream();
                if (null == stream) {
                    return null;
                }

                ByteArrayOutputStream baos = new ByteArrayOutputStream();

                while (true) {
                    // Reads one byte per call until end of stream, so the whole body is held in
                    // memory.
                    int ch = is.read();
                    if (ch == -1)
                        break;
                    baos.write(ch);
                }
                responseAsBytes = baos.toByteArray();

                stream.close();
                this.con.disconnect();
                streamConsumed = true;
            }
            return responseAsBytes;
        } catch (NullPointerException npe) {
            throw new NullPointerException(npe.getMessage());
        } catch (IOException e) {
            this.con.disconnect();
            // The connection is disconnected and a new IOException with only the original message
            // is thrown. Nothing is cached, so a later call reads again.
            throw new IOException(e.getMessage());
        }

    }

    /**
     * Returns the response body decoded as UTF-8.
     * 
     * @return response body
     * @throws Exception
     */
    public String asString() throws Exception {

        // Always decodes as UTF-8, independent of the charset HttpNetClient parses; a second call
        // reuses the cached bytes.
        responseAsBytes = this.asBytes();

        String responseAsString = null;

        if (null != responseAsBytes) {
            try {
            	
            	responseAsString = new String(responseAsBytes, "UTF-8");

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else {
            return null;
        }

        return responseAsString;
    }
}
