/*
 * Turns one batch of buffered items into a VehicleData model and sends it either through the data
 * router client or to the customer URL, reporting the outcome through a TApiCallback.
 * collectAndSendData peeks up to bufferItemsPerDataset items without removing them, and
 * getVehicleData splits them into plain and encrypted payload lists. It then stamps identity
 * fields and a decimal-places map, and removes the peeked count from the buffer only after the
 * send succeeds, so a failed send leaves the items for a later attempt. An empty buffer or a batch
 * that yields no payload reports success with a null result. Each instance holds settings fixed by
 * the scheduler when it is created.
 */
package com.solraria.rvd.mobile_sdk.internal.vehicle_data.synchronization.datarouter;

import android.content.Context;

import com.solraria.rvd.mobile_sdk.SubscriptionCollectionMode;
import com.solraria.rvd.mobile_sdk.SubscriptionDataManagedBy;
import com.solraria.rvd.mobile_sdk.TApiCallback;
import com.solraria.rvd.mobile_sdk.errors.NetworkError;
import com.solraria.rvd.mobile_sdk.internal.SDKApi;
import com.solraria.rvd.mobile_sdk.internal.api.data_router.dcs.DataRouterClient;
import com.solraria.rvd.mobile_sdk.internal.logger.MobileLogger;
import com.solraria.rvd.mobile_sdk.internal.network.NetworkUtils;
import com.solraria.rvd.mobile_sdk.internal.network.impl.DataRouterClientSession;
import com.solraria.rvd.mobile_sdk.internal.network.impl.NetworkFactory;
import com.solraria.rvd.mobile_sdk.internal.utils.callback.ApiLambdaCallback;
import com.solraria.rvd.mobile_sdk.internal.vehicle_data.synchronization.datarouter.model.VehicleData;
import com.solraria.rvd.mobile_sdk.internal.vehicle_data.synchronization.datarouter.model.VehicleEncryptedPayload;
import com.solraria.rvd.mobile_sdk.internal.vehicle_data.synchronization.datarouter.model.VehiclePayload;
import com.google.gson.Gson;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * This class serves as a 'bridge'
 * between real DataRouterClient and DataRouterScheduler
 * It is responsible for data extraction (from buffer),
 * data conversion (filling payload of VehicleData object)
 * and data transmission.
 */
class DataRouterTransmitter {

    private static final MobileLogger logger =
            MobileLogger.forTransmisionScheduler().inClass("DATA-ROUTER-TRANSMITTER");

    /**
     * Sent as vdVersion in every VehicleData this class transmits.
     */
    private static final String VEHICLE_DATA_MODEL_VERSION = "1.0.0";
    private final SubscriptionCollectionMode collectionMode;
    private final SubscriptionDataManagedBy dataManagedBy;
    /**
     * Used only when sending to the customer; null for RVD-managed data.
     */
    private final URL url;
    private final String vin;
    private final String dongleSerialNumber;
    private final DataRouterBuffer dataRouterBuffer;
    /**
     * Maximum number of items peeked per collectAndSendData call.
     */
    private final int bufferItemsPerDataset;
    private final String coverageVersion;

    public DataRouterTransmitter(SubscriptionCollectionMode collectionMode,
                                 SubscriptionDataManagedBy dataManagedBy,
                                 URL url,
                                 String vin,
                                 String dongleSerialNumber,
                                 String coverageVersion,
                                 DataRouterBuffer dataRouterBuffer,
                                 int bufferItemsPerDataset) {
        this.collectionMode = collectionMode;
        this.dataManagedBy = dataManagedBy;
        this.url = url;
        this.vin = vin;
        this.dongleSerialNumber = dongleSerialNumber;
        this.coverageVersion = coverageVersion;
        this.dataRouterBuffer = dataRouterBuffer;
        this.bufferItemsPerDataset = bufferItemsPerDataset;
    }


    public void collectAndSendData(TApiCallback<VehicleData> callback) {
        logger.atTrace().log("Preparing vehicle data payload for transmission.");

        // The network check comes before touching the buffer, so this error leaves every buffered
        // item in place.
        if(!SDKApi.INSTANCE.isNetworkAvailable()){
            callback.onError(NetworkError.NO_INTERNET_CONNECTION.create());
            return;
        }
        // Peek does not remove anything; removal happens only after a successful send or when the
        // batch proves unusable.
        List<VehicleDataBufferItem> itemsPeekedFromBuffer = dataRouterBuffer.peek(bufferItemsPerDataset);
        int numberOfPeekedItemsFromBuffer = itemsPeekedFromBuffer.size();

        if (numberOfPeekedItemsFromBuffer == 0) {
            logger.atTrace().log("There is nothing worth sending in data router buffer (buffer is empty).");
            // A null result on success means nothing was sent; the scheduler treats it like any
            // success.
            callback.onSuccess(null);
            return;
        }

        VehicleData vehicleData = getVehicleData(itemsPeekedFromBuffer);

        boolean hasPayloadToSend = vehicleData != null && vehicleData.getPayload() != null && !vehicleData.getPayload().isEmpty();
        boolean hasEncryptedPayloadToSend = vehicleData != null && vehicleData.getVehicleEncryptedPayload() != null && vehicleData.getVehicleEncryptedPayload().getVehicleDataEncryptedPayloadItem() != null && !vehicleData.getVehicleEncryptedPayload().getVehicleDataEncryptedPayloadItem().isEmpty();

        // For example, a batch whose items were all null or all failed conversion lands here.
        if (!hasPayloadToSend && !hasEncryptedPayloadToSend) {
            logger.atTrace().log("Retrieved {} buffered items - but created payload is empty, so there is no sense to send it.", itemsPeekedFromBuffer.size());
            // Unusable items are discarded so the same ones are not peeked again on every run and
            // do not block the items behind them.
            dataRouterBuffer.remove(numberOfPeekedItemsFromBuffer);

            callback.onSuccess(null);
            return;
        }

        vehicleData.setVdVersion(VEHICLE_DATA_MODEL_VERSION);
        vehicleData.setVin(vin);
        vehicleData.setDeviceSerial(dongleSerialNumber);
        vehicleData.setCovRelease(coverageVersion);
        // Runs after the identity fields are set and before sending, so the accuracy map is part
        // of the transmitted model.
        generateDecimalPlacesFromPayladAccuracy(vehicleData);

        // Success removes exactly the peeked count and passes on the data that was sent; errors
        // are forwarded without touching the buffer.
        TApiCallback<Void> sendCallback = ApiLambdaCallback.<Void>
                        onSuccess(v -> {
                            dataRouterBuffer.remove(numberOfPeekedItemsFromBuffer);
                            callback.onSuccess(vehicleData);
                        })
                .onError(error -> callback.onError(error));

        // DEVICE_CONTROLLED never reaches this point because the scheduler builds no transmitter
        // for that mode.
        switch (collectionMode) {
            case MANAGED:
                switch (dataManagedBy) {
                    case RVD:
                        logger.atTrace().log("Sending vehicle data to data router.");
                        sendDataToDataRouterUrl(vehicleData, sendCallback);
                        break;

                    case CUSTOMER:
                        logger.atTrace().log("Sending vehicle data to customer.");
                        sendDataToCustomerUrl(vehicleData, sendCallback);
                        break;
                }
        }
    }

    /**
     * @param itemsPeekedFromBuffer items taken from the data router buffer
     * @return vehicle data filled with the items that could be parsed (items that fail to parse are skipped)
     */
    private VehicleData getVehicleData(List<VehicleDataBufferItem> itemsPeekedFromBuffer) {
        List<VehiclePayload> payloadItems = new ArrayList<>();
        List<VehiclePayload> encryptedItems = new ArrayList<>();

        for (VehicleDataBufferItem item : itemsPeekedFromBuffer) {
            try {
                // Null items are skipped. An item that throws during conversion is logged and
                // skipped too, without failing the whole batch.
                if (item == null) {
                    continue;
                }

                // The item's type decides which list it joins, so encrypted and plain readings end
                // up in separate parts of the same VehicleData.
                if (item.getItemType().isEncrypted()) {
                    encryptedItems.addAll(item.getVehicleDataAsPayload());
                } else {
                    payloadItems.addAll(item.getVehicleDataAsPayload());
                }
            } catch (Exception e) {
                logger.atWarning().withCause(e).log("Exception while parsing buffer!");
            }
        }

        VehicleData vehicleData = new VehicleData();
        // Each part is set only when its list is non-empty, which is what the emptiness checks in
        // collectAndSendData rely on.
        if (!encryptedItems.isEmpty()) {
            logger.atTrace().log("Adding {} items(s) to encrypted payload", encryptedItems.size());
            VehicleEncryptedPayload vehicleDataEncrypted = new VehicleEncryptedPayload();
            vehicleDataEncrypted.setVehicleDataEncryptedPayloadItem(encryptedItems);
            vehicleData.setVehicleEncryptedPayload(vehicleDataEncrypted);
        }

        if (!payloadItems.isEmpty()) {
            logger.atTrace().log("Adding {} items(s) to payload", payloadItems.size());
            vehicleData.setPayload(payloadItems);
        }

        return vehicleData;
    }

    /**
     * Builds a keyType to accuracy map from the plain payload only; encrypted items are not
     * included. A later entry with the same keyType overwrites an earlier one: accuracies 1 then 2
     * for keyType 5 give {5: 2}.
     */
    private void generateDecimalPlacesFromPayladAccuracy(VehicleData vehicleData) {
        List<VehiclePayload> vehiclePayloads = vehicleData.getPayload();

        if (vehiclePayloads == null) {
            return;
        }

        HashMap<Integer, Byte> decimalPlaces = new HashMap<>();
        for (VehiclePayload vehiclePayload : vehiclePayloads) {
            if (vehiclePayload.getKeyType() != null && vehiclePayload.getAccuracy() != null) {
                decimalPlaces.put(vehiclePayload.getKeyType(), vehiclePayload.getAccuracy());
            }
        }

        if (decimalPlaces.isEmpty()) {
            // Null rather than an empty map when no plain entry carries both a key type and an
            // accuracy.
            vehicleData.setDecimalPlaces(null);
        } else {
            vehicleData.setDecimalPlaces(decimalPlaces);
        }
    }

    private void sendDataToDataRouterUrl(VehicleData vehicleData,  TApiCallback<Void> callback) {
        final Context context = SDKApi.INSTANCE.getContext();
        // A new session is created for every send; the vehicle data is posted together with the
        // dongle serial number.
        DataRouterClientSession dataRouterClientSession = NetworkFactory.createDataRouterClientSession(context);
        dataRouterClientSession.runOnClient(true, ApiLambdaCallback.<DataRouterClient>onSuccess(dataRouterClient -> {
                    dataRouterClient.sendVehicleData(vehicleData, dongleSerialNumber, callback);
                })
                .onError(error -> callback.onError(error)));
    }

    private void sendDataToCustomerUrl(VehicleData vehicleData,  TApiCallback<Void> callback) {
        // Serialized to JSON with Gson, and posted to the customer URL with the session's data
        // transmission token. The url is non-null here because the scheduler parsed it for the
        // MANAGED plus CUSTOMER combination.
        String body = new Gson().toJson(vehicleData);
        final Context context = SDKApi.INSTANCE.getContext();
        DataRouterClientSession dataRouterClientSession = NetworkFactory.createDataRouterClientSession(context);
        dataRouterClientSession.runOnClient(true, ApiLambdaCallback.<DataRouterClient>onSuccess(client -> {
            String dataTransmissionToken = dataRouterClientSession.getSessionToken().getDataTransmissionToken();
            NetworkUtils.postJsonBodyDataToUrlWithEndpoint(body, url.toString(), null, dataTransmissionToken, callback);
        })
                .onError(error -> callback.onError(error)));
    }

}
