// Stand-in for X5 WebView (com.tencent.smtt) SslError.
package com.tencent.smtt.export.external.interfaces;

public class SslError { }
