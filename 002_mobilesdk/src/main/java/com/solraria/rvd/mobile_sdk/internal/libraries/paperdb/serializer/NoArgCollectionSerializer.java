/*
 * Kryo collection serializer that rebuilds every collection it reads as an ArrayList, whatever
 * collection class was recorded when it was written.
 */
package com.solraria.rvd.mobile_sdk.internal.libraries.paperdb.serializer;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.serializers.CollectionSerializer;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Kryo collection serializer that always creates an {@link ArrayList} instance
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public class NoArgCollectionSerializer extends CollectionSerializer {

  /**
   * {@inheritDoc}
   */
  @SuppressWarnings("unchecked")
  @Override
  protected Collection create(Kryo kryo, Input input, Class<Collection> type) {
    // The requested type is never used, so the stored class is not instantiated and needs no
    // constructor of its own; a Set or LinkedList is read back as an ArrayList.
    return new ArrayList();
  }
}
