/*
 * Builds, checks, splits and prints the byte frames sent to and received from the dongle, and
 * converts between bytes, numbers, hex text and ASCII text. A frame is a length byte counting
 * every byte after it, a command code, then a flags byte in requests or a response code in
 * responses (left out in NAK responses), the parameters, and a one-byte sum checksum. makeRequest
 * and makeResponse write that layout and close it with getChecksum, while isMessageChecksumOk, the
 * get* parsers, splitMessages and the toString helpers read it back. The response checks combine a
 * parsed DongleResponse with the transport ResponseCode. The only shared state is the
 * PARSING_EXTENDED switch for log output.
 */
package com.solraria.rvd.mobile_sdk.internal.utils;

import android.support.annotation.Nullable;
import android.support.annotation.RestrictTo;

import com.solraria.rvd.mobile_sdk.internal.logic.DongleResponse;
import com.solraria.rvd.mobile_sdk.internal.logic.VehicleDataMapper;
import com.solraria.rvd.mobile_sdk.internal.logic.e.EDongleCommand;
import com.solraria.rvd.mobile_sdk.internal.logic.e.EDongleResponse;
import com.solraria.rvd.mobile_sdk.internal.logic.e.EFlags;
import com.solraria.rvd.mobile_sdk.internal.logic.e.EProductId;
import com.solraria.rvd.mobile_sdk.internal.logic.response.GetLiveReadingResponse;
import com.solraria.rvd.mobile_sdk.internal.logs.logging.MobileLogger;
import com.solraria.rvd.mobile_sdk.internal.vehicle_data.IBTClient;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DongleCommunicationUtils {

    private static final String TAG = "SDK";


    /**
     * Global switch read by the one-argument requestToString and responseToString: while false
     * they print only the hex bytes, and when set they also decode command, flags or response,
     * parameters and checksum.
     */
    public static boolean PARSING_EXTENDED = false;

    /**
     * it discards leading zeros
     */
    public static int[] byteToBinaryArray(byte value) {
        // The byte is widened to int before toBinaryString, so 5 gives "101" and [1, 0, 1], 0
        // gives [0], and a negative byte is sign-extended and yields 32 entries starting with 1s.
        String[] binaryString = Integer.toBinaryString(value).split("");
        int[] binaryArray = new int[binaryString.length];

        for (int i = 0; i < binaryString.length; i++) {
            binaryArray[i] = Integer.parseInt(binaryString[i]);
        }

        return binaryArray;
    }

    /**
     * Method for extracting request params
     *
     * @param res request message bytera
     * @return request params bytera
     */
    public static byte[] getRequestParams(byte[] res) {
        // Skips the length, command and flags bytes and drops the trailing checksum, so [04 10 00
        // AA BE] gives [AA] and a 4-byte frame gives an empty array; shorter input makes
        // copyOfRange throw.
        return Arrays.copyOfRange(res, 3, res.length - 1);
    }

    /**
     * Method parsing the command of a message
     *
     * @param res message bytera
     * @return command contained in the message
     */
    public static EDongleCommand getCommand(byte[] res) {
        // Byte 1 of every frame, request or response, holds the command code.
        return EDongleCommand.fromCode(res[1]);
    }

    /**
     * Parsing params
     *
     * @param res bytera
     * @return params bytera, empty if there are no parameters in response
     */
    public static byte[] getParams(byte[] res) {
        // Same slice as getRequestParams, taking bytes 3 to length - 2; a 4-byte frame has no
        // parameters and gives an empty array.
        return Arrays.copyOfRange(res, 3, res.length - 1);
    }

    /**
     * Parsing response (OK,NOK,NOK_UNKNOWN_STATE, etc)
     *
     * @param res bytera
     * @return response
     */
    public static EDongleResponse getResponse(byte[] res) {
        // Byte 2 holds the response code in non-NAK responses; in requests the same position holds
        // the flags.
        return EDongleResponse.fromCode(res[2]);
    }

    /**
     * mainly call {@link VehicleDataMapper#getResponse(byte[])}
     * <br>if that fails, falls back to {@link DongleResponse#parse(byte[])}
     */
    public static DongleResponse toDongleResponse(byte[] res) {
        DongleResponse ret;
        try {
            // Any exception from the mapper, not only a parse error, is logged as a warning and
            // replaced by the generic DongleResponse.parse result.
            ret = VehicleDataMapper.getResponse(res);
        } catch (Exception e1) {
            MobileLogger.w("SDK", null, "Error during parsing response to upper class: " + e1.getMessage(), e1, "UTILS");
            ret = DongleResponse.parse(res);
        }
        return ret;
    }

    /**
     * Frame size is 4 fixed bytes plus the parameters; for example, command code 0x10, no flags
     * and param AA give [04 10 00 AA BE], where BE is 04 + 10 + AA.
     */
    public static byte[] makeRequest(EDongleCommand cmd, EFlags[] flags, byte... params) {
        int paramLen = (params != null) ? params.length : 0;
        int retLen = 4 + paramLen;
        byte[] ret = new byte[retLen];

        // The length byte excludes itself, so more than 252 parameter bytes would make this value
        // wrap past one byte.
        ret[0] = (byte) (retLen - 1);
        ret[1] = cmd.code;
        ret[2] = flagsToByte(flags);

        // Null or empty params skip the copy and leave a 4-byte frame with only the checksum after
        // the flags byte.
        if (Utils.isNotEmpty(params)) {
            System.arraycopy(params, 0, ret, 3, paramLen);
        }

        // The last slot is still 0 here, so the sum covers exactly the preceding bytes, which is
        // what isMessageChecksumOk recomputes on the receiving side.
        ret[retLen - 1] = getChecksum(ret);

        return ret;

    }

    /**
     * Passing null flags makes flagsToByte write 0 into the flags byte.
     */
    public static byte[] makeRequest(EDongleCommand cmd, byte... params) {
        return makeRequest(cmd, null, params);
    }

    /**
     * Lays out a response as makeRequest does, but with the response code in byte 2; a null
     * response code gives the shorter NAK layout where parameters start at byte 2.
     */
    public static byte[] makeResponse(EDongleCommand cmd, EDongleResponse res, byte... params) {
        int paramLen = (params != null) ? params.length : 0;
        int retLen;
        byte[] ret;

        if (res != null) {
            retLen = 4 + paramLen;
            ret = new byte[retLen];
            ret[0] = (byte) (retLen - 1);
            ret[1] = cmd.code;
            ret[2] = res.code;

            if (Utils.isNotEmpty(params)) {
                System.arraycopy(params, 0, ret, 3, paramLen);
            }
        } else {
            // NAK response: no response byte
            retLen = 3 + paramLen;
            ret = new byte[retLen];
            ret[0] = (byte) (retLen - 1);
            ret[1] = cmd.code;

            if (Utils.isNotEmpty(params)) {
                System.arraycopy(params, 0, ret, 2, paramLen);
            }
        }

        // As in makeRequest, the checksum slot is still 0 while the sum is taken.
        ret[retLen - 1] = getChecksum(ret);

        return ret;
    }


    /**
     * Checksum calculation: sum of all bytes, truncated to one byte.
     *
     * @param data message bytes
     * @return checksum
     */
    public static byte getChecksum(byte[] data) {

        // With modulus 256 the signed and unsigned sums share the same low byte, so the byte cast
        // gives the usual 8-bit sum, for example 04 + 10 + AA = 0xBE.
        return (byte) getChecksum(data, 256);
    }

    /**
     * Checksum calculation: sum of all bytes modulo {@code value}, truncated to one byte.
     *
     * @param data message bytes
     * @return checksum
     */
    public static int getChecksum(byte[] data, long value) {

        // Bytes are summed as signed values, so the running total may be negative; for [04 10 AA]
        // it is 4 + 16 - 86 = -66.
        int checksum = 0;

        for (byte b : data) {
            short b1 = (short) b;
            checksum += b1;
        }

        // The remainder is cast to byte before widening back to int, so the result always lies in
        // -128..127; the example above returns -66 (0xBE) whether the modulus is 256 or any larger
        // power of two.
        return (byte) (checksum % value);
    }

    /**
     * Checksum calculation: sum of all bytes taken as unsigned, kept to 32 bits.
     *
     * @param data firmware bytes
     * @return checksum
     */
    public static int getFirmwareChecksum(byte[] data) {
        // Bytes are added as unsigned 0..255 and the total is masked to 32 bits after each step,
        // so it wraps modulo 2^32; [FF 01] gives 256, and totals of 2^31 or more come back
        // negative after the int cast.
        long checksum = 0;
        for (byte b : data) {
            checksum += ubyteToShort(b);
            checksum = cutLong(checksum);
        }
        return (int) checksum;
    }

    public static boolean isMessageChecksumOk(byte[] message) {
        // A frame needs at least length, command and checksum bytes; shorter or empty input
        // returns false instead of throwing.
        if (!Utils.isNotEmpty(message) || message.length < 3) {
            return false;
        }

        final byte checksum = message[message.length - 1];
        // The checksum is recomputed over every byte except the last and compared with that last
        // byte, matching how makeRequest and makeResponse fill it.
        byte[] msgBuf = Arrays.copyOf(message, message.length - 1);

        return getChecksum(msgBuf) == checksum;

    }

    public static String requestToString(byte[] request) {
        return requestToString(request, !PARSING_EXTENDED);
    }

    public static String requestToString(byte[] request, boolean shortVersion) {
        String ret = "Tx: ";

        if (Utils.isNotEmpty(request)) {
            ret += ubyteToHexStr(request);
        }

        if (shortVersion) {
            return ret;
        }

        // Decoding needs at least length, command and flags bytes; an unknown command code prints
        // as UNKNOWN.
        if (Utils.isNotEmpty(request) && request.length >= 3) {
            EDongleCommand cmd = EDongleCommand.fromCode(request[1]);
            ret += ", Cmd: " + ((cmd != null) ? cmd.name() : "UNKNOWN");
            // Flags are decoded bit by bit, so a flags byte of 0 prints as "F: none".
            EFlags[] flags = DongleCommunicationUtils.byteToFlags(request[2]);
            ret += ", F:";
            if (flags.length > 0) {
                for (EFlags f : flags) {
                    ret += ' ' + f.name();
                }
            } else {
                ret += " none";
            }
            byte[] params = Arrays.copyOfRange(request, 3, request.length - 1);
            if (params.length > 0) {
                ret += ", P: " + ubyteToHexStr(params);
            } else {
                ret += ", P: none";
            }
            ret += ", C: " + isMessageChecksumOk(request);
        }

        return ret;
    }

    public static String responseToString(byte[] response) {
        return responseToString(response, !PARSING_EXTENDED);
    }

    public static String responseToString(byte[] response, boolean shortVersion) {
        String ret = "Rx: ";

        if (Utils.isNotEmpty(response)) {
            ret += ubyteToHexStr(response);
        }

        if (shortVersion) {
            return ret;
        }

        // Parameters normally start after the response byte; the NAK case below moves the start
        // one byte earlier.
        int paramsPos = 3;
        // Response decoding needs at least 4 bytes, one more than a minimal request.
        if (Utils.isNotEmpty(response) && response.length >= 4) {
            EDongleCommand cmd = EDongleCommand.fromCode(response[1]);
            ret += ", Cmd: " + ((cmd != null) ? cmd.name() : "UNKNOWN");
            // NAK frames carry no response byte, matching the null-response branch of
            // makeResponse.
            if (cmd == EDongleCommand.NAK) {
                paramsPos = 2;

                ret += ", Res: none";
            } else {
                EDongleResponse res = EDongleResponse.fromCode(response[2]);
                ret += ", Res: " + ((res != null) ? res.name() : "UNKNOWN");
            }
            byte[] params = Arrays.copyOfRange(response, paramsPos, response.length - 1);
            if (params.length > 0) {
                ret += ", P: " + ubyteToHexStr(params);
            } else {
                ret += ", P: none";
            }
            ret += ", C: " + isMessageChecksumOk(response);
        }

        return ret;
    }


    /**
     * converting unsigned byte (0-255) to short
     */
    public static short ubyteToShort(byte b) {
        // Masking with 0xFF maps the signed range back to 0..255, for example (byte) 0xF0, which
        // is -16, becomes 240.
        if (b >= 0) {
            return (short) b;
        } else {
            return (short) (b & 0x00FF);
        }
    }

    /**
     * Null input gives null rather than an empty array.
     */
    public static short[] ubyteaToShorta(byte[] ba) {
        if (ba == null) {
            return null;
        }

        short[] sa = new short[ba.length];
        for (int i = 0; i < ba.length; i++) {
            sa[i] = ubyteToShort(ba[i]);
        }

        return sa;
    }

    public static String ubyteToHexStr(byte b) {
        short s = ubyteToShort(b);
        // Values 0..255 give one or two hex digits, so a single digit is padded, for example 0x0A
        // becomes "0A".
        String ret = Integer.toHexString(s).toUpperCase();
        if (ret.length() == 1) {
            ret = "0" + ret;
        }
        return ret;
    }

    public static String ubyteToHexStr(byte[] b) {
        return ubyteToHexStr(b, ' ');
    }

    public static String ubyteToHexStr(byte[] b, char separator) {
        String ret = "";
        if (Utils.isNotEmpty(b)) {
            for (int i = 0; i < b.length; i++) {
                // A separator of (char) 0 means none, so [01 AB] gives "01 AB" with a space but
                // "01AB" with 0, as asciiStringToHexString uses.
                if ((i != 0) && (separator > 0)) {
                    ret += separator;
                }
                ret += ubyteToHexStr(b[i]);
            }
        }
        return ret;
    }


    public static String ubyteToHexStr(List<Byte> b, char separator) {
        String ret = "";
        if (Utils.isNotEmpty(b)) {
            for (int i = 0; i < b.size(); i++) {
                if ((i != 0) && (separator > 0)) {
                    ret += separator;
                }
                ret += ubyteToHexStr(b.get(i));
            }
        }
        return ret;
    }

    /**
     * @param authSeed Get authentication seed
     * @return Data prepared to send
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public static long calcAuthResponse(int authSeed) {
        // Uses the product id taken from the EProductId constant in place of a caller-supplied
        // one.
        return calcAuthResponse(EProductId.Continental_LCP_Bluetooth_OBD_Dongle_Application.code, authSeed);
    }

    /**
     * Computes the authorization response for the given seed.
     *
     * @return Data prepared to send
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public static long calcAuthResponse(int productID, int authSeed) {
        // Three rounds of four steps each fold the seed into a running 32-bit hash that starts
        // from a fixed value and adds productID after every step.
        long totalHash = 0x4E67C6A7L;

        for (int j = 0; j < 3; j++) {
            for (int i = 0; i < 4; i++) {
                // Shift binds tighter than the mask, so this is (authSeed >> i) & 0xFF: the seed
                // is shifted by i bits (0 to 3), not by whole bytes.
                long temp2 = (totalHash << 5) + (authSeed >> i & 0xFF) + (totalHash >> 2);
                temp2 = cutLong(temp2);
                // Both the mixed term and the hash are masked to 32 bits, so the returned long
                // always lies in 0..4294967295 and fits the 4 bytes longToIntBytea produces.
                totalHash ^= temp2;
                totalHash += productID;
                totalHash = cutLong(totalHash);
            }
        }

        return totalHash;
    }

    private static long cutLong(long totalHash) {
        // Keeps the low 32 bits as a non-negative long, for example 0x1_0000_0005 becomes 5.
        return totalHash & 0xffffffffL;
    }

    public static int byteaToInt(byte[] data) {
        // ByteBuffer reads big-endian by default, so [00 00 01 02] gives 258; extra bytes are
        // ignored and fewer than 4 throw BufferUnderflowException.
        ByteBuffer byteBuffer = ByteBuffer.wrap(data);
        int i1 = byteBuffer.getInt();

        return i1;
    }

    public static byte[] intToBytea(int val) {
        // Big-endian: 0x01020304 becomes [01 02 03 04].
        return ByteBuffer.allocate(Integer.SIZE / Byte.SIZE)
                .putInt(val)
                .array();
    }

    public static byte[] intToBytea_LE(int val) {
        // Little-endian: 0x01020304 becomes [04 03 02 01].
        return ByteBuffer.allocate(Integer.SIZE / Byte.SIZE)
                .order(ByteOrder.LITTLE_ENDIAN)
                .putInt(val)
                .array();
    }

    public static byte[] shortToBytea(short val) {
        byte[] buff = new byte[2];
        // High byte first, so 0x1234 becomes [12 34].
        buff[0] = (byte) (val >> 8);
        buff[1] = (byte) (val);
        return buff;
    }

    public static byte[] longToIntBytea(long value) {
        // Writes the long big-endian and keeps its low 4 bytes, so 0x1_0000_0005 becomes [00 00 00
        // 05] and bits above 32 are dropped.
        byte[] buff = ByteBuffer.allocate(8)
                .order(ByteOrder.BIG_ENDIAN)
                .putLong(value)
                .array();

        return Arrays.copyOfRange(buff, 4, 8);

    }

    public static String byteaToAsciiString(byte[] bytea) {
        return byteaToAsciiString(bytea, true);
    }

    public static String byteaToAsciiString(byte[] bytea, boolean trim) {
        // Each byte becomes a code point 0..255, so bytes above 0x7F map to Latin-1 characters
        // instead of failing.
        int[] inta = byteaToUnsignedInta(bytea);
        String ret = new String(inta, 0, inta.length);

        if (trim) {
            // trim removes leading and trailing characters up to U+0020, which strips NUL padding
            // as well as spaces.
            ret = ret.trim();
        }

        return ret;
    }

    public static int[] byteaToUnsignedInta(byte[] bytea) {
        // Masking turns each signed byte into 0..255, for example -1 becomes 255; null input
        // throws.
        int[] inta = new int[bytea.length];
        for (int i = 0; i < inta.length; i++) {
            inta[i] = bytea[i] & 0xFF;
        }
        return inta;
    }

    public static byte[] asciiStringToBytea(String str) {
        if (str == null) {
            // Null becomes an empty array rather than null.
            return new byte[0];
        }

        int len = str.length();
        byte[] dataset = new byte[len];

        for (int i = 0; i < len; i++) {

            char c = str.charAt(i);
            // The cast keeps only the low 8 bits of each char, so 'A' becomes 0x41 and characters
            // above U+00FF lose their high bits.
            dataset[i] = (byte) c;
        }

        return dataset;
    }

    public static long byteaToLong(byte[] byteValue, int longPos){

        byte[] byteLong = new byte[8];
        // The 4 bytes go into the low half of an 8-byte buffer, so the value is read unsigned, for
        // example FF FF FF FF gives 4294967295; longPos + 4 must not exceed the array length.
        System.arraycopy(byteValue, longPos, byteLong, 4, 4);
        long longValue = ByteBuffer.wrap(byteLong).order(ByteOrder.BIG_ENDIAN).getLong();
        return longValue;
    }

    public static short byteaToShort(byte[] byteValue, int shortPos){

        byte[] byteShort = new byte[2];
        // Read signed big-endian, so FF FE gives -2.
        System.arraycopy(byteValue, shortPos, byteShort, 0, 2);
        return ByteBuffer.wrap(byteShort).order(ByteOrder.BIG_ENDIAN).getShort();
    }

    public static byte[] hexStringToByteArray(String textAsHex) {

        int len = textAsHex.length();
        // Two hex digits make one byte, so "0AFF" gives [0A FF]; odd-length text throws when
        // charAt reaches past the end.
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(textAsHex.charAt(i), 16) << 4)
                    + Character.digit(textAsHex.charAt(i+1), 16));
        }
        return data;
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public static float getCarSpeed(GetLiveReadingResponse speedResponse) {
        // -1 is returned whenever the reading is missing, empty or not a number.
        float ret = -1f;

        if (speedResponse != null && speedResponse.liveReadingRecord != null) {
            String strResponse = speedResponse.liveReadingRecord.getStringRepresentation();
            if (Utils.isNotEmpty(strResponse)) {
                strResponse = strResponse.trim();
                // Only the text before the first space is parsed, so a reading such as "42.5 km/h"
                // yields 42.5.
                int spaceIdx = strResponse.indexOf(' ');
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

    public static float getOdometer(GetLiveReadingResponse odometerResponse) {
        // Same parsing as getCarSpeed: the first space-separated token is parsed, and -1 is
        // returned on any failure.
        float ret = -1f;

        if (odometerResponse != null && odometerResponse.liveReadingRecord != null) {
            String strResponse = odometerResponse.liveReadingRecord.getStringRepresentation();
            if (Utils.isNotEmpty(strResponse)) {
                strResponse = strResponse.trim();
                int spaceIdx = strResponse.indexOf(' ');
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

    public static int byteaTo24bitInteger(byte[] byteValue, int integerPos){

        byte[] byteInteger = new byte[4];
        // The top byte stays 0, so the three bytes are read as an unsigned big-endian value
        // 0..16777215, for example 01 00 00 gives 65536.
        byteInteger[1] = byteValue[0 + integerPos];
        byteInteger[2] = byteValue[1 + integerPos];
        byteInteger[3] = byteValue[2 + integerPos];
        int integerValue = ByteBuffer.wrap(byteInteger).order(ByteOrder.BIG_ENDIAN).getInt();
        return integerValue;
    }

    public static byte[] integer24bitToByteArray(int intValue){

        byte[] byteInteger = new byte[3];
        // Only the low 24 bits are kept, so 0x01020304 becomes [02 03 04]; values 0..0xFFFFFF
        // round-trip through byteaTo24bitInteger.
        byteInteger[0] = (byte) ((intValue >> 16) & 0xFF);
        byteInteger[1] = (byte) ((intValue >> 8) & 0xFF);
        byteInteger[2] = (byte) (intValue & 0xFF);
        return byteInteger;
    }

    public static String asciiStringToHexString(String str) {
        byte[] tabByte = asciiStringToBytea(str);
        // A separator of (char) 0 joins the digits directly, so "AB" becomes "4142".
        String s = ubyteToHexStr(tabByte, (char) 0);

        return s;
    }

    /**
     * Split array of messages to separated messages based on length
     * @param array - message array to split
     * @return result list
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public static List<byte[]> splitMessages(byte[] array) {
        List<byte[]> ret = new ArrayList<>(3);

        if (Utils.isNotEmpty(array)) {
            // Works on a copy, so the caller's array is never changed.
            byte[] buffor = Arrays.copyOf(array, array.length);
            // Caps the loop at 11 passes, so at most 11 frames are returned.
            int sanityCount = 10;
            while (buffor.length > 0 && sanityCount >= 0) {
                short first = DongleCommunicationUtils.ubyteToShort(buffor[0]);
                // The first byte counts the bytes after it, so a frame takes that value plus one:
                // [02 A1 B2 01 C3] splits into [02 A1 B2] and [01 C3].
                int l = first + 1;
                // If fewer bytes remain than the length byte claims, nothing is consumed, the
                // remaining passes change nothing, and that partial frame is left out of the
                // result.
                if (buffor.length >= l) {
                    ret.add(Arrays.copyOf(buffor, l));
                    buffor = Arrays.copyOfRange(buffor, l, buffor.length);
                }
                sanityCount--;
            }
            // The warning is logged whenever all 11 passes ran, including when the data held
            // exactly 11 frames.
            if (sanityCount < 0) {
                MobileLogger.w("SDK", null, "Sanity check reach: " + ubyteToHexStr(array), null, "UTILS");
            }
        }

        return ret;
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public static boolean isValidResponseOk(DongleResponse response, IBTClient.ResponseCode responseCode) {
        // Needs both a transport OK and one of the success response codes accepted by
        // isOkResponse.
        return responseCode == IBTClient.ResponseCode.OK && isOkResponse(response);
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public static boolean isOkResponse(@Nullable DongleResponse response) {
        // Any of the three success codes counts as OK; a null response or null code counts as
        // failure.
        return response != null
                && response.response != null
                && (response.response == EDongleResponse.OK
                ||    response.response == EDongleResponse.Bootloader_P_OK
                ||    response.response == EDongleResponse.BOOTLOADER_S_OK);
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public static boolean isValidResponse(DongleResponse response, IBTClient.ResponseCode responseCode) {
        // Accepts any parsed response code, failures included, as long as the transport reported
        // OK.
        return response != null && response.response != null && responseCode == IBTClient.ResponseCode.OK;
    }
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public static <T extends DongleResponse> T isValidResponse(DongleResponse response, IBTClient.ResponseCode responseCode, Class<T> claz) {
        if (response == null || response.response == null || responseCode != IBTClient.ResponseCode.OK) {
            return null;
        } else {
            T ret = null;
            // isInstance guards the cast, so a response of another type gives null instead of a
            // ClassCastException.
            if (claz.isInstance(response)) {
                ret = (T) response;
            }
            return ret;
        }
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public static <T extends DongleResponse> T isValidResponseOk(DongleResponse response, IBTClient.ResponseCode responseCode, Class<T> claz) {
        // As the method above, but a parsed failure code also gives null.
        if (!isOkResponse(response) || responseCode != IBTClient.ResponseCode.OK) {
            return null;
        } else {
            T ret = null;
            if (claz.isInstance(response)) {
                ret = (T) response;
            }
            return ret;
        }
    }

    public static EFlags[] byteToFlags(byte flagByte){
        List<EFlags> flagslist = new ArrayList<>();
        // Each set bit i is looked up as the code 2^i, so 0x05 gives the flags for codes 1 and 4,
        // and bit 7 is looked up as (byte) 128, which is -128.
        for (int i = 0; i < 8; i++) {
            if (((flagByte >> i) & 0x1) != 0) {
                flagslist.add(EFlags.fromCode((byte) (int) Math.pow(2, i)));
            }
        }
        EFlags[] flags = flagslist.toArray(new EFlags[flagslist.size()]);
        return flags;
    }

    public static byte flagsToByte(EFlags[] flags){
        // Flag codes are added, not ORed, so a flag listed twice is counted twice; null or empty
        // flags give 0.
        byte bitMap = 0;
        if (flags != null) {
            for (EFlags flag : flags) {
                bitMap += flag.code;
            }
        }
        return bitMap;
    }
}
