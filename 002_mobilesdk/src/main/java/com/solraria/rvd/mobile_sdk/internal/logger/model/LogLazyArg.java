/*
 * A single-method interface, so a lambda can stand in for a log argument.
 */
package com.solraria.rvd.mobile_sdk.internal.logger.model;

/**
 * A log argument that is evaluated only when the statement is logged.
 */
public interface LogLazyArg<T> {
    T evaluate();
}
