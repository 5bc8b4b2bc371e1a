/*
 * Turns one buffered DTC record into telegram parts: a header whose topic and encryption follow
 * the inherited encrypted flag, and payload items rendered as hex strings. parseDTCDataToPayload
 * decodes the raw fault-code responses from getDtcData in a fixed order: pending emission codes,
 * then stored emission codes, then manufacturer-specific responses. getPayloadArray calls it and
 * maps each item through toHexString, keeping that order. Manufacturer responses that fail checks
 * or carry null or empty data add nothing and log a warning.
 */
package com.solraria.rvd.mobile_sdk.internal.vehicle_data.synchronization.data_transmission.data_telegram_transmission;

import com.solraria.rvd.mobile_sdk.internal.logic.data.FaultCodeResponseData;
import com.solraria.rvd.mobile_sdk.internal.logic.e.EDongleResponse;
import com.solraria.rvd.mobile_sdk.internal.logic.e.EEndOfMessageFlag;
import com.solraria.rvd.mobile_sdk.internal.logic.response.GetEmissionRelatedFaultCodesResponse;
import com.solraria.rvd.mobile_sdk.internal.logic.response.GetManufacturerSpecificFaultCodesResponse;
import com.solraria.rvd.mobile_sdk.internal.logger.MobileLogger;
import com.solraria.rvd.mobile_sdk.internal.utils.Utils;
import com.solraria.rvd.mobile_sdk.internal.vehicle_data.synchronization.datarouter.DataRouterBuffer.BufferedItem;
import com.solraria.rvd.mobile_sdk.internal.vehicle_data.synchronization.data_transmission.data_telegram_transmission.payload.BitmappedBytes;
import com.solraria.rvd.mobile_sdk.internal.vehicle_data.synchronization.data_transmission.data_telegram_transmission.payload.NumericBytes;
import com.solraria.rvd.mobile_sdk.internal.vehicle_data.synchronization.data_transmission.data_telegram_transmission.payload.Payload;
import com.solraria.rvd.mobile_sdk.internal.vehicle_data.synchronization.data_transmission.data_telegram_transmission.payload.StoredBytes;
import com.solraria.rvd.mobile_sdk.internal.vehicle_data.synchronization.mds.model.DTCData;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Class for disk writing of DTC Buffered item
 */
public class DataTelegramBufferDTCDataItem extends DTCDataItem implements BufferedItem {

    public static String TAG = DataTelegramBufferDTCDataItem.class.getSimpleName();
    private static final MobileLogger logger = MobileLogger.forVehicleData().inClass("DTC_I");


    /**
     * A new header is built on every call, so it always reflects the current value of the
     * encrypted field, which this class does not declare.
     */
    public DataTelegram.Header getDTCHeader(){
        HeaderImpl header = new HeaderImpl();
        if (encrypted) {
            header.setTopic(DataTelegram.Header.ETopic.EncryptedDTC);
            header.setEncryption(DataTelegram.Header.EEncryption.AES_ECB_NoPadding);
        } else {
            header.setTopic(DataTelegram.Header.ETopic.UnEncryptedDTC);
            // Unencrypted headers carry a null encryption, so anything reading the header must
            // accept null here.
            header.setEncryption(null);
        }
        return header;
    }

    /**
     *
     * @return payload array
     */
    public String[] getPayloadArray() {
        String[] payloadArray;
        // Payloads are decoded again from the DTC data on every call, and index i of the array is
        // the hex form of item i of the list.
        List<Payload> payload = parseDTCDataToPayload();
        int payloadLength = payload.size();
        payloadArray = new String[payloadLength];
        for (int i = 0; i < payloadLength; i++) {
            payloadArray[i] = payload.get(i).toHexString();
        }
        return payloadArray;
    }

    /**
     * Parse List of DTC responses to list with payload items
     */
    public List<Payload> parseDTCDataToPayload(){
        // The pending and stored emission arrays go to create without a null check; only
        // manufacturerFaultCodes is null-checked below.
        DTCData dtcData = getDtcData();
        List<Payload> payloadList = new ArrayList<>();
        // Pending codes come first and yield one StoredBytes per fault code per ECU; an ECU
        // reporting three codes adds three items.
        GetEmissionRelatedFaultCodesResponse pendingEmissionRelatedFaultCodesResponse = GetEmissionRelatedFaultCodesResponse.create(dtcData.pendingEmmisionFaultCodes);
        for (GetEmissionRelatedFaultCodesResponse.ECUs ecu: pendingEmissionRelatedFaultCodesResponse.faultCodesList) {
            for (String faultCode: ecu.faultCodes) {
                StoredBytes candidate = new StoredBytes();
                candidate.setAsciiFaultCode(faultCode);
                // The ECU id is stored as a single byte.
                candidate.ECU_NUMBER.setValue(new byte[]{ecu.ecu});
                payloadList.add(candidate);
            }
        }
        // Stored codes use the same StoredBytes layout as pending ones, so the two groups are told
        // apart only by their position in the list.
        GetEmissionRelatedFaultCodesResponse storedEmissionRelatedFaultCodesResponse = GetEmissionRelatedFaultCodesResponse.create(dtcData.storedEmmisionFaultCodes);
        for (GetEmissionRelatedFaultCodesResponse.ECUs ecu: storedEmissionRelatedFaultCodesResponse.faultCodesList) {
            for (String faultCode: ecu.faultCodes) {
                StoredBytes candidate = new StoredBytes();
                candidate.setAsciiFaultCode(faultCode);
                candidate.ECU_NUMBER.setValue(new byte[]{ecu.ecu});
                payloadList.add(candidate);
            }
        }
        // A null list skips the whole manufacturer section; each element is one raw response,
        // decoded on its own.
        if (dtcData.manufacturerFaultCodes != null) {
            for (byte[] response : dtcData.manufacturerFaultCodes) {
                GetManufacturerSpecificFaultCodesResponse manufacturerRelatedFaultCodesResponse = GetManufacturerSpecificFaultCodesResponse.create(response);
                if (manufacturerRelatedFaultCodesResponse.response == EDongleResponse.OK && manufacturerRelatedFaultCodesResponse.endOfMessageFlag != null) {
                    // A response flagged EndOfMessages adds no payload and logs nothing, unlike
                    // the failed cases.
                    if (manufacturerRelatedFaultCodesResponse.endOfMessageFlag != EEndOfMessageFlag.EndOfMessages) {
                        // Only the numeric and bitmapped response types produce items; any other
                        // type falls out of the switch and adds nothing.
                        switch (manufacturerRelatedFaultCodesResponse.faultCodeResponseData.faultCodeResponseType) {
                            case Numeric_Fault_Codes:
                                if (manufacturerRelatedFaultCodesResponse.faultCodeResponseData.numericFaultCode != null) {
                                    if (Utils.isNotEmpty(manufacturerRelatedFaultCodesResponse.faultCodeResponseData.numericFaultCode.faultCodes)) {
                                        for (FaultCodeResponseData.FaultCodeRecord faultCodeRecord : manufacturerRelatedFaultCodesResponse.faultCodeResponseData.numericFaultCode.faultCodes) {
                                            NumericBytes candidate = new NumericBytes();
                                            // The cast keeps only the low 8 bits of ecuId.
                                            candidate.ECU_NUMBER.setValue(new byte[]{(byte) manufacturerRelatedFaultCodesResponse.faultCodeResponseData.numericFaultCode.ecuId});
                                            // ByteBuffer writes big-endian by default, so a
                                            // requestID of 0x1234 becomes the bytes 12 34.
                                            candidate.REQUEST_ID.setValue(ByteBuffer.allocate(Short.BYTES).putShort(manufacturerRelatedFaultCodesResponse.faultCodeResponseData.numericFaultCode.requestID));
                                            candidate.FAULT_CODE_TYPE.setValue(new byte[]{faultCodeRecord.faultCodeType});
                                            candidate.FAULT_CODE_STATUS.setValue(new byte[]{faultCodeRecord.faultCodeStatus});
                                            // The reserved field is filled with a single zero
                                            // byte.
                                            candidate.RESERVED.setValue(new byte[]{0x00});
                                            // The cast keeps the low 32 bits of the fault code,
                                            // written big-endian: 0x00ABCDEF becomes 00 AB CD EF.
                                            candidate.FAULT_CODE.setValue(ByteBuffer.allocate(Integer.BYTES).putInt((int) faultCodeRecord.faultCode));
                                            payloadList.add(candidate);
                                        }

                                    } else {
                                        logger.atWarning().log("Empty numericFaultCodes from parsed response!");
                                    }
                                } else {
                                    logger.atWarning().log("Null numericFaultCode from parsed response!");
                                }
                                break;
                            case Bitmapped_Fault_Codes:
                                if (manufacturerRelatedFaultCodesResponse.faultCodeResponseData.bitmappedFaultCode != null) {
                                    if (Utils.isNotEmpty(manufacturerRelatedFaultCodesResponse.faultCodeResponseData.bitmappedFaultCode.responses)) {
                                        for (FaultCodeResponseData.ResponseRecord responseRecord : manufacturerRelatedFaultCodesResponse.faultCodeResponseData.bitmappedFaultCode.responses) {
                                            BitmappedBytes candidate = new BitmappedBytes();
                                            candidate.ECU_NUMBER.setValue(new byte[]{(byte) manufacturerRelatedFaultCodesResponse.faultCodeResponseData.bitmappedFaultCode.ecuId});
                                            // The buffer is sized to the raw response, so the
                                            // masked error field is as long as the device's
                                            // response bytes.
                                            candidate.MASKED_ERROR.setValue(ByteBuffer.allocate(responseRecord.response.length).put(responseRecord.response));
                                            // Each bitmapped record carries its own request id,
                                            // whereas numeric records all reuse the single
                                            // requestID of their response.
                                            candidate.REQUEST_ID.setValue(ByteBuffer.allocate(Short.BYTES).putShort(responseRecord.requestID));
                                            payloadList.add(candidate);
                                        }
                                    } else {
                                        logger.atWarning().log("Empty bitmappedFaultCode from parsed respose!");
                                    }
                                } else {
                                    logger.atWarning().log("Null bitmappedFaultCode from parsed response!");
                                }
                                break;
                        }

                    }
                } else {
                    // A response that is not OK, or has no end-of-message flag, is dropped whole
                    // with one warning, while later responses are still processed.
                    logger.atWarning().log("Response is not OK, or empty EndOfMessageFlag");
                }
            }
        }
        // The list can be empty when there are no codes, and getPayloadArray then returns a
        // zero-length array.
        return payloadList;
    }
}
