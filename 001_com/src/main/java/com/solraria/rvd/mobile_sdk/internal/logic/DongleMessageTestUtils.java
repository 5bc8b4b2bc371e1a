/*
 * Holds a fixed table from each dongle command to the response codes it may answer with, and
 * checks a parsed DongleResponse against that table. getAvailableResponseCodes does the lookup
 * through one switch. isValidResponseCode passes it the response's command and scans the result
 * for the response's own code. Commands without an entry yield null, which the check treats as
 * invalid. No state is kept and both methods are static.
 */
package com.solraria.rvd.mobile_sdk.internal.logic;

import android.support.annotation.NonNull;
import android.support.annotation.RestrictTo;
import android.support.annotation.VisibleForTesting;

import com.solraria.rvd.mobile_sdk.internal.logic.e.EDongleCommand;
import com.solraria.rvd.mobile_sdk.internal.logic.e.EDongleResponse;

import static com.solraria.rvd.mobile_sdk.internal.logic.e.EDongleResponse.*;

@RestrictTo(RestrictTo.Scope.LIBRARY)
@VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
public class DongleMessageTestUtils {

    /**
     * Lists, for each command, the response codes the OBD Dongle may answer with.
     *
     * @return null if there are no checks to be performed or an Array<EDongleResponse> of codes that are
     * valid - for the given instance of the command param
     */
    public static EDongleResponse[] getAvailableResponseCodes(EDongleCommand cmd) {
        // Each case returns a new array, so a caller may change it without affecting later
        // lookups; order inside a list carries no meaning, since isValidResponseCode only tests
        // membership.
        switch (cmd) {
            // Ping, battery voltage, versions and serial number also list Bootloader_P_OK and
            // BOOTLOADER_S_OK, so an answer with either bootloader code still passes
            // isValidResponseCode for those commands.
            case PING_DONGLE:
                return new EDongleResponse[]{OK, Bootloader_P_OK, EOLOk, BOOTLOADER_S_OK};
            case LOGON_TO_VEHICLE:
                return new EDongleResponse[]{OK, BusyRepeatRequest, ResponsePending, NoResponse, LicenseRequired};
            // OK is absent here: a GET_COMMUNICATION_STATUS answer coded OK fails
            // isValidResponseCode, while CommsRunning or NotLoggedOn pass.
            case GET_COMMUNICATION_STATUS:
                return new EDongleResponse[]{Failed, CommsRunning, NotLoggedOn, LicenseRequired};
            case STOP_COMMUNICATION:
                return new EDongleResponse[]{OK, NotLoggedOn, LicenseRequired};
            // The stored and pending fault code queries accept the same six codes.
            case GET_EMISSIONS_RELATED_STORED_FAULT_CODES:
                return new EDongleResponse[]{OK, BusyRepeatRequest, ResponsePending, NoResponse, NotLoggedOn, LicenseRequired};
            case GET_EMISSIONS_RELATED_PENDING_FAULT_CODES:
                return new EDongleResponse[]{OK, BusyRepeatRequest, ResponsePending, NoResponse, NotLoggedOn, LicenseRequired};
            case GET_SUPPORTED_LIVE_READINGS:
                return new EDongleResponse[]{OK, BusyRepeatRequest, ResponsePending, NotLoggedOn, LicenseRequired};
            // GET_LIVE_READING and GET_VIN accept the same codes, which are the fault code lists
            // above plus NotAvailable.
            case GET_LIVE_READING:
                return new EDongleResponse[]{OK, BusyRepeatRequest, ResponsePending, NoResponse, NotAvailable, NotLoggedOn, LicenseRequired};
            case GET_VIN:
                return new EDongleResponse[]{OK, BusyRepeatRequest, ResponsePending, NoResponse, NotAvailable, NotLoggedOn, LicenseRequired};
            case GET_BATTERY_VOLTAGE:
                return new EDongleResponse[]{OK, Bootloader_P_OK, BOOTLOADER_S_OK};
            case GET_LEVEL_1_RAW_PID_DATA:
                return new EDongleResponse[]{OK, BusyRepeatRequest, ResponsePending, InvalidParameters, NoResponse, NotAvailable, NotLoggedOn, LicenseRequired};
            // LicenseRequired is not in every list: this command, like versions, serial number and
            // firmware update, rejects it as an answer.
            case CHALLENGE_RESPONSE_AUTHENTICATION:
                return new EDongleResponse[]{OK, NotAvailable, InvalidParameters, Bootloader_P_OK, BOOTLOADER_S_OK};
            case GET_VERSIONS:
                return new EDongleResponse[]{OK, Bootloader_P_OK, BOOTLOADER_S_OK};
            case UPDATE_FIRMWARE:
                return new EDongleResponse[]{OK, Bootloader_P_OK, BOOTLOADER_S_OK, DataDecryptionError};
            case GET_BLUETOOTH_MAC_ADDRESS:
                return new EDongleResponse[]{OK, Bootloader_P_OK, NotAvailable};
            // Only OK and Failed are accepted; any other code, LicenseRequired included, is
            // rejected.
            case ERASE_BLUETOOTH_PAIRED_DEVICES:
                return new EDongleResponse[]{OK, Failed};
            case SET_POWER_RELATED_PARAMETERS:
                return new EDongleResponse[]{OK, InvalidSetting, InvalidParameters, Failed, LicenseRequired};
            case GET_SERIAL_NUMBER:
                return new EDongleResponse[]{OK, Bootloader_P_OK, BOOTLOADER_S_OK, NotAvailable};
            case LEVEL_2_TEST:
                return new EDongleResponse[]{OK, LicenseRequired, InvalidParameters, Failed, NotAvailable, Failed, DataFlashWriteError, NoDiagConfigLoaded};
            case LEVEL_2_LEARN:
                return new EDongleResponse[]{OK, LicenseRequired, Failed, DataFlashWriteError, NoDiagConfigLoaded};
            case GET_POWER_RELATED_PARAMETERS:
                return new EDongleResponse[]{OK, InvalidParameters, LicenseRequired};
            case VIN_READ_AND_COMPARE:
                return new EDongleResponse[]{OK, LicenseRequired, Failed};
            case VIN_STORE:
                return new EDongleResponse[]{OK, LicenseRequired, InvalidParameters, DataFlashWriteError};
            case REQUEST_DIAGNOSTIC_CONFIGURATION_DATA_DOWNLOAD:
                return new EDongleResponse[]{OK, BusyRepeatRequest, InvalidParameters, NotAvailable, LicenseRequired};
            case DOWNLOAD_DIAGNOSTIC_CONFIGURATION_DATA:
                return new EDongleResponse[]{OK, BusyRepeatRequest, DiagnosticDataInvalid, DataDecryptionError,
                        DataFlashWriteError, NotAvailable, LicenseRequired};
            case END_DIAGNOSTIC_CONFIGURATION_DATA_DOWNLOAD:
                return new EDongleResponse[]{OK, BusyRepeatRequest, LicenseRequired, NotAvailable};
            case ERASE_ALL_DIAGNOSTIC_CONFIGURATION_DATA:
                return new EDongleResponse[]{OK, BusyRepeatRequest, LicenseRequired, NotAvailable};
            case DIAGNOSTIC_AUTODETECT_COMMAND:
                return new EDongleResponse[]{OK, BusyRepeatRequest, ResponsePending, NoDiagConfigLoaded, Failed, LicenseRequired};
            case GET_MANUFACTURER_SPECIFIC_FAULT_CODES:
                return new EDongleResponse[]{OK, NoDiagConfigLoaded, BusyRepeatRequest, ResponsePending, NotAvailable, NoResponse, NotLoggedOn, LicenseRequired};
            // LICENSING_GET_STATUS accepts only OK, so even LicenseRequired counts as invalid for
            // it.
            case LICENSING_GET_STATUS:
                return new EDongleResponse[]{OK};
            case LICENSING_SET_STATUS:
                return new EDongleResponse[]{OK, IgnitionOff, Failed, InvalidParameters, DataDecryptionError, DataFlashWriteError};
            case LICENSING_SET_ERROR:
                return new EDongleResponse[]{OK, Failed, DataFlashWriteError};
            case LOGGING_ENABLE_DISABLE:
                return new EDongleResponse[]{OK, Bootloader_P_OK, InvalidParameters};
            // Each of the five commands in this group accepts only OK, the same as
            // LICENSING_GET_STATUS above.
            case LOGGING_MESSAGE_ENCRYPTED: // FALL THROUGH
            case LOGGING_MESSAGE_UN_ENCRYPTED:
            case EVENTS: // FALL THROUGH
            case EVENTS_CLEAR: // FALL THROUGH
            case GET_DEBUG:
                return new EDongleResponse[]{OK};
            // Every command not named above, such as NAK, GET_STORED_VIN, GET_BINDING_RESULT or
            // LEVEL_2_DYNAMIC_SSLI, gets null, meaning no list exists for it.
            default:
                return null;
        }
    }

    /**
     * @return true if the response code is one of the codes listed for the response's command,
     * false otherwise or if no codes are listed for the command.
     */
    @SuppressWarnings("BooleanMethodIsAlwaysInverted")
    public static boolean isValidResponseCode(@NonNull DongleResponse response) {
        // A NAK response keeps a null response field and NAK reaches the default case, so every
        // NAK is reported invalid.
        EDongleResponse[] allowedCodes = getAvailableResponseCodes(response.cmd);

        // Enum constants are compared by identity, which is exact because each constant has a
        // single instance.
        if (allowedCodes != null)
            for (EDongleResponse c : allowedCodes) if (c == response.response) return true;

        // Also reached when response.response is null, since no list holds null.
        return false;
    }

}
