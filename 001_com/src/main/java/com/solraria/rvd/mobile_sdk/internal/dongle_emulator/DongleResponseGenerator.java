/*
 * Emulates a diagnostic dongle. generateResponse parses a request body into a DongleRequest and
 * switches on its command to choose a response code and parameter bytes. When the request carries
 * the encryption flag, it AES-encrypts those parameters, then frames the result with
 * DongleCommunicationUtils.makeResponse. All state is static and persists across calls: which
 * live-reading IDs count as supported, how many diagnostic packages are installed, the level 2 ECU
 * counter, the stored VIN and its compare state, the autodetect script and the reflash image. Some
 * commands therefore depend on earlier ones: level 2 learn reads the package count that
 * configuration downloads and erase set, VIN compare reports what VIN store left, and Reboot picks
 * bootloader mode from the flags that the other reflash steps set.
 */
package com.solraria.rvd.mobile_sdk.internal.dongle_emulator;

import android.support.annotation.RestrictTo;

import com.solraria.rvd.mobile_sdk.LiveReadingUnit;
import com.solraria.rvd.mobile_sdk.internal.SDKApi;
import com.solraria.rvd.mobile_sdk.internal.logic.DongleRequest;
import com.solraria.rvd.mobile_sdk.internal.logic.data.FaultCodeResponseData;
import com.solraria.rvd.mobile_sdk.internal.logic.data.ObdDongleUnitsHolder;
import com.solraria.rvd.mobile_sdk.internal.logic.e.EAutodetectResponseFormat;
import com.solraria.rvd.mobile_sdk.internal.logic.e.EDTCStatus;
import com.solraria.rvd.mobile_sdk.internal.logic.e.EDongleCommand;
import com.solraria.rvd.mobile_sdk.internal.logic.e.EDongleResponse;
import com.solraria.rvd.mobile_sdk.internal.logic.e.EEndOfMessageFlag;
import com.solraria.rvd.mobile_sdk.internal.logic.e.EFaultCodeResponseType;
import com.solraria.rvd.mobile_sdk.internal.logic.e.EFlags;
import com.solraria.rvd.mobile_sdk.internal.logic.request.GetLiveReadingRequest;
import com.solraria.rvd.mobile_sdk.internal.logic.request.Level2TestRequest;
import com.solraria.rvd.mobile_sdk.internal.logic.request.UpdateFirmwareRequest;
import com.solraria.rvd.mobile_sdk.internal.utils.DongleCommunicationUtils;
import com.solraria.rvd.mobile_sdk.internal.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/**
 * Holds no instance state; every member is static. Apart from the synchronized reflash helper,
 * generateResponse reads and writes the shared fields without locking, so concurrent calls see
 * each other's changes.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public class DongleResponseGenerator {

    /**
     * Sentinel compared by exact float equality in the vehicle-speed branch. Any other value,
     * including 0, is sent as the speed. In GET_SUPPORTED_LIVE_READINGS, exactly 0 also switches
     * on the last ECU_MAPPING row.
     */
    static final float FORCED_SPEED_DISABLED = -1f;

    /**
     * Secret key for cipher module
     */
    public static String secretKey = "CHANGE_ME_16BYTE";

    /**
     * List of supported readings by LCP Dongle
     */
    private static Map<Integer, Boolean> SUPPORTED_BY_CAR = new HashMap<>(18);

    /**
     * When false, GET_VIN answers NotAvailable with no parameter bytes; VIN_READ_AND_COMPARE is
     * unaffected and still sends the VIN.
     */
    public static boolean SEND_VIN_NUMBER = true;
    /**
     * When false, GET_VERSIONS in application mode reports 0.0.0 in the application-version field
     * instead of appVersion; the bootloader-mode answer is fixed and ignores both.
     */
    public static boolean VALID_FIRMWARE_VERSION = true;
    /** The application firmware version the dongle reports; a finished reflash installs the image's version. */
    public static String appVersion = "0.0.1";
    /** The diagnostic package (coverage) version the dongle reports, read as an integer. */
    public static String diagnosticPackageVersion = "419";
    // Reflash state: the next Reboot starts the bootloader; an application is installed; the image received since the erase.
    private static boolean rebootToBootloader = false;
    /**
     * Starts true, so a Reboot without a prior Prepare_For_Reflash returns to application mode.
     * Erase_Application_Area clears it and only a successful Finish_Download_Operation sets it
     * again.
     */
    private static boolean applicationInstalled = true;
    /**
     * Reset by Erase_Application_Area and appended to by each Download_Image_Block. It is only
     * touched inside the synchronized reflash method, which serialises those writes.
     */
    private static final ByteArrayOutputStream reflashImage = new ByteArrayOutputStream();
    /**
     * Queue of scripted autodetect answers. Each DIAGNOSTIC_AUTODETECT_COMMAND pops the first
     * entry into AUTODETECT_RESPONSE_FORMAT. Once the array is empty or null, the last popped
     * format keeps being used.
     */
    public static EAutodetectResponseFormat[] AUTODETECT_FLOW = null;
    /**
     * With no scripted flow, autodetect answers with the single No_ECU_found byte 0x04.
     */
    public static EAutodetectResponseFormat AUTODETECT_RESPONSE_FORMAT = EAutodetectResponseFormat.No_ECU_found;

    /**
     * Cycled through by currentID in the ECU_found answer. The wrap back to 0 happens after index
     * 3, so the array must keep at least four entries.
     */
    private static int[] autodetectEcuIDs = {0x0573, 0x03F2, 0x0C75, 0x2E2F}; // 1395, 1010, 3189, 11823
    /**
     * Index into autodetectEcuIDs for the next ECU_found answer, advancing 0, 1, 2, 3, 0 and so on
     * across calls.
     */
    private static int currentID = 0;

    /**
     * Sent by GET_VIN and VIN_READ_AND_COMPARE and replaced by every VIN_STORE.
     */
    private static String vin = "WBAPX31010C015475";

    // VIN compare state.
    private static byte vinState = 0x01; // VinReadAndCompareState bits: VIN available

    /***
     * Live reading parameters IDs constants
     */
    private static final int Code_OBDMonitorStatus = 0;
    private static final int Code_MILIndicator = 1;
    private static final int Code_EngineSpeed = 2;
    private static final int Code_VehicleSpeed = 3;
    private static final int Code_CalculatedLoad = 4;
    private static final int Code_CoolantTemperature = 5;
    private static final int Code_IgnitionTiming = 6;
    private static final int Code_IntakeAirTemperature = 7;
    private static final int Code_MassAirFlow = 8;
    private static final int Code_AbsoluteThrottlePosition = 9;
    private static final int Code_OBDStandard = 10;
    /**
     * Shares the value 10 with Code_OBDStandard, so a live reading request for ID 10 takes the
     * barometric-pressure branch. ID 10 also sits in two ECU_MAPPING rows (index 2 and index 5),
     * so toggling either row changes its support flag.
     */
    private static final int Code_BarometricPressure = 10;
    private static final int Code_TimeSinceEngineStart = 11;
    private static final int Code_DistanceWithMILActive = 12;
    private static final int Code_FuelLevel = 13;
    private static final int Code_WarmupsSinceDTCClear = 14;
    private static final int Code_DistanceSinceDTCClear = 15;
    /**
     * IDs 17 and 18, together with 10, form ECU_MAPPING row 5, which GET_SUPPORTED_LIVE_READINGS
     * marks supported only when the forced speed is exactly 0.
     */
    private static final int Code_CatalystTemperature = 17;
    private static final int Code_ControlModuleVoltage = 18;
    /**
     * IDs 33 and 55 lie outside the range 1 to 18 kept in SUPPORTED_BY_CAR, so they are never
     * listed as supported, yet GET_LIVE_READING still answers them: 33 with the fixed value 666
     * and 55 with a random date.
     */
    private static final int Code_Odometer = 33;
    private static final int Code_VehicleInspectionServiceDueDate = 55;

    /**
     * Determines what parameters are gaining from which enabled ECU.
     */
    private static int[][] ECU_MAPPING = {
            {Code_MILIndicator, Code_EngineSpeed, Code_IntakeAirTemperature},
            {Code_FuelLevel, Code_CalculatedLoad, Code_MassAirFlow},
            {Code_CoolantTemperature, Code_AbsoluteThrottlePosition, Code_BarometricPressure},
            {Code_IgnitionTiming, Code_TimeSinceEngineStart, Code_DistanceWithMILActive},
            {Code_VehicleSpeed, Code_WarmupsSinceDTCClear, Code_DistanceSinceDTCClear},
            {Code_BarometricPressure, Code_CatalystTemperature, Code_ControlModuleVoltage}
    };

    /**
     * Set how much packages has been installed.
     */
    public static int numberOfPackagesInstalled = 0;

    // Index of the level 2 ECU currently under test.
    private static int currentEcuQuestion = 0;

    static {
        // Runs once at class load, filling keys 1 to 18 with true. Every later put uses an
        // ECU_MAPPING ID, and all of those fall within 1 to 18, so the map always holds exactly
        // these 18 keys.
        setSupportedLiveReadings(true);
    }

    /**
     * Set supported live reading state.
     * @param supported whether live readings 1 to 18 are marked as supported
     */
    private static void setSupportedLiveReadings(boolean supported) {
        // ID 0 (Code_OBDMonitorStatus) is never a key, so it is never reported as supported even
        // though GET_LIVE_READING answers it.
        for (int i = 1; i <= 18; i++) {
            // put replaces the existing flag, so repeated calls, such as erase or level 2 learn,
            // reset flags without growing the map.
            SUPPORTED_BY_CAR.put(i, supported);
        }
    }

    /**
     * Generates an emulated dongle response for the given request.
     *
     * @param request       bytes for request to response on, don't include message header
     * @return the byte to request
     * @throws NoSuchPaddingException if AES algorithm is not available
     * @throws NoSuchAlgorithmException if AES algorithm is not available
     * @throws InvalidKeyException if secret key is not valid
     */
    public static byte[] generateResponse(byte[] request) throws NoSuchPaddingException, NoSuchAlgorithmException, InvalidKeyException {
        // Application mode with a random vehicle speed; delegates through the three-argument
        // overload.
        return generateResponse(request, false, FORCED_SPEED_DISABLED);
    }

    /**
     * Generates an emulated dongle response for the given request.
     *
     * @param request       bytes for request to response on, don't include message header
     * @param bootLoaderMode    device is in bootloader mode
     * @param forcedSpeedKmh    forced speed (used "-1" as disabler)
     * @return the byte to request
     * @throws NoSuchPaddingException if AES algorithm is not available
     * @throws NoSuchAlgorithmException if AES algorithm is not available
     * @throws InvalidKeyException if secret key is not valid
     */
    public static byte[] generateResponse(byte[] request, boolean bootLoaderMode, float forcedSpeedKmh) throws NoSuchPaddingException, NoSuchAlgorithmException, InvalidKeyException {
        // Adds the default of a normal (not pending) response and delegates to the full overload.
        return generateResponse(request, bootLoaderMode, forcedSpeedKmh, false);
    }

    /**
     * Generates an emulated dongle response for the given request.
     *
     * @param request       bytes for request to response on, don't include message header
     * @param bootLoaderMode    device is in bootloader mode
     * @param forcedSpeedKmh    forced speed (used "-1" as disabler)
     * @param pendingResponse   respond with "response pending" and no parameters
     * @return the byte to request
     *
     * @throws NoSuchPaddingException if AES algorithm is not available
     * @throws NoSuchAlgorithmException if AES algorithm is not available
     * @throws InvalidKeyException if secret key is not valid
     */
    public static byte[] generateResponse(byte[] request, boolean bootLoaderMode, float forcedSpeedKmh, boolean pendingResponse) throws NoSuchPaddingException, NoSuchAlgorithmException, InvalidKeyException {
        // Every branch of the switch, including default, assigns a real code, so this initial
        // value is replaced before use.
        byte respCode = -1;
        // Shared loop counter reused by several branches; no branch relies on its value from an
        // earlier one.
        int i = 0;
        byte[] respParameters = null;
        // Supplies cmd, params and flags for the switch and for the encryption step. Some branches
        // reparse the full request bytes into a command-specific request type instead.
        DongleRequest req = DongleRequest.create(request);

        // A new unseeded Random per call, so random readings, fault codes and dates differ from
        // call to call.
        Random random = new Random();

        int tmp;

        // Each branch sets respCode and usually respParameters. After the switch, a pending
        // override, optional encryption and framing apply to every command alike.
        switch (req.cmd) {
            case PING_DONGLE:
                // Ping dongle
                if (bootLoaderMode) {
                    // In bootloader mode the ping answers Bootloader_P_OK instead of OK; the same
                    // pattern repeats for battery voltage, versions, MAC address, serial number
                    // and logging.
                    respCode = EDongleResponse.Bootloader_P_OK.code;
                } else {
                    respCode = EDongleResponse.OK.code;
                }
                break;
            case LOGON_TO_VEHICLE:
                // Logon to vehicle
                respCode = EDongleResponse.OK.code;
                // Fixed logon parameters, the same on every call regardless of request content.
                respParameters = new byte[]{2, 1, 1, 1};
                break;
            case GET_COMMUNICATION_STATUS:
                // Get communication status
                respCode = EDongleResponse.CommsRunning.code;
                break;
            case STOP_COMMUNICATION:
                // Stop communication
                respCode = EDongleResponse.OK.code;
                break;
            case GET_EMISSIONS_RELATED_STORED_FAULT_CODES:
            case GET_EMISSIONS_RELATED_PENDING_FAULT_CODES:
                // Get emissions-related fault codes: ECU 0x10, the number of codes, then the codes in
                // ASCII, each ended by a zero byte, comma-separated (as GetEmissionRelatedFaultCodesResponse reads them)
                respCode = EDongleResponse.OK.code;
                // Each code ends in a zero byte and codes are separated by commas. The stored
                // variant is 13 characters holding two codes; the pending one is 6 characters
                // holding one.
                String codes = req.cmd == EDongleCommand.GET_EMISSIONS_RELATED_STORED_FAULT_CODES ? "P0300\0,P0420\0" : "P0171\0";
                // split(",") only counts the codes; the commas stay in the string that is
                // converted. Example: the stored variant yields 0x10, 2, then the 13 characters.
                respParameters = Utils.concatArray(new byte[]{0x10, (byte) codes.split(",").length}, DongleCommunicationUtils.asciiStringToBytea(codes));
                break;
            case GET_SUPPORTED_LIVE_READINGS:
                // Get supported live readings
                respCode = EDongleResponse.OK.code;
                // Only an exact forced speed of 0 enables row 5. With the default -1, IDs 10, 17
                // and 18 are set false here, and the change persists in the static map for later
                // commands.
                boolean moduleVoltageSupported = forcedSpeedKmh == 0;
                // Writes IDs 10, 17 and 18 in turn, overriding whatever a level 2 disable or learn
                // had left for them.
                for (int j = 0; j < ECU_MAPPING[5].length; j++) {
                    SUPPORTED_BY_CAR.put(ECU_MAPPING[5][j], moduleVoltageSupported);
                }
                // Counts before allocating because the reply needs one count byte followed by two
                // bytes per supported ID.
                int supportedSize = 0;
                for (boolean isSupported : SUPPORTED_BY_CAR.values())
                    if (isSupported) supportedSize++;
                // Worked example: with every flag true except 10, 17 and 18, 15 IDs are supported,
                // so the array is 1 + 15 × 2 = 31 bytes with the first byte 15.
                respParameters = new byte[1 + supportedSize * 2];
                respParameters[0] = (byte) supportedSize;
                int k = 0;
                // Iterates in HashMap key order. Each supported ID is written as two bytes at
                // offset 1 + k × 2, where k counts only supported entries, so the IDs sit
                // contiguously.
                for (int id : SUPPORTED_BY_CAR.keySet()) {
                    if (SUPPORTED_BY_CAR.get(id)) {
                        System.arraycopy(DongleCommunicationUtils.shortToBytea((short) id), 0, respParameters, 1 + k * 2, 2);
                        k++;
                    }
                }
                break;
            case GET_LIVE_READING:

                // Note:
                // four first bytes of response parameters is live reading format specific data.
                // However, for most formats it is 0x0

                if (req.params.length == 2) {
                    // Parsed from the full request bytes to get liveReadingID.
                    GetLiveReadingRequest request1 = GetLiveReadingRequest.create(request);
                    respCode = EDongleResponse.OK.code;
                    // Layout: bytes 0–1 reading ID, 2–5 value, 6 decimal places, 7–8 unit ID.
                    // Unset bytes stay zero.
                    respParameters = new byte[9];

                    LiveReadingUnit units = null;

                    // The reading ID is written high byte first.
                    respParameters[0] = (byte) (request1.liveReadingID >> 8);
                    respParameters[1] = (byte) (request1.liveReadingID);

                    // Every unit looked up below must exist in this holder, because units.id is
                    // read unconditionally after the switch.
                    ObdDongleUnitsHolder unitsHolder = SDKApi.INSTANCE.getObdDongleUnitsHolder();

                    // precisedValue stays at -1 when a branch fills bytes 2–5 itself.
                    // getRandomValue never returns a negative number, so -1 only marks that case.
                    byte decimalPlaces = 0;
                    float precisedValue = -1f;

                    switch (request1.liveReadingID) {
                        case Code_OBDMonitorStatus:
                            units = unitsHolder.getValueByMnemonic("None");

                            // -0x80 + nextInt(0xff) gives a byte from -128 to 126.
                            respParameters[2] = (byte)(-0x80 +  random.nextInt(0xff));
                            respParameters[3] = (byte)(-0x80 +  random.nextInt(0xff));

                            break;
                        case Code_MILIndicator:
                            units = unitsHolder.getValueByMnemonic("Text");

                            // tmp ranges from 0 to 0x1B17 and is written into bytes 4–5 as a
                            // two-byte value, leaving bytes 2–3 zero.
                            tmp = random.nextInt(0x1B18);

                            respParameters[4] = DongleCommunicationUtils.shortToBytea((short) tmp)[0];
                            respParameters[5] = DongleCommunicationUtils.shortToBytea((short) tmp)[1];

                            break;
                        case Code_EngineSpeed:
                            units = unitsHolder.getValueByMnemonic("RPM");

                            // Chooses 0, 1 or 2 decimal places for byte 6; the value is drawn from
                            // the range 0 to 5000.
                            decimalPlaces = (byte) random.nextInt(3);
                            precisedValue = getRandomValue(random, 0, 5000, decimalPlaces);
                            break;
                        case Code_VehicleSpeed:
                            units = unitsHolder.getValueByMnemonic("KMH");

                            // Exact float comparison with the sentinel; any other forced value,
                            // including 0, is sent as is.
                            if (FORCED_SPEED_DISABLED == forcedSpeedKmh) {
                                decimalPlaces = (byte) random.nextInt(2);
                                precisedValue = getRandomValue(random, 10, 140, decimalPlaces);
                            } else {
                                // Forced speeds go out with decimalPlaces left at 0.
                                precisedValue = forcedSpeedKmh;
                            }

                            break;
                        case Code_CalculatedLoad:
                            units = unitsHolder.getValueByMnemonic("Percent") ;
                            decimalPlaces = (byte) random.nextInt(2);
                            precisedValue = getRandomValue(random, 60, 700, decimalPlaces);
                            break;
                        case Code_CoolantTemperature:
                            units = unitsHolder.getValueByMnemonic("Celcius");
                            decimalPlaces = (byte) random.nextInt(2);
                            precisedValue = getRandomValue(random, 15, 90, decimalPlaces);
                            break;
                        case Code_IgnitionTiming:
                            // No value is set, so bytes 2–6 stay zero and only the unit ID is
                            // filled in.
                            units = unitsHolder.getValueByMnemonic("TimeHrMinSec");
                            break;
                        case Code_IntakeAirTemperature:
                            units = unitsHolder.getValueByMnemonic("Celcius");
                            decimalPlaces = (byte) random.nextInt(3);
                            precisedValue = getRandomValue(random, 0, 50, decimalPlaces);
                            break;
                        case Code_MassAirFlow:
                            units = unitsHolder.getValueByMnemonic("HPA");
                            decimalPlaces = (byte) random.nextInt(3);
                            precisedValue = getRandomValue(random, 0, 1500, decimalPlaces);
                            break;
                        case Code_AbsoluteThrottlePosition:
                            units = unitsHolder.getValueByMnemonic("Hex");
                            decimalPlaces = (byte) random.nextInt(3);
                            precisedValue = getRandomValue(random, 0, 300, decimalPlaces);
                            break;
                        case Code_BarometricPressure:
                            units = unitsHolder.getValueByMnemonic("ASCII");

                            // 0x30 + nextInt(0x4e) gives byte values 0x30 to 0x7D, all printable
                            // ASCII characters.
                            for(i = 2; i < 6; i++) {
                                respParameters[i] = (byte)(0x30 +  random.nextInt(0x4e));
                            }
                            break;
                        case Code_Odometer:
                            units = unitsHolder.getValueByMnemonic("None");
                            // Constant value with zero decimal places, encoded as float bits
                            // 0x44268000.
                            precisedValue = 666f;
                            break;
                        case Code_VehicleInspectionServiceDueDate:
                            units = unitsHolder.getValueByMnemonic("Date");
                            // Day 1–31 in byte 2, month 1–12 in byte 3, a fixed 7 in byte 4 and a
                            // value from -10 to 9 in byte 5.
                            respParameters[2] = (byte)(1 + random.nextInt(31));
                            respParameters[3] = (byte)(1 + random.nextInt(12));
                            respParameters[4] = 7;
                            respParameters[5] = (byte)(-10 + random.nextInt(20));
                            break;
                        case Code_TimeSinceEngineStart:
                        case Code_DistanceSinceDTCClear:
                        case Code_WarmupsSinceDTCClear:
                        case Code_DistanceWithMILActive:
                        case Code_FuelLevel:
                        default:
                            // IDs without their own case pick one of the ten unit IDs from 0xD8 to
                            // 0xE1 at random. The holder must return a unit for each of them, and
                            // that unit's format string then decides how bytes 2–5 are filled.
                            units = unitsHolder.getValueById((short) (0xD8 + random.nextInt(10)));

                            // Matches exact format strings. A format not listed here falls to the
                            // numeric default, which sends a float from the range 0 to 500.
                            switch (units.format) {
                                case "Date: MMYYYY":
                                case "Date: DDMMYYYY":
                                    respParameters[2] = (byte)(1 + random.nextInt(31));
                                    respParameters[3] = (byte)(1 + random.nextInt(12));
                                    respParameters[4] = 7;
                                    respParameters[5] = (byte)(-10 + random.nextInt(20));
                                    break;

                                case "Time: HHMMSS":
                                    // Byte 2 is 0 or 1, bytes 3 and 4 are 1–12, and byte 5 is
                                    // 0–19.
                                    respParameters[2] = (byte)(random.nextInt(2));
                                    respParameters[3] = (byte)(1 + random.nextInt(12));
                                    respParameters[4] = (byte)(1 + random.nextInt(12));
                                    respParameters[5] = (byte)(random.nextInt(20));
                                    break;

                                case "Raw 4-byte Hex value":
                                    for(i = 2; i < 6; i++) {
                                        respParameters[i] = (byte)(-0x80 +  random.nextInt(0xff));
                                    }
                                    break;
                                case "ASCII":
                                    for(i = 2; i < 6; i++) {
                                        respParameters[i] = (byte)(0x30 +  random.nextInt(0x4e));
                                    }
                                    break;
                                case "Lookup 4-byte hex value in <Text> table":
                                    tmp = random.nextInt(0x1B18);

                                    respParameters[4] = DongleCommunicationUtils.shortToBytea((short) tmp)[0];
                                    respParameters[5] = DongleCommunicationUtils.shortToBytea((short) tmp)[1];

                                    break;

                                case "Valid Bit Pattern":
                                case "Word Binary Bit Pattern":
                                    respParameters[2] = (byte)(-0x80 +  random.nextInt(0xff));
                                    respParameters[3] = (byte)(-0x80 +  random.nextInt(0xff));
                                    break;

                                default:
                                    decimalPlaces = (byte) random.nextInt(3);
                                    precisedValue = getRandomValue(random, 0, 500, decimalPlaces);
                                    break;
                            }
                            break;
                    }

                    // Written for every reading, high byte first.
                    respParameters[7] = (byte)(units.id >> 8);
                    respParameters[8] = (byte)(units.id);

                    // When a float was chosen, its IEEE bits overwrite bytes 2–5 big-endian
                    // (ByteBuffer's default). Example: 666f gives 0x44 0x26 0x80 0x00.
                    if (-1f != precisedValue) {
                        respParameters[6] = decimalPlaces;

                        int bits = Float.floatToIntBits(precisedValue);

                        byte[] value = ByteBuffer.allocate(4).putInt(bits).array();

                        System.arraycopy(value, 0, respParameters, 2, 4);
                    }
                } else {
                    // Null parameters here also prevent the encryption step from touching this
                    // reply.
                    respCode = EDongleResponse.NoResponse.code;
                    respParameters = null;
                }

                break;
            case GET_VIN:
                // Get vehicle identification number
                if (SEND_VIN_NUMBER) {
                    respCode = EDongleResponse.OK.code;
                    // The stored VIN, as last changed by VIN_STORE.
                    respParameters = DongleCommunicationUtils.asciiStringToBytea(vin);
                } else {
                    respCode = EDongleResponse.NotAvailable.code;
                }
                break;
            case GET_BATTERY_VOLTAGE:
                // Get battery voltage
                if (bootLoaderMode) {
                    respCode = EDongleResponse.Bootloader_P_OK.code;
                } else {
                    respCode = EDongleResponse.OK.code;
                }
                // The same fixed two bytes are sent in both modes.
                respParameters = new byte[]{0, (byte) 0x80};
                break;
            case GET_LEVEL_1_RAW_PID_DATA:
                // Get level 1 raw pid data
                respCode = EDongleResponse.OK.code;
                // Fixed bytes. The encryption step keeps the first byte in plain form and encrypts
                // the other five.
                respParameters = new byte[]{0x0C, 0x01, 0x00, 0x00, 0x3C, 0x00};
                break;
            case CHALLENGE_RESPONSE_AUTHENTICATION:
                // Challenge-Response Authentication
                respCode = EDongleResponse.OK.code;
                // Fixed 16 bytes, identical for every challenge; nothing from the request enters
                // this answer.
                respParameters = new byte[]{0x4C, 0x43, 0x50, 0x20, 0x4F, 0x42, 0x44, 0x20,
                        0x44, 0x4F, 0x4E, 0x47, 0x4C, 0x45, 0x2C, 0x30};
                break;
            case GET_VERSIONS:
                // Get versions
                if (bootLoaderMode) {
                    respCode = EDongleResponse.Bootloader_P_OK.code;
                    // Fixed bytes; appVersion, VALID_FIRMWARE_VERSION and diagnosticPackageVersion
                    // have no effect in bootloader mode.
                    respParameters = new byte[]{0x4C, 0x43, 0x50, 0x20, 0x4F, 0x42, 0x44, 0x41,
                            0x44, 0x4F, 0x42, 0x41, 0x47, 0x4C, 0x45, 0x2C, 0x30, 0x2E, 0x31,
                            0x2E, 0x30, 0x2C, 0x33, 0x33, 0x00};
                } else {
                    respCode = EDongleResponse.OK.code;
                    String part1 = "LCP VDC Dongle HW V3";
                    String part2 = appVersion;
                    if (!VALID_FIRMWARE_VERSION) {
                        part2 = "0.0.0";
                    }
                    String part3 = "0.1.3";
                    String part4 = diagnosticPackageVersion;
                    String part5 = "33";
                    // Five comma-joined fields: hardware string, application version, 0.1.3,
                    // package version and 33. A successful reflash that names a version changes
                    // the second field on the next call.
                    String tempStr = part1 + ',' + part2 + ',' + part3 + ',' + part4 + ',' + part5;
                    respParameters = DongleCommunicationUtils.asciiStringToBytea(tempStr);
                }

                break;
            case UPDATE_FIRMWARE:
                // Update firmware
                EDongleResponse reflashResult = reflash(UpdateFirmwareRequest.create(request));
                if (bootLoaderMode) {
                    respCode = EDongleResponse.Bootloader_P_OK.code;
                    respParameters = new byte[] { reflashResult.code };
                } else {
                    respCode = EDongleResponse.OK.code;
                }

                break;
            case GET_BLUETOOTH_MAC_ADDRESS:

                if (bootLoaderMode) {
                    respCode = EDongleResponse.Bootloader_P_OK.code;
                } else {
                    respCode = EDongleResponse.OK.code;
                }

                // Fixed bytes ending in a zero byte, identical in both modes.
                respParameters = new byte[]{
                        0x30, 0x30, 0x30, 0x33, 0x31, 0x39, 0x34, 0x42, 0x30, 0x39, 0x31, 0x34, 0x00
                };
                break;
            case ERASE_BLUETOOTH_PAIRED_DEVICES:
                // Erase Bluetooth paired devices
                respCode = EDongleResponse.OK.code;
                break;
            case GET_SERIAL_NUMBER:
                // Get Serial Number

                if (bootLoaderMode) {
                    respCode = EDongleResponse.Bootloader_P_OK.code;
                } else {
                    respCode = EDongleResponse.OK.code;
                }

                // Fixed bytes ending in a zero byte, identical in both modes.
                respParameters = new byte[]{
                        0x30, 0x30, 0x30, 0x30, 0x30, 0x30, 0x30, 0x30, 0x36, 0x36, 0x36, 0x36, 0x00
                };
                break;
            case LEVEL_2_TEST:
                // Level 2 test
                final Level2TestRequest level2TestRequest = Level2TestRequest.create(request);
                respCode = EDongleResponse.OK.code;

                // Requests of two bytes or fewer answer OK with no parameters and no state change.
                if (request.length > 2) {
                    // The reply always starts by echoing the operation code.
                    respParameters = new byte[]{level2TestRequest.testOperation.code};

                    switch(level2TestRequest.testOperation) {
                        case Disable_Level_2_ECU:
                            // Disables every supported-readings key found in the ECU_MAPPING row
                            // picked by currentEcuQuestion, not by the request's ecu. The counter
                            // must therefore be 0–5, which holds after Get_Number_Of_Level_2_ECUs
                            // followed by at least one Start.
                            if (level2TestRequest.params.length != 2) {
                                respCode = EDongleResponse.InvalidParameters.code;
                            } else {
                                for(int index : SUPPORTED_BY_CAR.keySet()) {
                                    if (Utils.arrayContainsAt(ECU_MAPPING[currentEcuQuestion], index) != -1) {
                                        SUPPORTED_BY_CAR.put(index, false);
                                    }
                                }
                            }
                            break;
                        case Start_Level_2_ECU_Test_with_ECU:
                            // Incremented before the parameter check, so even a request rejected
                            // as InvalidParameters advances the counter. Example: Get_Number sets
                            // -1, the first Start makes it 0, the second 1.
                            ++currentEcuQuestion;
                            if (level2TestRequest.params.length != 2) {
                                respCode = EDongleResponse.InvalidParameters.code;
                            } else {
                                respCode = EDongleResponse.OK.code;
                            }

                            // Appends the DTC status code after the echoed operation byte.
                            respParameters = Utils.concatArray(respParameters, EDTCStatus.DTC_CAN_BE_READ_FROM_ECU.getCode());

                            // Uses the request's ecu as the row index, so it must be 0–5.
                            int[] lrm = ECU_MAPPING[level2TestRequest.ecu];

                            if (Utils.isNotEmpty(respParameters)) {
                                // Each of the row's three IDs adds a two-byte ID and a four-byte
                                // zero, growing the reply by 18 bytes.
                                for(int index : lrm) {
                                    respParameters = Utils.concatArray(respParameters, DongleCommunicationUtils.shortToBytea((short) index));
                                    respParameters = Utils.concatArray(respParameters, DongleCommunicationUtils.intToBytea(0));
                                }
                            }

                            break;
                        case Get_Number_Of_Level_2_ECUs:
                            if (level2TestRequest.params.length != 1) {
                                respCode = EDongleResponse.InvalidParameters.code;
                            } else {
                                // Reset so that the next Start moves the counter to row 0.
                                currentEcuQuestion = -1;

                                // A count byte followed by ECU numbers 1 to n. Example: with 2
                                // packages, the reply is the operation byte, 2, 1, 2.
                                byte[] tmpResp = new byte[numberOfPackagesInstalled + 1];
                                tmpResp[0] = (byte) numberOfPackagesInstalled;

                                for (i = 1; i <= numberOfPackagesInstalled; i++) {
                                    tmpResp[i] = (byte) i;
                                }

                                respParameters = Utils.concatArray(respParameters, tmpResp);
                            }

                            break;
                        default:
                    }
                }

                break;
            case LEVEL_2_LEARN:
                // Level 2 learn

                final byte ecuId0 = (byte) 0;
                final byte ecuId1 = (byte) 1;
                final byte ecuId2 = (byte) 2;

                // Always OK. The reply starts with three fixed ECU ID bytes 0, 1 and 2, followed
                // by the readings list.
                respCode = EDongleResponse.OK.code;

                final byte[] level2Data = new byte[] {
                        ecuId0,
                        ecuId1,
                        ecuId2
                };

                // Clears all 18 flags first, so learn replaces any earlier disable or
                // supported-readings toggle with a set based purely on the package count.
                setSupportedLiveReadings(false);
                final List<Integer> supportedIds = new ArrayList<>(SUPPORTED_BY_CAR.size());

                // The missing breaks are what make this cascade: a count of 4 enables rows 3, 2, 1
                // and 0, while 1 enables only row 0. Counts of 0 or above 4 enable nothing and
                // send an empty list.
                switch (numberOfPackagesInstalled) {
                    case 4:
                        for (int id : ECU_MAPPING[3]) {
                            SUPPORTED_BY_CAR.put(id, true);
                        }

                        addAll(supportedIds, ECU_MAPPING[3]);
                    case 3:
                        for (int id : ECU_MAPPING[2]) {
                            SUPPORTED_BY_CAR.put(id, true);
                        }

                        addAll(supportedIds, ECU_MAPPING[2]);
                    case 2:
                        for (int id : ECU_MAPPING[1]) {
                            SUPPORTED_BY_CAR.put(id, true);
                        }

                        addAll(supportedIds, ECU_MAPPING[1]);
                    case 1:
                        for (int id : ECU_MAPPING[0]) {
                            SUPPORTED_BY_CAR.put(id, true);
                        }

                        addAll(supportedIds, ECU_MAPPING[0]);

                        break;
                    default:
                }

                // Worked example: with 2 packages the list holds 13, 4, 8, 1, 2, 7, so the array
                // is 1 + 6 × 2 = 13 bytes starting with 6. The four rows used here share no IDs,
                // so there are never duplicates.
                final byte[] readings = new byte[1 + supportedIds.size() * 2];
                readings[0] = (byte) supportedIds.size();

                for (i = 0; i < supportedIds.size(); i++) {
                    System.arraycopy(DongleCommunicationUtils.shortToBytea(supportedIds.get(i).shortValue()), 0, readings, 1 + i * 2, 2);
                }

                respParameters = Utils.concatArray(level2Data, readings);
                break;
            case GET_POWER_RELATED_PARAMETERS:
                respCode = EDongleResponse.OK.code;
                // Fixed two bytes, independent of the request.
                respParameters = new byte[] { (byte) 0x00, (byte) 0x64 };
                break;
            case VIN_READ_AND_COMPARE:
                // VIN read and compare
                respCode = EDongleResponse.OK.code;
                // The state byte comes first, then the current VIN, so the reply reflects the most
                // recent VIN_STORE.
                respParameters = Utils.concatArray(vinState,
                        DongleCommunicationUtils.asciiStringToBytea(vin));

                break;
            case VIN_STORE:
                // VIN store
                final String tempVin = DongleCommunicationUtils.byteaToAsciiString(req.params);

                // The comparison must run before vin is overwritten; otherwise the stored and new
                // values would always match and the changed bit would never be set.
                if (vin.equals(tempVin)) {
                    vinState = 0x01; // VIN available
                } else {
                    vinState = 0x01 | 0x02; // VIN available, VIN changed
                }

                vin = tempVin;

                respCode = EDongleResponse.OK.code;
                break;
            case DIAGNOSTIC_AUTODETECT_COMMAND:
                // Diagnostic Autodetect Command
                respCode = EDongleResponse.OK.code;

                // Pops the head of the script; copyOfRange of an exhausted array leaves an empty
                // one, after which the current format repeats.
                if (AUTODETECT_FLOW != null && AUTODETECT_FLOW.length > 0) {
                    AUTODETECT_RESPONSE_FORMAT = AUTODETECT_FLOW[0];
                    AUTODETECT_FLOW = Arrays.copyOfRange(AUTODETECT_FLOW, 1, AUTODETECT_FLOW.length);
                }

                switch(AUTODETECT_RESPONSE_FORMAT) {
                    case ECU_found:
                        // Four-byte ECU ID. The first ECU_found answer uses 0x0573, then 0x03F2,
                        // 0x0C75 and 0x2E2F before wrapping.
                        byte[] ecuID = DongleCommunicationUtils.intToBytea(autodetectEcuIDs[currentID]);
                        if (currentID < 3) {
                            currentID = currentID + 1;
                        } else {
                            currentID = 0;
                        }

                        // Leading byte 0x01 marks this format, followed by the four ID bytes and a
                        // fixed tail.
                        respParameters = new byte[]{0x01,
                                ecuID[0], ecuID[1], ecuID[2], ecuID[3], 0x01, 0x00, 0x00, (byte)0xC4,
                                0x0C, 0x31, 0x4B, 0x30, 0x39, 0x30, 0x39, 0x36, 0x30, 0x35, 0x54,
                                0x20, 0x20

                                };
                        break;
                    case Server_Lookup:
                        // Fixed reply whose leading byte 0x02 marks this format; the ECU ID
                        // counter is not advanced.
                        respParameters = new byte[]{0x02,
                                0x00, 0x00, 0x63, 0x0C, 0x31, 0x4B, 0x30, 0x39, 0x30, 0x39, 0x36,
                                0x30, 0x35, 0x54, 0x20, 0x20, 0x01, 0x00, 0x00, (byte)0xC4, 0x0C, 0x31, 0x4B,
                                0x30, 0x39, 0x30, 0x39, 0x36, 0x30, 0x35, 0x54, 0x20, 0x20

                                };
                        break;
                    case User_Input_Step:
                        // Fixed reply whose leading byte 0x03 marks this format.
                        respParameters = new byte[]{0x03,
                                0x11, 0x22, 0x33, 0x01, 0x00, 0x00, (byte)0xC4, 0x0C, 0x31, 0x4B,
                                0x30, 0x39, 0x30, 0x39, 0x36, 0x30, 0x35, 0x54, 0x20, 0x20

                                };
                        break;
                    case No_ECU_found:
                        respParameters = new byte[]{0x04
                                };
                        break;
                }

                break;
            case LICENSING_GET_STATUS:
                // Licensing get status: the emulated dongle holds no licence from the licence
                // server, so it reports Invalid (0x00); the stand-in never grants a licence.
                respCode = EDongleResponse.OK.code;
                respParameters = new byte[]{0x00};
                break;
            case GET_MANUFACTURER_SPECIFIC_FAULT_CODES:
                // Get manufacturer-specific fault codes
                respCode = EDongleResponse.OK.code;
                byte[] paramBytes;
                int rng = random.nextInt(2);
                rng = 1;
                if (rng == 1) {
                    EFaultCodeResponseType faultCodeResponseType = EFaultCodeResponseType.Numeric_Fault_Codes;
                    // Builds a numeric fault-code record and then serialises it by hand into
                    // paramBytes.
                    FaultCodeResponseData.NumericFaultCode nFC = new FaultCodeResponseData.NumericFaultCode();
                    String requestID = "00";
                    char randomChar;
                    byte[] reqIDbytes;
                    for (i = 0; i < 2; i++) {
                        randomChar = (char)(65 + random.nextInt(25));
                        requestID += String.valueOf(randomChar);
                    }
                    reqIDbytes = DongleCommunicationUtils.hexStringToByteArray(requestID);
                    // ECU ID 0–119 with 1 or 2 fault codes; the coverage version is fixed at 666.
                    nFC.ecuId = random.nextInt(120);
                    nFC.coverageVersion = 666;
                    nFC.requestID = DongleCommunicationUtils.byteaToShort(reqIDbytes, 0);
                    nFC.numOfFaultCodes = (byte) (random.nextInt(2) + 1);

                    nFC.faultCodes = new FaultCodeResponseData.FaultCodeRecord[nFC.numOfFaultCodes];
                    // A fresh record is created after each store so that every array slot holds
                    // its own object.
                    FaultCodeResponseData.FaultCodeRecord fC = new FaultCodeResponseData.FaultCodeRecord();
                    for (i = 0; i < nFC.numOfFaultCodes; i++) {
                        fC.faultCode = random.nextInt(1000);
                        fC.faultCodeStatus = (byte) random.nextInt(50);
                        fC.faultCodeType = (byte) random.nextInt(10);
                        nFC.faultCodes[i] = fC;
                        fC = new FaultCodeResponseData.FaultCodeRecord();
                    }

                    // A 13-byte header plus 6 bytes per code; with 2 codes that is 25 bytes.
                    // Header: flag, type, four-byte ECU ID, four-byte coverage version, two-byte
                    // request ID, code count.
                    paramBytes = new byte[13 + (6 * nFC.numOfFaultCodes)];
                    // MessagesToFollow is correct here because a separate end-of-messages frame is
                    // appended after framing.
                    paramBytes[0] = EEndOfMessageFlag.MessagesToFollow.getCode();
                    paramBytes[1] = faultCodeResponseType.code;
                    System.arraycopy(DongleCommunicationUtils.intToBytea((int) nFC.ecuId), 0, paramBytes, 2, 4);
                    System.arraycopy(DongleCommunicationUtils.intToBytea((int) nFC.coverageVersion), 0, paramBytes, 6, 4);
                    System.arraycopy(reqIDbytes, 0, paramBytes, 10, 2);
                    paramBytes[12] = nFC.numOfFaultCodes;
                    // Each code takes a four-byte code at 13 + 6i, then its status and type bytes.
                    for (i = 0; i < nFC.numOfFaultCodes; i++) {
                        System.arraycopy(DongleCommunicationUtils.intToBytea((int) nFC.faultCodes[i].faultCode), 0, paramBytes, 13 + (i * 6), 4);
                        paramBytes[17 + (i * 6)] = nFC.faultCodes[i].faultCodeStatus;
                        paramBytes[18 + (i * 6)] = nFC.faultCodes[i].faultCodeType;
                    }
                } else {
                    EFaultCodeResponseType faultCodeResponseType = EFaultCodeResponseType.Bitmapped_Fault_Codes;
                    FaultCodeResponseData.BitmappedFaultCode bFC = new FaultCodeResponseData.BitmappedFaultCode();
                    bFC.ecuId = 111;
                    bFC.coverageVersion = 666;
                    bFC.numOfResponses = 2;
                    bFC.responses = new FaultCodeResponseData.ResponseRecord[bFC.numOfResponses];
                    FaultCodeResponseData.ResponseRecord rR = new FaultCodeResponseData.ResponseRecord();
                    int j;
                    for (i = 0; i < bFC.numOfResponses; i++) {
                        String requestID = "00";
                        char randomChar;
                        byte[] reqIDbytes;
                        for (j = 0; j < 2; j++) {
                            randomChar = (char)(65 + random.nextInt(25));
                            requestID += String.valueOf(randomChar);
                        }
                        reqIDbytes = DongleCommunicationUtils.hexStringToByteArray(requestID);
                        rR.requestID = DongleCommunicationUtils.byteaToShort(reqIDbytes, 0);
                        rR.responseLength = (byte) (random.nextInt(10) + 1);
                        rR.response = new byte[rR.responseLength];
                        for (j = 0; j < rR.responseLength; j++) {
                            rR.response[j] = (byte) random.nextInt(80);
                        }
                        bFC.responses[i] = rR;
                        rR = new FaultCodeResponseData.ResponseRecord();
                    }

                    paramBytes = new byte[255];
                    paramBytes[0] = EEndOfMessageFlag.EndOfMessages.getCode();
                    paramBytes[1] = faultCodeResponseType.code;
                    System.arraycopy(DongleCommunicationUtils.intToBytea((int) bFC.ecuId), 0, paramBytes, 2, 4);
                    System.arraycopy(DongleCommunicationUtils.intToBytea((int) bFC.coverageVersion), 0, paramBytes, 6, 4);
                    paramBytes[10] = bFC.numOfResponses;
                    int reqIDpos = 11;
                    for (i = 0; i < bFC.responses.length; i++) {
                        System.arraycopy(DongleCommunicationUtils.shortToBytea(bFC.responses[i].requestID), 0, paramBytes, reqIDpos, 2);
                        paramBytes[reqIDpos + 2] = bFC.responses[i].responseLength;
                        System.arraycopy(bFC.responses[i].response, 0, paramBytes, (reqIDpos + 3), bFC.responses[i].response.length);
                        reqIDpos += (3 + bFC.responses[i].response.length);
                    }
                    paramBytes = Arrays.copyOf(paramBytes, reqIDpos);
                }
                // Either branch's bytes become the reply; the encryption step keeps byte 0, the
                // end-of-message flag, in plain form.
                respParameters = paramBytes;

                break;
            case LOGGING_ENABLE_DISABLE:
                // Logging enable/disable
                if (bootLoaderMode) {
                    // Only the response code varies with mode; no parameters are sent and no
                    // logging state is kept.
                    respCode = EDongleResponse.Bootloader_P_OK.code;
                } else {
                    respCode = EDongleResponse.OK.code;
                }
                break;
            case GET_DEBUG:
                // Get debug
                respCode = EDongleResponse.OK.code;
                // Fixed bytes ending in a zero byte, independent of the request.
                respParameters = new byte[]{0x30, 0x36, 0x2C, 0x54, 0x52, 0x43, 0x2C, 0x20, 0x41,
                        0x55, 0x54, 0x2C, 0x20, 0x53, 0x75, 0x62, 0x2D, 0x74, 0x72, 0x65, 0x65,
                        0x20, 0x73, 0x74, 0x61, 0x72, 0x74, 0x00};
                break;
            case REQUEST_DIAGNOSTIC_CONFIGURATION_DATA_DOWNLOAD:
                // The download of ECU n's live data (PackageDataType.ecu(n, 3), the last part installed) installs package n
                respCode = EDongleResponse.OK.code;
                // The subtracted offset is 3 above 0x16 and 2 otherwise. Example: 5 gives 3, which
                // installs package 1; 9 gives 7, package 2; 0x1A gives 23, package 6; 0x17 gives
                // 20 and installs nothing. req.params must not be empty.
                int ecuPart = req.params[0] - (req.params[0] > 0x16 ? 3 : 2);
                if (ecuPart % 4 == 3) {
                    // max keeps the count from dropping when an earlier package is downloaded
                    // again. Negative byte values give negative remainders and never install.
                    numberOfPackagesInstalled = Math.max(numberOfPackagesInstalled, ecuPart / 4 + 1);
                }
                break;
            case END_DIAGNOSTIC_CONFIGURATION_DATA_DOWNLOAD:
                // End diagnostic configuration data download
                respCode = EDongleResponse.OK.code;
                break;
            case ERASE_ALL_DIAGNOSTIC_CONFIGURATION_DATA:
                // Erase all diagnostic configuration data
                respCode = EDongleResponse.OK.code;

                // Enable all readings after reset
                setSupportedLiveReadings(true);

                // Reset number of installed packages
                numberOfPackagesInstalled = 0;
                break;
            default:
                // Any command without its own case answers OK with no parameters.
                respCode = EDongleResponse.OK.code;
                break;
        }
        EDongleResponse responseCode = null;
        if (pendingResponse) {
            // A pending answer replaces the code and drops the parameters, so encryption is
            // skipped and the fault-code end frame below is not added.
            responseCode = EDongleResponse.fromCode(EDongleResponse.ResponsePending.code);
            respParameters = null;
        } else {
            // Maps the chosen byte back to its EDongleResponse.
            responseCode = EDongleResponse.fromCode(respCode);
        }

        // Encrypts only when the request's flags include Encrypted_response_data and there are
        // parameters to encrypt.
        if (Arrays.asList(req.flags).contains(EFlags.Encrypted_response_data) && respParameters != null) {
            // A fresh cipher per call, using the provider's default mode and padding for the plain
            // "AES" name.
            Cipher cipher = Cipher.getInstance("AES");
            // Key bytes come from secretKey in the platform's default charset; a length other than
            // 16, 24 or 32 bytes makes init throw InvalidKeyException out of generateResponse.
            SecretKeySpec aesKey = new SecretKeySpec(secretKey.getBytes(), "AES");
            cipher.init(Cipher.ENCRYPT_MODE, aesKey);
            try {
                byte[] encryptedData;
                switch (req.cmd) {
                    case GET_LIVE_READING:
                        encryptedData = null;
                        // Encrypts bytes 2–8 (value, decimal places, unit ID) and keeps the
                        // two-byte reading ID in plain form in front.
                        encryptedData = cipher.doFinal(Arrays.copyOfRange(respParameters, 2, 9));
                        byte[] liveReadingID = Arrays.copyOfRange(respParameters, 0, 2);
                        respParameters = Utils.concatArray(liveReadingID, encryptedData);
                        break;
                    case GET_LEVEL_1_RAW_PID_DATA:
                    case GET_MANUFACTURER_SPECIFIC_FAULT_CODES:
                        encryptedData = null;
                        // The first byte stays readable, as the response type or end-of-message
                        // flag, and the rest is encrypted behind it.
                        byte responseType = respParameters[0];
                        encryptedData = cipher.doFinal(Arrays.copyOfRange(respParameters, 1, respParameters.length));
                        respParameters = Utils.concatArray(responseType, encryptedData);
                        break;
                    default:
                        // All other commands have every parameter byte encrypted.
                        respParameters = cipher.doFinal(respParameters);
                        break;
                }
            } catch (IllegalBlockSizeException | BadPaddingException e) {
                // On a cipher failure the trace is printed and respParameters keeps its
                // unencrypted bytes, which are then framed as usual.
                e.printStackTrace();
            }
        }

        // Frames the command, the final response code and the (possibly encrypted) parameters.
        byte[] response = DongleCommunicationUtils.makeResponse(req.cmd, responseCode, respParameters);
        // The fault codes frame is followed by the frame that ends the message (AbstractBTClient collects until it)
        if (req.cmd == EDongleCommand.GET_MANUFACTURER_SPECIFIC_FAULT_CODES && responseCode == EDongleResponse.OK) {
            // The second frame carries only the EndOfMessages flag byte. The OK check skips it for
            // pending answers.
            response = Utils.concatArray(response, DongleCommunicationUtils.makeResponse(req.cmd, responseCode, EEndOfMessageFlag.EndOfMessages.getCode()));
        }

        return response;

    }
    /**
     * A reflash: Prepare_For_Reflash makes the next Reboot start the bootloader, where Erase_Application_Area
     * clears the application, Download_Image_Block appends each block and Finish_Download_Operation checks the
     * image's checksum and installs it with the version its header names ("LCP_APP x.y.z"). A Reboot starts
     * the application again once one is installed.
     */
    private static synchronized EDongleResponse reflash(UpdateFirmwareRequest req) {
        // Each call performs exactly one operation. Apart from a checksum mismatch, every
        // operation returns OK.
        switch (req.updateOperation) {
            case Prepare_For_Reflash:
                // Takes effect only at the next Reboot, which clears it again.
                rebootToBootloader = true;
                break;
            case Erase_Application_Area:
                // A Reboot before a successful finish therefore stays in bootloader mode, and the
                // reset discards any previously received blocks.
                applicationInstalled = false;
                reflashImage.reset();
                break;
            case Download_Image_Block:
                // Blocks are appended in call order with no sequence check; blocks sent without a
                // preceding erase extend the existing image.
                reflashImage.write(req.updateFirmwareData.imageData, 0, req.updateFirmwareData.imageData.length);
                break;
            case Finish_Download_Operation:
                byte[] image = reflashImage.toByteArray();
                // On a mismatch, Failed is returned without installing; the image buffer and
                // applicationInstalled are left as they were.
                if ((int) req.updateFirmwareData.checksum != DongleCommunicationUtils.getFirmwareChecksum(image)) {
                    return EDongleResponse.Failed;
                }
                // ISO-8859-1 maps each byte to one character, so the pattern can scan binary image
                // data. The first match's dotted digits, for example 1.2.3, become appVersion.
                Matcher version = Pattern.compile("LCP_APP (\\d+(\\.\\d+)*)").matcher(new String(image, StandardCharsets.ISO_8859_1));
                // Without a matching header, appVersion stays unchanged but the image still counts
                // as installed.
                if (version.find()) {
                    appVersion = version.group(1);
                }
                applicationInstalled = true;
                break;
            case Reboot:
                // Example: Prepare then Reboot enters the bootloader; Erase, blocks, a good
                // Finish, then Reboot returns to application mode.
                DongleEmulatorImpl.INSTANCE.config.setBootLoaderMode(rebootToBootloader || !applicationInstalled);
                // One-shot, so the following Reboot returns to the application if one is
                // installed.
                rebootToBootloader = false;
                break;
            default:
                break;
        }
        return EDongleResponse.OK;
    }

    /**
     * Returns a uniform float from lowerBound up to, but not including, upperBound, since
     * nextFloat lies in [0, 1). Example: bounds 10 and 140 with nextFloat 0.5 give 75.0.
     */
    private static float getRandomValue(Random random, int lowerBound, int upperBound, int decimalPlaces) {
        // Requiring a non-negative lower bound keeps the result from ever equalling the -1
        // sentinel used by the live reading branch.
        if (lowerBound < 0 || upperBound <= lowerBound || decimalPlaces < 0) {
            throw new IllegalArgumentException("Illegal bounds");
        }

        // A null generator is replaced with a new unseeded one.
        if (null == random) {
            random = new Random();
        }

        // decimalPlaces does not enter this computation; the caller sends it separately in byte 6.
        return lowerBound + random.nextFloat() * (upperBound - lowerBound);
    }

    /**
     * Appends the values in array order, which sets the order of IDs in the level 2 learn reply. A
     * null or empty array, as judged by Utils.isNotEmpty, adds nothing.
     */
    private static void addAll(List<Integer> list, int[] values) {
        if (Utils.isNotEmpty(values)) {
            for(int v : values) {
                list.add(v);
            }
        }
    }

}
