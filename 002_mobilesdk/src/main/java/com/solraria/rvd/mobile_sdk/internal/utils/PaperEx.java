/*
 * Wraps a key-value store from the bundled paperdb library behind one process-wide BookEx whose
 * storage directory sits under the app's files directory. init must run before sdkBook() returns
 * anything but null, and later init calls keep the first book. Each BookEx operation looks its
 * book up again by location instead of holding one. Writes skip or delete null values, and reads
 * turn missing or unreadable entries into the caller's default.
 */
package com.solraria.rvd.mobile_sdk.internal.utils;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.solraria.rvd.mobile_sdk.internal.libraries.paperdb.Book;
import com.solraria.rvd.mobile_sdk.internal.libraries.paperdb.Paper;
import com.solraria.rvd.mobile_sdk.internal.libraries.paperdb.PaperDbException;
import com.solraria.rvd.mobile_sdk.internal.logger.MobileLogger;

import java.io.File;

public class PaperEx {
  private static final MobileLogger logger = MobileLogger.forDatabaseEngine().inClass("PAPER-EX");
  private static BookEx sdkBook;

  public static BookEx sdkBook() {
    return sdkBook;
  }

  public static void init(@NonNull Context context) {
    if (context == null)
      throw new IllegalArgumentException();
    // The null check makes init run its setup once: later calls, even with another context, change
    // nothing.
    if (sdkBook == null) {
      final String bookLocation = new File(context.getFilesDir(), "rvd-sdk-book").getAbsolutePath();
      sdkBook = new BookEx(bookLocation);
      Paper.init(context);
    }
  }

  public static class BookEx {
    private final String location;

    public BookEx(String location) {
      this.location = location;
    }

    public <T> BookEx writeOrDelete(@NonNull String key, @Nullable T value) {
      // A null value removes any stored entry, so a later read falls back to its default.
      if (value == null) {
        if (book().contains(key))
          book().delete(key);
      }
      else
        book().write(key, value);

      return this;
    }

    public <T> BookEx writeOrNothing(@NonNull String key, @Nullable T value) {
      if (value != null)
        book().write(key, value);

      return this;
    }

    public <T> BookEx write(@NonNull String key, @Nullable T value) {
      return writeOrNothing(key, value);
    }

    @Nullable
    private <T> T read(@NonNull String key) {
      if (!book().contains(key))
        return null;

      try {
        return book().read(key);
      }
      catch (PaperDbException exception) {
        // A corrupt entry is deleted so later reads return null at once instead of failing again.
        logger.atWarning().withCause(exception).log("Can't deserialize file! Deleting it to prevent further errros!");
        book().delete(key);

        return null;
      }
    }

    public <T> T read(String key, T defaultValue) {
      T value = read(key);
      return value == null ? defaultValue : value;
    }

    private Book book() {
      return Paper.bookOn(location);
    }
  }
}
