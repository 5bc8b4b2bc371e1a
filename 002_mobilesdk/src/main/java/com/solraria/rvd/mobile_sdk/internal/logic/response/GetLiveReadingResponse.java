/*
 * Parses a live-reading reply into one LiveReadingRecord and formats its value for display. create
 * requires more than one parameter byte on an OK reply and throws otherwise. fromParams decodes a
 * 9-byte block as a plain reading: a 2-byte ID, a 4-byte value, a decimal-places byte and a 2-byte
 * unit ID. The unit ID is resolved through the SDKApi singleton's units holder. A longer block is
 * kept as an encrypted reading with only its ID. getValueAsString picks a format from the unit's
 * mnemonic, getStringRepresentation appends the unit's display text, and toString builds on both.
 */
package com.solraria.rvd.mobile_sdk.internal.logic.response;

import android.support.annotation.Nullable;

import com.solraria.rvd.mobile_sdk.LiveReadingUnit;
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

public class GetLiveReadingResponse extends DongleResponse {
    /**
     * Null for a non-OK reply, and also for an OK reply with 2 to 8 parameter bytes, because
     * fromParams returns null for those lengths.
     */
    public LiveReadingRecord liveReadingRecord;


    public GetLiveReadingResponse(byte[] bytes, EDongleCommand cmd, byte[] params,
                           boolean checksum, EDongleResponse response, LiveReadingRecord liveReadingRecord) {
        super(bytes, cmd, params, checksum, response);
        this.liveReadingRecord = liveReadingRecord;
    }


    public static GetLiveReadingResponse create(byte[] responseBytes) {
        DongleResponse rsp = DongleResponse.parse(responseBytes);
        LiveReadingRecord liveReadingRecord = null;
        if(rsp.response == EDongleResponse.OK) {
            if(rsp.params != null && rsp.params.length > 1) {
                liveReadingRecord = LiveReadingRecord.fromParams(rsp.params);
            } else throw new RuntimeException("Response needs more parameters");
        }
        return new GetLiveReadingResponse(responseBytes, rsp.cmd, rsp.params, rsp.checksum,
                rsp.response, liveReadingRecord);
    }


    public static class LiveReadingRecord {
        public final byte[] liveReadingBytes;
        public final int liveReadingID;
        public final byte[] byteValue;          //4-bytes value
        public final byte decimalPlaces;
        /** Null for encrypted readings. */
        public final LiveReadingUnit units;
        public final boolean encrypted;


        public LiveReadingRecord(final byte[] liveReadingBytes,
                                 final int liveReadingID,
                                 final byte[] byteValue,
                                 final byte decimalPlaces,
                                 final LiveReadingUnit units,
                                 final boolean encrypted) {
            this.liveReadingBytes = liveReadingBytes;
            this.liveReadingID = liveReadingID;
            this.byteValue = byteValue;
            this.decimalPlaces = decimalPlaces;
            this.units = units;
            this.encrypted = encrypted;
        }


        @Nullable
        public static LiveReadingRecord fromParams(final byte[] parameters) {
            if(parameters.length == 9) {
                int liveReadingID = DongleCommunicationUtils.byteaToShort(parameters, 0);

                {
                    byte[] byteValue = Arrays.copyOfRange(parameters, 2, 6);
                    byte decimalPlaces = parameters[6];
                    // The unit comes from the shared units holder, so the result depends on what
                    // that holder contains when the reply is parsed.
                    LiveReadingUnit units = SDKApi.INSTANCE.getObdDongleUnitsHolder().getValueById(DongleCommunicationUtils.byteaToShort(parameters, 7));

                    return new LiveReadingRecord(parameters, liveReadingID, byteValue, decimalPlaces, units, false);
                }
            } else if(parameters.length > 9) { //encrypted reading
                int liveReadingID = DongleCommunicationUtils.byteaToShort(parameters, 0);

                // Encrypted records have a null value and null units, which makes getValueAsString
                // return null.
                return new LiveReadingRecord(parameters, liveReadingID, null, (byte)0, null, true);
            }
            return null;
        }


        /**
         * Without units, this returns getValueAsString's result, which is null in that case.
         */
        public String getStringRepresentation() {
            String string = getValueAsString();
            if(units != null) {
                if(!ObdDongleUnitsHolder.isValueWithoutUnit(units)) {
                    return string + ' ' + units.displayText;
                } else {
                    return string;
                }
            } else {
                return string;
            }
        }


        /**
         * The value is returned only when units is set; otherwise the result is null.
         */
        public String getValueAsString() {
            String result = "";
            if(units != null) {
                switch (units.mnemonic) {
                    default:
                        // The four bytes are read as a big-endian IEEE 754 float, rounded HALF_UP
                        // to decimalPlaces, and returned as the BigDecimal's string. For example,
                        // 12.3456f with 2 places gives "12.35".
                        float floatValue = Float.intBitsToFloat(ByteBuffer.wrap(byteValue).order(ByteOrder.BIG_ENDIAN).getInt());
                        DecimalFormat df = new DecimalFormat();
                        BigDecimal bigDecimal = new BigDecimal(floatValue);
                        bigDecimal = bigDecimal.setScale(decimalPlaces, BigDecimal.ROUND_HALF_UP);
                        df.setMinimumFractionDigits(decimalPlaces);
                        df.format(bigDecimal);
                        result = String.valueOf(bigDecimal);
                        break;
                    case "Text":
                        // The value bytes, starting at index 0, form an ID that is looked up in
                        // the dongle text table.
                        final long textID = DongleCommunicationUtils.byteaToLong(byteValue, 0);
                        result = DongleText.getTextByID(textID);
                        break;
                    case "Hex":
                        result = DongleCommunicationUtils.ubyteToHexStr(byteValue).replace(" ", "");
                        break;
                    case "ASCII":
                        result = DongleCommunicationUtils.byteaToAsciiString(byteValue, true);
                        break;
                    case "ProdDate":
                    case "Date":
                        // Bytes 0 and 1 print as signed numbers, followed by a big-endian year
                        // from bytes 2–3. For example, 0F 03 07 E4 gives "15/3/2020".
                        result += byteValue[0] + "/" + byteValue[1] + '/' + ByteBuffer.wrap(Arrays.copyOfRange(byteValue, 2, 4)).order(ByteOrder.BIG_ENDIAN).getShort();
                        break;
                    case "DateMMYYYY":
                        // Byte 0 is ignored, and only byte 1 and the year from bytes 2–3 are
                        // printed.
                        result += byteValue[1] + "/" + ByteBuffer.wrap(Arrays.copyOfRange(byteValue, 2, 4)).order(ByteOrder.BIG_ENDIAN).getShort();
                        break;
                    case "TimeHrMinSec":
                        // No zero padding is applied, so a byte 2 of 5 prints as "5" rather than
                        // "05".
                        result += DongleCommunicationUtils.byteaToShort(byteValue, 0) + ":";
                        result += byteValue[2] + ":";
                        result += byteValue[3];
                        break;
                    case "ValidBitPattern":
                        // Byte 0 masks which bits are valid and byte 1 holds their values. Bits
                        // are prepended from bit 0 to bit 7, so bit 7 ends up leftmost and invalid
                        // bits show as "_". For example, 0F 05 gives "____0101".
                        for(int i = 0; i <= 7; i++) {
                            if(((byteValue[0] >> i) & 1) == 1) {
                                if(((byteValue[1] >> i) & 1) == 1) {
                                    result = "1" + result;
                                } else {
                                    result = "0" + result;
                                }
                            } else {
                                result = "_" + result;
                            }
                        }
                        break;
                    case "WordBinaryBitPattern":
                        // Byte 1 is rendered first and byte 0 is prepended ahead of it, with a
                        // space between. Each byte shows its most significant bit first, so 81 01
                        // gives "10000001 00000001".
                        for(int i = 1; i >= 0; i--) {
                            for(int j = 0; j <= 7; j++) {
                                if(((byteValue[i] >> j) & 1) == 1) {
                                    result = "1" + result;
                                } else {
                                    result = "0" + result;
                                }
                            }
                            if(i == 1) result = " " + result;
                        }
                        break;
                }
                return result;
            }
            return null;
        }


        @Override public String toString() {
            // The "enc." form appears whenever the value string is null, which covers encrypted
            // readings and readings without units.
            if(getStringRepresentation() != null) {
                return liveReadingID + " = " + getStringRepresentation();
            } else {
                return liveReadingID + ", enc.";
            }
        }
    }


    @Override public String toString() {
        String result = super.toString();
        if(params != null && params.length > 1 && liveReadingRecord != null) {
            result += ", " + liveReadingRecord.toString();
        }
        return result;
    }
}
