/*
 * Installs diagnostic configuration packages onto the dongle, one ECU at a time. For each ECU it
 * walks parts 0 (configuration data), 1 (request/response data) and 3 (live data), and skips part
 * 2. Each part is a download session: a start request, one request per base64-decoded line, and an
 * end request. All of these go through samplingScheduler, and each response callback triggers the
 * next request. After the last ECU, or when no ECUs were given, a non-empty header is downloaded
 * by DiagnosticConfigurationDataDownloader before success; without one the step succeeds directly.
 * Failed sessions are retried up to DEFAULT_MAX_RETRY_COUNT.
 */
package com.solraria.rvd.mobile_sdk.internal.vdc_configuration.implementation.steps;

import android.support.annotation.NonNull;

import com.solraria.rvd.mobile_sdk.errors.DongleBindingError;
import com.solraria.rvd.mobile_sdk.errors.DongleCommandError;
import com.solraria.rvd.mobile_sdk.internal.SDKApi;
import com.solraria.rvd.mobile_sdk.internal.api.binding.model.EcuConfigPackageResponse;
import com.solraria.rvd.mobile_sdk.internal.logger.MobileLogger;
import com.solraria.rvd.mobile_sdk.internal.logic.DongleRequest;
import com.solraria.rvd.mobile_sdk.internal.logic.DongleResponse;
import com.solraria.rvd.mobile_sdk.internal.logic.e.EDongleCommand;
import com.solraria.rvd.mobile_sdk.internal.logic.e.PackageDataType;
import com.solraria.rvd.mobile_sdk.internal.logic.request.DownloadDiagnosticConfigurationDataRequest;
import com.solraria.rvd.mobile_sdk.internal.logic.request.RequestDiagnosticConfigurationDataDownloadRequest;
import com.solraria.rvd.mobile_sdk.internal.utils.AndroidUtils;
import com.solraria.rvd.mobile_sdk.internal.utils.DongleCommunicationUtils;
import com.solraria.rvd.mobile_sdk.internal.utils.Utils;
import com.solraria.rvd.mobile_sdk.internal.utils.callback.ApiLambdaCallback;
import com.solraria.rvd.mobile_sdk.internal.vdc_configuration.DiagnosticsConfigurationManager;
import com.solraria.rvd.mobile_sdk.internal.vdc_configuration.domain.BindingConfigurationEntity;
import com.solraria.rvd.mobile_sdk.internal.vdc_configuration.implementation.DiagnosticConfigurationDataDownloader;
import com.solraria.rvd.mobile_sdk.internal.vdc_configuration.implementation.DiagnosticsConfigurationManagerImpl;
import com.solraria.rvd.mobile_sdk.internal.vehicle_data.domain.VehicleDataRepository;

public class StepInstallConfiguration extends BaseBindingStep {
	private static final MobileLogger logger = MobileLogger.forDiagnosticsConfigurationManager().inClass("INSTALL_CONFIGURATION");

	/**
	 * Kept in a field so a new header download can cancel the previous one and onStop can cancel
	 * it.
	 */
	private DiagnosticConfigurationDataDownloader headerDownloader;

	private EcuConfigPackageResponse installConfigEcuPackages;
	/**
	 * Index into getEcus() of the ECU being installed; it advances only after all of that ECU's
	 * parts are done.
	 */
	private int currentInstallEcuPackage = 0;
	/**
	 * Part of the current ECU: 0, 1 and 3 are downloaded, 2 is skipped, and any value above 3
	 * moves on to the next ECU.
	 */
	private byte currentInstallEcuPackagePart = 0;

	/**
	 * Base64 lines of the part being sent, chosen by maybeRunInstallConfigurationPackage before
	 * each session.
	 */
	private String[] currentPackage;
	private VehicleDataRepository vehicleRepo;

	/**
	 * Set only when ECU installation begins; onStop erases dongle configuration data only when it
	 * is true.
	 */
	private boolean configStartedToLoad;

	private int currentLine;
	/**
	 * Marks that the current session failed on a line, either because it decoded to nothing or the
	 * dongle rejected it; endDownloadSession reads it to decide between retrying and moving on.
	 */
	private boolean errorDuringInstallation;
	/**
	 * Counts failed sessions for the whole step and is not reset between parts or ECUs, so all
	 * retries share one budget.
	 */
	private byte numberOfErrors = 0;

	public StepInstallConfiguration(@NonNull DiagnosticsConfigurationManagerImpl manager,
									@NonNull BindingConfigurationEntity bindingConfiguration,
									@NonNull EcuConfigPackageResponse installPackage) {
		super(manager, bindingConfiguration);
		this.installConfigEcuPackages = installPackage;
		this.vehicleRepo = SDKApi.INSTANCE.getVehicleDataRepo();

		logger.atDebug().log("Install configuration step constructor, number of packages installed: ",
						     (installConfigEcuPackages != null && installConfigEcuPackages.getEcus() != null) ?
								     installConfigEcuPackages.getEcus().size() : 0);
	}

	@Override
	public DiagnosticsConfigurationManager.BindingStep getBindingStep() {
		return DiagnosticsConfigurationManager.BindingStep.installConfiguration;
	}

	@Override
	protected void onStart() {
		if(isStopped()) return;

		// With no ECU packages, only the header download (if any) remains before success.
		if(installConfigEcuPackages == null || Utils.isNullOrEmpty(installConfigEcuPackages.getEcus())) {
			if(installConfigEcuPackages.getHeader() != null && Utils.isNullOrEmpty(installConfigEcuPackages.getHeader().getData()) == false) {
				startHeaderDownloader();
			}
			else {
				logger.atTrace().log("Maybe start installing configuration package. No headers found so calling onSuccess().");
				onSuccess();
			}
		}
		else {
			this.currentInstallEcuPackage = 0;
			this.currentInstallEcuPackagePart = 0;
			this.configStartedToLoad = true;

			maybeRunInstallConfigurationPackage();
		}
	}

	private void maybeRunInstallConfigurationPackage() {
		if(isStopped()) return;

		logger.atTrace().log("Maybe start installing configuration package.");

		// All ECUs are done, so the step finishes the same way as when there are no ECUs.
		if(currentInstallEcuPackage >= installConfigEcuPackages.getEcus().size()) {
			if(installConfigEcuPackages.getHeader() != null && Utils.isNullOrEmpty(installConfigEcuPackages.getHeader().getData()) == false) {
				startHeaderDownloader();
			}
			else {
				logger.atTrace().log("Maybe start installing configuration package. No headers found so calling onSuccess().");
				onSuccess();
			}
		}
		else {
			currentPackage = null;
			switch(currentInstallEcuPackagePart) {
				case 0:
					// CONFIGURATION DATA
					currentPackage = installConfigEcuPackages.getEcus().get(currentInstallEcuPackage).getConfigurationData();
					logger.atTrace().log("Installing configuration package. Installing configuration data.");
					installCurrentPackage();
					break;
				case 1:
					// REQ RESP DATA
					currentPackage = installConfigEcuPackages.getEcus().get(currentInstallEcuPackage).getReqRespData();
					logger.atTrace().log("Installing configuration package. Installing request response data.");
					installCurrentPackage();
					break;
				case 2:
					// UNKNOWN DATA, skipped
					currentInstallEcuPackagePart++;
					maybeRunInstallConfigurationPackage();
					break;
				case 3:
					// LIVE DATA
					currentPackage = installConfigEcuPackages.getEcus().get(currentInstallEcuPackage).getLiveData();
					logger.atTrace().log("Installing configuration package. Installing live data.");
					installCurrentPackage();
					break;
				// Part 4 is reached after live data: the part index is reset, the next ECU is
				// selected, and progress is posted for the ECUs completed so far.
				default:
					// END OF PACKAGE
					currentInstallEcuPackagePart = 0;
					currentInstallEcuPackage++;

					updateProgress();

					maybeRunInstallConfigurationPackage();
					break;
			}
		}
	}

	private void startHeaderDownloader() {
		if(isStopped()) return;

		logger.atTrace().log("Started header downloader.");
		// Cancels any earlier downloader so only one header download runs at a time.
		if(headerDownloader != null) {
			headerDownloader.cancel();
		}

		headerDownloader = new DiagnosticConfigurationDataDownloader(samplingScheduler, PackageDataType.header,
																	 new String[]{installConfigEcuPackages.getHeader().getData()},
																	 ApiLambdaCallback.<Boolean>onSuccess((success) -> {
																		 if(isStopped()) return;

																		 // A download that completes with false becomes
																		 // AUTODETECT_PACKAGE_DOWNLOAD_FAILURE, while an
																		 // exception is wrapped as
																		 // INSTALL_CONFIGURATION_FAILURE.
																		 if(success) {
																			 onSuccess();
																		 }
																		 else {
																			 onError(DongleBindingError.AUTODETECT_PACKAGE_DOWNLOAD_FAILURE.create());
																		 }
																	 }).onError((error) -> {
																		 if(isStopped()) return;
																		 else onError(DongleBindingError.INSTALL_CONFIGURATION_FAILURE.causedBy(error));
																	 }
																	 ));

		headerDownloader.start();
	}

	private void installCurrentPackage() {
		if(isStopped()) return;
		this.startDownloadSession();
	}

	private void startDownloadSession() {
		if(isStopped()) return;

		PackageDataType type = PackageDataType.ecu(currentInstallEcuPackage, currentInstallEcuPackagePart);
		logger.atTrace().log("Installing: ", type.toString());

		// Each session, including a retry, starts from the first line of currentPackage.
		currentLine = 0;

		final RequestDiagnosticConfigurationDataDownloadRequest downloadRequest =
				RequestDiagnosticConfigurationDataDownloadRequest.create(
						PackageDataType.ecu(currentInstallEcuPackage, currentInstallEcuPackagePart));

		// Lines are sent only after the dongle gives a valid response to the start request; an
		// invalid one ends the step with no retry.
		samplingScheduler.execute(downloadRequest, (response, code, request) -> {
			if(isStopped()) return;

			DongleResponse dongleResponse = DongleCommunicationUtils.isValidResponse(response, code, DongleResponse.class);
			if(dongleResponse != null) {
				maybeDownloadLine();
			}
			else {
				onError(DongleCommandError.createUnexpectedDeviceResponse(downloadRequest.cmd, response, code));
			}
		});
	}

	private void maybeDownloadLine() {
		if(isStopped()) return;

		// An empty part sends no lines, and its session is ended at once.
		if(currentLine >= currentPackage.length) {
			endDownloadSession();
		}
		else {
			String data = currentPackage[currentLine];
			logger.atTrace().log("Maybe downloading line. Sending data: ", data);

			// A line that decodes to an empty array is not sent; the session is ended with the
			// error flag set, so the end response leads to a retry.
			byte[] b64Data = AndroidUtils.base64_decode(data);
			if(Utils.isNullOrEmpty(b64Data)) {
				logger.atWarning().log("Error during sending autodetect package: Empty array after B64");
				errorDuringInstallation = true;
				endDownloadSession();
				return;
			}

			// Cleared before each line is sent, so the flag reflects only the current session.
			errorDuringInstallation = false;

			final DownloadDiagnosticConfigurationDataRequest downloadDiagnosticConfigurationDataRequest = DownloadDiagnosticConfigurationDataRequest.createFromParams(b64Data);
			samplingScheduler.execute(downloadDiagnosticConfigurationDataRequest, (response, code, request) -> {
				if(isStopped()) return;

				DongleResponse dongleResponse = DongleCommunicationUtils.isValidResponse(response, code, DongleResponse.class);

				if(dongleResponse != null) {
					// OK moves to the next line; any other response ends the session with the
					// error flag set instead of sending more lines.
					switch(response.response) {
						case OK:
							currentLine++;
							maybeDownloadLine();
							break;
						default:
							logger.atWarning().log("Response from install package: ", response.response);
							errorDuringInstallation = true;
							endDownloadSession();
							break;
					}
				}
				else {
					onError(DongleCommandError.createUnexpectedDeviceResponse(downloadDiagnosticConfigurationDataRequest.cmd, response, code));
				}
			});
		}
	}

	private void updateProgress() {
		logger.atTrace().log("Updating progress. Current install ecu package: ", currentInstallEcuPackage);
		float wholeProcessProgress = getBindingStep().progressWeight / DiagnosticsConfigurationManagerImpl.PROGRESS_WEIGHT_SUM;
		// Called after the ECU index has advanced, so it counts completed ECUs. Example: with a
		// share of 0.4 and 4 ECUs, finishing the second posts 0.4 * 2 / 4 = 0.2.
		float thisProcessProgress = wholeProcessProgress * currentInstallEcuPackage / installConfigEcuPackages.getEcus().size();
		logger.atTrace().log("Updating progress. This process progress: ", thisProcessProgress);

		diagnosticsConfigurationManager.postProgressChange(thisProcessProgress);
	}

	private void endDownloadSession() {
		if(isStopped()) return;

		logger.atTrace().log("Ending download session.");

		// The end request is sent whether the lines succeeded or not, so the dongle session is
		// closed before any retry or next part.
		final DongleRequest endDiagnosticConfigurationDataDownload = DongleRequest.create(EDongleCommand.END_DIAGNOSTIC_CONFIGURATION_DATA_DOWNLOAD);
		samplingScheduler.execute(endDiagnosticConfigurationDataDownload, (response, code, request) -> {
			if(isStopped()) return;

			DongleResponse dongleResponse = DongleCommunicationUtils.isValidResponse(response, code, DongleResponse.class);

			if(dongleResponse != null) {
				switch(response.response) {
					case OK:
						// Example: with a limit of 3, the first two failed sessions restart the
						// same part and the third ends the step.
						if(errorDuringInstallation) {
							// Download again current package

							numberOfErrors++;

							if(numberOfErrors < DiagnosticsConfigurationManagerImpl.DEFAULT_MAX_RETRY_COUNT) {
								startDownloadSession();
							}
							else {
								onError(DongleBindingError.AUTODETECT_PACKAGE_DOWNLOAD_FAILURE.create());
							}
						}
						else {
							// Download successful, install next package.

							currentInstallEcuPackagePart++;
							maybeRunInstallConfigurationPackage();
						}
						break;
					// A non-OK end response also counts as a failure and retries the part, even if
					// every line was accepted.
					default:
						numberOfErrors++;
						if(numberOfErrors >= DiagnosticsConfigurationManagerImpl.DEFAULT_MAX_RETRY_COUNT) {
							onError(DongleBindingError.AUTODETECT_PACKAGE_DOWNLOAD_FAILURE.create());
						}
						else startDownloadSession();
						break;
				}
			}
			else {
				onError(DongleCommandError.createUnexpectedDeviceResponse(endDiagnosticConfigurationDataDownload.cmd, response, code));
			}
		});
	}

	@Override
	protected void onStop() {
		logger.atTrace().log("On step stopped, Is config started to load: ", configStartedToLoad);

		// Cancels a running header download so its callback does not report into a stopped step.
		if(this.headerDownloader != null) {
			this.headerDownloader.cancel();
		}

		// Erasing is skipped when no ECU install began, even if a header download was running.
		if(configStartedToLoad == false) return;

		// The erase result is ignored because the callback does nothing.
		if(vehicleRepo != null) vehicleRepo.eraseAllDiagnosticConfigurationData(ApiLambdaCallback.doNothing());
	}
}
