/*
 * Keeps one application-wide context plus a cache of books keyed by absolute folder path. Every
 * caller that names the same folder therefore shares one Book and its locking.
 */
package com.solraria.rvd.mobile_sdk.internal.libraries.paperdb;

import android.content.Context;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Entry point of the object store: {@link #init} once, then {@link #bookOn} a folder.
 */
public class Paper {
  private static Context mContext;
  private static final Map<String, Book> mBookMap = new HashMap<>();

  /**
   * Must be called before any book is opened.
   */
  public static void init(Context context) {
    // The application context is kept when one is available, so the static field does not hold on
    // to a shorter-lived context.
    mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
  }

  /**
   * The book stored in the given folder; the same instance is returned for the same folder.
   */
  public static Book bookOn(String location) {
    if (mContext == null) {
      throw new PaperDbException("Paper.init is not called");
    }
    // Resolving the absolute path makes relative and absolute spellings of the same folder map to
    // one Book.
    final String path = new File(location).getAbsolutePath();
    synchronized (mBookMap) {
      Book book = mBookMap.get(path);
      if (book == null) {
        book = new Book(path);
        mBookMap.put(path, book);
      }
      return book;
    }
  }
}
