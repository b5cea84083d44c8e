// Stand-in for the vendored com.tornerix.androidsdk analytics SDK (class missing from the app's copy),
// written for this app, with only the members the app calls.
package com.tornerix.androidsdk.logging;

public class HttpResponse {
    public final String statusCode;
    public final String responseMessage;

    public HttpResponse(String statusCode, String responseMessage) {
        this.statusCode = statusCode;
        this.responseMessage = responseMessage;
    }
}
