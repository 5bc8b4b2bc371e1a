/*
 * Holds a list of id/text pairs parsed from JSON and looks up text by numeric id through a single
 * enum instance. The JSON comes from the packaged raw resource when the SDK has a context and is
 * not in test mode. Otherwise it comes from a file found through TestConst. Lookups call init on
 * first use, so no explicit setup is needed, but only the first init call ever loads data.
 */
package com.solraria.rvd.mobile_sdk.internal.logic.data;

import android.content.Context;

import com.solraria.rvd.mobile_sdk.R;
import com.solraria.rvd.mobile_sdk.internal.SDKApi;
import com.solraria.rvd.mobile_sdk.internal.TestConst;
import com.solraria.rvd.mobile_sdk.internal.utils.FileUtils;
import com.solraria.rvd.mobile_sdk.internal.utils.GsonUtils;
import com.solraria.rvd.mobile_sdk.internal.utils.StreamUtils;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Class for reading the dongle text file into memory
 */
public enum DongleText {
  INSTANCE;

    public static final String FILE_NAME = "src/main/res/raw/obd_dongle_text2.json";

    private List<DongleTextItem.Value> values;
    /**
     * Set after the first init even when parsing produced null values, so a missing file is never
     * retried and every later lookup returns null.
     */
    private boolean isInited = false;

    public void init() {
        init(readingFile());
    }

    /**
     * Once a load has happened, later calls are ignored, so a different JSON string passed
     * afterwards has no effect.
     */
    public void init(String StringJson) {
        if (!isInited) {
            values = getDongleTextList(StringJson);
            isInited = true;
        }
    }

    public boolean isInited() {
        return isInited;
    }

    /**
     * Returns null when the test-mode file does not exist; an IOException from either source is
     * rethrown as an IllegalStateException carrying its message.
     */
    private static String readingFile() {
      File file = null;
      try {
          // As the units holders do: the packaged raw resource when there is a context.
          Context ctx = SDKApi.INSTANCE.getContext();
          if (ctx != null && !SDKApi.INSTANCE.isTestMode()) {
              return StreamUtils.streamToString(ctx.getResources().openRawResource(R.raw.obd_dongle_text2), "UTF-8");
          }
          file = TestConst.getFileFromRawFolder(FILE_NAME);
          System.out.println("Reading from file: " + file.getAbsolutePath() + ", exist: " + file.exists());
          if (!file.exists()) {
            return null;
          }
          return FileUtils.readFileToString(file, "UTF-8");
      } catch (IOException ex) {
          throw new IllegalStateException("Couldn't createReal file: " + ex.getMessage());
      }
    }

    /**
     * A null JSON string yields null values rather than an empty list, which textByID treats as
     * nothing to search.
     */
    private List<DongleTextItem.Value> getDongleTextList(String stringJson) {
        Gson gson = GsonUtils.getJson();
        if (null != stringJson) {
            DongleTextItem item = gson.fromJson(stringJson, DongleTextItem.class);
            List<DongleTextItem.Value> val = item.values;
            for (DongleTextItem.Value value: val) {
            }
            return val;
        }
        return null;
    }

    /**
     * Access to dongle's text by id
     * @return string of description
     */
    public static String getTextByID(long id) {
        return INSTANCE.textByID(id);
    }

    /**
     * Scans in list order and returns the text of the first entry whose id equals the argument. An
     * entry with a null item or null id is printed and skipped. Null is returned when nothing
     * matches or no values were loaded.
     */
    private String textByID(long id) {
        if (!isInited) {
            init();
        }
        if(null != values) {
            for (int i = 0; i < values.size(); i++) {
                if (values.get(i) != null && values.get(i).id != null) {
                    if (id == values.get(i).id) {
                        return values.get(i).text;
                    }
                } else {
                    System.out.print("Empty id in value: " + values.get(i));
                }
            }
        }
        return null;
    }

}
