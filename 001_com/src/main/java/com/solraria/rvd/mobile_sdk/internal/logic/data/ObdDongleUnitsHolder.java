/*
 * Loads unit definitions and answers lookups by short id or dongle mnemonic, returning each match
 * as a new LiveReadingUnit. initialize prefers a cached JSON copy in app storage and falls back to
 * the bundled raw resource, or a project file in test mode or without a context. The first
 * non-null list sets mInitState away from NONE, and lookups work only after that. A static check
 * decides whether a unit's mnemonic means the value is shown without a unit.
 */
package com.solraria.rvd.mobile_sdk.internal.logic.data;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RestrictTo;

import com.solraria.rvd.mobile_sdk.LiveReadingUnit;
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

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class ObdDongleUnitsHolder {
    public static final short DongleId_None = 0;

    /**
     * Each of these nine mnemonics is listed in isValueWithoutUnit.
     */
    public static final String DongleMnemonic_Text = "Text";
    public static final String DongleMnemonic_Hex = "Hex";
    public static final String DongleMnemonic_Date = "Date";
    public static final String DongleMnemonic_ProdDate = "ProdDate";
    public static final String DongleMnemonic_TimeHrMinSec = "TimeHrMinSec";
    public static final String DongleMnemonic_ASCII = "ASCII";
    public static final String DongleMnemonic_ValidBitPattern = "ValidBitPattern";
    public static final String DongleMnemonic_WordBinaryBitPattern = "WordBinaryBitPattern";
    public static final String DongleMnemonic_DateMMYYYY = "DateMMYYYY";

    private static final String FILE_NAME = "src/main/res/raw/obd_dongle_units.json";
    private static final MobileLogger logger = MobileLogger.forSdk().inClass("ObdDongleUnitsHolder");
    private static final String CACHED_FILENAME = "obd_dongle_units.json";
    private List<ObdDongleUnits.Value> mValues;
    private InitializationState mInitState = InitializationState.NONE;

    /**
     * True for a null unit or any of the nine mnemonics below, matched exactly and
     * case-sensitively, so Hex returns true but hex returns false.
     */
    public static boolean isValueWithoutUnit(@Nullable LiveReadingUnit unit) {
        if (null == unit) return true;

        switch (unit.mnemonic) {
            // Do not show unit in case of following mnemonic
            case DongleMnemonic_ASCII:
            case DongleMnemonic_Text:
            case DongleMnemonic_Hex:
            case DongleMnemonic_Date:
            case DongleMnemonic_DateMMYYYY:
            case DongleMnemonic_ProdDate:
            case DongleMnemonic_WordBinaryBitPattern:
            case DongleMnemonic_ValidBitPattern:
            case DongleMnemonic_TimeHrMinSec:
                return true;
            default:
                return false;
        }
    }

    @Nullable
    private static List<ObdDongleUnits.Value> readValues(@NonNull Reader reader) {
        Gson gson = GsonUtils.getJson();
        List<ObdDongleUnits.Value> ret = null;
        try {
            ObdDongleUnits parsedObj = gson.fromJson(reader, ObdDongleUnits.class);
            if (null != parsedObj) {
                ret = parsedObj.values;
            }
        } catch (Exception e) {
            logger.atWarning().withCause(e).log("Error while parsing ObdDongleUnits file");
        } finally {
            try {
                reader.close();
            } catch (IOException e) {
                logger.atWarning().withCause(e).log("Error while closing ObdDongleUnits reader");
            }
        }
        return ret;
    }

    /**
     * Builds a fresh LiveReadingUnit from the id, display text, format and dongle mnemonic on
     * every lookup.
     */
    private static LiveReadingUnit toEntity(@NonNull ObdDongleUnits.Value value) {
        return new LiveReadingUnit(value.id, value.displayText, value.format, value.dongleMnemonic);
    }

    /**
     * Access to dongle's units by id.
     */
    @Nullable
    public LiveReadingUnit getValueById(short id) {
        // Before initialize succeeds this logs SDK_NOT_INITIALIZED and returns null.
        if (InitializationState.NONE == mInitState) {
            logger.atWarning().withCause(SDKStateError.SDK_NOT_INITIALIZED.create()).log();
        } else {
            // Linear scan returning the first unit whose short id equals the argument.
            for (ObdDongleUnits.Value value : mValues) {
                if (id == value.id) {
                    return toEntity(value);
                }
            }
            logger.atWarning().log("Unable to find DongleUnit, id: " + id);
        }
        return null;
    }

    /**
     * Access to dongle's units by its mnemonic.
     */
    @Nullable
    public LiveReadingUnit getValueByMnemonic(@NonNull String mnemonic) {
        if (InitializationState.NONE == mInitState) {
            logger.atWarning().withCause(SDKStateError.SDK_NOT_INITIALIZED.create()).log();
        } else {
            for (ObdDongleUnits.Value value : mValues) {
                // Compares against each unit's dongle mnemonic, exactly and case-sensitively; the
                // first match wins.
                if (value.dongleMnemonic.equals(mnemonic)) {
                    return toEntity(value);
                }
            }
            logger.atWarning().log("Unable to find DongleUnit, mnemonic: " + mnemonic);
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
        // An already loaded holder reports success at once and does not reload.
        if (mInitState != InitializationState.NONE) {
            callback.onSuccess(null);
            return;
        }

        // A non-null cached list, even an empty one, is used, and the bundled resource is then not
        // read.
        mValues = readFromCache(ctx);

        if (mValues != null) {
            mInitState = InitializationState.FROM_CACHE;
            logger.atDebug().log(String.format(Locale.US, "DongleUnit Loaded from: %1$s, item count: %2$d", mInitState, mValues.size()));
            callback.onSuccess(null);
            return;
        }

        mValues = readFromLocal(ctx);

        if (mValues != null) {
            mInitState = InitializationState.FROM_LOCAL;
            logger.atDebug().log(String.format(Locale.US, "DongleUnit Loaded from: %1$s, item count: %2$d", mInitState, mValues.size()));
            callback.onSuccess(null);
            return;
        }

        // Neither source produced a list, so the state stays NONE and a later call retries both
        // sources.
        callback.onError(SDKStateError.SDK_NOT_INITIALIZED.create());
    }

    private List<ObdDongleUnits.Value> readFromCache(@Nullable Context ctx) {
        if (ctx != null && FileUtils.canFileBeStored(ctx)) {
            File file = new File(FileUtils.getStorageDirectory(ctx), CACHED_FILENAME);
            if (file.exists() && file.length() > 0) {
                BufferedReader br;
                try {
                    // Errors while opening are caught below and logged, so the method falls back
                    // to returning null.
                    br = new BufferedReader(new FileReader(file));
                    return readValues(br);
                } catch (Exception e) {
                    logger.atWarning().withCause(e).log(String.format(Locale.US, "Error while reading %1$s file from local cache", CACHED_FILENAME));
                }
            }
        }
        return null;
    }

    private List<ObdDongleUnits.Value> readFromLocal(@Nullable Context ctx) {
      // Test mode or a missing context reads the project file as UTF-8 through TestConst;
      // otherwise the packaged raw resource is parsed.
      if (ctx != null && !SDKApi.INSTANCE.isTestMode()) {
        InputStream is = ctx.getResources().openRawResource(R.raw.obd_dongle_units);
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
