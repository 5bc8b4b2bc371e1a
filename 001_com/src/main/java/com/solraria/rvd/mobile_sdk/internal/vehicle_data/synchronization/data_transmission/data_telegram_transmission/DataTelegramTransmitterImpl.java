/*
 * Builds a data telegram from vehicle status fields, optional DTC data and buffered live readings,
 * then POSTs it as JSON and reports the result through the ResultTask callbacks. Live-reading
 * events are turned into hex payload items and added to a shared buffer between sends. A send runs
 * as a chain of asynchronous steps: getStatusFields, getDTC, getLastLiveReadingsFromBuffer, then
 * sendTelegram. Each step starts the next from its success callback. The isSending flag, guarded
 * by a lock, lets only one chain run at a time. Buffer items drained for a send are put back if
 * the server does not answer 204.
 */
package com.solraria.rvd.mobile_sdk.internal.vehicle_data.synchronization.data_transmission.data_telegram_transmission;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.solraria.rvd.mobile_sdk.IEventsInterface;
import com.solraria.rvd.mobile_sdk.TApiCallback;
import com.solraria.rvd.mobile_sdk.internal.LiveReadingSampleInternal;
import com.solraria.rvd.mobile_sdk.internal.SDKApi;
import com.solraria.rvd.mobile_sdk.internal.logs.logging.MobileLogger;
import com.solraria.rvd.mobile_sdk.internal.network.OkHttpBuilderUtils;
import com.solraria.rvd.mobile_sdk.internal.utils.DongleCommunicationUtils;
import com.solraria.rvd.mobile_sdk.internal.utils.ResultTask;
import com.solraria.rvd.mobile_sdk.internal.utils.TApiCallbackChainerFactory;
import com.solraria.rvd.mobile_sdk.internal.vehicle_data.synchronization.data_transmission.BufferQueue;
import com.solraria.rvd.mobile_sdk.internal.vehicle_data.synchronization.data_transmission.data_telegram_transmission.payload.LiveReadingUnencryptedBytes;
import com.google.gson.Gson;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Implementation of DataTelegram transmitter.
 * It implements the process of:
 * data sending, collecting individual fields and putting them into right objects
 */
public class DataTelegramTransmitterImpl extends ResultTask<DataTelegram> implements IEventsInterface.IEventListener, DataTelegramTransmitter {
    /**
     * When DataTelegramTestConstants.useTheseTestValues is true, this is false and getDTC skips
     * DTC collection.
     */
    private boolean OFFICIAL_MODE = !DataTelegramTestConstants.useTheseTestValues;
    /**
     * True selects the path that just drains the buffer; false first runs a live-reading collector
     * before draining.
     */
    private boolean DO_NOT_COLLECT_EVERY_SAMPLE = true;
    private Lock lock = new ReentrantLock();
    /**
     * Read and written only while holding lock. It is set in sendData and cleared by stop, finish
     * and the error paths.
     */
    private boolean isSending = false;

    /**
     * Simple tag for logging
     */
    private static final String TAG = DataTelegramTransmitterImpl.class.getSimpleName();
    /**
     * SendTo address for data telegram
     */
    private URL url;
    /**
     * Buffer for DataTelegramBufferLiveReadingDataItem
     */
    private DataTelegramBuffer dataTelegramBuffer;
    /**
     * Telegram impl inside impl is easy to serialize using default gson
     */
    private DataTelegramImpl telegram;

    /**
     * Creates a new DataTelegramTransmitterImpl
     * @param resultCallback Callback to be executed on result
     * @param url Address to send data to
     * @param buffer Buffer for live reading samples
     */
    public DataTelegramTransmitterImpl(TApiCallback<DataTelegram> resultCallback, URL url, DataTelegramBuffer buffer) {
        super(resultCallback);

        this.url =  url;
        this.dataTelegramBuffer = buffer;

        // Registers for LIVE_READING events so that onNotification can feed samples into the
        // buffer.
        SDKApi.INSTANCE.addNotificationListener(this, IEventsInterface.EventType.LIVE_READING);
    }

    /**
     * Save live reading sample into the buffer.
     * @param sample Live reading sample to store
     */
    void sampleLiveReadingData(LiveReadingSampleInternal sample) {

        // Each sample becomes an unencrypted hex-string payload item. If the conversion or add
        // throws, the stack trace is printed and the sample is dropped.
        MobileLogger.t(TAG, "sampleLiveReadingData");
        try {
            LiveReadingUnencryptedBytes bytes = new LiveReadingUnencryptedBytes(sample);
            MobileLogger.d(TAG, "LiveReading item saving to buffer:" + sample);
            DataTelegramBufferLiveReadingDataItem item = new DataTelegramBufferLiveReadingDataItem();
            item.encrypted = false;
            item.payload = bytes.toHexString();
            dataTelegramBuffer.add(item);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public URL getCurrentURL() {
        return url;
    }

    /**
     * Triggers sending process of DataTelegram and collecting data fields
     * @param resultCallback Callback to be executed on result
     * @param url Address to send data to
     */
    @Override
    public void tryToSendData(TApiCallback<DataTelegram> resultCallback, URL url) {

        // The URL is replaced before sending. If a send is already running, sendData returns early
        // and that running send reports to the combined callback.
        this.resultCallback = TApiCallbackChainerFactory.getInstance().chainOnce(this.resultCallback, resultCallback);
        this.url = url;

        sendData();
    }

    /** sending DataTelegram to server */
    @Override
    public void sendData() {
        // The check and the set happen under one lock, so concurrent callers start at most one
        // chain. The lock is released before the collectors run so their callbacks can take it in
        // setToSendingState.
        lock.lock();
        if(isSending){
            MobileLogger.d(TAG, "sendData triggered already");
            lock.unlock();
            return;
        }
        isSending = true;
        lock.unlock();

        MobileLogger.d(TAG, "sendData");
        // A fresh telegram and data list for each send keep entries from an earlier attempt out of
        // this one; the later steps write into these fields.
        telegram = new DataTelegramImpl();
        dataList = new ArrayList<>();
        getStatusFields();
    }

    /** Stops sending process and cancels the task */
    @Override
    public void stop() {
        // The flag is cleared before cancelling so a later sendData can start a new chain.
        setToSendingState(false);
        super.cancel();
    }

    /**
     * First step of the chain; the collector delivers serial number and VIN asynchronously.
     */
    private void getStatusFields() {

        DataTelegramGeneralFieldsCollector statusItemCollector = new DataTelegramGeneralFieldsCollector(new TApiCallback<DataTelegramGeneralFieldsCollector.Fields>() {
            @Override
            public void onSuccess(DataTelegramGeneralFieldsCollector.Fields obj) {
                // TODO: don't hardcode values
                telegram.setSerialNumber(obj.serial);
                telegram.setTimestampType("UTC");
                telegram.setProtocolVersion("1.0.0");
                // The VIN arrives as an ASCII string and is stored as its hex encoding.
                telegram.setVehicleId(DongleCommunicationUtils.asciiStringToHexString(obj.vin));
                getDTC();
            }

            @Override
            public void onError(Throwable th) {
                setToSendingState(false);
                DataTelegramTransmitterImpl.this.onError(th);
            }
        }, false
        );
        statusItemCollector.start();
    }

    private void setToSendingState(boolean value){
        lock.lock();
        isSending = value;
        lock.unlock();
    }

    private void getDTC() {

        // In test mode no DTC entry is added and the chain goes straight to the live readings.
        if (OFFICIAL_MODE) {
            DataTelegramDTCDataItemCollector dtcDataItemCollector = new DataTelegramDTCDataItemCollector(new TApiCallback<DataTelegramBufferDTCDataItem>() {
                @Override
                public void onSuccess(DataTelegramBufferDTCDataItem obj) {
                    // TODO: check if this is in right format!
                    DataImpl data = new DataImpl();
                    try {
                        data.setPayload(obj.getPayloadArray());
                        data.setHeader(obj.getDTCHeader());
                        dataList.add(data);
                    } catch (Exception e) {
                        DataTelegramTransmitterImpl.this.onError(e);
                    }
                    getLastLiveReadingsFromBuffer();
                }

                @Override
                public void onError(Throwable th) {
                    setToSendingState(false);
                    DataTelegramTransmitterImpl.this.onError(th);
                }
            }, false);
            dtcDataItemCollector.start();
        } else {
            getLastLiveReadingsFromBuffer();
        }
    }

    /**
     * In official mode the DTC entry comes first, followed by the live-reading entries, in the
     * order sendTelegram sends them.
     */
    private List<DataImpl> dataList;

    /**
     * Buffer items taken out for the current send, put back into the buffer if the send fails.
     */
    private List<DataTelegramBufferLiveReadingDataItem> drainedItems = new ArrayList<>();

    private void getLastLiveReadingsFromBuffer() {

        if (DO_NOT_COLLECT_EVERY_SAMPLE) {
            // poolAll empties the buffer. The drained items are kept so restoreDrainedItems can
            // put them back if the send fails.
            drainedItems = dataTelegramBuffer.poolAll();
            dataList.addAll(toSingleBufferItem(drainedItems));

            sendTelegram();

        }

        else{
            DataTelegramLiveReadingDataItemCollector collector = new DataTelegramLiveReadingDataItemCollector(new TApiCallback<DataTelegramBufferLiveReadingDataItem>() {
                @Override
                public void onSuccess(DataTelegramBufferLiveReadingDataItem obj) {

                    // TODO: check if this is in right format!
                    DataImpl data = new DataImpl();
                    // The first drain goes into one DataImpl without any size split. A second
                    // drain picks up anything in the buffer after that, and only that remainder is
                    // chopped into groups of payloadPerDataSet.
                    List<DataTelegramBufferLiveReadingDataItem> items = dataTelegramBuffer.poolAll();
                    drainedItems = new ArrayList<>(items);
                    String[] payload = new String[items.size()];
                    for(int x = 0; x < items.size(); x++)
                        payload[x] = items.get(x).payload;
                    data.setPayload(payload);
                    data.setHeader(DataTelegramBufferLiveReadingDataItem.getLiveReadingHeader(false));
                    dataList.add(data);

                    List<DataTelegramBufferLiveReadingDataItem> rest = dataTelegramBuffer.poolAll();
                    drainedItems.addAll(rest);
                    dataList.addAll(toSingleBufferItem(rest));

                    sendTelegram();
                }
                @Override
                public void onError(Throwable th) {
                    setToSendingState(false);
                    DataTelegramTransmitterImpl.this.onError(th);
                }
            }, false);
            collector.start();
        }
    }

    /**
     * Final step, run from the previous step's callback. execute() blocks until the server answers
     * or an IOException is thrown.
     */
    private void sendTelegram(){
        DataImpl[] stockArr = new DataImpl[dataList.size()];
        stockArr = dataList.toArray(stockArr);

        telegram.setData(stockArr);

        // The stored session token is used both for the client setup and as the Authorization header.
        String token = SDKApi.INSTANCE.getSdkConfigurationRepo().getSessionToken().getAccessToken();
        OkHttpClient.Builder okBuilder = OkHttpBuilderUtils.createDefault(SDKApi.INSTANCE.getContext(),
                token, false);

        OkHttpClient client = okBuilder.build();
        String json = new Gson().toJson(telegram);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), json);
        Request request = new Request.Builder()
                .url(url)
                .addHeader("Authorization", token)
                .addHeader("Content-Type", "application/json")
                .post(requestBody)
                .build();

        Response response = null;

        MobileLogger.d(TAG, "Data telegram body: " + json);

        MobileLogger.d(TAG, "Custom request: " + request.toString());
        MobileLogger.d(TAG, "Custom request body: " + requestBody.toString());
        try {
            // On IOException the exception is logged and response stays null, which leads to the
            // "Empty response" branch below.
            response = client.newCall(request).execute();
        } catch (IOException e) {
            MobileLogger.d(TAG, "Exception with sending data telegram occured: " + e.toString());
        }

        if (response != null) {

            int rCode = response.code();
            // The code is read before the response is closed, and only the code is used
            // afterwards.
            response.close();
            MobileLogger.d(TAG, null, "response, code: " + rCode, "S_D");
            // Only 204 counts as success. A 200, for example, takes the error branch and its items
            // go back into the buffer.
            if (rCode == 204) { // No Content
                finish();
            } else {
                MobileLogger.w(TAG, "Error response:" + response.toString());
                Throwable th = new IllegalStateException("Wrong response: " + rCode);
                MobileLogger.w(TAG, null, th.getMessage(), th, "S_D");
                // The items go back into the buffer and the flag is cleared before onError, so a
                // retry started from the callback can send them again.
                restoreDrainedItems();
                setToSendingState(false);
                onError(th);
            }
        } else {
            Throwable th = new IllegalStateException("Empty response");
            MobileLogger.w(TAG, null, th.getMessage(), th, "S_D");
            restoreDrainedItems();
            setToSendingState(false);
            onError(th);
        }
    }

    /**
     * Drained items are not restored on success; the next drain replaces the list.
     */
    private void finish() {
        setToSendingState(false);
        onSuccess(telegram);
    }

    /**
     * Items are re-added through add in their drained order. The list is then emptied so a second
     * call cannot add them twice.
     */
    private void restoreDrainedItems() {
        for (DataTelegramBufferLiveReadingDataItem item : drainedItems)
            dataTelegramBuffer.add(item);
        drainedItems = new ArrayList<>();
    }

    /**
     * Method for splitting buffer items list into more arrays
     * @param list List to split
     * @param L Maximum size of each part
     * @param <T> Type of list items
     * @return List of parts
     */
     static <T> List<List<T>> chopped(List<T> list, final int L) {
        // With 120 items and L = 50, i takes the values 0, 50 and 100, giving parts of 50, 50 and
        // 20. An empty list yields no parts. L must be positive.
        List<List<T>> parts = new ArrayList<List<T>>();
        final int N = list.size();
        for (int i = 0; i < N; i += L) {
            // Each part is copied into a new ArrayList, so it no longer depends on the source
            // list.
            parts.add(new ArrayList<T>(
                    list.subList(i, Math.min(N, i + L)))
            );
        }
        return parts;
    }

    /**
     * Upper limit on payload strings per DataImpl, passed to chopped as L.
     */
    private int payloadPerDataSet = 50;

    /**
     * Method for converting buffer items list, splitting them and creating corresponding DataImpl list
     * @param items Buffer items to convert
     * @return List of DataImpl
     */
    private List<DataImpl> toSingleBufferItem(List<DataTelegramBufferLiveReadingDataItem> items){
        List<DataImpl> datasets = new ArrayList<>();
        // Every group gets the unencrypted live-reading header. An empty input yields an empty
        // list, so the telegram then carries no live-reading entries from this call.
        List<List<DataTelegramBufferLiveReadingDataItem>> chopped = chopped(items, payloadPerDataSet);

        for(List<DataTelegramBufferLiveReadingDataItem> dataset : chopped){
            DataImpl data = new DataImpl();
            data.setHeader(DataTelegramBufferLiveReadingDataItem.getLiveReadingHeader(false));
            String[] payload = new String[dataset.size()];
            for(int x = 0; x < dataset.size(); x++)
                payload[x] = dataset.get(x).payload;
            data.setPayload(payload);

            datasets.add(data);
        }
        return datasets;
    }

    @Override
    public void onNotification(@NonNull IEventsInterface.Event event, @Nullable Object msg) {
        // Other events are ignored. For this event, msg is cast directly to a
        // LiveReadingSampleInternal.
        if (event == IEventsInterface.Event.LIVE_READINGS_RECEIVED) {
            // Received live reading is in msg.
            sampleLiveReadingData((LiveReadingSampleInternal)msg);
        }
    }

    /** Should register for broadcast to save live reading data to its object */
    @Override
    public void start() {
        MobileLogger.d(TAG, "Starting transmitter");
        SDKApi.INSTANCE.addNotificationListener(this, IEventsInterface.EventType.LIVE_READING);

    }

    @Override
    public BufferQueue<DataTelegramBufferLiveReadingDataItem> getDataBuffer() {
        // This is the same buffer instance that samples are added to and sends drain from.
        return dataTelegramBuffer;
    }

    @Override
    protected String componentCode() {
        return TAG;
    }
}
