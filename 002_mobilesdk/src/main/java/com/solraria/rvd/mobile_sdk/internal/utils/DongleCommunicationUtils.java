package com.solraria.rvd.mobile_sdk.internal.utils;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.solraria.rvd.mobile_sdk.internal.logger.MobileLogger;
import com.solraria.rvd.mobile_sdk.internal.logger.model.LogLazyArgs;
import com.solraria.rvd.mobile_sdk.internal.logic.DongleResponse;
import com.solraria.rvd.mobile_sdk.internal.logic.VehicleDataMapper;
import com.solraria.rvd.mobile_sdk.internal.logic.bluetooth.IBTClient;
import com.solraria.rvd.mobile_sdk.internal.logic.e.EDongleCommand;
import com.solraria.rvd.mobile_sdk.internal.logic.e.EDongleResponse;
import com.solraria.rvd.mobile_sdk.internal.logic.e.EFlags;
import com.solraria.rvd.mobile_sdk.internal.logic.e.EProductId;
import com.solraria.rvd.mobile_sdk.internal.logic.response.GetLiveReadingResponse;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Utilities class for Dongle communication processing.
 */
public class DongleCommunicationUtils {

    /**
     * General use logger object of the class.
     */
    private static final MobileLogger logger =
            MobileLogger.forSdk().inClass("DC-Utils");

    /**
     * Flag used to set how many information will be prepared for {@link #requestToString(byte[])}
     * and {@link #responseToString(byte[])}. When FALSE (default) only byte[] for request/response
     * will be returned. When TRUE full deep parsing will be done.
     */
    public static boolean PARSING_EXTENDED = false;

    /**
     * Convert the {@link Byte#toString()} array to binary int array;
     *
     * @param value Byte to convert
     * @return Array of bits present in binary.
     */
    public static int[] byteToBinaryArray(byte value) {
        // Integer.toBinaryString drops leading zeros and sign-extends negative bytes. Example: 5
        // gives [1,0,1] (3 entries), -1 gives 32 ones. The array length is therefore not fixed at
        // 8.
        String[] binaryString = Integer.toBinaryString(value).split("");
        int[] binaryArray = new int[binaryString.length];
        for (int i = 0; i < binaryString.length; i++) {
            binaryArray[i] = Integer.parseInt(binaryString[i]);
        }
        return binaryArray;
    }

    /**
     * Pull from request array params data. It's equivalent of extracting bytes from array from
     * position 3 to second last byte (excluding checksum on the end).
     *
     * @param bytes byte array to be parsed
     * @return Params in Byte array
     */
    @SuppressWarnings("unused")
    public static byte[] getRequestParams(byte[] bytes) {
        // Request layout is [len, cmd, flags, params..., checksum], so params start at index 3.
        // Arrays shorter than 4 throw an exception.
        return Arrays.copyOfRange(bytes, 3, bytes.length - 1);
    }

    /**
     * Get {@link EDongleCommand} command from request.
     * <p>
     * Notice: returned command does not have to be {@link EDongleCommand} aware!
     *
     * @param bytes Request
     * @return {@link EDongleCommand} (potentially null)/
     */
    @SuppressWarnings("unused")
    public static EDongleCommand getCommand(byte[] bytes) {
        // Byte 1 holds the command code in both requests and responses.
        return EDongleCommand.fromCode(bytes[1]);
    }

    /**
     * Pull from response array params data. It's equivalent of extracting bytes from array from
     * position 3 to second last byte (excluding checksum on the end).
     *
     * @param bytes byte array to be parsed
     * @return Params in Byte array
     */
    @SuppressWarnings("unused")
    public static byte[] getParams(byte[] bytes) {
        // Response layout is [len, cmd, res, params..., checksum], so params start at index 3.
        // Arrays shorter than 4 throw an exception.
        return Arrays.copyOfRange(bytes, 3, bytes.length - 1);
    }

    /**
     * Get {@link EDongleResponse} response from response bytes.
     * <p>
     * Notice: returned response does not have to be {@link EDongleResponse} aware!
     *
     * @param bytes Response
     * @return {@link EDongleResponse} (potentially null)
     */
    @SuppressWarnings("unused")
    public static EDongleResponse getResponse(byte[] bytes) {
        return EDongleResponse.fromCode(bytes[2]);
    }

    /**
     * Transform bytes into {@link DongleResponse}.
     *
     * @param bytes Byte array with response (with full header and with checksum.
     * @return Parsed response into postfix.
     */
    public static DongleResponse toDongleResponse(byte[] bytes) {
        DongleResponse response;
        try {
            // Typed parsing is attempted first. Any failure falls back to the generic
            // DongleResponse parse, so a malformed body still yields a response object instead of
            // an exception.
            response = VehicleDataMapper.getResponse(bytes);
        } catch (Exception e) {
            logger.atWarning().withCause(e).
                    log("Error during parsing response to upper class.");
            response = DongleResponse.parse(bytes);
        }

        return response;
    }

    /**
     * Creates request to dongle.
     *
     * @param cmd    Dongle Command
     * @param flags  Request flags (see {@link EFlags})
     * @param params Command parameters
     * @return Data sated for raw sending
     */
    public static byte[] makeRequest(EDongleCommand cmd, EFlags flags[], byte... params) {
        int paramLen = (params != null) ? (params.length) : (0);
        // Four frame bytes are added around the params: length, command, flags and checksum.
        // Example: 2 params give a 6-byte frame with ret[0] = 5.
        int retLen = paramLen + 4;
        byte[] ret = new byte[retLen];

        // The cast keeps only the low 8 bits, so more than 251 params wrap the length byte.
        ret[0] = (byte) (retLen - 1);   //  Request's length (inc. checksum, excl. length byte itself )
        ret[1] = cmd.code;              //  Command code
        ret[2] = flagsToByte(flags);           //  Flags

        //  Params
        if (Utils.isNotEmpty(params)) {
            System.arraycopy(params, 0, ret, 3, paramLen);
        }

        //  Checksum
        ret[retLen - 1] = getChecksum(ret);

        return ret;
    }

    /**
     * Creates request to dongle.
     *
     * @param cmd    Dongle Command
     * @param params Command parameters
     * @return Data sated for raw sending
     */
    @SuppressWarnings("WeakerAccess")
    public static byte[] makeRequest(EDongleCommand cmd, byte... params) {
        int paramLen = (params != null) ? (params.length) : (0);
        int retLen = paramLen + 4;
        byte[] ret = new byte[retLen];

        ret[0] = (byte) (retLen - 1);   //  Request's length (inc. checksum, excl. length byte itself )
        ret[1] = cmd.code;              //  Command code
        // Passing null flags gives a flags byte of 0.
        ret[2] = flagsToByte(null);           //  Flags

        //  Params
        if (Utils.isNotEmpty(params)) {
            System.arraycopy(params, 0, ret, 3, paramLen);
        }

        //  Checksum
        ret[retLen - 1] = getChecksum(ret);

        return ret;
    }

    /**
     * Create binary representation of response for particular cmd and res. For undefined response
     * setup 'null'.
     *
     * @param cmd    command to use
     * @param res    response to use
     * @param params params for response
     * @return byte[] with composed response to dongle.
     */
    public static byte[] makeResponse(EDongleCommand cmd, EDongleResponse res, byte... params) {
        int paramLen = (params != null) ? (params.length) : (0);

        byte[] ret;
        final int retLen;
        // A null res produces a frame with no response-code byte, 3 bytes plus params. Params then
        // start at index 2, as in the NAK layout read by responseToString.
        if (res != null) {
            retLen = paramLen + 4;
            ret = new byte[retLen];
            ret[0] = (byte) (retLen - 1);   //  Request's length (inc. checksum, excl. length byte itself)
            ret[1] = cmd.code;              //  Command code
            ret[2] = res.code;              //  Response code

            //  Params
            if (Utils.isNotEmpty(params)) {
                System.arraycopy(params, 0, ret, 3, paramLen);
            }
        } else {
            retLen = paramLen + 3;
            ret = new byte[retLen];
            ret[0] = (byte) (retLen - 1);   //  Request's length (inc. checksum, excl. length byte itself)
            ret[1] = cmd.code;              //  Command code

            //  Params
            if (Utils.isNotEmpty(params)) {
                System.arraycopy(params, 0, ret, 2, paramLen);
            }
        }

        //  Checksum
        ret[retLen - 1] = getChecksum(ret);

        return ret;
    }

    public static byte getChecksum(byte[] bytes) {
        // The byte cast keeps the low 8 bits of the signed sum, so the result is the byte-wise sum
        // modulo 256. Example: 0x05 + 0x10 gives 0x15.
        return (byte) getChecksum(bytes, 256);
    }

    public static int getChecksum(byte[] bytes, long size) {
        int sum = 0;

        // Bytes are summed as signed values, so 0xFF contributes -1.
        for (byte b : bytes) {
            final short b1 = b;
            sum += b1;
        }

        // The result is truncated to a byte even when size is not 256, so it always lies in
        // -128..127.
        return (byte) (sum % size);
    }

    /**
     * Unlike getChecksum, this sums unsigned byte values and keeps the total within 32 bits. The
     * result can exceed Integer.MAX_VALUE before the int cast, so it may come out negative.
     */
    public static int getFirmwareChecksum(byte[] bytes) {
        long sum = 0;

        for (byte b : bytes) {
            sum += ubyteToShort(b);
            // Each step wraps the sum to 32 bits, matching unsigned 32-bit overflow.
            sum = cutLong(sum);
        }

        return (int) (sum);
    }

    /**
     * Method check if data has correct checksum.
     *
     * @param bytes Data to check
     * @return TRUE if checksums are equal, otherwise FALSE
     */
    public static boolean isMessageChecksumOk(byte[] bytes) {
        //noinspection ConstantConditions,ConstantConditions,ConstantConditions,ConstantConditions,ConstantConditions
        if (Utils.isNotEmpty(bytes) && (bytes.length >= 3)) {
            byte checksum = bytes[bytes.length - 1];
            // The checksum byte is excluded from the data it is checked against.
            return getChecksum(Arrays.copyOf(bytes, bytes.length - 1)) == checksum;
        }
        return false;
    }

    public static String requestToString(byte[] bytes) {
        // Short output is used unless PARSING_EXTENDED is set.
        return requestToString(bytes, !PARSING_EXTENDED);
    }

    /**
     * Method create string with textual representation of given data.
     *
     * @param bytes        Data to transform
     * @param shortVersion Flag mark if possible short version is needed
     * @return Transformed string
     */
    @SuppressWarnings({"ConstantConditions", "BooleanMethodIsAlwaysInverted"})
    public static String requestToString(byte[] bytes, boolean shortVersion) {
        String ret = "Tx: ";

        if (Utils.isNotEmpty(bytes)) {
            ret += ubyteToHexStr(bytes);
        }

        if (shortVersion) {
            return ret;
        }
            /*  Long version    */

        if ((Utils.isNotEmpty(bytes)) && (bytes.length >= 3))

            /*  Command     */
        {
            EDongleCommand cmd = EDongleCommand.fromCode(bytes[1]);
            ret += ", Cmd: " + ((cmd != null) ? (cmd.name()) : ("UNKNOWN"));

            //  Flags
            EFlags[] flags = DongleCommunicationUtils.byteToFlags(bytes[2]);

            ret += ", F:";
            if (flags.length > 0) {
                for (EFlags flag : flags) {
                    ret += ' ' + flag.name();
                }
            } else {
                ret += " none";
            }

            //  Params
            byte[] params = Arrays.copyOfRange(bytes, 3, bytes.length - 1);

            if (params.length > 0) {
                ret += ", P: " + ubyteToHexStr(params);
            } else {
                ret += ", P: none";
            }


            //  Checksum
            ret += ", C: " + isMessageChecksumOk(bytes);
        }

        return ret;
    }

    public static String responseToString(byte[] bytes) {
        return responseToString(bytes, !PARSING_EXTENDED);
    }

    /**
     * Method create string with textual representation of given data.
     *
     * @param bytes        Data to transform
     * @param shortVersion Flag mark if possible short version is needed
     * @return Transformed string
     */
    @SuppressWarnings({"BooleanMethodIsAlwaysInverted", "ConstantConditions"})
    public static String responseToString(byte[] bytes, boolean shortVersion) {
        String ret = "Rx: ";

        if (Utils.isNotEmpty(bytes)) {
            ret += ubyteToHexStr(bytes);
        }

        if (shortVersion) {
            return ret;
        }
            /*  Long version    */

        int paramsPos = 3;

        // A response needs at least 4 bytes here, one more than a request.
        if ((Utils.isNotEmpty(bytes)) && (bytes.length >= 4))

            /*  Command     */ {
            EDongleCommand cmd = EDongleCommand.fromCode(bytes[1]);
            ret += ", Cmd: " + ((cmd != null) ? (cmd.name()) : ("UNKNOWN"));

            // A NAK frame has no response-code byte, so its params begin at index 2.
            if (cmd == EDongleCommand.NAK) {
                paramsPos = 2;
                ret += ", Res: none";
            } else {
                //  Response
                EDongleResponse res = EDongleResponse.fromCode(bytes[2]);
                ret += ", Res: " + ((res != null) ? (res.name()) : ("UNKNOWN"));
            }

            //  Params
            byte[] params = Arrays.copyOfRange(bytes, paramsPos, bytes.length - 1);

            if (params.length > 0) {
                ret += ", P: " + ubyteToHexStr(params);
            } else {
                ret += ", P: none";
            }


            //  Checksum
            ret += ", C: " + isMessageChecksumOk(bytes);
        }

        return ret;
    }

    /**
     * Transform signed Byte to unsigned short.
     *
     * @param b Byte value to transform
     * @return Byte casted to unsigned short
     */
    public static short ubyteToShort(byte b) {
        // Negative bytes are masked to 128..255. Example: (byte)0xF0 gives 240.
        if (b >= 0) {
            return (short) (b);
        }
        return ((short) (b & 0xff));
    }

    public static short[] ubyteaToShorta(byte[] ba) {
        //noinspection UnusedAssignment
        short[] sa = null;

        if (ba == null) {
            return (null);
        }

        sa = new short[ba.length];

        for (int i = 0; i < ba.length; i++) {
            sa[i] = ubyteToShort(ba[i]);
        }

        return (sa);
    }

    /**
     * Method convert unsigned byte to Hex String.
     *
     * @param bin Binary (garbage in)
     * @return Hex string; (garbage out)
     */
    public static String ubyteToHexStr(byte bin) {
        short ubyte = ubyteToShort(bin);

        // The input is always 0..255, so at most two hex digits result, padded to two below.
        String ret = Integer.toHexString(ubyte).toUpperCase();
        if (ret.length() == 1) {
            ret = "0" + ret;
        }

        return (ret);
    }

    public static String ubyteToHexStr(byte[] bytes) {
        // A separator of 32 is a space.
        return (ubyteToHexStr(bytes, (char) 32));
    }

    /**
     * Method convert signed byte[] with separators into string of hex digits. Values are casted
     * to unsigned byte representation.
     *
     * @param bytes     Array of values
     * @param separator Separator between values, if value 0 then none
     * @return String
     */
    public static String ubyteToHexStr(byte[] bytes, char separator) {
        String ret = "";

        if (Utils.isNotEmpty(bytes)) {
            for (int i = 0; i < bytes.length; i++) {
                // A separator char of 0 means no separator.
                if ((i != 0) && (separator > 0)) {
                    ret += separator;
                }

                ret += ubyteToHexStr(bytes[i]);
            }
        }

        return (ret);
    }

    /**
     * Method convert signed byte List<> with separators into string of hex digits. Values are casted
     * to unsigned byte representation.
     *
     * @param bytes     Array of values
     * @param separator Separator between values, if value 0 then none
     * @return String
     */
    public static String ubyteToHexStr(List<Byte> bytes, char separator) {
        String ret = "";

        if (Utils.isNotEmpty(bytes)) {
            for (int i = 0; i < bytes.size(); i++) {
                if ((i != 0) && (separator > 0)) {
                    ret += separator;
                }

                ret += ubyteToHexStr(bytes.get(i));
            }
        }

        return (ret);
    }

    /**
     * Method calculate long response for auth request.
     *
     * @param authCode Code to calc hash from
     * @return New response
     */
    public static long calcAuthResponse(int authCode) {
        return calcAuthResponse(EProductId.Continental_LCP_Bluetooth_OBD_Dongle_Application.code, authCode);
    }

    /**
     * Method calculate long response for auth request.
     *
     * @param productID Product code
     * @param authCode  Code to calc hash from
     * @return New response
     */
    @SuppressWarnings("ConstantConditions,PointlessArithmeticExpression")
    public static long calcAuthResponse(int productID, int authCode) {
        // The seed and shift pattern must match the dongle side exactly. Any change breaks
        // authentication.
        long hash = 0x4E67C6A7L;

        for (int j = 0; j < 3; j++) {
            for (int i = 0; i < 4; i++) {
                // (authCode >> i) shifts by bits, not bytes, so consecutive rounds use overlapping
                // bytes.
                long val1 = ((hash << 5) + ((authCode >> i) & 0xFF) + (hash >> 2));

                //  32-bit overflow is needed
                val1 = cutLong(val1);
                // The hash stays unsigned 32-bit between rounds because of the masking below.
                hash ^= val1;

                hash += productID;

                //  32-bit overflow is needed
                hash = cutLong(hash);
            }
        }

        return hash;
    }

    private static long cutLong(long a) {
        // Keeps the low 32 bits, emulating unsigned int overflow.
        return ((0x00000000FFFFFFFFL) & a);
    }

    /**
     * Method parses 4 bytes (big endian) into integer.
     *
     * @param bytes Data to process
     * @return Result
     */
    public static int byteaToInt(byte[] bytes) {
        // This reads the first 4 bytes in big-endian order. Fewer than 4 bytes throw
        // BufferUnderflowException.
        return ByteBuffer.wrap(bytes).getInt();
    }

    public static byte[] intToBytea(int i) {

        return (ByteBuffer.allocate(4).putInt(i).array());
    }

    public static byte[] intToBytea_LE(int i) {
        return (ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(i).array());
    }

    public static byte[] shortToBytea(short s) {
        byte[] bytes = new byte[2];

        // Big-endian: the high byte comes first.
        bytes[0] = (byte) (s >> 8);
        bytes[1] = (byte) (s);

        return (bytes);
    }

    public static byte[] longToIntBytea(long value) {
        byte[] temp;
        byte[] ret = null;

        temp = ByteBuffer.allocate(8).order(ByteOrder.BIG_ENDIAN).putLong(value).array();
        // Keeps the low 32 bits in big-endian order. Example: 0x1_0000_0002 gives 00 00 00 02.
        ret = Arrays.copyOfRange(temp, 4, 8);

        return ret;
    }

    public static String byteaToAsciiString(byte[] bytea) {
        return byteaToAsciiString(bytea, true);
    }

    public static String byteaToAsciiString(byte[] bytea, boolean trim) {
        int[] inta;
        @SuppressWarnings("UnnecessaryLocalVariable") String string;

        inta = byteaToUnsignedInta(bytea);
        // Each byte becomes one code point in 0..255, so bytes above 0x7F map to Latin-1
        // characters.
        string = new String(inta, 0, inta.length);

        //noinspection ConstantConditions
        if (trim) {
            // trim() removes all leading and trailing chars at or below a space, including NUL
            // padding.
            string = string.trim();
        }

        return string;
    }

    public static int[] byteaToUnsignedInta(byte[] bytea) {
        int[] inta;

        inta = new int[bytea.length];

        for (int i = 0; i < inta.length; i++) {
            inta[i] = bytea[i] & 0xFF;
        }

        return (inta);
    }

    public static byte[] asciiStringToBytea(String string) {
        byte[] dataset;
        //noinspection UnnecessaryLocalVariable
        int len;

        if (string == null) {
            dataset = new byte[0];
            return (dataset);
        }

        len = string.length();
        dataset = new byte[len];

        for (int i = 0; i < len; i++) {
            char c = string.charAt(i);
            // Only the low 8 bits of each char are kept, so characters above 0xFF are mangled.
            dataset[i] = (byte) c;
        }

        return (dataset);
    }

    /**
     * Method converts byte[] into long variable.
     *
     * @param byteValue Byte[] array with data
     * @param posLong   Byte position in array
     * @return Long var
     */
    public static long byteaToLong(byte[] byteValue, int posLong) {
        byte[] byteLong = new byte[8];
        long longValue;
        ByteBuffer byteBuffer;

        // Four bytes are read into the low half of a long, giving an unsigned 32-bit value.
        // Example: FF FF FF FF gives 4294967295.
        System.arraycopy(byteValue, posLong, byteLong, 4, 4);
        byteBuffer = ByteBuffer.wrap(byteLong).order(ByteOrder.BIG_ENDIAN);
        longValue = byteBuffer.getLong();

        return longValue;
    }

    /**
     * Method converts byte[] into short variable.
     *
     * @param byteValue Byte[] array with data
     * @param posShort  Byte position in array
     * @return Short var
     */
    public static short byteaToShort(byte[] byteValue, int posShort) {
        byte[] byteShort = new byte[2];
        short shortValue;
        ByteBuffer byteBuffer;

        System.arraycopy(byteValue, posShort, byteShort, 0, 2);
        byteBuffer = ByteBuffer.wrap(byteShort).order(ByteOrder.BIG_ENDIAN);
        shortValue = byteBuffer.getShort();

        return shortValue;
    }

    public static byte[] hexStringToByteArray(String s) {

        // Null, empty or odd-length input returns an empty array. Non-hex characters are not
        // rejected: Character.digit returns -1 for them.
        boolean isHexString = !TextUtils.isEmpty(s) && s.length() % 2 == 0;
        if (!isHexString) {
            return new byte[]{};
        }

        int len = s.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
                    + Character.digit(s.charAt(i + 1), 16));
        }
        return data;
    }

    /**
     * Method sort format information about car speed in GetLiveReading command.
     *
     * @param speedResponse GetLiveReadingResponse value with car speed info.
     * @return Car speed in float format
     */
    public static float getCarSpeed(GetLiveReadingResponse speedResponse) {

        // -1 is returned when there is no record or the text is not a number.
        float ret = -1.0f;

        if (speedResponse != null && speedResponse.liveReadingRecord != null) {
            String strResponse = speedResponse.liveReadingRecord.getStringRepresentation();
            if (Utils.isNotEmpty(strResponse)) {
                strResponse = strResponse.trim();

                // Only the leading token is parsed, so text such as "54 km/h" yields 54.
                int spaceIdx = strResponse.indexOf((int) ' ');
                if (spaceIdx != -1) {
                    strResponse = strResponse.substring(0, spaceIdx);
                    strResponse = strResponse.trim();
                }

                try {
                    ret = Float.parseFloat(strResponse);
                } catch (NumberFormatException nfe) {
                    System.out.println("Error during parsing Car Speed: " + nfe.getMessage());
                    nfe.printStackTrace();
                }
            }
        }

        return ret;
    }

    /**
     * Method sort format information about car odometer in GetLiveReading command.
     *
     * @param odometerResponse GetLiveReadingResponse value with car odometer value.
     * @return Car odometer value in float format
     */
    public static float getOdometer(GetLiveReadingResponse odometerResponse) {

        // -1 is returned when there is no record or the text is not a number.
        float ret = -1.0f;

        if (odometerResponse != null && odometerResponse.liveReadingRecord != null) {
            String strResponse = odometerResponse.liveReadingRecord.getStringRepresentation();
            if (Utils.isNotEmpty(strResponse)) {
                strResponse = strResponse.trim();

                // Only the leading token before the first space is parsed, so a trailing unit is
                // dropped.
                int spaceIdx = strResponse.indexOf((int) ' ');
                if (spaceIdx != -1) {
                    strResponse = strResponse.substring(0, spaceIdx);
                    strResponse = strResponse.trim();
                }

                try {
                    ret = Float.parseFloat(strResponse);
                } catch (NumberFormatException nfe) {
                    System.out.println("Error during parsing Car Odometer value: " + nfe.getMessage());
                    nfe.printStackTrace();
                }
            }
        }

        return ret;
    }

    /**
     * Method converts byte[] into int (by using 3 bytes) variable.
     *
     * @param byteValue  Byte[] array with data
     * @param posInteger Byte position in array
     * @return Integer var
     */
    public static int byteaTo24bitInteger(byte[] byteValue, int posInteger) {
        byte[] byteInteger = new byte[4];
        int integerValue;
        ByteBuffer byteBuffer;

        // Byte 0 of the buffer stays 0, so the value is unsigned 24-bit in the range 0..16777215.
        byteInteger[1] = byteValue[0 + posInteger];
        byteInteger[2] = byteValue[1 + posInteger];
        byteInteger[3] = byteValue[2 + posInteger];
        byteBuffer = ByteBuffer.wrap(byteInteger).order(ByteOrder.BIG_ENDIAN);
        integerValue = byteBuffer.getInt();

        return integerValue;
    }

    /**
     * Get List<Byte> of bytes from array of bytes.
     *
     * @param bytes Array of bytes.
     * @return List<Byte>
     */
    public static List<Byte> getBytesListFrom(byte[] bytes) {
        List<Byte> result = new ArrayList<>();

        for (byte b : bytes) {
            result.add(b);
        }

        return result;
    }

    /**
     * Get array byte of Byte from List<Byte> of bytes.
     *
     * @param bytes List<Byte> of bytes.
     * @return Array of bytes.
     */
    public static byte[] getBytesArrayFrom(List<Byte> bytes) {
        byte[] result = new byte[bytes.size()];

        for (int x = 0; x < bytes.size(); x++) {
            result[x] = bytes.get(x);
        }

        return result;
    }

    /**
     * Method converts int (24 bit wide) value into 3 bytes array.
     *
     * @param intValue The integer value to convert.
     * @return 3 bytes array with provided value.
     */
    public static byte[] integer24bitToByteArray(int intValue) {
        byte[] byteInteger = new byte[3];

        // Bits above 24 are dropped.
        byteInteger[0] = (byte) ((intValue >> 16) & 0xFF);
        byteInteger[1] = (byte) ((intValue >> 8) & 0xFF);
        byteInteger[2] = (byte) (intValue & 0xFF);

        return byteInteger;
    }

    /**
     * Method converts ASCII representation of characters into HEX ASCII representation, which could
     * be used to send to Dongle.
     *
     * @param string The ASCII String value.
     * @return The String with HEX ASCII representation of original ASCII characters.
     */
    public static String asciiStringToHexString(String string) {
        byte[] bytes = asciiStringToBytea(string);
        // Two hex digits per character with no separator. Example: "AB" gives "4142".
        return ubyteToHexStr(bytes, (char) 0);
    }

    public static List<byte[]> splitMessages(byte[] array) {
        List<byte[]> ret = new ArrayList<>(3);

        if (Utils.isNotEmpty(array)) {

            // Splits a stream of frames, each prefixed by a length byte counting the bytes after
            // it.
            byte[] buffor = Arrays.copyOf(array, array.length);
            @SuppressWarnings("UnusedAssignment") short first = 0;

            while (buffor.length > 0) {
                first = ubyteToShort(buffor[0]);
                // The frame size is the length byte plus the byte itself.
                int start = first + 1;
                // A truncated last frame is taken whole with whatever bytes remain. The loop
                // always advances by at least one byte, so it terminates.
                if (buffor.length < start) {
                    start = buffor.length;
                }

                if (buffor.length >= start) {
                    ret.add(Arrays.copyOf(buffor, start));
                    buffor = Arrays.copyOfRange(buffor, start, buffor.length);
                }
            }

            logger.atTrace().log("Sanity check reach: ", LogLazyArgs.lazy(() -> DongleCommunicationUtils.ubyteToHexStr(array)));
        }

        return ret;
    }

    /**
     * Method checks is provided Dongle Response is response for Dongle Command.
     *
     * @param response The {@link DongleResponse} data.
     * @param code     The {@link IBTClient.ResponseCode} value.
     * @return TRUE in case response is correct for Dongle Command. FALSE otherwise.
     */
    @SuppressWarnings("SimplifiableIfStatement")
    public static boolean isValidResponseOk(DongleResponse response, IBTClient.ResponseCode code) {
        // Both the transport code and the dongle response code must indicate success.
        if (code == IBTClient.ResponseCode.OK) {
            return isOkResponse(response);
        }

        return false;
    }

    @SuppressWarnings({"RedundantIfStatement", "ConstantConditions"})
    public static boolean isOkResponse(@Nullable DongleResponse response) {
        // All three success codes, including the bootloader variants, count as OK.
        if ((response != null)
                && (response.response != null)
                && ((response.response == EDongleResponse.OK) ||
                (response.response == EDongleResponse.Bootloader_P_OK) ||
                (response.response == EDongleResponse.BOOTLOADER_S_OK))) {
            return true;
        }

        return false;
    }

    @SuppressWarnings({"RedundantIfStatement", "SimplifiableIfStatement"})
    public static boolean isValidResponse(DongleResponse response, IBTClient.ResponseCode code) {
        // Any decoded response code counts here, not only OK, provided the transport reported OK.
        if ((response != null) && (response.response != null)) {
            if (code == IBTClient.ResponseCode.OK) {
                return true;
            }
        }

        return false;
    }

    public static <T extends DongleResponse> T isValidResponse(DongleResponse response, IBTClient.ResponseCode code, Class<T> claz) {
        @SuppressWarnings("UnusedAssignment") T ret = null;

        if ((response != null) && (response.response != null)) {
            if (code == IBTClient.ResponseCode.OK) {
                // A response of a different subclass gives null, the same as a failure.
                if (claz.isInstance(response)) {
                    ret = (T) response;
                }

                return ret;
            }
        }

        return null;
    }

    public static <T extends DongleResponse> T isValidResponse(IBTClient.WriteResult wr, Class<T> claz) {
        return isValidResponse(wr.getResponse(), wr.getResponseCode(), claz);
    }

    public static <T extends DongleResponse> T isValidResponseOk(DongleResponse response, IBTClient.ResponseCode code, Class<T> claz) {
        if (isOkResponse(response)) {
            if (code == IBTClient.ResponseCode.OK) {
                T ret = null;

                // A type mismatch gives null even when the response is OK.
                if (claz.isInstance(response)) {
                    ret = (T) response;
                }

                return ret;
            }
        }

        return null;
    }

    public static EFlags[] byteToFlags(byte b) {
        List<EFlags> flagslist = new ArrayList<>();

        for (int i = 0; i < 8; i++) {
            // Bit i maps to the flag whose code is 2^i. Bits with no matching flag may add nulls
            // to the list.
            int bit = (b >> i) & 1;

            if (bit != 0) {
                flagslist.add(EFlags.fromCode((byte) Math.pow(2.0, i)));
            }
        }

        return flagslist.toArray(new EFlags[flagslist.size()]);
    }

    public static byte flagsToByte(EFlags[] flagsList) {
        byte bitMap = 0;

        if (flagsList != null) {
            for (EFlags flags : flagsList) {
                // Codes are summed, so a duplicated flag adds its bit twice and corrupts the byte.
                bitMap += flags.code;
            }
        }

        return bitMap;
    }
}
