package com.solraria.rvd.mobile_sdk.internal.vehicle_data.synchronization;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.solraria.rvd.mobile_sdk.IEventsInterface;
import com.solraria.rvd.mobile_sdk.TApiCallback;
import com.solraria.rvd.mobile_sdk.errors.SDKExceptionCategory;
import com.solraria.rvd.mobile_sdk.internal.SDKApi;
import com.solraria.rvd.mobile_sdk.internal.error.SDKExceptionUtils;
import com.solraria.rvd.mobile_sdk.internal.logic.DongleRequest;
import com.solraria.rvd.mobile_sdk.internal.logic.DongleResponse;
import com.solraria.rvd.mobile_sdk.internal.logic.request.GetLiveReadingRequest;
import com.solraria.rvd.mobile_sdk.internal.logic.response.GetLiveReadingResponse;
import com.solraria.rvd.mobile_sdk.internal.logs.notifications.EventDispatcher;
import com.solraria.rvd.mobile_sdk.internal.utils.DongleCommunicationUtils;
import com.solraria.rvd.mobile_sdk.internal.utils.ResultTask;
import com.solraria.rvd.mobile_sdk.internal.utils.Utils;
import com.solraria.rvd.mobile_sdk.internal.vehicle_data.IBTClient;
import com.solraria.rvd.mobile_sdk.internal.vehicle_data.SamplingScheduler;
import com.solraria.rvd.mobile_sdk.internal.vehicle_data.domain.VehicleDataRepository;
import com.solraria.rvd.mobile_sdk.internal.vehicle_data.synchronization.model.DTCData;
import com.solraria.rvd.mobile_sdk.internal.vehicle_data.synchronization.model.VehicleData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Builds MDS from the device serial, vehicle VIN, DTC and live readings.
 *<p>
 * Starting a binding or pre-binding cancels the task.
 *</p>
 */
class VehicleDataBuilder extends ResultTask<VehicleData>
implements IEventsInterface.IEventListener {
	
	private static final String TAG = "VEHD";
	
	private VehicleDataRepository vehicleRepo;
	private List<String> liveReadingsPayload;
	private List<Integer> listMissedSamples;
	private SamplingScheduler samplingScheduler;
	private VehicleData vehicleData;

	/**Data object related to DTC*/
	private VehicleData.Data dataDtc;
	/**Data object related to live readings*/
	private VehicleData.Data dataLiveReading;
	
	
	VehicleDataBuilder(@NonNull TApiCallback<VehicleData> callback) {
		super(callback, null, new String[]{"BUILDER"});
		
		vehicleRepo = SDKApi.INSTANCE.getVehicleDataRepo();
		samplingScheduler = SDKApi.INSTANCE.getSamplingScheduler();
		listMissedSamples = new ArrayList<>(8);
		liveReadingsPayload = new ArrayList<>(8);
	}

	/**
	 * Starts collecting data and passes the built {@link VehicleData} to the callback.
	 */
	@Override
	public void start() {
		t("collectAndSendData");

		if (!SDKExceptionUtils.areSatisfiedOrCallOnError(resultCallback, SDKExceptionUtils.Condition.INITIALIZED_SDK,
				SDKExceptionUtils.Condition.DEVICE_CONNECTED, SDKExceptionUtils.Condition.NOT_DURING_BINDING)) {
			return;
		}
		SDKApi.INSTANCE.getNotificationManager().addEventListener(this,
				EventDispatcher.Subscriber.LIB, IEventsInterface.EventType.BINDING);

		try {
			vehicleData = new VehicleData();
			vehicleData.setTimestampType("UTC");
			
			vehicleRepo.getDeviceSerial(new TApiCallback<String>() {
				
				@Override
				public void onSuccess(String serial) {
					if (isCanceled()){
						return;
					}
					
					d("Device serial number: '" + Utils.mask(serial) + "'");
					vehicleData.setSerialNumber(serial);
					
					vehicleRepo.getVehicleVin(new TApiCallback<String>(){
						@Override
						public void onSuccess(String vin) {
							vehicleData.setVehicleId(vin);
							getDTC();
						}
						@Override
						public void onError(Throwable t) {
							VehicleDataBuilder.this.onError(t);
						}
					});
				}
				
				@Override
				public void onError(Throwable t) {
					VehicleDataBuilder.this.onError(t);
				}
			});
		} catch (Exception e) {
			onError(e);
		}

	}


	@Override
	public void onNotification(@NonNull IEventsInterface.Event event, @Nullable Object msg) {
		switch (event) {
			case BINDING_PRE_BINDING_STARTED:
			case BINDING_STARTED:
				d("Binding/Pre-binding started, cancelling...");
				cancel();
				break;
		default:
			break;
		}
	}


	@Override
	protected void afterTaskDone(@Nullable VehicleData result) {
		SDKApi.INSTANCE.removeNotificationListener(this);
	}

	private void getDTC() {
		t("getDTC");

		if (isCanceled()) {
			return;
		}

		new DTCDownloader(samplingScheduler, true, new TApiCallback<DTCData>() {
			@Override
			public void onSuccess(DTCData obj) {
				if (isCanceled()) {
					return;
				}
				dataDtc = new VehicleData.Data();
				VehicleData.Header headerDtc = new VehicleData.Header();
				headerDtc.setTopic(VehicleData.Header.ETopic.EncryptedDTC);
				headerDtc.setEncryption(VehicleData.Header.EEncryption.AES_ECB_NoPadding);
				dataDtc.setHeader(headerDtc);

				if (obj != null) {
					List<String> faultCodes = new ArrayList<>(8);
					faultCodes.add(DongleCommunicationUtils.ubyteToHexStr(obj.storedEmmisionFaultCodes, '\u0000'));
					faultCodes.add(DongleCommunicationUtils.ubyteToHexStr(obj.pendingEmmisionFaultCodes, '\u0000'));
					if (Utils.isNotEmpty(obj.manufacturerFaultCodes)) {
						for (byte[] ba : obj.manufacturerFaultCodes) {
							faultCodes.add(DongleCommunicationUtils.ubyteToHexStr(ba, '\u0000'));
						}
					}
					dataDtc.setPayload(faultCodes.toArray(new String[faultCodes.size()]));
				} else {
					d("Empty DTC");
				}
				getLiveReadings();
			}

			@Override
			public void onError(Throwable t) {
				VehicleDataBuilder.this.onError(t);
			}
		}).start();
	}

	private int liveReadingCounter = 0;
	
	private void getLiveReadings() {
		t("getLiveReadings");

		if (isCanceled()) {
			return;
		}

		vehicleRepo.getAvailableLiveReading(new TApiCallback<Map<Integer,Boolean>>() {
		
			@Override
			public void onSuccess(Map<Integer, Boolean> obj) {
				if (isCanceled()) {
					return;
				}
				if (obj == null || obj.keySet().size() == 0) {
					d("empty supported live readings?");
					vehicleData.setData(new VehicleData.Data[]{dataDtc});

					VehicleDataBuilder.this.onSuccess(vehicleData);
					return;
				}

				dataLiveReading = new VehicleData.Data();
				VehicleData.Header headerReadings = new VehicleData.Header();
				headerReadings.setTopic(VehicleData.Header.ETopic.EncryptedVehicleData);
				headerReadings.setEncryption(VehicleData.Header.EEncryption.AES_ECB_NoPadding);
				dataLiveReading.setHeader(headerReadings);
				
				final int count = obj.keySet().size();
				d("LiveReading count: " + count);
				liveReadingCounter = 0;

				for (final Integer liveReading : obj.keySet()) {
					// unsupported readings and ID 65534 are counted without sampling
					if (obj.get(liveReading) == Boolean.FALSE || liveReading == 65534) {
						liveReadingCounter++;
						if (liveReadingCounter >= count) {
							onFinishLiveReadings();
						}
						continue;
					}
					samplingScheduler.queue(GetLiveReadingRequest.create(liveReading, true), new IBTClient.WriteCallback() {
						@Override
						public void onResponse(DongleResponse response, @NonNull IBTClient.ResponseCode responseCode, @Nullable DongleRequest dongleRequest) {
							GetLiveReadingResponse liveReadingResponse = DongleCommunicationUtils
									.isValidResponse(response, responseCode,
											GetLiveReadingResponse.class);

							if (liveReadingResponse != null) {
								switch (response.response) {
									case OK:
										liveReadingsPayload.add(DongleCommunicationUtils.ubyteToHexStr(response.params, '\u0000'));
	
										break;
									case NotAvailable:
										int lrId = GetLiveReadingRequest.create(dongleRequest.data).liveReadingID;
										d("Added missed sample to cache: " + lrId);
										listMissedSamples.add(lrId);
										break;
									default:
										i("Unexpected liveReading response during collecting data: "
												+ response.response);
										break;
								}
							} else if (responseCode != IBTClient.ResponseCode.CANCELLED_BY_BINDING){
								w(null, SDKExceptionCategory.DongleCommandErrorType
										.createUnexpectedDeviceResponse("sampleLiveReading", response, responseCode));
							}

							liveReadingCounter++;
							if (liveReadingCounter >= count) {
								onFinishLiveReadings();
							}
						}
					});
				}
			}

			@Override
			public void onError(Throwable t) {
				VehicleDataBuilder.this.onError(t);
			}
		});
		
	}
	
	private void onFinishLiveReadings() {
		t("onFinishLiveReadings");
		
		if (isCanceled()) {
			return;
		}
		
		try{
			dataLiveReading.setPayload(liveReadingsPayload.toArray(new String[liveReadingsPayload.size()]));
			vehicleData.setData(new VehicleData.Data[]{dataLiveReading, dataDtc});

			Integer[] missedSamplesArray = Utils.isNotEmpty(listMissedSamples) ? 
						listMissedSamples.toArray(new Integer[listMissedSamples.size()]) : null;
			vehicleRepo.saveMissedMDSSamples(Utils.toPrimitive(missedSamplesArray), new TApiCallback<Void>(){

				@Override
				public void onSuccess(Void obj) {
						VehicleDataBuilder.this.onSuccess(vehicleData);
				}

				@Override
				public void onError(Throwable t) {
					w("Error while saving missed samples to cache: " + t);
					
					VehicleDataBuilder.this.onSuccess(vehicleData);
				}});

		} catch (Exception e){
			w("Error while finishing VDC: " + e.getMessage(), e);
			onSuccess(vehicleData);
		}
	}	

	@Override
	protected String componentCode() {
		return TAG;
	}
}
