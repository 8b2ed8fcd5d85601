/*
 * Generic response wrapper holding a status, a message and a typed result payload.
 */
package com.midelia.czxapp.entities;

public class TXBaseResponse<T> {
    public int status = 0;

    public String message = "";

    public T result;
}
