/*
 * Loads live item type definitions and answers lookups by code or mnemonic, returning each match
 * as a new LiveReadingId. initialize tries a cached JSON copy in app storage first and then the
 * bundled raw resource, or a project file in test mode or without a context. The first source that
 * yields a list sets mInitState away from NONE. Lookups need that state: before it, they log
 * SDK_NOT_INITIALIZED and return null. Static helpers convert a level to a byte and summarise a
 * support map as text.
 */
package com.solraria.rvd.mobile_sdk.internal.logic.data;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RestrictTo;

import com.solraria.rvd.mobile_sdk.LiveReadingId;
import com.solraria.rvd.mobile_sdk.R;
import com.solraria.rvd.mobile_sdk.TApiCallback;
import com.solraria.rvd.mobile_sdk.errors.SDKStateError;
import com.solraria.rvd.mobile_sdk.internal.SDKApi;
import com.solraria.rvd.mobile_sdk.internal.TestConst;
import com.solraria.rvd.mobile_sdk.internal.logger.MobileLogger;
import com.solraria.rvd.mobile_sdk.internal.utils.FileUtils;
import com.solraria.rvd.mobile_sdk.internal.utils.GsonUtils;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.util.List;
import java.util.Locale;
import java.util.Map;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class ObdDongleLiveItemTypeHolder {
    public static final int Code_MILIndicator = 1;
    public static final int Code_EngineSpeed = 2;
    public static final int Code_VehicleSpeed = 3;
    public static final int Code_FuelType = 0x16;
    public static final int Code_Odometer = 0x21;
    public static final int Code_Unknown = 0xfffe;

    public static final String Mnemonic_EngineSpeed = "EngineSpeed";
    public static final String Mnemonic_VehicleSpeed = "VehicleSpeed";
    public static final String Mnemonic_Odometer = "Odometer";

    /**
     * Project-relative path read through TestConst when there is no context or the SDK is in test
     * mode.
     */
    static final String FILE_NAME = "src/main/res/raw/obd_dongle_live_item_type.json";
    private static final MobileLogger logger = MobileLogger.forSdk().inClass("ObdDongleLiveItemTypeHolder");
    /**
     * Name of the cached copy inside FileUtils.getStorageDirectory; when present, it takes
     * priority over the bundled resource.
     */
    private static final String CACHED_FILENAME = "obd_dongle_live_item_type.json";

    /**
     * Non-null whenever mInitState is not NONE, because the state only changes after a non-null
     * read.
     */
    private List<ObdDongleLiveItemType.Value> mValues;
    private InitializationState mInitState = InitializationState.NONE;

    @Nullable
    private static List<ObdDongleLiveItemType.Value> readValues(@NonNull Reader reader) {
        Gson gson = GsonUtils.getJson();
        List<ObdDongleLiveItemType.Value> ret = null;
        try {
            ObdDongleLiveItemType parsedObj = gson.fromJson(reader, ObdDongleLiveItemType.class);
            if (null != parsedObj) {
                ret = parsedObj.values;
            }
        } catch (Exception e) {
            logger.atWarning().withCause(e).log("Error while parsing ObdDongleLiveItemType file");
        } finally {
            try {
                reader.close();
            } catch (IOException e) {
                logger.atWarning().withCause(e).log("Error while closing ObdDongleLiveItemType reader");
            }
        }
        return ret;
    }

    /**
     * Lists ids whose map value is true after Available and the rest after not, each followed by a
     * comma, in the map's key order. For example, id 1 true and id 3 false give "Available: 1,
     * not: 3,".
     */
    public static String supportedMapToShortString(@Nullable Map<LiveReadingId, Boolean> map) {
        if (null == map) return "null";
        if (0 == map.size()) return "empty";
        String ret = "";
        String strSupp = "";
        String strNot = "";
        for (LiveReadingId pid : map.keySet()) {
            if (map.get(pid)) {
                strSupp += String.valueOf(pid.id);
                strSupp += ',';
            } else {
                strNot += String.valueOf(pid.id);
                strNot += ',';
            }
        }
        ret += "Available: ";
        ret += strSupp;
        ret += " not: ";
        ret += strNot;
        return ret;
    }

    private static LiveReadingId toEntity(@NonNull ObdDongleLiveItemType.Value value) {
        return new LiveReadingId(value.code, obdDongleLiveItemTypeLevelToByte(value.level), value.description, value.mnemonic);
    }

    /**
     * Level 1 maps to 1, level 2 to 2, and 1&2 to 3, which equals 1 | 2; a null level gives 0.
     */
    public static byte obdDongleLiveItemTypeLevelToByte(ObdDongleLiveItemType.Level level) {
        if (null == level) return 0;
        switch (level) {
            case _1:
                return 1;

            case _2:
                return 2;

            case _1_2:
                return 3;

            default:
                return 0;
        }
    }

    /**
     * Access to dongle's live item type by ID.
     */
    @Nullable
    public LiveReadingId getValueById(int id) {
        // Before a successful initialize this logs SDK_NOT_INITIALIZED and returns null instead of
        // throwing.
        if (InitializationState.NONE == mInitState) {
            logger.atWarning().withCause(SDKStateError.SDK_NOT_INITIALIZED.create()).log();
        } else {
            // Linear scan; the first value with the same code wins, and a new LiveReadingId is
            // built on each call.
            for (ObdDongleLiveItemType.Value value : mValues) {
                if (id == value.getCode()) {
                    return toEntity(value);
                }
            }
            logger.atWarning().log("Unable to find DongleLiveItemType, id: " + id);
        }
        return null;
    }

    /**
     * Access to dongle's live item type by its mnemonic.
     */
    @Nullable
    public LiveReadingId getValueByMnemonic(@NonNull String mnemonic) {
        if (InitializationState.NONE == mInitState) {
            logger.atWarning().withCause(SDKStateError.SDK_NOT_INITIALIZED.create()).log();
        } else {
            for (ObdDongleLiveItemType.Value value : mValues) {
                // Exact, case-sensitive match against the mnemonic from the JSON.
                if (value.mnemonic.equals(mnemonic)) {
                    return toEntity(value);
                }
            }
            logger.atWarning().log("Unable to find DongleLiveItemType, mnemonic: " + mnemonic);
        }
        return null;
    }

    /**
     * Initializes data from the cached file, or else from the bundled resource file.
     * <p>
     * When everything ok, calls callback.onSuccess()
     * When error occurs, calls callback.onError()
     */
    public void initialize(Context ctx, @NonNull TApiCallback<Void> callback) {
        // Once loaded, later calls report success without reading again, so a cache file written
        // afterwards is not seen by this instance.
        if (mInitState != InitializationState.NONE) {
            callback.onSuccess(null);
            return;
        }
        // The cache is tried first. It gives null when there is no context, storage cannot be
        // used, the file is missing or empty, or parsing fails.
        mValues = readFromCache(ctx);

        if (mValues != null) {
            mInitState = InitializationState.FROM_CACHE;
            logger.atDebug().log(String.format(Locale.US, "ObdDongleLiveItemType loaded from: %1$s, item count: %2$d", mInitState, mValues.size()));
            callback.onSuccess(null);
            return;
        }

        mValues = readFromLocal(ctx);

        if (mValues != null) {
            mInitState = InitializationState.FROM_LOCAL;
            logger.atDebug().log(String.format(Locale.US, "ObdDongleLiveItemType loaded from: %1$s, item count: %2$d", mInitState, mValues.size()));
            callback.onSuccess(null);
            return;
        }

        // Both sources failed, so the state stays NONE: lookups keep returning null and a later
        // initialize call tries again.
        callback.onError(SDKStateError.SDK_NOT_INITIALIZED.create());
    }

    private List<ObdDongleLiveItemType.Value> readFromCache(@Nullable Context ctx) {
        if (ctx != null && FileUtils.canFileBeStored(ctx)) {
            File file = new File(FileUtils.getStorageDirectory(ctx), CACHED_FILENAME);
            if (file.exists() && file.length() > 0) {
                BufferedReader br;
                try {
                    // readValues closes the reader; a failure to open the file is caught below and
                    // treated as no cache.
                    br = new BufferedReader(new FileReader(file));
                    return readValues(br);
                } catch (Exception e) {
                    logger.atWarning().withCause(e).log(String.format(Locale.US, "Error while reading %1$s file from local cache", CACHED_FILENAME));
                }
            }
        }
        return null;
    }

    private List<ObdDongleLiveItemType.Value> readFromLocal(@Nullable Context ctx) {
      // Without a context, or in test mode, the JSON is read as a UTF-8 string from the project
      // path; a read failure is logged and gives null.
      if (ctx != null && !SDKApi.INSTANCE.isTestMode()) {
        InputStream is = ctx.getResources().openRawResource(R.raw.obd_dongle_live_item_type);
        return readValues(new InputStreamReader(is));
      } else {
        try {
          String str = FileUtils.readFileToString(TestConst.getFileFromRawFolder(FILE_NAME), "UTF-8");
          return readValues(new StringReader(str));
        } catch (Exception e) {
          logger.atInfo().withCause(e).log("Error");
          return null;
        }
      }
    }

    private enum InitializationState {
        NONE, FROM_LOCAL, FROM_CACHE, WEB
    }

}
