// Stand-in for X5 WebView (com.tencent.smtt) ConsoleMessage: over android.webkit.ConsoleMessage.
package com.tencent.smtt.export.external.interfaces;

public class ConsoleMessage {
    private final android.webkit.ConsoleMessage message;

    public ConsoleMessage(android.webkit.ConsoleMessage message) { this.message = message; }

    public String message() { return message.message(); }
}
