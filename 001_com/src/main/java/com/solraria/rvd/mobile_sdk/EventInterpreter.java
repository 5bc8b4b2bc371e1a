/*
 * Declares typed accessors for the untyped data that arrives with an event. Each method takes the
 * IEventsInterface.Event and the data object passed to IEventListener.onNotification and returns
 * that data as a concrete type. Callers pick the method that matches the event's documented DATA,
 * for example getFloat for UPDATE_DOWNLOAD_PROGRESS_CHANGED.
 */
package com.solraria.rvd.mobile_sdk;

import com.solraria.rvd.mobile_sdk.errors.SDKException;
import com.solraria.rvd.mobile_sdk.internal.license.domain.LicenseEntity;
import com.solraria.rvd.mobile_sdk.internal.logs.logging.domain.LogEntity;

import java.util.List;
import java.util.Map;

/**
 * This is an interpreter for events delivered by the SDK
 */
public interface EventInterpreter {

    IBluetoothDevice[] getIBluetoothDevices(IEventsInterface.Event e, Object input);

    /**
     * Matches the SDKException documented for events such as BINDING_ERROR, UPDATE_ERROR and
     * LIVE_READINGS_ERROR.
     */
    SDKException getException(IEventsInterface.Event e, Object input);

    BtDisconnectType getBtDisconnectType(IEventsInterface.Event e, Object input);

    IBluetoothDevice getIBluetoothDevice(IEventsInterface.Event e, Object input);

    byte[] getBytesArray(IEventsInterface.Event e, Object input);

    Boolean getBoolean(IEventsInterface.Event e, Object input);

    FirmwareCheckEntity getFirmwareCheckEntity(IEventsInterface.Event e, Object input);

    Float getFloat(IEventsInterface.Event e, Object input);

    FirmwareCheckResults getFirmwareCheckResults(IEventsInterface.Event e, Object input);

    BindingQuestion getBindingQuestion(IEventsInterface.Event e, Object input);

    BindingProcessStatus.BindingWarning getBindingWarning(IEventsInterface.Event e, Object input);

    LiveReadingSample getLiveReadingSample(IEventsInterface.Event event, Object o);

    /**
     * Matches AVAILABLE_LIVE_READINGS_RECEIVED, whose data maps each DonglePID to a Boolean.
     */
    Map<DonglePID, Boolean> getAvailableLiveReadingsMap(IEventsInterface.Event e, Object input);

    /**
     * Matches LICENSE_UNVERIFIABLE, documented to carry the days to expire as an Integer.
     */
    Integer getDaysToExpire(IEventsInterface.Event e, Object input);

    List<ApplicationEntity> getAvailableApplications(IEventsInterface.Event e, Object input);

    LicenseEntity getLicenseEntity(IEventsInterface.Event e, Object input);

    LogEntity getLogEntity(IEventsInterface.Event e, Object input);
}
