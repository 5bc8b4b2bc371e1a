package com.solraria.rvd.mobile_sdk;

import com.solraria.rvd.mobile_sdk.errors.SDKException;
import com.solraria.rvd.mobile_sdk.internal.license.domain.LicenseEntity;

import java.util.List;
import java.util.Map;

/**
 * a helper interface to fetch data from the IEventsInterface events
 * @deprecated
 */
@Deprecated
public interface EventInterpreter {

    /**
     * get a BT devices array from an event
     * @param event from the events
     * @param data from the interface
     * @return array of IBluetoothDevices
     */
    BluetoothDongle[] getIBluetoothDevices(IEventsInterface.Event event, Object data);

    /**
     * get an Exception from an event
     * @param event from the events
     * @param data corresponding data from the interface
     * @return SDKException
     */
    SDKException getException(IEventsInterface.Event event, Object data);

    /**
     * get an bluetooth device disconnect type
     * @param event from the events
     * @param data from the interface
     * @return type of disconnection
     */
    BluetoothDisconnectionReason getBtDisconnectType(IEventsInterface.Event event, Object data);

    /**
     * get an IBluetoothDevice from an event
     * @param event from the events
     * @param data from the interface
     * @return the IBluetoothDevice in the data
     */
    BluetoothDongle getIBluetoothDevice(IEventsInterface.Event event, Object data);

    /**
     * getBytesArray from an event
     * @param event from the events
     * @param data from the interface
     * @return a command request result
     */
    byte[] getBytesArray(IEventsInterface.Event event, Object data);

    /**
     * fetch a boolean value from an event
     * @param event from the events
     * @param data from the interface
     * @return boolean with the fetched value
     */
    Boolean getBoolean(IEventsInterface.Event event, Object data);

    /**
     * get a firmware check entity from an event
     * @param event from the events
     * @param data from the interface
     * @return firmware check entity with the data
     */
    FirmwareCheck getFirmwareCheckEntity(IEventsInterface.Event event, Object data);

    /**
     * get a float value from an event
     * @param event from the events
     * @param data from the interface
     * @return float value
     */
    Float getFloat(IEventsInterface.Event event, Object data);

    /**
     * get FirmwareCheckResults from an event
     * @param event from the events
     * @param data from the interface
     * @return firmware check result
     */
    FirmwareCheckResults getFirmwareCheckResults(IEventsInterface.Event event, Object data);

    /**
     * get a BindingQuestion from an event
     * @param event from the events
     * @param data from the interface
     * @return a BindingQuestion
     */
    BindingQuestion getBindingQuestion(IEventsInterface.Event event, Object data);

    /**
     * get a BindingWarning from an event
     * @param event from the events
     * @param data from the interface
     * @return the binding warning
     */
    BindingStatus.BindingWarning getBindingWarning(IEventsInterface.Event event, Object data);

    /**
     * get a LiveReadingSample from an event
     * @param event from the events
     * @param data from the interface
     * @return the live sample
     */
    LiveReadingSample getLiveReadingSample(IEventsInterface.Event event, Object data);

    /**
     * Reads from an event the map of live readings, each mapped to a flag, for the given event and
     * data.
     */
    Map<LiveReadingId, Boolean> getAvailableLiveReadingsMap(IEventsInterface.Event event, Object data);

    /**
     * get days to license expire
     * @param event from the events
     * @param data from the interface
     * @return number of days
     */
    Integer getDaysToExpire(IEventsInterface.Event event, Object data);

    /**
     * Reads from an event the list of subscriptions carried in its data.
     */
    List<Subscription> getAvailableApplications(IEventsInterface.Event event, Object data);

    /**
     * Reads from an event the license entity carried in its data.
     */
    LicenseEntity getLicenseEntity(IEventsInterface.Event event, Object data);

    /**
     * Reads from an event the log text carried in its data.
     */
    String getLogEntity(IEventsInterface.Event event, Object data);

}
