/*
 * Unchecked, so callers of Book need not declare it. The two constructors differ only in whether a
 * cause is kept.
 */
package com.solraria.rvd.mobile_sdk.internal.libraries.paperdb;

/**
 * Thrown when a book cannot be read or written.
 */
public class PaperDbException extends RuntimeException {

  public PaperDbException(String detailMessage) {
    super(detailMessage);
  }

  public PaperDbException(String detailMessage, Throwable throwable) {
    super(detailMessage, throwable);
  }
}
