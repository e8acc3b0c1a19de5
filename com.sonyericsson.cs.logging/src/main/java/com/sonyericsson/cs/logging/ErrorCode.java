package com.sonyericsson.cs.logging;

/**
 * A general error code marker interface.
 * 
 */
public interface ErrorCode {

}
