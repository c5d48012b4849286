// Stand-in for the phone's application-manager exception: no application with that name and vendor.
package com.sonyericsson.ams;

public class NoSuchApplicationException extends Exception {
    public NoSuchApplicationException(String message) {
        super(message);
    }
}
