/*
 * Every public method is synchronized on the Book, so one instance serializes all access to its
 * folder and to its single Kryo instance, and Kryo is not thread-safe. Paper hands out one Book
 * per folder, so the lock covers every caller of that folder. A write wraps the value, serializes
 * it to a temp file and renames that file over the entry. A read opens the entry file and unwraps
 * the stored value.
 */
package com.solraria.rvd.mobile_sdk.internal.libraries.paperdb;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.KryoException;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;
import com.solraria.rvd.mobile_sdk.internal.libraries.paperdb.serializer.NoArgCollectionSerializer;

import org.objenesis.strategy.StdInstantiatorStrategy;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;

/**
 * A folder of entries: each key is one file holding its value wrapped in a {@link PaperTable},
 * serialized with Kryo. A write goes to a temporary file that then replaces the entry, so a
 * failed write leaves the previous value.
 */
public class Book {
  private static final String FILE_EXTENSION = ".pt";
  private static final String TEMP_FILE_EXTENSION = ".tmp";

  private final File mDbFolder;
  private final Kryo mKryo = createKryoInstance();

  Book(String location) {
    mDbFolder = new File(location);
  }

  private static Kryo createKryoInstance() {
    final Kryo kryo = new Kryo();
    // Registering PaperTable gives it a numeric class id, and entry files refer to the wrapper by
    // that id. Changing the registration order would change the ids written to files.
    kryo.register(PaperTable.class);
    // Lists that have no usable constructor are read back as ArrayList
    kryo.addDefaultSerializer(Arrays.asList("").getClass(), new NoArgCollectionSerializer());
    kryo.addDefaultSerializer(new ArrayList<>().subList(0, 0).getClass(), new NoArgCollectionSerializer());
    kryo.addDefaultSerializer(new LinkedList<>().subList(0, 0).getClass(), new NoArgCollectionSerializer());
    // Classes without a no-arg constructor are created without calling one
    kryo.setInstantiatorStrategy(new Kryo.DefaultInstantiatorStrategy(new StdInstantiatorStrategy()));
    return kryo;
  }

  /**
   * Saves the value under the key, replacing any previous one.
   */
  public synchronized <T> Book write(String key, T value) {
    // Null is rejected so that a missing file remains the only case in which read returns null.
    if (value == null) {
      throw new PaperDbException("Null value is not allowed, use delete instead");
    }
    // The folder is created on the first write. Reads from a book that was never written simply
    // find no file.
    if (!mDbFolder.isDirectory() && !mDbFolder.mkdirs()) {
      throw new PaperDbException("Couldn't create book folder " + mDbFolder);
    }
    final File file = getFile(key);
    // Example: key "user" is written to user.pt.tmp, which is then renamed to user.pt.
    final File tempFile = new File(mDbFolder, key + FILE_EXTENSION + TEMP_FILE_EXTENSION);
    try (Output output = new Output(new FileOutputStream(tempFile))) {
      // The value is wrapped in PaperTable so that read can always ask Kryo for one known class,
      // whatever type was stored.
      mKryo.writeObject(output, new PaperTable<>(value));
    } catch (IOException | KryoException e) {
      // The partial temp file is removed, so a failed write leaves no stray file beside the old
      // entry.
      tempFile.delete();
      throw new PaperDbException("Couldn't save entry for key " + key, e);
    }
    // If the rename fails, the temp copy is dropped and an exception is thrown, so write returns
    // the Book only after the entry file holds the new value.
    if (!tempFile.renameTo(file)) {
      tempFile.delete();
      throw new PaperDbException("Couldn't replace entry file " + file);
    }
    return this;
  }

  /**
   * @return the value saved under the key, or null if there is none.
   * @throws PaperDbException when the entry cannot be read or deserialized.
   */
  @SuppressWarnings("unchecked")
  public synchronized <T> T read(String key) {
    final File file = getFile(key);
    // A missing file means there is no entry, and this is reported as null rather than as an
    // error.
    if (!file.exists()) {
      return null;
    }
    try (Input input = new Input(new FileInputStream(file))) {
      // The cast to T is unchecked, so asking for the wrong type fails only where the caller uses
      // the result.
      return ((PaperTable<T>) mKryo.readObject(input, PaperTable.class)).mContent;
    } catch (IOException | RuntimeException e) {
      // The catch takes RuntimeException, which includes KryoException, so a corrupt or
      // incompatible file surfaces as a PaperDbException naming the key and the path.
      throw new PaperDbException("Couldn't read/deserialize file " + file + " for key " + key, e);
    }
  }

  public synchronized boolean contains(String key) {
    // Checks only that the entry file exists. It does not read or validate the file.
    return getFile(key).exists();
  }

  public synchronized void delete(String key) {
    final File file = getFile(key);
    // Deleting a key that was never written does nothing. Only a failed delete of an existing file
    // throws.
    if (file.exists() && !file.delete()) {
      throw new PaperDbException("Couldn't delete file " + file + " for key " + key);
    }
  }

  private File getFile(String key) {
    // The key is used verbatim in the file name, so its text must be a valid file name.
    return new File(mDbFolder, key + FILE_EXTENSION);
  }
}
