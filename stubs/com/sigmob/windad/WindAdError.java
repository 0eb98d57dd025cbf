// Stands in for the Sigmob ad SDK (not served): an error handed to a listener.
package com.sigmob.windad;

public class WindAdError {
    private final String message;

    public WindAdError(String message) {
        this.message = message;
    }

    public String getMessage() { return message; }
}
