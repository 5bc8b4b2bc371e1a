/*
 * Writes a LicenseEntity through PaperEx.BookEx and reads it back. It then opens a new Book on the
 * same folder to show the entity was written to that folder, with its date intact. Finally it
 * writes null, which deletes the entry. PaperEx.init is called before any book is created.
 */
package com.solraria.rvd.mobile_sdk.internal.libraries.paperdb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.solraria.rvd.mobile_sdk.internal.license.domain.LicenseEntity;
import com.solraria.rvd.mobile_sdk.internal.utils.PaperEx;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class PaperBookTest {

    @Test
    public void anEntityIsReadBackAndSurvivesANewBookOnTheSameFolder() {
        Context context = RuntimeEnvironment.getApplication();
        PaperEx.init(context);
        String folder = new File(context.getFilesDir(), "test-book").getAbsolutePath();
        PaperEx.BookEx book = new PaperEx.BookEx(folder);

        LicenseEntity license = new LicenseEntity();
        license.setUniqueSerialNumber("SN-1");
        license.setEndTimestamp(new Date(1700000000000L));
        book.write("license_entity", license);

        LicenseEntity read = book.read("license_entity", null);
        assertEquals("SN-1", read.getUniqueSerialNumber());

        // A new Book on the same folder reads what book wrote there, including the Date, which
        // must come back equal to the one written.
        LicenseEntity reopened = new Book(folder).read("license_entity");
        assertEquals("SN-1", reopened.getUniqueSerialNumber());
        assertEquals(new Date(1700000000000L), reopened.getEndTimestamp());

        // writeOrDelete with a null value removes the key. Afterwards a fresh Book no longer
        // contains it, and read on book falls back to its default of null.
        book.writeOrDelete("license_entity", null);
        assertFalse(new Book(folder).contains("license_entity"));
        assertNull(book.read("license_entity", null));
    }
}
