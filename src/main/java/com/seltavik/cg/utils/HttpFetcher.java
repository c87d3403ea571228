package com.seltavik.cg.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;

/**
 * Plain HTTP requests over HttpURLConnection. Every call blocks, so it must run off the main
 * thread (the callers use AsyncTask or a JobIntentService).
 */
public class HttpFetcher {

    private static final int CONNECT_TIMEOUT_MS = 15000;
    private static final int READ_TIMEOUT_MS = 30000;

    /**
     * The reply to one request: the HTTP status code (-1 when no reply came) and the body as text.
     * toString() gives the body.
     */
    public static class Response {
        private final int statusCode;
        private final String body;

        Response(int statusCode, String body) {
            this.statusCode = statusCode;
            this.body = body;
        }

        public int getStatusCode() {
            return statusCode;
        }

        /** A 2xx status. */
        public boolean isSuccessful() {
            return statusCode >= 200 && statusCode < 300;
        }

        @Override
        public String toString() {
            return body;
        }
    }

    public HttpFetcher() {
    }

    /**
     * Requests url and returns the reply body, or null when the request failed or the server
     * answered with an error status. With usePost the query part of url is sent as a form body to
     * the URL without its query; otherwise url is fetched with GET.
     */
    public String getResponse(String url, boolean usePost) {
        Response response;
        if (usePost) {
            int query = url.indexOf('?');
            String target = query < 0 ? url : url.substring(0, query);
            String form = query < 0 ? "" : url.substring(query + 1);
            response = request(target, form);
        } else {
            response = request(url, null);
        }
        return readResponse(response);
    }

    /**
     * Fetches url with GET. Never throws: a request that could not be made gives a Response with
     * status -1 and an empty body.
     */
    public Response fetch(String url) {
        return request(url, null);
    }

    /** The body of a successful (2xx) response; null for a failed one. */
    public String readResponse(Response response) {
        // A failed request (status -1) also fails the 2xx test, so both give null.
        if (response == null || !response.isSuccessful()) {
            return null;
        }
        return response.toString();
    }

    private Response request(String url, String formBody) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
            connection.setReadTimeout(READ_TIMEOUT_MS);
            connection.setUseCaches(false);
            if (formBody != null) {
                // The length must be counted in encoded bytes, not characters, before fixing the
                // streaming length: "é" is one char but two bytes.
                byte[] bytes = formBody.getBytes("UTF-8");
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                // The fixed length must equal the bytes written below, or the write fails.
                connection.setFixedLengthStreamingMode(bytes.length);
                OutputStream out = connection.getOutputStream();
                try {
                    out.write(bytes);
                } finally {
                    out.close();
                }
            } else {
                connection.setRequestMethod("GET");
            }
            int status = connection.getResponseCode();
            // getInputStream throws on 4xx and 5xx statuses, so error bodies come from
            // getErrorStream. That stream may be null, which gives an empty body.
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            String body = in == null ? "" : readAll(in, charsetOf(connection.getContentType()));
            return new Response(status, body);
        } catch (IOException | RuntimeException e) {
            System.out.println("HttpFetcher : request failed : " + url + " : " + e);
            return new Response(-1, "");
        } finally {
            if (connection != null) {
                // Runs on success and failure alike; readAll has already closed the stream.
                connection.disconnect();
            }
        }
    }

    private static String readAll(InputStream in, Charset charset) throws IOException {
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            int n;
            while ((n = in.read(chunk)) != -1) {
                buffer.write(chunk, 0, n);
            }
            // Decoding the whole buffer at once keeps intact a multi-byte character that straddles
            // two 8 KB chunks.
            return new String(buffer.toByteArray(), charset);
        } finally {
            in.close();
        }
    }

    /** The charset named in a Content-Type header, UTF-8 when none (or an unknown one) is named. */
    private static Charset charsetOf(String contentType) {
        if (contentType != null) {
            for (String part : contentType.split(";")) {
                part = part.trim();
                if (part.toLowerCase().startsWith("charset=")) {
                    try {
                        // 'text/xml; charset="ISO-8859-1"' gives ISO-8859-1, because quotes and
                        // surrounding spaces are stripped before the lookup.
                        return Charset.forName(part.substring(8).trim().replace("\"", ""));
                    } catch (RuntimeException e) {
                        // An illegal or unsupported name ends the search and falls back to UTF-8.
                        break;
                    }
                }
            }
        }
        return Charset.forName("UTF-8");
    }
}
