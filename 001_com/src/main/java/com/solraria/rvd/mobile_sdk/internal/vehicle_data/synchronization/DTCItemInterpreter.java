/*
 * Builds a DTCItem describing a vehicle's diagnostic trouble codes through a chain of asynchronous
 * callbacks. The chain checks SDK preconditions, fetches the coverage release, downloads raw DTC
 * data and fetches the VIN. Then, when there is data and a network, it asks a backend interpreter
 * client to describe the codes. Each step starts the next one from its callback, and the fields
 * carry the shared state between steps: coverage release, downloaded data, VIN, request, response
 * and the growing warnings list. Most failures add a warning and continue to finish, which decodes
 * the emission and manufacturer codes, matches them to backend definitions by display code and
 * delivers the item through onSuccess. The task's onError is reached when obtaining the
 * interpreter client fails or when an exception escapes parseDtcData.
 */
package com.solraria.rvd.mobile_sdk.internal.vehicle_data.synchronization;

import android.support.annotation.Nullable;

import com.solraria.rvd.mobile_sdk.DTCItem;
import com.solraria.rvd.mobile_sdk.ManufacturerFaultCode;
import com.solraria.rvd.mobile_sdk.ManufacturerFaultCodes;
import com.solraria.rvd.mobile_sdk.TApiCallback;
import com.solraria.rvd.mobile_sdk.errors.DTCError;
import com.solraria.rvd.mobile_sdk.errors.SDKExceptionCategory;
import com.solraria.rvd.mobile_sdk.internal.SDKApi;
import com.solraria.rvd.mobile_sdk.internal.api.binding.DTCInterpreterClient;
import com.solraria.rvd.mobile_sdk.internal.api.binding.model.Code;
import com.solraria.rvd.mobile_sdk.internal.api.binding.model.DtcInterpreterRequest;
import com.solraria.rvd.mobile_sdk.internal.api.binding.model.DtcInterpreterRequestBitmappedFaultCodes;
import com.solraria.rvd.mobile_sdk.internal.api.binding.model.DtcInterpreterRequestLookups;
import com.solraria.rvd.mobile_sdk.internal.api.binding.model.DtcInterpreterRequestNumericFaultCodes;
import com.solraria.rvd.mobile_sdk.internal.api.binding.model.DtcInterpreterResponse;
import com.solraria.rvd.mobile_sdk.internal.api.binding.model.DtcInterpreterResponseDtcDefinitions;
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
import com.solraria.rvd.mobile_sdk.internal.vdc_configuration.domain.DTCErrorType;
import com.solraria.rvd.mobile_sdk.internal.vehicle_data.synchronization.model.DTCData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A ResultTask that yields one DTCItem once start is called. Each instance holds the state of one
 * run: fields such as warnings are only ever appended to, never cleared.
 */
public class DTCItemInterpreter extends ResultTask<DTCItem> {
	/**
	 * Used both as the tag for the static MobileLogger calls and as the value returned by
	 * componentCode.
	 */
	private static final String TAG = "VEHD";

	/**
	 * When true, interpretData fills the request from mockValues instead of from the downloaded
	 * data.
	 */
	private static final boolean DEV_USE_TEST_MANUFACTURER_FAULT_CODES = false;

	/**
	 * Per-ECU manufacturer codes in result form. They are set from the raw lookups before any
	 * backend call (in rawDataToResult or on the no-coverage path) and passed to combine along
	 * with the backend definitions. parseBackendResponse reads them. They are not set by this run
	 * when interpretData finishes early because no codes are ready.
	 */
	private List<ManufacturerFaultCodes> manufacturerFaultCodes;

	/**
	 * Stays null when the VIN lookup fails, and becomes an empty string when it succeeds with
	 * null; it is copied into the request as it stands.
	 */
	private String vehicleVin;
	/**
	 * Downloaded DTC data
	 */
	private DTCData dtcData;
	/**
	 * Built fresh in interpretData; read by sendDataToInterpret and combineAllCodes.
	 */
	private DtcInterpreterRequest dtcInterpreterRequest;
	/**
	 * Set only when the backend call succeeds. parseBackendResponse replaces a null or
	 * definition-less response with an empty one.
	 */
	private DtcInterpreterResponse dtcInterpreterResponse;
	private DTCItem dtcItem;
	/**
	 * Collects non-fatal problems from every step. The list is attached to the final DTCItem, so a
	 * successful result still reports what went wrong along the way.
	 */
	private List<SDKExceptionCategory.DTCError> warnings = new ArrayList<>();

	/**
	 * Stays 0 when the package version call fails. Any value of 0 or below makes getDTC skip the
	 * VIN lookup and the backend; otherwise the value is passed to dtcLookup.
	 */
	private int coverageRelease;

	private boolean encrypted;

	/**
	 * Delegates with encrypted set to false; the callback may be null.
	 */
	public DTCItemInterpreter(@Nullable TApiCallback<DTCItem> callback) {
		this(callback, false);
	}

	public DTCItemInterpreter(@Nullable TApiCallback<DTCItem> callback, boolean encrypted) {
		super(callback, null, new String[] { "DTC_I" });
	}

	@Override
	public void start() {

		t("start");

		// When any of the four conditions fails, nothing else in the chain runs; the helper is
		// handed resultCallback to report the failed condition.
		if (!SDKExceptionUtils.areSatisfiedOrCallOnError(resultCallback, SDKExceptionUtils.Condition.INITIALIZED_SDK,
				SDKExceptionUtils.Condition.DEVICE_CONNECTED, SDKExceptionUtils.Condition.NOT_DURING_FIRMWARE_UPDATE,
				SDKExceptionUtils.Condition.NOT_DURING_BINDING)) {
			return;
		}

		// First step of the chain; each later step is started from the callback of the step before
		// it.
		getCoverageRelease();
	}

	/**
	 * Download RVD coverage release
	 */
	private void getCoverageRelease() {

		t("getCoverageRelease");

		// Both outcomes continue to getDTC. A failure only records a warning and leaves
		// coverageRelease at 0, which getDTC then treats as no coverage.
		SDKApi.INSTANCE.getVehicleDataRepo().getDiagnosticPackageVersion(new TApiCallback<Integer>() {
			@Override
			public void onSuccess(Integer item) {

				d("CoverageRelease: " + item);
				coverageRelease = item;
				getDTC();
			}

			@Override
			public void onError(Throwable cause) {
				warnings.add(SDKExceptionCategory.DTCErrorType.NO_COVERAGE_RELEASE.wrapSDKError(new DTCError(DTCErrorType.NO_COVERAGE_RELEASE)));
				getDTC();
			}
		});
	}

	private void getDTC() {

		t("getDTC");

		// Downloads the raw DTC data. Its callback either ends the chain at finish or continues to
		// getVehicleVin.
		DTCDownloader downloader = new DTCDownloader(SDKApi.INSTANCE.getSamplingScheduler(), false,
				new TApiCallback<DTCData>() {
					@Override
					public void onSuccess(DTCData result) {

						t("getDTC.onSuccess");

						dtcData = result;
						// A null download is treated as a download failure. The onError called
						// here is this anonymous callback's own method, which records
						// NO_FAULT_CODES and finishes; it is not the task's onError.
						if (dtcData == null) {
							onError(SDKExceptionCategory.DTCErrorType.NO_FAULT_CODES.getSDKException());
							return;
						}

						// Without a coverage release no interpretation is possible
						if (coverageRelease <= 0) {
							d("Empty CoverageRelease, interpretation not possible.");

							warnings.add(SDKExceptionCategory.DTCErrorType.NO_COVERAGE_RELEASE.wrapSDKError(new DTCError(DTCErrorType.NO_COVERAGE_RELEASE)));
							// The manufacturer codes are still mapped from the raw lookups, so the
							// result lists them even though finish is reached without a request
							// being built.
							manufacturerFaultCodes = InterpretedDTCDataMapper.asInterpretedData(toLookupRequest(dtcData.manufacturerFaultCodes));
							finish();
							return;
						} else {
							getVehicleVin();
						}

					}

					@Override
					public void onError(Throwable cause) {
						t("getDTC.onError");
						warnings.add(SDKExceptionCategory.DTCErrorType.NO_FAULT_CODES.addCauseAndGetSDKException(cause));
						finish();
					}
				});

		downloader.start();

	}

	private void getVehicleVin() {

		t("getVehicleVin");

		// A missing VIN is not fatal: both outcomes record NO_VIN_AVAILABLE when there is no VIN
		// and go on to interpretData.
		SDKApi.INSTANCE.getVehicleDataRepo().getVehicleVin(new TApiCallback<String>() {
			@Override
			public void onSuccess(String item) {
				t("getVehicleVin.onSuccess");

				vehicleVin = item;
				// A null VIN becomes an empty string, so the request carries a non-null value. On
				// the error path below, the field stays null.
				if(vehicleVin == null){
					t("Null vin");
					warnings.add(SDKExceptionCategory.DTCErrorType.NO_VIN_AVAILABLE.wrapSDKError(new DTCError(DTCErrorType.NO_VIN_AVAILABLE)));
					vehicleVin="";
				}else {
					t("VIN:" + vehicleVin);
				}
				interpretData();
			}

			@Override
			public void onError(Throwable cause) {
				t("getVehicleVin.onError");
				//Does not have to be available.
				t("No vin available");
				warnings.add(SDKExceptionCategory.DTCErrorType.NO_VIN_AVAILABLE.wrapSDKError(new DTCError(DTCErrorType.NO_VIN_AVAILABLE)));
				interpretData();

			}
		});

	}

	private void interpretData() {

		t("interpretData");

		// A fresh request is built on every run; the locale comes from the SDK's Android context.
		dtcInterpreterRequest = new DtcInterpreterRequest();
		dtcInterpreterRequest.setUserLocale(AndroidUtils.getUserLocale(SDKApi.INSTANCE.getContext()));
		if (DEV_USE_TEST_MANUFACTURER_FAULT_CODES) {
			mockValues(dtcInterpreterRequest);
		} else {
			loadRealValues(dtcInterpreterRequest);
		}

		// When no source has usable codes, the backend is skipped. finish then runs with
		// manufacturerFaultCodes not set by this run.
		if (ifCodesAreNotReadyToSend()) {
			t("Codes are not ready to send");
			finish();
			return;
		}

		// The raw lookups are mapped into manufacturerFaultCodes before any network call. An
		// offline run or a failed backend call therefore still returns the manufacturer codes.
		rawDataToResult(dtcInterpreterRequest);

		// Without a network, the result is built from the raw codes alone.
		if (SDKApi.INSTANCE.getNetworkStatus()) {
			sendDataToInterpret(dtcInterpreterRequest);
		} else {
			finish();
		}
	}

	/**
	 * Maps the request's manufacturer lookups, built by toLookupRequest, into the
	 * ManufacturerFaultCodes list that parseBackendResponse later reads.
	 */
	private void rawDataToResult(DtcInterpreterRequest dtcInterpreterRequest) {
		t("rawDataToResult");

		manufacturerFaultCodes = InterpretedDTCDataMapper.asInterpretedData(dtcInterpreterRequest.getLookups());

	}

	/**
	 * Copies the VIN, the manufacturer lookups and every emission code into the request. Level-1
	 * lookups hold the pending codes first, then the stored ones, flattened across ECUs, so the
	 * originating ECU is not sent. A code present in both lists is sent twice.
	 */
	private void loadRealValues(DtcInterpreterRequest dtcInterpreterRequest) {

		t("loadRealValues");
		t("Setting vin....");
		dtcInterpreterRequest.setVin(vehicleVin);

		t("Setting lookups....");
		// dtcData is non-null here because getDTC reaches getVehicleVin only after its null check.
		dtcInterpreterRequest.setLookups(toLookupRequest(dtcData.manufacturerFaultCodes));

		t("Setting lookups level 1....");
		List<Code> lookupsLevel1 = new ArrayList<>();

		GetEmissionRelatedFaultCodesResponse pendingResponse = GetEmissionRelatedFaultCodesResponse
				.create(dtcData.pendingEmmisionFaultCodes);
		for (GetEmissionRelatedFaultCodesResponse.ECUs records : pendingResponse.faultCodesList) {
			for (String pCode : records.faultCodes) {
				lookupsLevel1.add(new Code(pCode));
			}
		}
		GetEmissionRelatedFaultCodesResponse storedResponse = GetEmissionRelatedFaultCodesResponse
				.create(dtcData.storedEmmisionFaultCodes);
		for (GetEmissionRelatedFaultCodesResponse.ECUs records : storedResponse.faultCodesList) {
			for (String pCode : records.faultCodes) {
				lookupsLevel1.add(new Code(pCode));
			}
		}

		dtcInterpreterRequest.setLookupsLevel1(lookupsLevel1);
	}

	/**
	 * Two nested asynchronous steps: first a DTCInterpreterClient is obtained from a new session,
	 * then dtcLookup is called with the coverage release and the request.
	 */
	private void sendDataToInterpret(final DtcInterpreterRequest dtcInterpreterRequest) {

		t("sendDataToInterpret");

		DTCInterpreterClientSession session = new DTCInterpreterClientSession(SDKApi.INSTANCE.getContext());

		session.runOnClient(new TApiCallback<DTCInterpreterClient>() {

			@Override
			public void onSuccess(DTCInterpreterClient result) {
				result.dtcLookup(coverageRelease, dtcInterpreterRequest,
						new TApiCallback<DtcInterpreterResponse>() {
							@Override
							public void onSuccess(DtcInterpreterResponse result) {

								t("sendDataToInterpret.onSuccess");
								dtcInterpreterResponse = result;
								// Passes the backend definitions to combine together with
								// manufacturerFaultCodes before finish; a null response passes
								// null definitions.
								InterpretedDTCDataMapper.combine(manufacturerFaultCodes,
										result != null ? result.getDtcDefinitions() : null);

								finish();
							}

							@Override
							public void onError(Throwable e) {
								t("sendDataToInterpret.onError");
								// Every backend failure records a warning and still finishes, so
								// the caller gets the raw codes. A network issue gives a NETWORK
								// warning without the cause. A 404 is logged as a wrong coverage
								// release and recorded as NO_COVERAGE_RELEASE with its cause. Any
								// other error gives a NETWORK warning carrying the cause.
								if (ErrorHelper.isNetworkIssue(e)) {
									warnings.add(SDKExceptionCategory.DTCErrorType.NETWORK.wrapSDKError(new DTCError(DTCErrorType.BACKEND_ERROR)));
									finish();
								} else if (ErrorHelper.isBackend404(e)) {
									i("Wrong coverage: " + e);
									warnings.add(SDKExceptionCategory.DTCErrorType.NO_COVERAGE_RELEASE.addCauseAndWrapSDKError(e, new DTCError(DTCErrorType.BACKEND_ERROR)));
									finish();
								} else {
									warnings.add(SDKExceptionCategory.DTCErrorType.NETWORK.addCauseAndWrapSDKError(e, new DTCError(DTCErrorType.BACKEND_ERROR)));
									finish();
								}
							}
						});
			}

			@Override
			public void onError(Throwable cause) {
				// Without a client, no result is built and the task fails. The qualified this is
				// needed because a bare onError here would resolve to this callback's own method.
				DTCItemInterpreter.this.onError(cause);
			}
		});

	}

	/**
	 * Decodes each raw manufacturer-specific response and groups its codes by ECU id, one lookup
	 * per ECU. Responses that are not OK, lack an end-of-message flag, or are flagged
	 * EndOfMessages add nothing. An exception stops parsing at that response but keeps the lookups
	 * already gathered; a null list yields an empty result. Result order follows HashMap
	 * iteration, not input order.
	 */
	static List<DtcInterpreterRequestLookups> toLookupRequest(List<byte[]> manufacturerFaultCodes) {
		MobileLogger.t(TAG, null, "toLookupRequest", "DTC_I");

		Map<Long, DtcInterpreterRequestLookups> ecuMap = new HashMap<>();
		try {
			for (byte[] currentOutput : manufacturerFaultCodes) {
				GetManufacturerSpecificFaultCodesResponse response = GetManufacturerSpecificFaultCodesResponse.create(currentOutput);
				if (response.response == EDongleResponse.OK && (response.endOfMessageFlag != null)) {
					if (response.endOfMessageFlag != EEndOfMessageFlag.EndOfMessages) {
						// access to data
						switch (response.faultCodeResponseData.faultCodeResponseType) {
							case Numeric_Fault_Codes:
								if (response.faultCodeResponseData.numericFaultCode != null) {
									if (Utils.isNotEmpty(response.faultCodeResponseData.numericFaultCode.faultCodes)) {
										for (FaultCodeResponseData.FaultCodeRecord fcRec : response.faultCodeResponseData.numericFaultCode
												.faultCodes) {
											DtcInterpreterRequestNumericFaultCodes fc = new DtcInterpreterRequestNumericFaultCodes();
											// Record fields are cast to int for the request model,
											// and the request data is always sent empty.
											fc.setFaultCode((int) fcRec.faultCode);
											fc.setRequestData("");
											fc.setStatus((int) fcRec.faultCodeStatus);
											fc.setType((int) fcRec.faultCodeType);

											// Records from the same ECU, even across separate
											// responses, accumulate in one lookup.
											putToMap(ecuMap, response.faultCodeResponseData.numericFaultCode.ecuId, fc);
										}
									} else {
										// Registers the ECU with no codes, so an ECU that answered
										// with an empty list still appears in the request.
										putToMap(ecuMap, response.faultCodeResponseData.numericFaultCode.ecuId, (DtcInterpreterRequestNumericFaultCodes) null);
									}
								} else {
									MobileLogger.w(TAG, null, "Empty numericFaultCode from parsed response!", null, "DTC_I");
								}

								break;
							case Bitmapped_Fault_Codes:
								if (response.faultCodeResponseData.bitmappedFaultCode != null) {
									if (Utils.isNotEmpty(response.faultCodeResponseData.bitmappedFaultCode.responses)) {
										for (FaultCodeResponseData.ResponseRecord record : response.faultCodeResponseData.bitmappedFaultCode.responses) {
											DtcInterpreterRequestBitmappedFaultCodes fc = new DtcInterpreterRequestBitmappedFaultCodes();
											fc.setResponseLength((int) record.responseLength);
											// The raw bitmap bytes are sent Base64-encoded,
											// together with their declared length.
											fc.setResponseData(AndroidUtils.base64_encode(record.response));
											putToMap(ecuMap, response.faultCodeResponseData.bitmappedFaultCode.ecuId, fc);
										}
									} else {
										putToMap(ecuMap, response.faultCodeResponseData.bitmappedFaultCode.ecuId, (DtcInterpreterRequestBitmappedFaultCodes) null);
									}
								} else {
									MobileLogger.w(TAG, null, "Empty bitmappedFaultCode from parsed response!", null, "DTC_I");
								}
								break;
							default:
								break;
						}
					}
				} else {
					MobileLogger.w(TAG, null, "Response is not OK, or empty EndOfMessageFlag", null, "DTC_I");
					continue;
				}
			}
		} catch (Exception e) {
			MobileLogger.w(TAG, null, "Error during parsing response: " + e.getMessage(), e, "DTC_I");
		}
		// Holds exactly one lookup per distinct ECU id.
		List<DtcInterpreterRequestLookups> result = new ArrayList<>(ecuMap.size());

		for (Long iEcu : ecuMap.keySet()) {
			result.add(ecuMap.get(iEcu));
		}

		return result;
	}

	/**
	 * Gets the ECU's lookup, creating it and setting its id on first use, then appends the record.
	 * A null record only makes sure the entry exists.
	 */
	private static void putToMap(Map<Long, DtcInterpreterRequestLookups> ecuMap, long ecuId, DtcInterpreterRequestBitmappedFaultCodes record) {
		DtcInterpreterRequestLookups req = ecuMap.get(ecuId);
		if (req == null) {
			req = new DtcInterpreterRequestLookups();
			ecuMap.put(ecuId, req);
			req.setEcuId(ecuId);
		}
		if (record != null)
			req.addBitmappedFaultCodesItem(record);
	}

	/**
	 * Numeric counterpart of the overload above: the same get-or-create step, then the record goes
	 * to the numeric list.
	 */
	private static void putToMap(Map<Long, DtcInterpreterRequestLookups> ecuMap, long ecuId, DtcInterpreterRequestNumericFaultCodes record) {
		DtcInterpreterRequestLookups req = ecuMap.get(ecuId);
		if (req == null) {
			req = new DtcInterpreterRequestLookups();
			ecuMap.put(ecuId, req);
			req.setEcuId(ecuId);
		}
		if (record != null)
			req.addNumericFaultCodesItem(record);
	}

	/**
	 * Every path that produces a result passes through here, since onSuccess is called only from
	 * parseBackendResponse. The moving-car check runs at this point, so it reflects the state when
	 * the result is built. Any exception from parsing goes to the task's onError instead of
	 * producing a result.
	 */
	private void finish() {
		if (SDKApi.INSTANCE.isCarMoving()) {
			warnings.add(SDKExceptionCategory.DTCErrorType.CAR_IS_NOT_STOPPED.getSDKException());
		}

		t("finish");
		try {
			parseDtcData();
		} catch (Exception e) {
			onError(e);
		}
	}

	/**
	 * Parses DTC data
	 */
	private void parseDtcData() {

		t("parseDtcData");

		// Decodes the stored and pending emission responses into maps keyed by ECU byte. A
		// decoding failure is only logged, and parseBackendResponse, which decodes the same data
		// again, still runs.
		Map<Byte, String[]> storedEmmisionFaultCodes = new HashMap<>(2);
		if (Utils.isNotEmpty(dtcData.storedEmmisionFaultCodes)) {
			try {
				GetEmissionRelatedFaultCodesResponse emissionRelatedFaultCodesResponse = GetEmissionRelatedFaultCodesResponse
						.create(dtcData.storedEmmisionFaultCodes);

				if (Utils.isNotEmpty(emissionRelatedFaultCodesResponse.faultCodesList)) {
					for (GetEmissionRelatedFaultCodesResponse.ECUs records : emissionRelatedFaultCodesResponse.faultCodesList) {

						// A repeated ECU byte keeps only its last code array.
						storedEmmisionFaultCodes.put(records.ecu, records.faultCodes);

					}
				} else {
					i("Empty stored faultCodes");
				}
			} catch (Exception e) {
				w("Error while interpretation of stored faultCodes: " + e.getMessage(), e);
			}
		}

		Map<Byte, String[]> pendingEmmisionFaultCodes = new HashMap<>(2);
		// parse list of current emission related fault codes
		if (Utils.isNotEmpty(dtcData.pendingEmmisionFaultCodes)) {
			try {
				GetEmissionRelatedFaultCodesResponse emissionRelatedFaultCodesResponse = GetEmissionRelatedFaultCodesResponse
						.create(dtcData.pendingEmmisionFaultCodes);

				if (Utils.isNotEmpty(emissionRelatedFaultCodesResponse.faultCodesList)) {
					for (GetEmissionRelatedFaultCodesResponse.ECUs records : emissionRelatedFaultCodesResponse.faultCodesList) {
						pendingEmmisionFaultCodes.put(records.ecu, records.faultCodes);
					}
				} else {
					i("Empty stored faultCodes");
				}
			} catch (Exception e) {
				w("Error while interpretation of stored faultCodes: " + e.getMessage(), e);
			}
		}

		parseBackendResponse();
	}

	/**
	 * Builds the DTCItem in one of two branches and delivers it through onSuccess. Both branches
	 * decode the pending and stored emission responses per ECU and read manufacturerFaultCodes.
	 * They differ only in whether backend definitions are matched by display code. An exception
	 * outside the inner try blocks yields an empty item that carries only NO_FAULT_CODES.
	 */
	private void parseBackendResponse() {
		t("parseBackendResponse");
		try {
			// A missing response or missing or empty definitions falls back to reporting the raw
			// codes, each using the code text as both its display code and its description.
			if ((null == dtcInterpreterResponse || (dtcInterpreterResponse != null && (dtcInterpreterResponse.getDtcDefinitions() == null || dtcInterpreterResponse.getDtcDefinitions().isEmpty())))) {

				// No interpreted definitions: the raw codes are reported as they are
				List<DtcInterpreterResponseDtcDefinitions> codesList = new ArrayList<>();
				// Replaces a null response with an empty one, so dtcInterpreterResponse is
				// non-null after this branch.
				dtcInterpreterResponse = new DtcInterpreterResponse();
				dtcInterpreterResponse.setDtcDefinitions(codesList);
				List<DTCItem.EmissionRelatedFaultCodes> emissionsRelatedPendingFaultCodes = null;
				List<DTCItem.EmissionRelatedFaultCodes> emissionsRelatedStoredFaultCodes = null;
				emissionsRelatedPendingFaultCodes = new ArrayList<>();
				emissionsRelatedStoredFaultCodes = new ArrayList<>();
				DTCItem.ManufacturerSpecificFaultCodes manufacturerSpecificFaultCodes = null;
				// Pre-filled with an empty map so the item still has a manufacturer part if the
				// inner try below throws. One such case is iterating manufacturerFaultCodes when
				// it was never set.
				manufacturerSpecificFaultCodes = new DTCItem.ManufacturerSpecificFaultCodes(new HashMap<Integer, List<DTCItem.NumericFaultCode>>());
				try {

					GetEmissionRelatedFaultCodesResponse pendingEmmisionFaultCodesResponse = GetEmissionRelatedFaultCodesResponse
							.create(dtcData.pendingEmmisionFaultCodes);
					GetEmissionRelatedFaultCodesResponse storedEmmisionFaultCodesResponse = GetEmissionRelatedFaultCodesResponse
							.create(dtcData.storedEmmisionFaultCodes);
					List<ManufacturerFaultCodes> manufacturerFaultCodesResponse = manufacturerFaultCodes;

					if ((null != pendingEmmisionFaultCodesResponse) && (null != pendingEmmisionFaultCodesResponse.faultCodesList)) {
						for (GetEmissionRelatedFaultCodesResponse.ECUs r : pendingEmmisionFaultCodesResponse.faultCodesList) {
							List<DTCItem.EmissionFaultCode> pendingEmissionFaultCodesWithDescription = new ArrayList<>();
							// The ECU byte is widened with sign extension: a byte holding 0x81
							// becomes -127, not 129.
							Integer asInt = new Byte(r.ecu).intValue();
							for (String pCode : r.faultCodes) {

								Integer code = null;
								String displayCode = pCode;
								String codeDescription = pCode;
								DTCItem.EmissionFaultCode newcodeCDescription = new DTCItem.EmissionFaultCode(code, displayCode,
										codeDescription);

								pendingEmissionFaultCodesWithDescription.add(newcodeCDescription);

							}

							DTCItem.EmissionRelatedFaultCodes temp =
									new DTCItem.EmissionRelatedFaultCodes(asInt, pendingEmissionFaultCodesWithDescription);
							emissionsRelatedPendingFaultCodes.add(temp);

						}
					}
					if ((null != storedEmmisionFaultCodesResponse) && (null != storedEmmisionFaultCodesResponse.faultCodesList)) {
						for (GetEmissionRelatedFaultCodesResponse.ECUs r : storedEmmisionFaultCodesResponse.faultCodesList) {
							List<DTCItem.EmissionFaultCode> storedEmmisionFaultCodesWithDescription = new ArrayList<>();
							Integer asInt = new Byte(r.ecu).intValue();
							for (String pCode : r.faultCodes) {

								Integer code = null;
								String displayCode = pCode;
								String codeDescription = pCode;
								DTCItem.EmissionFaultCode newcodeCDescription = new DTCItem.EmissionFaultCode(code, displayCode,
										codeDescription);

								storedEmmisionFaultCodesWithDescription.add(newcodeCDescription);

							}

							DTCItem.EmissionRelatedFaultCodes temp =
									new DTCItem.EmissionRelatedFaultCodes(asInt, storedEmmisionFaultCodesWithDescription);
							emissionsRelatedStoredFaultCodes.add(temp);

						}
					}

					Map<Integer, List<DTCItem.NumericFaultCode>> manufacturerSpecificfaultCodesMap = new HashMap<>();

					// Each ECU's codes are copied with the description already held in
					// ManufacturerFaultCode. The Long id is narrowed with intValue, so ids that
					// differ only above the low 32 bits share a key and the later entry replaces
					// the earlier; for example, 4294967297 becomes 1.
					for (ManufacturerFaultCodes r : manufacturerFaultCodesResponse) {
						Long key = r.ecuId;
						List<DTCItem.NumericFaultCode> list = new ArrayList<>();

						if ((null != r) && (null != r.numericFaultCodes)) {

							for (ManufacturerFaultCode dtcElement : r.numericFaultCodes) {

								Integer code = dtcElement.faultCode;
								String displayCode = dtcElement.displayCode;
								String codeDescription = dtcElement.description;
								DTCItem.NumericFaultCode NumCode2 = new DTCItem.NumericFaultCode(code, displayCode, codeDescription);

								list.add(NumCode2);

							}

						}
						manufacturerSpecificfaultCodesMap.put(key.intValue(), list);

					}

					manufacturerSpecificFaultCodes = new DTCItem.ManufacturerSpecificFaultCodes(manufacturerSpecificfaultCodesMap);

				} catch (Exception e) {
					// A failure here is only logged. Lists filled before the throw are kept, and
					// the item is still built from them.
					MobileLogger.d(TAG, "Lack of some data in parsing DTC's " + e.toString());
				}

				dtcItem = new DTCItem(emissionsRelatedStoredFaultCodes,
						emissionsRelatedPendingFaultCodes,
						manufacturerSpecificFaultCodes);
				// The shared warnings field is attached, so everything recorded during the run
				// travels with the result.
				dtcItem.setWarnings(warnings);
				onSuccess(dtcItem);
			} else {

				// Same decoding as the fallback branch, except that each code is enriched from the
				// backend definitions.
				GetEmissionRelatedFaultCodesResponse pendingEmmisionFaultCodesResponse = GetEmissionRelatedFaultCodesResponse
						.create(dtcData.pendingEmmisionFaultCodes);
				GetEmissionRelatedFaultCodesResponse storedEmmisionFaultCodesResponse = GetEmissionRelatedFaultCodesResponse
						.create(dtcData.storedEmmisionFaultCodes);
				List<ManufacturerFaultCodes> manufacturerFaultCodesResponse = manufacturerFaultCodes;
				List<DtcInterpreterResponseDtcDefinitions> definitions = dtcInterpreterResponse.getDtcDefinitions();
				List<DTCItem.EmissionRelatedFaultCodes> emissionsRelatedPendingFaultCodes = new ArrayList<>();
				List<DTCItem.EmissionRelatedFaultCodes> emissionsRelatedStoredFaultCodes = new ArrayList<>();
				// Starts as null, unlike in the fallback branch, so a throw inside the try below
				// leaves the item without a manufacturer part.
				DTCItem.ManufacturerSpecificFaultCodes manufacturerSpecificFaultCodes = null;

				try {
					if ((null != pendingEmmisionFaultCodesResponse) && (null != pendingEmmisionFaultCodesResponse.faultCodesList)) {
						for (GetEmissionRelatedFaultCodesResponse.ECUs r : pendingEmmisionFaultCodesResponse.faultCodesList) {
							List<DTCItem.EmissionFaultCode> pendingEmissionFaultCodesWithDescription = new ArrayList<>();
							Integer asInt = new Byte(r.ecu).intValue();
							// Example: with two definitions whose display code is X1 and none for
							// X2, the codes X1 and X2 give three entries: two described X1 entries
							// and one raw X2 with a null code.
							for (String pCode : r.faultCodes) {

								// A code takes each definition with the same display code; one
								// the backend did not describe is shown raw, its code text as its
								// description. A display code that matches several definitions is
								// added once per match.
								boolean defined = false;
								// A linear scan over all definitions for each code, so the cost
								// grows with codes times definitions.
								for (DtcInterpreterResponseDtcDefinitions dtcElement : definitions) {
									if (pCode.equals(dtcElement.getDisplayCode())) {

										Integer code = dtcElement.getFaultCode();
										String displayCode = dtcElement.getDisplayCode();
										String codeDescription = dtcElement.getDescription();
										DTCItem.EmissionFaultCode newcodeCDescription = new DTCItem.EmissionFaultCode(code, displayCode,
												codeDescription);

										pendingEmissionFaultCodesWithDescription.add(newcodeCDescription);
										defined = true;
									}

								}
								if (!defined) {
									pendingEmissionFaultCodesWithDescription.add(new DTCItem.EmissionFaultCode((Integer) null, pCode, pCode));
								}

							}

							DTCItem.EmissionRelatedFaultCodes temp =
									new DTCItem.EmissionRelatedFaultCodes(asInt, pendingEmissionFaultCodesWithDescription);
							emissionsRelatedPendingFaultCodes.add(temp);

						}
					}
					if ((null != storedEmmisionFaultCodesResponse) && (null != storedEmmisionFaultCodesResponse.faultCodesList)) {
						for (GetEmissionRelatedFaultCodesResponse.ECUs r : storedEmmisionFaultCodesResponse.faultCodesList) {
							List<DTCItem.EmissionFaultCode> storedEmmisionFaultCodesWithDescription = new ArrayList<>();
							Integer asInt = new Byte(r.ecu).intValue();
							for (String pCode : r.faultCodes) {

								// Same display-code matching as the pending loop above.
								boolean defined = false;
								for (DtcInterpreterResponseDtcDefinitions dtcElement : definitions) {
									if (pCode.equals(dtcElement.getDisplayCode())) {

										Integer code = dtcElement.getFaultCode();
										String displayCode = dtcElement.getDisplayCode();
										String codeDescription = dtcElement.getDescription();
										DTCItem.EmissionFaultCode newcodeCDescription = new DTCItem.EmissionFaultCode(code, displayCode,
												codeDescription);

										storedEmmisionFaultCodesWithDescription.add(newcodeCDescription);
										defined = true;
									}

								}
								if (!defined) {
									storedEmmisionFaultCodesWithDescription.add(new DTCItem.EmissionFaultCode((Integer) null, pCode, pCode));
								}

							}

							DTCItem.EmissionRelatedFaultCodes temp =
									new DTCItem.EmissionRelatedFaultCodes(asInt, storedEmmisionFaultCodesWithDescription);
							emissionsRelatedStoredFaultCodes.add(temp);

						}
					}

					Map<Integer, List<DTCItem.NumericFaultCode>> manufacturerSpecificfaultCodesMap = new HashMap<>();

					for (ManufacturerFaultCodes r : manufacturerFaultCodesResponse) {
						Long key = r.ecuId;
						List<DTCItem.NumericFaultCode> list = new ArrayList<>();

						if ((null != r) && (null != r.numericFaultCodes)) {

							for (ManufacturerFaultCode dtcElement : r.numericFaultCodes) {

								boolean defined = false;
								// Manufacturer codes are matched on their own display code. A
								// match takes the backend's fault code and description; an
								// unmatched code keeps its own values instead of falling back to
								// the code text.
								for (DtcInterpreterResponseDtcDefinitions element : definitions) {

									if (dtcElement.displayCode.equals(element.getDisplayCode())) {

										Integer fCode = element.getFaultCode();
										String dCode = element.getDisplayCode();
										String desc = element.getDescription();
										DTCItem.NumericFaultCode NumCode2 = new DTCItem.NumericFaultCode(fCode, dCode, desc);

										list.add(NumCode2);
										defined = true;
									}

								}
								if (!defined) {
									list.add(new DTCItem.NumericFaultCode(dtcElement.faultCode, dtcElement.displayCode, dtcElement.description));
								}

							}
						}

						manufacturerSpecificfaultCodesMap.put(key.intValue(), list);

					}

					manufacturerSpecificFaultCodes = new DTCItem.ManufacturerSpecificFaultCodes(manufacturerSpecificfaultCodesMap);

				} catch (Exception e) {
					// As in the fallback branch, a failure is only logged, and the lists built so
					// far are kept.
					MobileLogger.d(TAG, "Lack of some data in parsing DTC's " + e.toString());
				}

				dtcItem = new DTCItem(emissionsRelatedStoredFaultCodes,
						emissionsRelatedPendingFaultCodes,
						manufacturerSpecificFaultCodes);
				dtcItem.setWarnings(warnings);
				onSuccess(dtcItem);
			}
		} catch (Exception e) {

			// Falls back to an empty item carrying NO_FAULT_CODES, and the caller still gets
			// onSuccess. The warnings gathered in the field are not attached to this item.
			DTCItem item = new DTCItem(new ArrayList<DTCItem.EmissionRelatedFaultCodes>(), new ArrayList<DTCItem.EmissionRelatedFaultCodes>(),
					new DTCItem.ManufacturerSpecificFaultCodes(new HashMap<Integer, List<DTCItem.NumericFaultCode>>()));
			item.getDTCWarnings().add(SDKExceptionCategory.DTCErrorType.NO_FAULT_CODES.getSDKException());
			onSuccess(item);
		}

	}

	/**
	 * Gathers the definitions for this run into one deduplicated list on dtcInterpreterResponse.
	 * The sources are the backend definitions, then those derived from the level-1 codes, the
	 * numeric lookups and the manufacturer codes. Deduplication relies on the definition type's
	 * equals and hashCode, and the final order is HashSet order. It needs dtcInterpreterRequest
	 * built and manufacturerFaultCodes set; a null response is first replaced with an empty one.
	 */
	private void combineAllCodes() {
		Set<DtcInterpreterResponseDtcDefinitions> codes = new HashSet<>();

		if (dtcInterpreterResponse == null)
			dtcInterpreterResponse = new DtcInterpreterResponse();
		else
			codes.addAll(dtcInterpreterResponse.getDtcDefinitions());

		for (Code c : dtcInterpreterRequest.getLookupsLevel1()) {
			codes.add(c.getDTCDefinitions());
		}

		for (DtcInterpreterRequestLookups r : dtcInterpreterRequest.getLookups()) {
			for (DtcInterpreterRequestNumericFaultCodes c : r.getNumericFaultCodes()) {
				if (!codes.contains(c.getDTCDefinitions()))
					codes.add(c.getDTCDefinitions());
			}
		}

		for (ManufacturerFaultCodes d : manufacturerFaultCodes) {
			if (d.numericFaultCodes != null)
				for (ManufacturerFaultCode c : d.numericFaultCodes) {
					if (!codes.contains(c.getDTCDefinitions()))
						codes.add(c.getDTCDefinitions());
				}
		}

		dtcInterpreterResponse.setDtcDefinitions(new ArrayList<>(codes));
	}

	/**
	 * Checks whether an ECU byte is a key. The Integer is narrowed with byteValue, so 257 matches
	 * key 1 and 255 matches key -1.
	 */
	private boolean containsCode(Map<Byte, String[]> emmisionFaultCodes, Integer emmisionFaultCode) {
		return emmisionFaultCodes.keySet().contains(emmisionFaultCode.byteValue());
	}

	/**
	 * Identifies this task by the same tag used for logging.
	 */
	@Override
	protected String componentCode() {
		return TAG;
	}

	/**
	 * Returns true only when no source has usable data. That means the manufacturer data is
	 * missing, and the pending and stored emission data are each either empty or fail to decode to
	 * an OK response. Example: one manufacturer response plus an OK pending response gives false,
	 * so the request is sent.
	 */
	private boolean ifCodesAreNotReadyToSend() {

		t("ifCodesAreNotReadyToSend");

		Boolean level1CodesPending = true, level1CodesStored = true, level2Codes = true;

		if (null != (dtcData.manufacturerFaultCodes)) {
			int m1 = dtcData.manufacturerFaultCodes.size();
			// More than one response is required: a list of exactly one counts as no manufacturer
			// data.
			if (m1 > 1) {
				i("Got OK response from manufacturerFaultCodes:" + m1);
				level2Codes = false;
			}
		}

		if (dtcData.pendingEmmisionFaultCodes.length > 0) {
			GetEmissionRelatedFaultCodesResponse pend = GetEmissionRelatedFaultCodesResponse.create(dtcData.pendingEmmisionFaultCodes);
			if (pend.response == EDongleResponse.OK) {
				i("Got OK response from pendingEmmisionFaultCodes: " + pend.response + ", response: " + pend);
				level1CodesPending = false;

			}
		}

		if (dtcData.storedEmmisionFaultCodes.length > 0) {
			GetEmissionRelatedFaultCodesResponse stored = GetEmissionRelatedFaultCodesResponse.create(dtcData.storedEmmisionFaultCodes);
			if (stored.response == EDongleResponse.OK) {
				i("Got OK response from storedEmmisionFaultCodes: " + stored.response + ", response: " + stored);
				level1CodesStored = false;
			}
		}

		return level1CodesPending && level1CodesStored && level2Codes;

	}

	/**
	 * Fills the request with a fixed VIN and two ECUs of four numeric codes each, all with type
	 * and status 0 and empty request data. It runs only when DEV_USE_TEST_MANUFACTURER_FAULT_CODES
	 * is true. Unlike loadRealValues, it sets no level-1 lookups.
	 */
	private void mockValues(DtcInterpreterRequest dtcInterpreterRequest) {

		t("Mocking values");

		dtcInterpreterRequest.setVin("YS3_saab");
		List<DtcInterpreterRequestLookups> lookupsList = new ArrayList<>();
		DtcInterpreterRequestLookups lookups1 = new DtcInterpreterRequestLookups();
		lookups1.setEcuId(8715l);

		List<DtcInterpreterRequestNumericFaultCodes> listNUmeric1 = new ArrayList<>();
		DtcInterpreterRequestNumericFaultCodes numericFaultCodes = new DtcInterpreterRequestNumericFaultCodes();
		numericFaultCodes.setType(0);
		numericFaultCodes.setStatus(0);
		numericFaultCodes.setRequestData("");
		numericFaultCodes.setFaultCode(5376);
		listNUmeric1.add(numericFaultCodes);

		numericFaultCodes = new DtcInterpreterRequestNumericFaultCodes();
		numericFaultCodes.setType(0);
		numericFaultCodes.setStatus(0);
		numericFaultCodes.setRequestData("");
		numericFaultCodes.setFaultCode(6192);
		listNUmeric1.add(numericFaultCodes);

		numericFaultCodes = new DtcInterpreterRequestNumericFaultCodes();
		numericFaultCodes.setType(0);
		numericFaultCodes.setStatus(0);
		numericFaultCodes.setRequestData("");
		numericFaultCodes.setFaultCode(6402);
		listNUmeric1.add(numericFaultCodes);

		numericFaultCodes = new DtcInterpreterRequestNumericFaultCodes();
		numericFaultCodes.setType(0);
		numericFaultCodes.setStatus(0);
		numericFaultCodes.setRequestData("");
		numericFaultCodes.setFaultCode(6032);
		listNUmeric1.add(numericFaultCodes);

		lookups1.setNumericFaultCodes(listNUmeric1);
		lookupsList.add(lookups1);

		DtcInterpreterRequestLookups lookups2 = new DtcInterpreterRequestLookups();
		lookups2.setEcuId(11822l);
		List<DtcInterpreterRequestNumericFaultCodes> listNUmeric2 = new ArrayList<>();
		numericFaultCodes = new DtcInterpreterRequestNumericFaultCodes();
		numericFaultCodes.setType(0);
		numericFaultCodes.setStatus(0);
		numericFaultCodes.setRequestData("");
		numericFaultCodes.setFaultCode(46740);
		listNUmeric2.add(numericFaultCodes);

		numericFaultCodes = new DtcInterpreterRequestNumericFaultCodes();
		numericFaultCodes.setType(0);
		numericFaultCodes.setStatus(0);
		numericFaultCodes.setRequestData("");
		numericFaultCodes.setFaultCode(1394);
		listNUmeric2.add(numericFaultCodes);

		numericFaultCodes = new DtcInterpreterRequestNumericFaultCodes();
		numericFaultCodes.setType(0);
		numericFaultCodes.setStatus(0);
		numericFaultCodes.setRequestData("");
		numericFaultCodes.setFaultCode(61451);
		listNUmeric2.add(numericFaultCodes);

		numericFaultCodes = new DtcInterpreterRequestNumericFaultCodes();
		numericFaultCodes.setType(0);
		numericFaultCodes.setStatus(0);
		numericFaultCodes.setRequestData("");
		numericFaultCodes.setFaultCode(61442);
		listNUmeric2.add(numericFaultCodes);

		lookups2.setNumericFaultCodes(listNUmeric2);
		lookupsList.add(lookups2);

		dtcInterpreterRequest.setLookups(lookupsList);

	}
}
