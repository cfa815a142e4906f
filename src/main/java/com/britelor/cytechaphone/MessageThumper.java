/*
 * Callback carrying a named status message, its value and detail.
 */
package com.britelor.cytechaphone;

public interface MessageThumper {
    void passMessage(String msg, String value, String detail);
}
