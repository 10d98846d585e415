package com.dantsu.escposprinter.exceptions;

/**
 * Stand-in for the ESC/POS printer library's connection error (com.dantsu.escposprinter), which no
 * registry here serves: thrown when a printer cannot be reached or the bytes cannot be sent to it.
 */
public class EscPosConnectionException extends Exception {
    public EscPosConnectionException(String message) {
        super(message);
    }
}
