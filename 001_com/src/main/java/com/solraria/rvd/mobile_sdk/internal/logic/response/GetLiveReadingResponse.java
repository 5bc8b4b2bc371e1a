/*
 * Decodes the dongle's reply to a live reading request into a LiveReadingRecord and renders that
 * record's value as text. create first runs DongleResponse.parse. For an OK reply it then splits
 * the parameter bytes into an ID, four value bytes, a decimal place count and a unit looked up
 * through SDKApi. getValueAsString picks a decoding by the unit's mnemonic,
 * getStringRepresentation adds the unit's display text, and both toString methods build on those
 * two.
 */
package com.solraria.rvd.mobile_sdk.internal.logic.response;

import com.solraria.rvd.mobile_sdk.DongleUnit;
import com.solraria.rvd.mobile_sdk.internal.SDKApi;
import com.solraria.rvd.mobile_sdk.internal.logic.DongleResponse;
import com.solraria.rvd.mobile_sdk.internal.logic.data.DongleText;
import com.solraria.rvd.mobile_sdk.internal.logic.data.ObdDongleUnitsHolder;
import com.solraria.rvd.mobile_sdk.internal.logic.e.EDongleCommand;
import com.solraria.rvd.mobile_sdk.internal.logic.e.EDongleResponse;
import com.solraria.rvd.mobile_sdk.internal.utils.DongleCommunicationUtils;

import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.DecimalFormat;
import java.util.Arrays;

/**
 * Represents a response with single live reading returned when get live reading message is sent to the dongle.
 */
public class GetLiveReadingResponse extends DongleResponse {

    /**
     * Holds one decoded reading. Its fields keep their defaults (ID 0, null units and value) when
     * the reply was not OK or was too short, and an encrypted record carries only its ID.
     */
    public static class LiveReadingRecord {
        public int liveReadingID = 0;
        /**
         * Sets the rounding scale for the float branch of getValueAsString only; the other
         * decodings ignore it.
         */
        byte decimalPlaces = 0;
        public DongleUnit units = null;
        public byte[] byteValue = null;
        public boolean encrypted;

        /**
         * Returns the decoded value followed by a space and the unit's display text, unless
         * ObdDongleUnitsHolder marks the unit as value-only. With no unit the result is null,
         * because getValueAsString returns null in that case.
         */
        public String getStringRepresentation() {
            String resultTxt;
            String strValue = getValueAsString();

            if (units != null)
                if (ObdDongleUnitsHolder.isValueWithoutUnit(units))
                    resultTxt = strValue;
                else
                    resultTxt = strValue + ' ' + units.displayText;
            else
                resultTxt = strValue;

            return resultTxt;
        }

        public String getValueAsString() {
            String resultTxt = "";

            // Encrypted records have no unit, so the null returned here is what toString relies on
            // to print them as encrypted.
            if (units == null)
                return null;

            switch (units.mnemonic) {
                case "Date":
                case "ProdDate":
                    // Bytes 0 and 1 print as plain numbers, then bytes 2-3 are read as a
                    // big-endian short; bytes {3, 4, 0x01, 0x02} give "3/4/258".
                    resultTxt += byteValue[0] + "/" + byteValue[1] + '/' + ByteBuffer.wrap(Arrays.copyOfRange(byteValue, 2, 4)).order(ByteOrder.BIG_ENDIAN).getShort();
                    break;
                case "TimeHrMinSec":
                    // Bytes 0-1 form the first field through byteaToShort, and bytes 2 and 3 form
                    // the next two. No zero padding is added, so a byte of 7 prints as "7".
                    resultTxt += DongleCommunicationUtils.byteaToShort(byteValue, 0) + ":";
                    resultTxt += byteValue[2] + ":";
                    resultTxt += byteValue[3];
                    break;
                case "DateMMYYYY":
                    // Byte 0 is skipped; byte 1 and the big-endian short in bytes 2-3 are joined
                    // with a slash.
                    resultTxt += byteValue[1] + "/" + ByteBuffer.wrap(Arrays.copyOfRange(byteValue, 2, 4)).order(ByteOrder.BIG_ENDIAN).getShort();
                    break;
                case "Hex":
                    // Spaces are stripped, so the result is one unbroken run of hex digits.
                    resultTxt = DongleCommunicationUtils.ubyteToHexStr(byteValue).replace(" ", "");
                    break;
                case "Text":
                    // The value bytes, read as a long from offset 0, act as a key into the
                    // DongleText table rather than as a number to show.
                    resultTxt = DongleText.INSTANCE.getTextByID(DongleCommunicationUtils.byteaToLong(byteValue, 0));
                    break;
                case "WordBinaryBitPattern":
                    // Bits are prepended from bit 0 upward and byte 1 is handled first, so byte 0
                    // lands on the left and each byte reads most significant bit first; {0x01,
                    // 0x80} gives "00000001 10000000".
                    for (int i = 1; i >= 0; i--) {
                        for (int j = 0; j < 8; j++) {
                            if (((byteValue[i] >> j) & 1) == 1)
                                resultTxt = "1" + resultTxt;
                            else
                                resultTxt = "0" + resultTxt;
                        }
                        // The space is added after byte 1's eight bits, which leaves it between
                        // the two bytes.
                        if (i == 1)
                            resultTxt = " " + resultTxt;
                    }
                    break;
                case "ASCII":
                    resultTxt = DongleCommunicationUtils.byteaToAsciiString(byteValue, true);
                    break;
                case "ValidBitPattern":
                    // Byte 0 is a mask and byte 1 holds the values. A set mask bit shows the
                    // matching value bit, a clear one shows "_", and bit 7 is leftmost; {0x0F,
                    // 0x05} gives "____0101".
                    for (int i = 0; i < 8; i++) {
                        if (((byteValue[0] >> i) & 1) == 1) {
                            if (((byteValue[1] >> i) & 1) == 1)
                                resultTxt = "1" + resultTxt;
                            else
                                resultTxt = "0" + resultTxt;
                        } else {
                            resultTxt = "_" + resultTxt;
                        }
                    }
                    break;
                default: {
                    // Any other unit treats the four value bytes as a big-endian IEEE 754 float.
                    float floatValue = Float.intBitsToFloat(ByteBuffer.wrap(byteValue).order(ByteOrder.BIG_ENDIAN).getInt());
                    final DecimalFormat df = new DecimalFormat();
                    // The float's exact binary value is rounded half up to decimalPlaces, and the
                    // BigDecimal's own string is returned, so trailing zeros at that scale stay.
                    // For example, 1.25f with one place gives 1.3, and 1.5f with two places gives
                    // 1.50.
                    final BigDecimal bd = new BigDecimal(floatValue).setScale(decimalPlaces, BigDecimal.ROUND_HALF_UP);
                    df.setMinimumFractionDigits(decimalPlaces);
                    df.format(bd);
                    return String.valueOf(bd);
                }
            }

            return resultTxt;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public String toString() {

            // An encrypted record has no unit and so a null representation, which means only its
            // ID is printed, with an encrypted marker.
            if (getStringRepresentation() != null)
                return liveReadingID + " = " + getStringRepresentation();
            else
                return liveReadingID + ", enc.";
        }
    }

    public LiveReadingRecord liveReadingRecord;

    /**
     * Constructor
     *
     * @param data all of the response data
     * @param paramz response parameters
     */
    public GetLiveReadingResponse(byte[] data, EDongleCommand cmd, byte[] paramz, boolean checkSum, EDongleResponse response, LiveReadingRecord liveReadingRecord) {
        super(data, cmd, paramz, checkSum, response);
        this.liveReadingRecord = liveReadingRecord;
    }

    /**
     * Creates instance from serial data stream array
     *
     * @param data the response data
     * @return created object
     */

    public static GetLiveReadingResponse create(byte[] data) {
        DongleResponse response = DongleResponse.parse(data);
        LiveReadingRecord liveReadingRecord = new LiveReadingRecord();

        // Only an OK reply with more than one parameter is decoded. Exactly 9 bytes hold the ID
        // (0-1), value (2-5), decimal places (6) and unit ID (7-8). Longer replies count as
        // encrypted, and lengths 2 to 8 throw.
        if (response.response == EDongleResponse.OK && response.params != null && response.params.length > 1)
            if (response.params.length == 9) {

                liveReadingRecord.liveReadingID = DongleCommunicationUtils.byteaToShort(response.params, 0);
                // The copy gives byteValue exactly the four bytes that the float and date decoders
                // index into.
                liveReadingRecord.byteValue = Arrays.copyOfRange(response.params, 2, 6);
                liveReadingRecord.decimalPlaces = response.params[6];
                // The unit comes from SDKApi's units holder by the ID in bytes 7-8, and its
                // mnemonic later selects the decoding in getValueAsString.
                liveReadingRecord.units = SDKApi.INSTANCE.getObdDongleUnitsHolder().getValueById(DongleCommunicationUtils.byteaToShort(response.params, 7));
            } else if (response.params.length > 9) {
                liveReadingRecord.liveReadingID = DongleCommunicationUtils.byteaToShort(response.params, 0);
                // Only the ID is read here; units stay null, which is what later marks the record
                // as encrypted in toString.
                liveReadingRecord.encrypted = true;
            } else
                throw new RuntimeException("Response needs more parameters");

        // A record is attached even when nothing was decoded, so liveReadingRecord is never null
        // for instances built by create.
        return new GetLiveReadingResponse(data, response.cmd, response.params, response.checksum, response.response, liveReadingRecord);
    }

    @Override
    public String toString() {
        String paramsString = super.toString();

        // The record is appended under the same parameter-length condition that create uses before
        // decoding it.
        if (params != null && params.length > 1)
            paramsString += ", " + liveReadingRecord.toString();

        return paramsString;
    }
}
