/*
 * The stand-in server's front door. The JDK's HttpServer answers 400 to a request line whose target
 * holds characters that java.net.URI refuses, such as a raw "|", while real web servers (the
 * Directions service among them) take them, and the app sends them: its directions URL lists the
 * waypoints with raw "|" between them. This front listens at the public address, percent-encodes
 * those characters in each request line and passes the connection on to the HttpServer behind it.
 * It asks the HttpServer to close the connection after the answer ("Connection: close"), so every
 * request comes in on a new connection and has its line mended here.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

final class RequestLineFront {

    private RequestLineFront() {
    }

    /** Accepts connections at address and passes them on to backend, on daemon threads. */
    static void start(InetSocketAddress address, final InetSocketAddress backend) throws IOException {
        final ServerSocket serverSocket = new ServerSocket();
        serverSocket.setReuseAddress(true);
        serverSocket.bind(address);
        daemon(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    try {
                        final Socket client = serverSocket.accept();
                        daemon(new Runnable() {
                            @Override
                            public void run() {
                                serve(client, backend);
                            }
                        });
                    } catch (IOException e) {
                        return;
                    }
                }
            }
        });
    }

    private static void serve(Socket client, InetSocketAddress backendAddress) {
        try (Socket c = client; Socket backend = new Socket(backendAddress.getAddress(), backendAddress.getPort())) {
            InputStream in = c.getInputStream();
            OutputStream toBackend = backend.getOutputStream();
            String line = readLine(in);
            if (line == null) {
                return;
            }
            toBackend.write((mend(line) + "\r\nConnection: close\r\n").getBytes(StandardCharsets.ISO_8859_1));
            toBackend.flush();
            final InputStream rest = in;
            final OutputStream backendOut = toBackend;
            daemon(new Runnable() {
                @Override
                public void run() {
                    copy(rest, backendOut);
                }
            });
            copy(backend.getInputStream(), c.getOutputStream());
        } catch (IOException e) {
            // The client or the server went away; nothing to answer.
        }
    }

    /** The request line with the characters that java.net.URI refuses in its target percent-encoded. */
    static String mend(String requestLine) {
        int first = requestLine.indexOf(' ');
        int last = requestLine.lastIndexOf(' ');
        if (first < 0 || last <= first) {
            return requestLine;
        }
        String target = requestLine.substring(first + 1, last);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < target.length(); i++) {
            char ch = target.charAt(i);
            boolean escape = ch == '%' ? !(i + 2 < target.length() && hex(target.charAt(i + 1)) && hex(target.charAt(i + 2)))
                    : ch <= ' ' || ch >= 0x7f || "\"<>\\^`{|}".indexOf(ch) >= 0;
            if (escape) {
                out.append('%').append(String.format("%02X", (int) ch & 0xff));
            } else {
                out.append(ch);
            }
        }
        return requestLine.substring(0, first + 1) + out + requestLine.substring(last);
    }

    private static boolean hex(char ch) {
        return Character.digit(ch, 16) >= 0;
    }

    /** One line up to CRLF (ISO-8859-1 bytes as chars), or null at the end of the stream. */
    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) >= 0) {
            if (b == '\n') {
                String text = new String(line.toByteArray(), StandardCharsets.ISO_8859_1);
                return text.endsWith("\r") ? text.substring(0, text.length() - 1) : text;
            }
            line.write(b);
        }
        return null;
    }

    private static void copy(InputStream in, OutputStream out) {
        byte[] buffer = new byte[8192];
        try {
            int n;
            while ((n = in.read(buffer)) >= 0) {
                out.write(buffer, 0, n);
                out.flush();
            }
        } catch (IOException e) {
            // The other side closed the connection.
        }
    }

    private static void daemon(Runnable task) {
        Thread thread = new Thread(task, "stand-in front");
        thread.setDaemon(true);
        thread.start();
    }
}
