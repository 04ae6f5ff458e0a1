// Stand-in for React Native's JSApplicationIllegalArgumentException: a module's error that the
// bridge reports to JS.
package com.facebook.react.bridge;

public class JSApplicationIllegalArgumentException extends RuntimeException {
    public JSApplicationIllegalArgumentException(String detailMessage) {
        super(detailMessage);
    }
}
