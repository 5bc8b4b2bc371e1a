/*
 * Runs one fault-code interpretation as a ResultTask. It checks that the SDK is initialized and a
 * device is connected, then reads the diagnostic package version into coverageRelease. Next it
 * downloads the raw fault-code data with DTCDownloader and fetches the VIN, then builds a lookup
 * request and sends it to the interpreter service. Each step starts the next one from its
 * onSuccess callback, so the fields fill in this order: coverageRelease, dtcData, vehicleVin,
 * manufacturerFaultCodes. Paths that end without an error go through finish(), which parses the
 * stored and pending emission codes and delivers them, together with the manufacturer codes,
 * through onSuccess; other errors go to onError.
 */
package com.solraria.rvd.mobile_sdk.internal.vehicle_data.synchronization;

import android.support.annotation.Nullable;

import com.solraria.rvd.mobile_sdk.InterpretedDTCData;
import com.solraria.rvd.mobile_sdk.ManufacturerFaultCodes;
import com.solraria.rvd.mobile_sdk.TApiCallback;
import com.solraria.rvd.mobile_sdk.internal.SDKApi;
import com.solraria.rvd.mobile_sdk.internal.api.binding.DTCInterpreterClient;
import com.solraria.rvd.mobile_sdk.internal.api.binding.model.Code;
import com.solraria.rvd.mobile_sdk.internal.api.binding.model.DtcInterpreterRequest;
import com.solraria.rvd.mobile_sdk.internal.api.binding.model.DtcInterpreterRequestBitmappedFaultCodes;
import com.solraria.rvd.mobile_sdk.internal.api.binding.model.DtcInterpreterRequestLookups;
import com.solraria.rvd.mobile_sdk.internal.api.binding.model.DtcInterpreterRequestNumericFaultCodes;
import com.solraria.rvd.mobile_sdk.internal.api.binding.model.DtcInterpreterResponse;
import com.solraria.rvd.mobile_sdk.internal.error.ErrorHelper;
import com.solraria.rvd.mobile_sdk.internal.error.SDKExceptionUtils;
import com.solraria.rvd.mobile_sdk.internal.logic.data.FaultCodeResponseData;
import com.solraria.rvd.mobile_sdk.internal.logic.e.EDongleResponse;
import com.solraria.rvd.mobile_sdk.internal.logic.e.EEndOfMessageFlag;
import com.solraria.rvd.mobile_sdk.internal.logic.response.GetEmissionRelatedFaultCodesResponse;
import com.solraria.rvd.mobile_sdk.internal.logic.response.GetManufacturerSpecificFaultCodesResponse;
import com.solraria.rvd.mobile_sdk.internal.logs.logging.MobileLogger;
import com.solraria.rvd.mobile_sdk.internal.network.impl.binding.DTCInterpreterClientSession;
import com.solraria.rvd.mobile_sdk.internal.utils.AndroidUtils;
import com.solraria.rvd.mobile_sdk.internal.utils.ResultTask;
import com.solraria.rvd.mobile_sdk.internal.utils.Utils;
import com.solraria.rvd.mobile_sdk.internal.vehicle_data.synchronization.model.DTCData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DTCInterpreter extends ResultTask<InterpretedDTCData> {
    private static final String TAG = "VEHD";
    /**
     * Set from the diagnostic package version and later passed as the first argument of dtcLookup;
     * a value of zero or less stops the run before any request is built.
     */
    private int coverageRelease;
    /**
     * Set by the downloader callback before any path reaches finish(), which reads its emission
     * arrays without a null check.
     */
    private DTCData dtcData;
    private String vehicleVin;
    /**
     * Built from the request lookups before the network call, then filled in place with
     * descriptions by combine; stays null when finish() runs before interpretData reaches that
     * step.
     */
    private List<ManufacturerFaultCodes> manufacturerFaultCodes;

    private static final boolean DEV_USE_TEST_MANUFACTURER_FAULT_CODES = false;

    public DTCInterpreter(@Nullable TApiCallback<InterpretedDTCData> callback) {
        super(callback, null, new String[]{"DTC_I"});
    }

    @Override
    protected String componentCode() {
        return TAG;
    }

    @Override
    public void start() {
        t("start");
        // If a condition fails, nothing else runs; resultCallback is passed in so the helper can
        // report the failure.
        if (!SDKExceptionUtils.areSatisfiedOrCallOnError(resultCallback, SDKExceptionUtils.Condition.INITIALIZED_SDK, SDKExceptionUtils.Condition.DEVICE_CONNECTED)) {
            return;
        }

        getCoverageRelease();
    }

    private DTCDownloader getDTCHandler() {
        // A new downloader and callback are created on each call, and the callback writes results
        // back into this task's fields.
        return new DTCDownloader(
                SDKApi.INSTANCE.getSamplingScheduler(),
                false,
                new TApiCallback<DTCData>() {
                    @Override
                    public void onSuccess(DTCData result) {
                        dtcData = result;

                        // The check runs only after the download, so the emission codes in dtcData
                        // are still delivered even though no lookup is possible;
                        // manufacturerFaultCodes is null in that result.
                        if (coverageRelease <= 0) {
                            d("Empty CoverageRelease, interpretation not possible.");
                            finish();
                            return;
                        }

                        // The VIN is fetched only once the download has succeeded, and
                        // interpretData sets it on the request.
                        SDKApi
                                .INSTANCE
                                .getVehicleDataRepo()
                                .getVehicleVin(new TApiCallback<String>() {
                                    @Override
                                    public void onSuccess(String result) {
                                        vehicleVin = result;
                                        interpretData();
                                    }

                                    @Override
                                    public void onError(Throwable error) {
                                        DTCInterpreter.this.onError(error);
                                    }
                                });

                    }

                    @Override
                    public void onError(Throwable error) {
                        DTCInterpreter.this.onError(error);
                    }
                });
    }

    /**
     * Package-visible factory, called once per interpretation, so each run builds a fresh request
     * object.
     */
    DtcInterpreterRequest getDtcInterpreterRequest() {
        return new DtcInterpreterRequest();
    }


    private void getCoverageRelease() {
        t("getCoverageRelease");

        SDKApi
                .INSTANCE
                .getVehicleDataRepo()
                .getDiagnosticPackageVersion(new TApiCallback<Integer>() {
                    @Override
                    public void onSuccess(Integer result) {
                        d("CoverageRelease: " + result);
                        coverageRelease = result;
                        // The download starts only after coverageRelease is stored, which is what
                        // lets the downloader callback test it.
                        getDTC();
                    }

                    @Override
                    public void onError(Throwable error) {
                        DTCInterpreter.this.onError(error);
                    }
                });

    }

    private void getDTC() {
        t("getDTC");
        getDTCHandler().start();
    }

    private void interpretData() {
        t("interpretData");

        // With no manufacturer records, no request is built and the result carries only emission
        // codes.
        if (!Utils.isNotEmpty(dtcData.manufacturerFaultCodes)) {
            d("Empty manufacturerFaultCodesInterpreted");
            finish();
            return;
        }

        DtcInterpreterRequest req = getDtcInterpreterRequest();
        req.setUserLocale(AndroidUtils.getUserLocale(SDKApi.INSTANCE.getContext()));
        req.setVin(vehicleVin);
        // Raw manufacturer records are grouped into one lookup per ECU before the validity check
        // runs.
        req.setLookups(toLookupRequest(dtcData.manufacturerFaultCodes));

        // When the check fails, it has already called finish(), so returning here keeps the
        // request from being sent.
        if (checkIfCodesIsReadyToSend()) return;

        // The level-1 lookups flatten the pending codes and then the stored codes from every ECU
        // into one list, with no de-duplication; a code present in both pending and stored appears
        // twice.
        List<Code> l1 = new ArrayList<>();
        GetEmissionRelatedFaultCodesResponse x1 = GetEmissionRelatedFaultCodesResponse.create(dtcData.pendingEmmisionFaultCodes);
        for (GetEmissionRelatedFaultCodesResponse.ECUs ecu : x1.faultCodesList) {
            for (String pCode : ecu.faultCodes) {
                l1.add(new Code(pCode));
            }
        }
        x1 = GetEmissionRelatedFaultCodesResponse.create(dtcData.storedEmmisionFaultCodes);
        for (GetEmissionRelatedFaultCodesResponse.ECUs ecu : x1.faultCodesList) {
            for (String pCode : ecu.faultCodes) {
                l1.add(new Code(pCode));
            }
        }
        req.setLookupsLevel1(l1);
        // Only numeric codes from the lookups become result entries, and they are built before
        // sending, so an offline or failed lookup still reports them without descriptions.
        manufacturerFaultCodes = InterpretedDTCDataMapper.asInterpretedData(req.getLookups());

        // Offline, the task completes at once with undescribed codes instead of raising an error.
        if (SDKApi.INSTANCE.getNetworkStatus()) {
            sendDataToInterpret(req);
        } else {
            finish();
        }
    }

    /**
     * Returns true, after calling finish(), only when one of the single-record checks failed; a
     * list with more than one record always counts as valid. The pending and stored checks parse
     * manufacturerFaultCodes.get(0) rather than the emission arrays.
     */
    private boolean checkIfCodesIsReadyToSend() {
        Boolean m1IsValid = true;
        // A single record is validated by its dongle status; for example, one record whose
        // response is not OK makes m1IsValid false.
        if (dtcData.manufacturerFaultCodes.size() == 1) {
            GetManufacturerSpecificFaultCodesResponse response = GetManufacturerSpecificFaultCodesResponse.create(dtcData.manufacturerFaultCodes.get(0));
            if (response.response != EDongleResponse.OK) {
                m1IsValid = false;
                i("Got one invalid response from manufacturerFaultCodesInterpreted: " + response.response + ", response: " + response);
            }
        }
        Boolean l1IsPendinValid = true;
        if (dtcData.pendingEmmisionFaultCodes.length == 1) {
            GetEmissionRelatedFaultCodesResponse response = GetEmissionRelatedFaultCodesResponse.create(dtcData.manufacturerFaultCodes.get(0));
            if (response.response != EDongleResponse.OK) {
                l1IsPendinValid = false;
                i("Got one invalid response from manufacturerFaultCodesInterpreted: " + response.response + ", response: " + response);
            }
        }
        Boolean l1IsStoredValid = true;
        if (dtcData.storedEmmisionFaultCodes.length == 1) {
            GetEmissionRelatedFaultCodesResponse response = GetEmissionRelatedFaultCodesResponse.create(dtcData.manufacturerFaultCodes.get(0));
            if (response.response != EDongleResponse.OK) {
                l1IsStoredValid = false;
                i("Got one invalid response from manufacturerFaultCodesInterpreted: " + response.response + ", response: " + response);
            }
        }
        // Any one failed check is enough to end the task early.
        if (!(l1IsPendinValid && l1IsStoredValid && m1IsValid)) {
            finish();
            return true;
        }
        return false;
    }

    private void sendDataToInterpret(final DtcInterpreterRequest dtcInterpreterRequest) {
        t("sendDataToInterpret");

        // A new client session is opened for each send.
        DTCInterpreterClientSession session = new DTCInterpreterClientSession(SDKApi.INSTANCE.getContext());
        session.runOnClient(new TApiCallback<DTCInterpreterClient>() {
            @Override
            public void onSuccess(DTCInterpreterClient client) {
                client.dtcLookup(coverageRelease, dtcInterpreterRequest, new TApiCallback<DtcInterpreterResponse>() {
                    @Override
                    public void onSuccess(DtcInterpreterResponse result) {
                        // A null response passes null to combine, which then leaves every code
                        // without a description.
                        InterpretedDTCDataMapper.combine(manufacturerFaultCodes, result != null ? result.getDtcDefinitions() : null);
                        finish();
                    }

                    @Override
                    public void onError(Throwable error) {
                        // Network failures and backend 404 responses both complete the task
                        // normally with undescribed codes; any other error is reported through
                        // onError.
                        if (ErrorHelper.isNetworkIssue(error)) {
                            finish();
                        } else if (ErrorHelper.isBackend404(error)) {
                            // probably invalid coverageRelease
                            i("Wrong coverage: " + error);
                            finish();
                        } else {
                            DTCInterpreter.this.onError(error);
                        }
                    }
                });
            }

            @Override
            public void onError(Throwable error) {
                DTCInterpreter.this.onError(error);
            }
        });
    }

    /**
     * Parses each raw manufacturer record and returns one lookup per ECU id, holding that ECU's
     * numeric and bitmapped codes.
     */
    static List<DtcInterpreterRequestLookups> toLookupRequest(List<byte[]> manufacturerFaultCodesInterpreted) {
        MobileLogger.t(TAG, null, "toLookupRequest", "DTC_I");
        // Keying by ECU id merges records from the same ECU; because HashMap order is unspecified,
        // the returned list need not follow the arrival order.
        Map<Long, DtcInterpreterRequestLookups> map = new HashMap<Long, DtcInterpreterRequestLookups>();

        // An exception ends the loop but keeps every lookup already in the map, so a partial list
        // is still returned.
        try {
            for (byte[] responseFromGatt : manufacturerFaultCodesInterpreted) {
                GetManufacturerSpecificFaultCodesResponse response = GetManufacturerSpecificFaultCodesResponse.create(responseFromGatt);
                // Records that are not OK or have no end-of-message flag are skipped, as are end
                // markers.
                if (response.response != EDongleResponse.OK || response.endOfMessageFlag == null) {
                    MobileLogger.w(TAG, null, "Response is not OK, or empty EndOfMessageFlag", null, "DTC_I");
                    continue;
                }
                // ignore END
                if (response.endOfMessageFlag == EEndOfMessageFlag.EndOfMessages) continue;

                switch (response.faultCodeResponseData.faultCodeResponseType) {
                    case Numeric_Fault_Codes:
                        if (response.faultCodeResponseData.numericFaultCode != null) {
                            if (Utils.isNotEmpty(response.faultCodeResponseData.numericFaultCode.faultCodes)) {
                                for (FaultCodeResponseData.FaultCodeRecord fCode : response.faultCodeResponseData.numericFaultCode.faultCodes) {
                                    DtcInterpreterRequestNumericFaultCodes numericCode = new DtcInterpreterRequestNumericFaultCodes();
                                    numericCode.setFaultCode((int) fCode.faultCode);
                                    // Request data is always sent as an empty string for numeric
                                    // codes.
                                    numericCode.setRequestData("");
                                    numericCode.setStatus((int) fCode.faultCodeStatus);
                                    numericCode.setType((int) fCode.faultCodeType);
                                    putToMap(map, response.faultCodeResponseData.numericFaultCode.ecuId, numericCode);
                                }
                            } else {
                                // no faults in ECU so let's add ECU
                                putToMap(map, response.faultCodeResponseData.numericFaultCode.ecuId, (DtcInterpreterRequestNumericFaultCodes) null);
                            }
                        } else {
                            MobileLogger.w(TAG, null, "Empty numericFaultCode from parsed response!", null, "DTC_I");
                        }

                        break;
                    case Bitmapped_Fault_Codes:
                        if (response.faultCodeResponseData.bitmappedFaultCode != null) {
                            if (Utils.isNotEmpty(response.faultCodeResponseData.bitmappedFaultCode.responses)) {
                                for (FaultCodeResponseData.ResponseRecord r : response.faultCodeResponseData.bitmappedFaultCode.responses) {
                                    DtcInterpreterRequestBitmappedFaultCodes bitmappedFaultCode = new DtcInterpreterRequestBitmappedFaultCodes();
                                    bitmappedFaultCode.setResponseLength((int) r.responseLength);
                                    // Raw response bytes are sent base64-encoded along with their
                                    // stated length.
                                    bitmappedFaultCode.setResponseData(AndroidUtils.base64_encode(r.response));
                                    putToMap(map, response.faultCodeResponseData.bitmappedFaultCode.ecuId, bitmappedFaultCode);
                                }
                            } else {
                                // no faults in ECU so let's add ECU
                                putToMap(map, response.faultCodeResponseData.bitmappedFaultCode.ecuId, (DtcInterpreterRequestBitmappedFaultCodes) null);
                            }
                        } else {
                            MobileLogger.w(TAG, null, "Empty bitmappedFaultCode from parsed response!", null, "DTC_I");
                        }
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception e) {
            MobileLogger.w(TAG, null, "Error during parsing response: " + e.getMessage(), e, "DTC_I");
        }
        List<DtcInterpreterRequestLookups> ret = new ArrayList<>(map.size());
        for (long iEcu : map.keySet()) ret.add(map.get(iEcu));
        return ret;
    }

    /**
     * Creates the ECU's lookup the first time its id is seen, and appends the fault only when it
     * is not null.
     */
    private static void putToMap(Map<Long, DtcInterpreterRequestLookups> map, long ecuId, DtcInterpreterRequestBitmappedFaultCodes fault) {
        DtcInterpreterRequestLookups lookup = map.get(ecuId);
        if (lookup == null) {
            lookup = new DtcInterpreterRequestLookups();
            map.put(ecuId, lookup);
            lookup.setEcuId(ecuId);
        }

        if (fault != null) lookup.addBitmappedFaultCodesItem(fault);
    }

    /**
     * Same as the bitmapped overload, but appends to the numeric list.
     */
    private static void putToMap(Map<Long, DtcInterpreterRequestLookups> map, long ecuId, DtcInterpreterRequestNumericFaultCodes fault) {
        DtcInterpreterRequestLookups lookup = map.get(ecuId);
        if (lookup == null) {
            lookup = new DtcInterpreterRequestLookups();
            map.put(ecuId, lookup);
            lookup.setEcuId(ecuId);
        }
        if (fault != null) lookup.addNumericFaultCodesItem(fault);
    }

    /**
     * Parses the stored and pending arrays separately, so an exception in one only logs and leaves
     * that map empty without affecting the other; onSuccess is always called at the end.
     */
    private void finish() {
        Map<Byte, String[]> bufferStoredEmmisionFaultCodesInterpreted = new HashMap<>(2);
        GetEmissionRelatedFaultCodesResponse interpretedStoredEmmisionFaultCodes;
        if (Utils.isNotEmpty(dtcData.storedEmmisionFaultCodes)) {
            try {
                interpretedStoredEmmisionFaultCodes = GetEmissionRelatedFaultCodesResponse.create(dtcData.storedEmmisionFaultCodes);
                if (Utils.isNotEmpty(interpretedStoredEmmisionFaultCodes.faultCodesList)) {
                    for (GetEmissionRelatedFaultCodesResponse.ECUs ecus : interpretedStoredEmmisionFaultCodes.faultCodesList) {
                        // Keyed by ECU byte: if two entries share an ECU, the later one replaces
                        // the earlier one's codes.
                        bufferStoredEmmisionFaultCodesInterpreted.put(ecus.ecu, ecus.faultCodes);
                    }
                } else {
                    i("Empty stored faultCodes");
                }
            } catch (Exception e) {
                w("Error while interpretation of stored faultCodes: " + e.getMessage(), e);
            }
        }

        Map<Byte, String[]> bufferPendingEmmisionFaultCodesInterpreted = new HashMap<>(2);
        GetEmissionRelatedFaultCodesResponse interpretedPendingEmmisionFaultCodes;
        if (Utils.isNotEmpty(dtcData.pendingEmmisionFaultCodes)) {
            try {
                interpretedPendingEmmisionFaultCodes = GetEmissionRelatedFaultCodesResponse.create(dtcData.pendingEmmisionFaultCodes);
                if (Utils.isNotEmpty(interpretedPendingEmmisionFaultCodes.faultCodesList)) {
                    for (GetEmissionRelatedFaultCodesResponse.ECUs ecus : interpretedPendingEmmisionFaultCodes.faultCodesList) {
                        bufferPendingEmmisionFaultCodesInterpreted.put(ecus.ecu, ecus.faultCodes);
                    }
                } else {
                    i("Empty stored faultCodes");
                }
            } catch (Exception e) {
                w("Error while interpretation of stored faultCodes: " + e.getMessage(), e);
            }
        }

        onSuccess(new InterpretedDTCData(bufferStoredEmmisionFaultCodesInterpreted, bufferPendingEmmisionFaultCodesInterpreted, manufacturerFaultCodes));
    }
}
