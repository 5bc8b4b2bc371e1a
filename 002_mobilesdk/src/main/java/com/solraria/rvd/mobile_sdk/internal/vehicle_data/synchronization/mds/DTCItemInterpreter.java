/*
 * Reads diagnostic trouble codes from the connected vehicle, forwards the raw or encrypted
 * payloads to the data router buffer, and builds a DiagnosticTroubleCodes result, optionally
 * enriched with descriptions from a DTC interpreter backend. The work is a chain of callbacks:
 * start checks SDK preconditions, then fetches the coverage release, downloads the codes, fetches
 * the VIN, asks the backend and ends in finish, each step calling the next from its callback.
 * Instance fields carry state between steps, and warnings gathered along the way are attached to
 * the successful result. With encrypted payloads the chain stops after buffering and reports an
 * empty result; without a coverage release, network or ready codes it skips the backend and builds
 * the result from local data.
 */
package com.solraria.rvd.mobile_sdk.internal.vehicle_data.synchronization.mds;

import android.support.annotation.Nullable;

import com.solraria.rvd.mobile_sdk.DiagnosticTroubleCodes;
import com.solraria.rvd.mobile_sdk.DiagnosticTroubleCodes.EmissionFaultCode;
import com.solraria.rvd.mobile_sdk.DiagnosticTroubleCodes.EmissionRelatedFaultCodes;
import com.solraria.rvd.mobile_sdk.DiagnosticTroubleCodes.ManufacturerSpecificFaultCodes;
import com.solraria.rvd.mobile_sdk.DiagnosticTroubleCodes.NumericFaultCode;
import com.solraria.rvd.mobile_sdk.ManufacturerFaultCode;
import com.solraria.rvd.mobile_sdk.ManufacturerFaultCodes;
import com.solraria.rvd.mobile_sdk.TApiCallback;
import com.solraria.rvd.mobile_sdk.errors.DTCError;
import com.solraria.rvd.mobile_sdk.errors.SDKException;
import com.solraria.rvd.mobile_sdk.internal.SDKApi;
import com.solraria.rvd.mobile_sdk.internal.api.binding.DTCInterpreterClient;
import com.solraria.rvd.mobile_sdk.internal.api.binding.model.Code;
import com.solraria.rvd.mobile_sdk.internal.api.binding.model.DtcInterpreterRequest;
import com.solraria.rvd.mobile_sdk.internal.api.binding.model.DtcInterpreterRequestBitmappedFaultCodes;
import com.solraria.rvd.mobile_sdk.internal.api.binding.model.DtcInterpreterRequestLookups;
import com.solraria.rvd.mobile_sdk.internal.api.binding.model.DtcInterpreterRequestNumericFaultCodes;
import com.solraria.rvd.mobile_sdk.internal.api.binding.model.DtcInterpreterResponse;
import com.solraria.rvd.mobile_sdk.internal.api.binding.model.DtcInterpreterResponseDtcDefinitions;
import com.solraria.rvd.mobile_sdk.internal.logger.MobileLogger;
import com.solraria.rvd.mobile_sdk.internal.logic.DongleResponse;
import com.solraria.rvd.mobile_sdk.internal.logic.data.FaultCodeResponseData;
import com.solraria.rvd.mobile_sdk.internal.logic.e.EDongleResponse;
import com.solraria.rvd.mobile_sdk.internal.logic.e.EEndOfMessageFlag;
import com.solraria.rvd.mobile_sdk.internal.logic.response.GetEmissionRelatedFaultCodesResponse;
import com.solraria.rvd.mobile_sdk.internal.logic.response.GetEmissionRelatedFaultCodesResponse.ECUs;
import com.solraria.rvd.mobile_sdk.internal.logic.response.GetManufacturerSpecificFaultCodesResponse;
import com.solraria.rvd.mobile_sdk.internal.network.impl.binding.DTCInterpreterClientSession;
import com.solraria.rvd.mobile_sdk.internal.utils.AndroidUtils;
import com.solraria.rvd.mobile_sdk.internal.utils.DongleCommunicationUtils;
import com.solraria.rvd.mobile_sdk.internal.utils.ResultTask;
import com.solraria.rvd.mobile_sdk.internal.utils.SDKExceptionUtils;
import com.solraria.rvd.mobile_sdk.internal.utils.Utils;
import com.solraria.rvd.mobile_sdk.internal.vehicle_data.synchronization.datarouter.VehicleDataBufferItem;
import com.solraria.rvd.mobile_sdk.internal.vehicle_data.synchronization.datarouter.model.VehicleDataDTCLevel1Item;
import com.solraria.rvd.mobile_sdk.internal.vehicle_data.synchronization.datarouter.model.VehicleDataDtcItem;
import com.solraria.rvd.mobile_sdk.internal.vehicle_data.synchronization.datarouter.model.VehicleDataDtcNumericItem;
import com.solraria.rvd.mobile_sdk.internal.vehicle_data.synchronization.mds.model.DTCData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * All run state lives in instance fields that the step methods set in a fixed order, so one
 * instance describes one run of start; nothing here resets those fields.
 */
public class DTCItemInterpreter extends ResultTask<DiagnosticTroubleCodes> {

    private static final MobileLogger logger = MobileLogger.forVehicleData().inClass("DTCItem-Interpreter");

    /**
     * Non-fatal problems gathered by each step; parseBackendResponse attaches this list to the
     * result with setWarnings, so a caller can get codes together with warnings such as
     * NO_VIN_AVAILABLE or NETWORK.
     */
    private List<SDKException> warnings = new ArrayList<>();
    /**
     * Raw download, set in proceedWithInterpretationOfCodes and read by every later step, so it
     * must be set before interpretData or finish parse it. It stays null when the download fails.
     */
    private DTCData dtcData;
    /**
     * Diagnostic package version from the vehicle data repository. It keeps the int default of 0
     * when that lookup fails, and any value of 0 or less makes proceedWithInterpretationOfCodes
     * skip the backend. It is also the first argument of dtcLookup.
     */
    private int coverageRelease;
    /**
     * Built from the lookups by rawDataToResult before the backend call, or right away when there
     * is no coverage release. combine then merges the backend definitions into this same list, so
     * parseBackendResponse sees the merged data.
     */
    private List<ManufacturerFaultCodes> manufacturerFaultCodes;
    /**
     * Set by getVehicleVin: a null VIN from a successful lookup is replaced by an empty string,
     * while a failed lookup leaves the field null. Either value goes into the request as it is.
     */
    private String vehicleVin;
    /**
     * Last result handed to onSuccess by parseBackendResponse.
     */
    private DiagnosticTroubleCodes dtcItem;
    /**
     * Backend reply; it stays null when the backend is not called, which sends
     * parseBackendResponse down its fallback branch.
     */
    private DtcInterpreterResponse dtcInterpreterResponse;
    /**
     * Request built in interpretData, holding the VIN, locale and both lookup kinds that
     * rawDataToResult and sendDataToInterpret read.
     */
    private DtcInterpreterRequest dtcInterpreterRequest;
    /**
     * Read once in the constructor, so the payload mode of a run is fixed when the task is built;
     * it is passed to DTCDownloader and picks the encrypted or unencrypted handler after the
     * download.
     */
    private boolean encrypted;

    /**
     * The callback may be null; it is handed to ResultTask, and start also uses it to report unmet
     * preconditions.
     */
    public DTCItemInterpreter(@Nullable final TApiCallback<DiagnosticTroubleCodes> resultCallback) {
        super(resultCallback);
        this.encrypted = SDKApi.INSTANCE.isVehicleDataPayloadEncrypted();
    }


    private static void addItemToBuffer(VehicleDataBufferItem item) {
        SDKApi.INSTANCE.getDataRouterScheduler().addVehicleDataItemToBuffer(item);
    }

    /**
     * Buffers the manufacturer responses as one DTC_NUMERIC item stamped with the current time in
     * milliseconds. A null or empty list adds nothing; any exception while building or queueing
     * the item is logged and swallowed so interpretation still goes on.
     */
    private static void tryToAddNumericCodesToDataRouterBuffer(DTCData dtc) {
        try {
            if (dtc.manufacturerFaultCodes == null || dtc.manufacturerFaultCodes.isEmpty()) return;
            Date date = new Date();
            VehicleDataBufferItem bufferItem = new VehicleDataBufferItem(dtc.manufacturerFaultCodes, date.getTime(), VehicleDataBufferItem.VehicleDataBufferItemType.DTC_NUMERIC);
            addItemToBuffer(bufferItem);
        } catch (Exception e) {
            logger.atWarning().withCause(e).log("Exception with adding numeric codes to buffer.");

        }
    }

    /**
     * Buffers the pending array as one DTC_PENDING item whatever its length, stamped with the
     * current time; failures are logged and do not stop the caller.
     */
    private static void tryToAddPendingCodesToDataRouterBuffer(DTCData dtc) {
        try {
            Date date = new Date();
            VehicleDataBufferItem bufferItem = new VehicleDataBufferItem(dtc.pendingEmmisionFaultCodes, date.getTime(), VehicleDataBufferItem.VehicleDataBufferItemType.DTC_PENDING);
            addItemToBuffer(bufferItem);
        } catch (Exception e) {
            logger.atWarning().withCause(e).log("Exception with adding stored codes to buffer.");

        }

    }

    /**
     * Same handling as the pending variant, for the stored array as a DTC_STORED item.
     */
    private static void tryToAddStoredCodesToDataRouterBuffer(DTCData dtc) {
        try {
            Date date = new Date();
            VehicleDataBufferItem bufferItem = new VehicleDataBufferItem(dtc.storedEmmisionFaultCodes, date.getTime(), VehicleDataBufferItem.VehicleDataBufferItemType.DTC_STORED);
            addItemToBuffer(bufferItem);
        } catch (Exception e) {
            logger.atWarning().withCause(e).log("Exception with adding pending codes to buffer.");

        }
    }

    /**
     * Turns raw downloaded codes into the data router item shape without the backend: stored and
     * pending arrays become per-code level 1 items, and manufacturer responses become numeric
     * items through the same per-ECU grouping used for the backend request.
     */
    public static VehicleDataDtcItem convertFrom(DTCData from) {

        VehicleDataDtcItem vehicleDataDtcItem = new VehicleDataDtcItem();

        vehicleDataDtcItem.setStored(interpretLevel1ItemsFrom(from.storedEmmisionFaultCodes));
        vehicleDataDtcItem.setPending(interpretLevel1ItemsFrom(from.pendingEmmisionFaultCodes));
        vehicleDataDtcItem.setNumeric(interpretItemsFrom(from.manufacturerFaultCodes));

        return vehicleDataDtcItem;

    }

    /**
     * Parses one emission fault code array and flattens it into one item per code, tagged with its
     * ECU. An ECU that reported no codes still yields one item carrying only its ECU id, so every
     * parsed ECU is represented; for example, ECU A with two codes and ECU B with none give three
     * items.
     */
    public static List<VehicleDataDTCLevel1Item> interpretLevel1ItemsFrom(byte[] level1Codes) {
        logger.atTrace().log("Interpetation level 1 items from array:{}", level1Codes);
        List<VehicleDataDTCLevel1Item> vehicleDataDTCLevel1ItemList = new ArrayList<>();
        GetEmissionRelatedFaultCodesResponse getEmissionRelatedFaultCodesResponse = GetEmissionRelatedFaultCodesResponse.create(level1Codes);

        for (ECUs eCUs : getEmissionRelatedFaultCodesResponse.faultCodesList) {
            logger.atTrace().log("Ecu {}", eCUs);
            for (String element : eCUs.faultCodes) {
                VehicleDataDTCLevel1Item vehicleDataDTCLevel1Item = new VehicleDataDTCLevel1Item();
                vehicleDataDTCLevel1Item.setFaultCodeAsBase64(element);
                // The cast keeps the byte's sign: an ECU byte of 0xE8 becomes -24, not 232.
                vehicleDataDTCLevel1Item.setEcuIdentificationCode((int) eCUs.ecu);
                logger.atTrace().log("Adding item: {}", vehicleDataDTCLevel1Item);
                vehicleDataDTCLevel1ItemList.add(vehicleDataDTCLevel1Item);
            }

            if (eCUs.faultCodes.length == 0) {
                VehicleDataDTCLevel1Item vehicleDataDTCLevel1Item = new VehicleDataDTCLevel1Item();
                vehicleDataDTCLevel1Item.setEcuIdentificationCode((int) eCUs.ecu);
                logger.atTrace().log("Adding item: {}", vehicleDataDTCLevel1Item);
                vehicleDataDTCLevel1ItemList.add(vehicleDataDTCLevel1Item);
            }
        }
        return vehicleDataDTCLevel1ItemList;
    }

    /**
     * Groups manufacturer responses per ECU with toLookupRequest, then emits one item per numeric
     * code with its type, request id and status. Only numeric codes are carried over; bitmapped
     * entries of a lookup produce no item. An ECU with no numeric codes gets one item holding just
     * its ECU id, and item order follows the lookup list, whose order comes from a HashMap.
     */
    public static List<VehicleDataDtcNumericItem> interpretItemsFrom(List<byte[]> listWithManufacturerFaultCodes) {
        logger.atTrace().log("Interpetation level 1 items from array:{}", listWithManufacturerFaultCodes);
        List<VehicleDataDtcNumericItem> vehicleDataDTCLevel1ItemList = new ArrayList<>();
        List<DtcInterpreterRequestLookups> lookupRequests = toLookupRequest(listWithManufacturerFaultCodes);
        for (DtcInterpreterRequestLookups lookup : lookupRequests) {
            for (DtcInterpreterRequestNumericFaultCodes element : lookup.getNumericFaultCodes()) {
                VehicleDataDtcNumericItem vehicleDataDTCLevel1Item = new VehicleDataDtcNumericItem();
                vehicleDataDTCLevel1Item.setFaultCode(element.getFaultCode());
                vehicleDataDTCLevel1Item.setEcuIdentificationCode(lookup.getEcuId().intValue());
                vehicleDataDTCLevel1Item.setDtcType(element.getType());
                vehicleDataDTCLevel1Item.setParameterId(element.getRequestId());
                vehicleDataDTCLevel1Item.setDtcStatus(element.getStatus());
                logger.atTrace().log("Adding item: {}", vehicleDataDTCLevel1Item);
                vehicleDataDTCLevel1ItemList.add(vehicleDataDTCLevel1Item);
            }

            if (lookup.getNumericFaultCodes().size() == 0) {
                VehicleDataDtcNumericItem vehicleDataDTCLevel1Item = new VehicleDataDtcNumericItem();
                vehicleDataDTCLevel1Item.setEcuIdentificationCode(lookup.getEcuId().intValue());
                logger.atTrace().log("Adding item: {}", vehicleDataDTCLevel1Item);
                vehicleDataDTCLevel1ItemList.add(vehicleDataDTCLevel1Item);
            }
        }


        return vehicleDataDTCLevel1ItemList;
    }

    /**
     * Parses each raw manufacturer response and groups its codes into one lookup per ECU id for
     * the interpreter request. Responses that are not OK or lack an end-of-message flag are logged
     * and skipped, and an EndOfMessages entry adds nothing. An ECU whose response held no codes
     * still gets an empty lookup. The list is read out of a HashMap, so its order does not follow
     * the input.
     */
    static List<DtcInterpreterRequestLookups> toLookupRequest(List<byte[]> manufacturerFaultCodes) {
        logger.atTrace().log("Byte[] list to lookupResuest list.");
        // Null or empty input yields a new empty list, never null, so callers can iterate the
        // result directly.
        if (manufacturerFaultCodes == null || manufacturerFaultCodes.isEmpty()) return new ArrayList<>();

        Map<Long, DtcInterpreterRequestLookups> idToLookups = new HashMap<>();
        // An exception here ends the whole loop, but lookups already put into the map are still
        // returned.
        try {
            for (byte[] codes : manufacturerFaultCodes) {

                GetManufacturerSpecificFaultCodesResponse parsedResponse = GetManufacturerSpecificFaultCodesResponse.create(codes);
                if (parsedResponse.response == EDongleResponse.OK && parsedResponse.endOfMessageFlag != null) {
                    // The terminating message is skipped before its fault code type is read.
                    if (parsedResponse.endOfMessageFlag == EEndOfMessageFlag.EndOfMessages) continue;

                    switch (parsedResponse.faultCodeResponseData.faultCodeResponseType) {
                        case Bitmapped_Fault_Codes:
                            if (parsedResponse.faultCodeResponseData.bitmappedFaultCode != null) {
                                if (Utils.isNotEmpty(parsedResponse.faultCodeResponseData.bitmappedFaultCode.responses)) {
                                    for (FaultCodeResponseData.ResponseRecord response : parsedResponse.faultCodeResponseData.bitmappedFaultCode.responses) {
                                        DtcInterpreterRequestBitmappedFaultCodes bitmapFault = new DtcInterpreterRequestBitmappedFaultCodes();
                                        // The response length is narrowed to int, and the raw
                                        // response bytes are sent as Base64 text.
                                        bitmapFault.setResponseLength((int) response.responseLength);
                                        bitmapFault.setResponseData(AndroidUtils.base64_encode(response.response));

                                        putToMap(idToLookups, parsedResponse.faultCodeResponseData.bitmappedFaultCode.ecuId, bitmapFault);
                                    }
                                } else {
                                    // The cast picks the bitmapped overload of putToMap; passing
                                    // null only registers the ECU, so it shows up with no codes.
                                    putToMap(idToLookups, parsedResponse.faultCodeResponseData.bitmappedFaultCode.ecuId, (DtcInterpreterRequestBitmappedFaultCodes) null);
                                }
                            } else {
                                logger.atWarning().log("Empty bitmappedFaultCode from parsed response!");
                            }
                            break;
                        case Numeric_Fault_Codes:
                            if (parsedResponse.faultCodeResponseData.numericFaultCode != null) {
                                if (Utils.isNotEmpty(parsedResponse.faultCodeResponseData.numericFaultCode.faultCodes)) {
                                    for (FaultCodeResponseData.FaultCodeRecord faultCodeRecordInfo : parsedResponse.faultCodeResponseData.numericFaultCode.faultCodes) {
                                        // Records that are null or have no bytes are skipped
                                        // without a warning.
                                        if (faultCodeRecordInfo != null && faultCodeRecordInfo.bytes != null && parsedResponse.faultCodeResponseData.numericFaultCode != null) {
                                            // A failure building one numeric code is logged and
                                            // skips only that record; the rest of the response is
                                            // still read.
                                            try {
                                                DtcInterpreterRequestNumericFaultCodes numericFault = new DtcInterpreterRequestNumericFaultCodes();
                                                numericFault.setFaultCode((int) faultCodeRecordInfo.faultCode);
                                                numericFault.setRequestId((int) parsedResponse.faultCodeResponseData.numericFaultCode.requestID);
                                                numericFault.setBytes(DongleCommunicationUtils.getBytesListFrom(faultCodeRecordInfo.bytes));
                                                // Request data is always sent empty for numeric
                                                // codes; the code, request id, bytes, status and
                                                // type come from the record.
                                                numericFault.setRequestData("");
                                                numericFault.setStatus((int) faultCodeRecordInfo.faultCodeStatus);
                                                numericFault.setType((int) faultCodeRecordInfo.faultCodeType);
                                                putToMap(idToLookups, parsedResponse.faultCodeResponseData.numericFaultCode.ecuId, numericFault);
                                            } catch (Exception e) {
                                                logger.atWarning().withCause(e).log("Exception while parsing code.");

                                            }
                                        }
                                    }
                                } else {
                                    // As with bitmapped codes, a null here records an ECU that
                                    // answered with no numeric codes.
                                    putToMap(idToLookups, parsedResponse.faultCodeResponseData.numericFaultCode.ecuId, (DtcInterpreterRequestNumericFaultCodes) null);
                                }
                            } else {
                                logger.atWarning().log("Empty numericFaultCode from parsed response!");
                            }
                            break;
                    }

                } else {
                    logger.atWarning().log("Response is not OK, or empty EndOfMessageFlag.");
                }
            }
        } catch (Exception e) {
            logger.atWarning().withCause(e).log("Error during parsing response.");
        }

        // Each ECU appears once in the returned list, however many responses it sent, since all of
        // them were merged into one lookup.
        List<DtcInterpreterRequestLookups> ret = new ArrayList<>(idToLookups.size());
        for (Long iEcu : idToLookups.keySet()) {
            ret.add(idToLookups.get(iEcu));
        }
        return ret;
    }


    /**
     * Finds or creates the lookup for an ECU, setting its id only on creation, then appends the
     * code when one is given. There are two overloads because a null argument needs a cast to pick
     * one; both keep one lookup per ECU id.
     */
    private static void putToMap(Map<Long, DtcInterpreterRequestLookups> map, long ecuId, DtcInterpreterRequestBitmappedFaultCodes o) {
        DtcInterpreterRequestLookups item = map.get(ecuId);
        if (item == null) {
            item = new DtcInterpreterRequestLookups();
            map.put(ecuId, item);
            item.setEcuId(ecuId);
        }
        if (o != null) item.addBitmappedFaultCodesItem(o);
    }

    /**
     * Numeric twin of the overload above; codes keep the order in which they are appended.
     */
    private static void putToMap(Map<Long, DtcInterpreterRequestLookups> map, long ecuId, DtcInterpreterRequestNumericFaultCodes o) {
        DtcInterpreterRequestLookups item = map.get(ecuId);
        if (item == null) {
            item = new DtcInterpreterRequestLookups();
            map.put(ecuId, item);
            item.setEcuId(ecuId);
        }
        if (o != null) item.addNumericFaultCodesItem(o);
    }

    @Override
    protected void afterTaskDone(@Nullable DiagnosticTroubleCodes result) {

    }

    @Override
    public void start() {
        logger.atTrace().log("Starting.");
        if (!SDKExceptionUtils.areSatisfiedOrCallOnError(resultCallback,
                SDKExceptionUtils.Condition.INITIALIZED_SDK,
                SDKExceptionUtils.Condition.DEVICE_CONNECTED,
                SDKExceptionUtils.Condition.NOT_DURING_FIRMWARE_UPDATE,
                SDKExceptionUtils.Condition.NOT_DURING_BINDING)) return;

        getCoverageRelease();
    }

    /**
     * Fetches the diagnostic package version that selects the backend coverage. Both outcomes
     * continue to getDTC, so a missing release only adds a warning; on failure coverageRelease
     * keeps 0, which later steers proceedWithInterpretationOfCodes away from the backend.
     */
    private void getCoverageRelease() {
        logger.atTrace().log("Getting coverage release.");
        SDKApi.INSTANCE.getVehicleDataRepo().getDiagnosticPackageVersion(new TApiCallback<Integer>() {
            @Override
            public void onSuccess(Integer result) {
                logger.atDebug().log("Coverage release: ", result);
                coverageRelease = result;
                getDTC();
            }

            @Override
            public void onError(Throwable e) {
                warnings.add(DTCError.NO_COVERAGE_RELEASE.create());
                getDTC();
            }
        });
    }

    /**
     * Starts a DTCDownloader on the sampling scheduler with the payload mode captured in the
     * constructor. On success the data goes to the encrypted or unencrypted handler; an exception
     * from either handler, like a download error, becomes a NO_FAULT_CODES warning followed by
     * finish.
     */
    private void getDTC() {
        logger.atTrace().log("Getting DTC.");
        new DTCDownloader(SDKApi.INSTANCE.getSamplingScheduler(), encrypted, new TApiCallback<DTCData>() {
            @Override
            public void onSuccess(DTCData data) {
                logger.atTrace().log("Got DTC successfully.");
                try {
                    if (encrypted) {
                        onEncryptedDTCsReceived(data);
                    } else {
                        onUnencryptedDTCsReceived(data);
                    }
                } catch (Exception e) {
                    warnings.add(DTCError.NO_FAULT_CODES.causedBy(e));
                    finish();
                }
            }

            @Override
            public void onError(Throwable e) {
                logger.atTrace().log("Error in getting DTC.");
                warnings.add(DTCError.NO_FAULT_CODES.causedBy(e));
                // Here dtcData has not been set, so parseDtcData throws inside finish and the task
                // ends through onError rather than with a result.
                finish();
            }
        }).start();
    }

    /**
     * Buffers the stored, pending and numeric raw codes, each in its own try so one failure does
     * not block the others, then moves on to interpretation with the same data.
     */
    private void onUnencryptedDTCsReceived(DTCData dtcData) {
        tryToAddStoredCodesToDataRouterBuffer(dtcData);
        tryToAddPendingCodesToDataRouterBuffer(dtcData);
        tryToAddNumericCodesToDataRouterBuffer(dtcData);
        proceedWithInterpretationOfCodes(dtcData);
    }

    /**
     * Stores the download and picks the next step: null data is reported as an error, a coverage
     * release of 0 or less maps the lookups locally and finishes, and otherwise the VIN is fetched
     * before the backend request is built.
     */
    private void proceedWithInterpretationOfCodes(DTCData downloadedData) {
        this.dtcData = downloadedData;

        if (dtcData == null) {
            onError(DTCError.NO_FAULT_CODES.create());
        } else if (coverageRelease <= 0) {
            logger.atDebug().log("Empty CoverageRelease, interpretation not possible.");
            warnings.add(DTCError.NO_COVERAGE_RELEASE.create());
            // The backend is not asked without a coverage release, so manufacturer codes are
            // mapped straight from the grouped lookups and finish builds the result from them.
            manufacturerFaultCodes = InterpretedDTCDataMapper.asInterpretedData(toLookupRequest(dtcData.manufacturerFaultCodes));
            finish();
        } else {
            getVehicleVin();
        }
    }

    /**
     * Encrypted payloads are only forwarded to the data router buffer, not parsed here. The
     * callback gets an empty DiagnosticTroubleCodes with no warnings attached, and the VIN,
     * backend and finish steps do not run.
     */
    private void onEncryptedDTCsReceived(DTCData dtcData) {
        if (dtcData != null) {
            for (VehicleDataBufferItem vehicleDataBufferItem : getEncryptedDTCsItems(dtcData)) {
                SDKApi.INSTANCE.getDataRouterScheduler().addVehicleDataItemToBuffer(vehicleDataBufferItem);
            }
        }

        onSuccess(new DiagnosticTroubleCodes(new ArrayList<EmissionRelatedFaultCodes>(), new ArrayList<EmissionRelatedFaultCodes>(), new ManufacturerSpecificFaultCodes(new HashMap<Integer, List<NumericFaultCode>>())));

    }

    /**
     * Builds the encrypted buffer items, all stamped with one timestamp: the stored and pending
     * parameter arrays are always added, and each manufacturer response can add one
     * ENCRYPTED_DTC_NUMERIC item.
     */
    private List<VehicleDataBufferItem> getEncryptedDTCsItems(DTCData dtcData) {
        List<VehicleDataBufferItem> result = new ArrayList<>();


        final Date date = new Date();
        VehicleDataBufferItem vehicleDataBufferItemStored = new VehicleDataBufferItem(dtcData.storedEmmisionFaultCodesParams, date.getTime(), VehicleDataBufferItem.VehicleDataBufferItemType.ENCRYPTED_DTC_STORED);
        result.add(vehicleDataBufferItemStored);

        VehicleDataBufferItem vehicleDataBufferItemPending = new VehicleDataBufferItem(dtcData.pendingEmmisionFaultCodesParams, date.getTime(), VehicleDataBufferItem.VehicleDataBufferItemType.ENCRYPTED_DTC_PENDING);
        result.add(vehicleDataBufferItemPending);

        logger.atTrace().log("manufacturerFaultCodes: ", dtcData.manufacturerFaultCodes);
        logger.atTrace().log("manufacturerFaultCodesParams: ", dtcData.manufacturerFaultCodesParams);

        if (dtcData.manufacturerFaultCodes != null) {
            for (byte[] manufacturerFaultCodes : dtcData.manufacturerFaultCodes) {
                DongleResponse manufacturerResponse = DongleResponse.parse(manufacturerFaultCodes);

                // The first parameter byte is dropped and the rest is buffered; a response with
                // one or no parameter byte adds nothing. For example, 5 parameter bytes yield a
                // 4-byte item holding bytes 1 to 4.
                if (manufacturerResponse.params != null && manufacturerResponse.params.length > 1) {
                    byte[] params = Arrays.copyOfRange(manufacturerResponse.params, 1, manufacturerResponse.params.length);
                    VehicleDataBufferItem vehicleDataBufferItem = new VehicleDataBufferItem(params, date.getTime(), VehicleDataBufferItem.VehicleDataBufferItemType.ENCRYPTED_DTC_NUMERIC);
                    result.add(vehicleDataBufferItem);
                }
            }
        }

        return result;
    }

    /**
     * Fetches the VIN for the backend request; both outcomes continue to interpretData, so a
     * missing VIN only adds NO_VIN_AVAILABLE.
     */
    private void getVehicleVin() {
        logger.atTrace().log("Getting vehicle Vin.");
        SDKApi.INSTANCE.getVehicleDataRepo().getVehicleVin(new TApiCallback<String>() {
            @Override
            public void onSuccess(String result) {
                logger.atTrace().log("Got Vin successfully.");
                vehicleVin = result;
                if (vehicleVin == null) {
                    logger.atTrace().log("Vin is null.");
                    warnings.add(DTCError.NO_VIN_AVAILABLE.create());
                    vehicleVin = "";
                } else {
                    logger.atTrace().log("VIN: ", vehicleVin);
                }

                interpretData();
            }

            @Override
            public void onError(Throwable e) {
                logger.atTrace().log("Error while getting vin.");
                logger.atTrace().log("No vin available");
                warnings.add(DTCError.NO_VIN_AVAILABLE.create());
                interpretData();
            }
        });
    }


    /**
     * Builds the backend request with the user locale, VIN and both lookup kinds, then decides
     * whether to call the backend. It finishes early when no code source is ready, when the
     * network is unavailable, or when both lookup lists are empty.
     */
    private void interpretData() {
        logger.atTrace().log("Interpreting data.");
        dtcInterpreterRequest = new DtcInterpreterRequest();
        dtcInterpreterRequest.setUserLocale(AndroidUtils.getUserLocale(SDKApi.INSTANCE.getContext()));

        loadRealValues(dtcInterpreterRequest);

        // When no source is ready, finish runs before rawDataToResult, so manufacturerFaultCodes
        // is still unset and the result carries no manufacturer codes.
        if (ifCodesAreNotReadyToSend()) {
            logger.atTrace().log("Codes are not ready to send.");
            finish();
            return;
        }
        rawDataToResult(dtcInterpreterRequest);

        // With no network the result is built from the local mapping alone; no warning is added
        // for the missing network.
        if (!SDKApi.INSTANCE.isNetworkAvailable() || dtcInterpreterRequest == null) {
            finish();
            return;
        } else {

            // Either kind of lookup is enough to call the backend, so level 1 codes alone still
            // trigger the request.
            boolean isLookupLevel1list = (dtcInterpreterRequest.getLookupsLevel1() != null && !dtcInterpreterRequest.getLookupsLevel1().isEmpty());
            boolean isLookupList = (dtcInterpreterRequest.getLookups() != null && !dtcInterpreterRequest.getLookups().isEmpty());
            if (isLookupList || isLookupLevel1list) {
                sendDataToInterpret(dtcInterpreterRequest);
            } else {
                finish();
            }
        }
    }

    /**
     * Maps the grouped lookups to the public ManufacturerFaultCodes form with no backend data yet.
     */
    private void rawDataToResult(DtcInterpreterRequest dtcInterpreterRequest) {
        logger.atTrace().log("Changing raw data to Result.");
        manufacturerFaultCodes = InterpretedDTCDataMapper.asInterpretedData(dtcInterpreterRequest.getLookups());
    }

    /**
     * Fills the request from dtcData, which must be set. Level 1 lookups collect pending codes
     * first, then stored ones, with no de-duplication, so a code that is both pending and stored
     * is sent twice.
     */
    private void loadRealValues(final DtcInterpreterRequest dtcInterpreterRequest) {
        logger.atTrace().log("Loading RealValues");

        logger.atTrace().log("Setting vin....");
        dtcInterpreterRequest.setVin(vehicleVin);

        logger.atTrace().log("Setting lookups....");
        dtcInterpreterRequest.setLookups(toLookupRequest(dtcData.manufacturerFaultCodes));

        logger.atTrace().log("Setting lookups level 1....");
        {
            List<Code> lookupCodeList = new ArrayList<>();
            // pending
            try {
                // A parse failure loses only the rest of this source's codes; codes already added
                // stay, and the stored codes are still read.
                GetEmissionRelatedFaultCodesResponse pending = GetEmissionRelatedFaultCodesResponse.create(dtcData.pendingEmmisionFaultCodes);
                for (GetEmissionRelatedFaultCodesResponse.ECUs ecus : pending.faultCodesList) {
                    for (String fc : ecus.faultCodes)
                        lookupCodeList.add(new Code(fc));
                }
            } catch (Exception e) {
                logger.atWarning().withCause(e).log("Emission related pending fault codes parse failure.");
            }
            // stored
            try {
                GetEmissionRelatedFaultCodesResponse stored = GetEmissionRelatedFaultCodesResponse.create(dtcData.storedEmmisionFaultCodes);
                for (GetEmissionRelatedFaultCodesResponse.ECUs ecus : stored.faultCodesList) {
                    for (String fc : ecus.faultCodes)
                        lookupCodeList.add(new Code(fc));
                }
            } catch (Exception e) {
                logger.atWarning().withCause(e).log("Emission related fault stored codes parse failure.");
            }

            dtcInterpreterRequest.setLookupsLevel1(lookupCodeList);
        }
    }


    /**
     * Opens a new client session and sends the request with the coverage release. A reply merges
     * its definitions into manufacturerFaultCodes and finishes; a failed call becomes a network
     * warning, a coverage warning for a 404, or a NETWORK warning with its cause, and each case
     * still finishes with local data. Only a failure to get the client ends the task through
     * onError.
     */
    private void sendDataToInterpret(final DtcInterpreterRequest dtcInterpreterRequest) {
        logger.atTrace().log("Sending dtc data to interpret.");

        final DTCInterpreterClientSession dtcInterpreterClientSession = new DTCInterpreterClientSession(SDKApi.INSTANCE.getContext());

        dtcInterpreterClientSession.runOnClient(new TApiCallback<DTCInterpreterClient>() {
            @Override
            public void onSuccess(DTCInterpreterClient client) {

                client.dtcLookup(coverageRelease, dtcInterpreterRequest, new TApiCallback<DtcInterpreterResponse>() {
                    @Override
                    public void onSuccess(DtcInterpreterResponse result) {
                        logger.atTrace().log("Sending dtc data to interpret successfully");
                        dtcInterpreterResponse = result;
                        // dtcInterpreterResponse takes the reply as it is, null included; a null
                        // reply or one without definitions sends parseBackendResponse down its
                        // fallback branch.
                        InterpretedDTCDataMapper.combine(manufacturerFaultCodes, result != null ? result.getDtcDefinitions() : null);
                        finish();
                    }

                    @Override
                    public void onError(Throwable e) {
                        logger.atTrace().log("Error while ending dtc data to interpret.");
                        if (SDKExceptionUtils.isNetworkIssue(e)) {
                            warnings.add(DTCError.NETWORK.create());
                            finish();
                        } else if (SDKExceptionUtils.isBackend404(e)) {
                            logger.atInfo().withCause(e).log("Wrong coverage.");
                            warnings.add(DTCError.NO_COVERAGE_RELEASE.causedBy(e));
                            finish();
                        } else {
                            warnings.add(DTCError.NETWORK.causedBy(e));
                            finish();
                        }
                    }
                });
            }

            @Override
            public void onError(Throwable e) {
                DTCItemInterpreter.this.onError(e);
            }
        });
    }

    /**
     * Every non-error path ends here. An exception is reported once, through onError.
     */
    private void finish() {
        try {
            // The moving check runs when the result is built, so the warning reflects the vehicle
            // state at that moment, not when the codes were read.
            if (SDKApi.INSTANCE.isVehicleConnected() && SDKApi.INSTANCE.isVehicleMoving()) {
                warnings.add(DTCError.CAR_IS_NOT_STOPPED.create());
            }

            logger.atTrace().log("Finish.");
            // Any exception from parsing, including one caused by dtcData being null, is passed to
            // onError instead of a result.
            parseDtcData();
        } catch (Exception e) {
            onError(e);
        }
    }

    /**
     * Parses each non-empty emission array, logging failures without stopping, and then always
     * hands over to parseBackendResponse, which builds the result.
     */
    private void parseDtcData() {
        logger.atTrace().log("Parsing dtc data. Data to parse: ", dtcData);
        Map<Byte, String[]> storedEmmisionFaultCodes = new HashMap<>(2);
        if (Utils.isNotEmpty(dtcData.storedEmmisionFaultCodes)) {
            try {
                GetEmissionRelatedFaultCodesResponse parsedResponse = GetEmissionRelatedFaultCodesResponse.create(dtcData.storedEmmisionFaultCodes);
                if (Utils.isNotEmpty(parsedResponse.faultCodesList)) {
                    for (GetEmissionRelatedFaultCodesResponse.ECUs ecUs : parsedResponse.faultCodesList) {
                        storedEmmisionFaultCodes.put(ecUs.ecu, ecUs.faultCodes);
                    }
                } else {
                    logger.atInfo().log("Stored fault codes are empty.");

                }
            } catch (Exception e) {
                logger.atWarning().withCause(e).log("Error while interpretation of stored faultCodes.");
            }
        }
        Map<Byte, String[]> pendingEmmisionFaultCodes = new HashMap<>(2);
        if (Utils.isNotEmpty(dtcData.pendingEmmisionFaultCodes)) {
            try {
                GetEmissionRelatedFaultCodesResponse parsedResponse = GetEmissionRelatedFaultCodesResponse.create(dtcData.pendingEmmisionFaultCodes);
                if (Utils.isNotEmpty(parsedResponse.faultCodesList)) {
                    for (GetEmissionRelatedFaultCodesResponse.ECUs ecUs : parsedResponse.faultCodesList) {
                        pendingEmmisionFaultCodes.put(ecUs.ecu, ecUs.faultCodes);
                    }
                } else {
                    logger.atInfo().log("Stored fault codes are empty.");

                }
            } catch (Exception e) {
                logger.atWarning().withCause(e).log("Error while interpretation of stored faultCodes.");
            }
        }
        parseBackendResponse();
    }

    /**
     * Builds the DiagnosticTroubleCodes result and delivers it with onSuccess. Without usable
     * backend definitions, emission codes are listed raw and manufacturer codes as mapped; with
     * them, each code is matched to a definition by display code.
     */
    private void parseBackendResponse() {
        logger.atTrace().log("Parse backend response.");
        try {
            // A null response, or one with missing or empty definitions, takes the fallback
            // branch.
            if (dtcInterpreterResponse == null ||
                    (dtcInterpreterResponse != null &&
                            (dtcInterpreterResponse.getDtcDefinitions() == null ||
                                    dtcInterpreterResponse.getDtcDefinitions().isEmpty()))) {

                // If no value gets from backend then level 1 fault codes are represented by their own codes.

                dtcInterpreterResponse = new DtcInterpreterResponse();
                dtcInterpreterResponse.setDtcDefinitions(new ArrayList<DtcInterpreterResponseDtcDefinitions>());

                List<EmissionRelatedFaultCodes> emissionsRelatedPendingFaultCodesWithDescription_ = new ArrayList<>();
                List<EmissionRelatedFaultCodes> emissionsRelatedStoredFaultCodesWithDescription_ = new ArrayList<>();
                // Starts as an empty holder so the result has a manufacturer part even when an
                // exception cuts the parsing short.
                ManufacturerSpecificFaultCodes manufacturerSpecificfaultCodes_ = new ManufacturerSpecificFaultCodes(new HashMap<Integer, List<NumericFaultCode>>());

                try {
                    GetEmissionRelatedFaultCodesResponse pendingEmmisionFaultCodesResponse_ = GetEmissionRelatedFaultCodesResponse.create(dtcData.pendingEmmisionFaultCodes);
                    GetEmissionRelatedFaultCodesResponse storedEmmisionFaultCodesResponse_ = GetEmissionRelatedFaultCodesResponse.create(dtcData.storedEmmisionFaultCodes);
                    // Reads the list set by rawDataToResult or proceedWithInterpretationOfCodes;
                    // it is null when finish ran before either, and the null check below then
                    // leaves the manufacturer map empty.
                    List<ManufacturerFaultCodes> manufacturerFaultCodesResponse_ = manufacturerFaultCodes;


                    if (pendingEmmisionFaultCodesResponse_ != null && pendingEmmisionFaultCodesResponse_.faultCodesList != null) {
                        for (ECUs eCus : pendingEmmisionFaultCodesResponse_.faultCodesList) {
                            List<EmissionFaultCode> pendingEmmisionFaultCodesWithDescription = new ArrayList<>();
                            Integer ecuNumber = new Byte(eCus.ecu).intValue();

                            for (String pendingFaultCodes : eCus.faultCodes) {
                                // The numeric code stays null in this branch, since no definition
                                // supplies it.
                                Integer code = null;
                                String displayCode = pendingFaultCodes;
                                String codeShortDescription = pendingFaultCodes;
                                EmissionFaultCode emissionFaultCodes =
                                        new EmissionFaultCode(code, displayCode, codeShortDescription);
                                pendingEmmisionFaultCodesWithDescription.add(emissionFaultCodes);
                            }
                            EmissionRelatedFaultCodes pendingEmmisionRelatedFaultCodes =
                                    new EmissionRelatedFaultCodes(ecuNumber, pendingEmmisionFaultCodesWithDescription);
                            emissionsRelatedPendingFaultCodesWithDescription_.add(pendingEmmisionRelatedFaultCodes);
                        }
                    }

                    if (storedEmmisionFaultCodesResponse_ != null && storedEmmisionFaultCodesResponse_.faultCodesList != null) {
                        for (ECUs eCus : storedEmmisionFaultCodesResponse_.faultCodesList) {
                            List<EmissionFaultCode> storedEmmisionFaultCodesWithDescription = new ArrayList<>();
                            Integer ecuNumber = new Byte(eCus.ecu).intValue();
                            for (String storedFaultCodes : eCus.faultCodes) {
                                Integer code = null;
                                String displayCode = storedFaultCodes;
                                String codeShortDescription = storedFaultCodes;
                                EmissionFaultCode emissionFaultCodes =
                                        new EmissionFaultCode(code, displayCode, codeShortDescription);
                                storedEmmisionFaultCodesWithDescription.add(emissionFaultCodes);
                            }
                            EmissionRelatedFaultCodes storedEmmisionRelatedFaultCodes =
                                    new EmissionRelatedFaultCodes(ecuNumber, storedEmmisionFaultCodesWithDescription);
                            emissionsRelatedStoredFaultCodesWithDescription_.add(storedEmmisionRelatedFaultCodes);

                        }
                    }

                    List<NumericFaultCode> numericFaultCodes;
                    ManufacturerFaultCodes manufacturerFaultCodesInfo;
                    Map<Integer, List<NumericFaultCode>> manufacturerSpecificfaultCodesMap_ = new HashMap<>();

                    if (manufacturerFaultCodesResponse_ != null) {
                        for (ManufacturerFaultCodes entry : manufacturerFaultCodesResponse_) {

                            manufacturerFaultCodesInfo = entry;
                            Long ecuId = manufacturerFaultCodesInfo.ecuId;
                            numericFaultCodes = new ArrayList<>();
                            if (entry != null && entry.numericFaultCodes != null) {
                                for (ManufacturerFaultCode manufacturerFaultCode : entry.numericFaultCodes) {
                                    Integer faultCode = manufacturerFaultCode.faultCode;
                                    String displayCode = manufacturerFaultCode.displayCode;
                                    String codeDescription = manufacturerFaultCode.description;
                                    NumericFaultCode numericFaultCode = new NumericFaultCode(faultCode, displayCode, codeDescription);
                                    numericFaultCodes.add(numericFaultCode);
                                }
                            }
                            // The Long ECU id is narrowed to int to serve as the map key.
                            manufacturerSpecificfaultCodesMap_.put(ecuId.intValue(), numericFaultCodes);
                        }
                    }
                    manufacturerSpecificfaultCodes_ = new ManufacturerSpecificFaultCodes(manufacturerSpecificfaultCodesMap_);
                } catch (Exception e) {
                    // Logged at debug level only; the result is still delivered with the lists
                    // built before the exception.
                    logger.atDebug().withCause(e).log("Lack of some data in parsing DTC's ");
                }

                // The constructor takes stored codes first, then pending, then manufacturer, the
                // reverse of the order the emission lists were built in.
                this.dtcItem = new DiagnosticTroubleCodes(emissionsRelatedStoredFaultCodesWithDescription_, emissionsRelatedPendingFaultCodesWithDescription_, manufacturerSpecificfaultCodes_);
                this.dtcItem.setWarnings(warnings);
                onSuccess(this.dtcItem);

            } else {
                // The emission arrays are parsed again here, outside the inner try, so a parse
                // failure reaches the outer catch instead of giving a partial result.
                GetEmissionRelatedFaultCodesResponse pendingEmmisionFaultCodesResponse = GetEmissionRelatedFaultCodesResponse.create(dtcData.pendingEmmisionFaultCodes);
                GetEmissionRelatedFaultCodesResponse storedEmmisionFaultCodesResponse = GetEmissionRelatedFaultCodesResponse.create(dtcData.storedEmmisionFaultCodes);
                List<ManufacturerFaultCodes> manufacturerFaultCodesResponse = manufacturerFaultCodes;

                List<EmissionRelatedFaultCodes> emissionsRelatedPendingFaultCodesWithDescription = new ArrayList<>();
                List<EmissionRelatedFaultCodes> emissionsRelatedStoredFaultCodesWithDescription = new ArrayList<>();
                // Stays null if the inner try stops before the manufacturer loop completes; the
                // result is then built with null as its manufacturer part.
                ManufacturerSpecificFaultCodes manufacturerSpecificfaultCodes = null;

                try {
                    List<EmissionFaultCode> pendingEmmisionFaultCodesWithDescription;
                    EmissionRelatedFaultCodes pendingEmmisionRelatedFaultCodes;

                    if (pendingEmmisionFaultCodesResponse != null && pendingEmmisionFaultCodesResponse.faultCodesList != null) {
                        for (ECUs eCus : pendingEmmisionFaultCodesResponse.faultCodesList) {
                            pendingEmmisionFaultCodesWithDescription = new ArrayList<>();
                            Integer ecuNumber = new Byte(eCus.ecu).intValue();

                            for (String pendingFaultCodes : eCus.faultCodes) {
                                // A code with no matching definition is shown raw, with the
                                // display code as its own description. A display code takes the
                                // first definition that
                                // matches it (a numeric code can share it with a level 1 code).
                                boolean defined = false;
                                // Each code scans the whole definition list, so the cost grows
                                // with the number of codes times the number of definitions.
                                for (DtcInterpreterResponseDtcDefinitions dtcInterpreterResponseDtcDefinitions : dtcInterpreterResponse.getDtcDefinitions()) {
                                    if (pendingFaultCodes.equals(dtcInterpreterResponseDtcDefinitions.getDisplayCode())) {
                                        Integer code = dtcInterpreterResponseDtcDefinitions.getFaultCode();
                                        String displayCode = dtcInterpreterResponseDtcDefinitions.getDisplayCode();
                                        String codeShortDescription = dtcInterpreterResponseDtcDefinitions.getDescription();
                                        EmissionFaultCode emissionFaultCodes =
                                                new EmissionFaultCode(code, displayCode, codeShortDescription);
                                        pendingEmmisionFaultCodesWithDescription.add(emissionFaultCodes);
                                        defined = true;
                                        break;
                                    }
                                }
                                if (!defined) {
                                    pendingEmmisionFaultCodesWithDescription.add(new EmissionFaultCode((Integer) null, pendingFaultCodes, pendingFaultCodes));
                                }
                            }
                            pendingEmmisionRelatedFaultCodes =
                                    new EmissionRelatedFaultCodes(ecuNumber, pendingEmmisionFaultCodesWithDescription);
                            emissionsRelatedPendingFaultCodesWithDescription.add(pendingEmmisionRelatedFaultCodes);
                        }
                    }

                    List<EmissionFaultCode> storedEmmisionFaultCodesWithDescription;
                    EmissionRelatedFaultCodes storedEmmisionRelatedFaultCodes;

                    if (storedEmmisionFaultCodesResponse != null && storedEmmisionFaultCodesResponse.faultCodesList != null) {
                        for (ECUs eCus : storedEmmisionFaultCodesResponse.faultCodesList) {
                            storedEmmisionFaultCodesWithDescription = new ArrayList<>();
                            Integer ecuNumber = new Byte(eCus.ecu).intValue();
                            for (String storedFaultCodes : eCus.faultCodes) {
                                boolean defined = false;
                                for (DtcInterpreterResponseDtcDefinitions dtcInterpreterResponseDtcDefinitions : dtcInterpreterResponse.getDtcDefinitions()) {
                                    if (storedFaultCodes.equals(dtcInterpreterResponseDtcDefinitions.getDisplayCode())) {
                                        Integer code = dtcInterpreterResponseDtcDefinitions.getFaultCode();
                                        String displayCode = dtcInterpreterResponseDtcDefinitions.getDisplayCode();
                                        String codeShortDescription = dtcInterpreterResponseDtcDefinitions.getDescription();
                                        EmissionFaultCode emissionFaultCodes =
                                                new EmissionFaultCode(code, displayCode, codeShortDescription);
                                        storedEmmisionFaultCodesWithDescription.add(emissionFaultCodes);
                                        defined = true;
                                        break;
                                    }
                                }
                                if (!defined) {
                                    storedEmmisionFaultCodesWithDescription.add(new EmissionFaultCode((Integer) null, storedFaultCodes, storedFaultCodes));
                                }
                            }
                            storedEmmisionRelatedFaultCodes =
                                    new EmissionRelatedFaultCodes(ecuNumber, storedEmmisionFaultCodesWithDescription);
                            emissionsRelatedStoredFaultCodesWithDescription.add(storedEmmisionRelatedFaultCodes);
                        }
                    }

                    List<NumericFaultCode> numericFaultCodes;
                    ManufacturerFaultCodes manufacturerFaultCodesInfo;
                    Map<Integer, List<NumericFaultCode>> manufacturerSpecificfaultCodesMap = new HashMap<>();

                    for (ManufacturerFaultCodes entry : manufacturerFaultCodesResponse) {

                        manufacturerFaultCodesInfo = entry;
                        Long ecuId = manufacturerFaultCodesInfo.ecuId;
                        numericFaultCodes = new ArrayList<>();
                        if (entry != null && entry.numericFaultCodes != null) {
                            for (ManufacturerFaultCode manufacturerFaultCode : entry.numericFaultCodes) {
                                boolean defined = false;
                                for (DtcInterpreterResponseDtcDefinitions dtcInterpreterResponseDtcDefinitions : dtcInterpreterResponse.getDtcDefinitions()) {
                                    // A manufacturer code matches on its mapped display code;
                                    // without a match it keeps the code, display code and
                                    // description it already had from the mapper or combine, not
                                    // the raw code.
                                    if (manufacturerFaultCode.displayCode.equals(dtcInterpreterResponseDtcDefinitions.getDisplayCode())) {
                                        Integer faultCode = dtcInterpreterResponseDtcDefinitions.getFaultCode();
                                        String displayCode = dtcInterpreterResponseDtcDefinitions.getDisplayCode();
                                        String codeDescription = dtcInterpreterResponseDtcDefinitions.getDescription();
                                        NumericFaultCode numericFaultCode = new NumericFaultCode(faultCode, displayCode, codeDescription);
                                        numericFaultCodes.add(numericFaultCode);
                                        defined = true;
                                        break;
                                    }
                                }
                                if (!defined) {
                                    numericFaultCodes.add(new NumericFaultCode(manufacturerFaultCode.faultCode, manufacturerFaultCode.displayCode, manufacturerFaultCode.description));
                                }
                            }
                        }
                        manufacturerSpecificfaultCodesMap.put(ecuId.intValue(), numericFaultCodes);
                    }
                    manufacturerSpecificfaultCodes = new ManufacturerSpecificFaultCodes(manufacturerSpecificfaultCodesMap);
                } catch (Exception e) {
                    logger.atDebug().withCause(e).log("Lack of some data in parsing DTC's ");
                }

                // The gathered warnings are attached here, as in the fallback branch, before
                // onSuccess.
                this.dtcItem = new DiagnosticTroubleCodes(emissionsRelatedStoredFaultCodesWithDescription, emissionsRelatedPendingFaultCodesWithDescription, manufacturerSpecificfaultCodes);
                this.dtcItem.setWarnings(warnings);
                onSuccess(this.dtcItem);
            }
        } catch (Exception e) {
            // Reached when an emission array fails to parse or an exception escapes a branch: the
            // caller still gets a success, with empty lists and NO_FAULT_CODES added to the new
            // item's warnings. The warnings gathered during the run are not set on it.
            DiagnosticTroubleCodes item = new DiagnosticTroubleCodes(new ArrayList<EmissionRelatedFaultCodes>(), new ArrayList<EmissionRelatedFaultCodes>(), new ManufacturerSpecificFaultCodes(new HashMap<Integer, List<NumericFaultCode>>()));
            item.getDTCWarnings().add(DTCError.NO_FAULT_CODES.create());
            onSuccess(item);
        }
    }

    /**
     * Returns true only when none of the three sources has usable data. Manufacturer codes count
     * as ready only with more than one response, and each emission array only when non-empty and
     * parsed with an OK response. For example, one manufacturer response, an empty pending array
     * and a stored array that parses as not OK give true, so interpretData finishes without
     * calling the backend.
     */
    private boolean ifCodesAreNotReadyToSend() {
        logger.atTrace().log("Getting if codes are not ready to send.");
        Boolean level2Codes = true;
        if (dtcData.manufacturerFaultCodes != null) {
            int size = dtcData.manufacturerFaultCodes.size();
            if (size > 1) {
                logger.atInfo().log("Got OK response from manufacturerFaultCodes: ", size);
                level2Codes = false;
            }
        }
        Boolean level1CodesPending = true;
        if (dtcData.pendingEmmisionFaultCodes.length > 0) {
            GetEmissionRelatedFaultCodesResponse fromParse = GetEmissionRelatedFaultCodesResponse.create(dtcData.pendingEmmisionFaultCodes);
            if (fromParse.response == EDongleResponse.OK) {
                logger.atInfo().log("Got OK response from pendingEmmisionFaultCodes: {}, response: ", fromParse.response, fromParse);
                level1CodesPending = false;
            }
        }

        Boolean level1CodesStored = true;
        if (dtcData.storedEmmisionFaultCodes.length > 0) {
            GetEmissionRelatedFaultCodesResponse fromParse = GetEmissionRelatedFaultCodesResponse.create(dtcData.storedEmmisionFaultCodes);
            if (fromParse.response == EDongleResponse.OK) {
                logger.atInfo().log("Got OK response from storedEmmisionFaultCodes: {}, response: ", fromParse.response, fromParse);
                level1CodesStored = false;
            }
        }

        return level1CodesPending && level1CodesStored && level2Codes;
    }


}
