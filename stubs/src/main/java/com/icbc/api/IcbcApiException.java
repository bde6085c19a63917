// Stand-in for ICBC's payment SDK (not served by any registry): only the members this program calls.
package com.icbc.api;

public class IcbcApiException extends Exception {

    public IcbcApiException(String message, Throwable cause) {
        super(message, cause);
    }
}
