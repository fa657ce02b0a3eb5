/*
 * Part of the RootTools replacement (stubs/): thrown when no root shell can be had.
 */
package com.stericson.RootTools.exceptions;

public class RootDeniedException extends Exception {
    public RootDeniedException(String message) {
        super(message);
    }
}
