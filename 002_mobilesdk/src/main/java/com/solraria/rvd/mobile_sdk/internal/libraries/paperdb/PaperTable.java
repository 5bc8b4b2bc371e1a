package com.solraria.rvd.mobile_sdk.internal.libraries.paperdb;

/**
 * Container object to store objects of generic type
 */
class PaperTable<T> {
  T mContent;

  PaperTable() {
  }

  /**
   * The content may be null; nothing here checks it.
   */
  PaperTable(T content) {
    mContent = content;
  }
}
