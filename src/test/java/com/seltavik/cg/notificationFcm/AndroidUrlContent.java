package com.seltavik.cg.notificationFcm;

import java.io.IOException;
import java.net.ContentHandler;
import java.net.URLConnection;

/**
 * URL.getContent() as Android answers it: Android has no content handlers, so it hands back the
 * body's InputStream for every type (the push notifications cast it so). The JVM's own handlers
 * turn image types into AWT image sources instead; this sets the Android behaviour, once per JVM.
 */
final class AndroidUrlContent {
    private AndroidUrlContent() {
    }

    static void install() {
        try {
            // The factory can be set only once per JVM, and a second call throws an Error, which
            // is caught below. It answers every MIME type the same way.
            URLConnection.setContentHandlerFactory(mimeType -> new ContentHandler() {
                @Override
                public Object getContent(URLConnection connection) throws IOException {
                    return connection.getInputStream();
                }
            });
        } catch (Error alreadySet) {
            // set by an earlier test of this JVM
        }
    }
}
