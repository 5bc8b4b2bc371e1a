/*
 * Assembles a multi-frame dongle reply into an ordered map from base64-encoded request bytes to
 * lists of response byte arrays. create walks the frames in order, appends each raw frame to one
 * byte array and parses it, then calls fromResponse to split the frame's parameters into an
 * optional request key and a response chunk. A frame with its own request, or with none, is
 * appended to the last chunk stored under that key. A "0xFF" marker instead starts a new chunk
 * under the previous request, and previousRequest carries this key from frame to frame. The first
 * non-OK frame empties the map and stops the loop.
 */
package com.solraria.rvd.mobile_sdk.internal.logic.response;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Pair;

import com.solraria.rvd.mobile_sdk.internal.logger.MobileLogger;
import com.solraria.rvd.mobile_sdk.internal.logic.DongleResponse;
import com.solraria.rvd.mobile_sdk.internal.logic.e.EDongleCommand;
import com.solraria.rvd.mobile_sdk.internal.logic.e.EDongleResponse;
import com.solraria.rvd.mobile_sdk.internal.logic.e.EEndOfMessageFlag;
import com.solraria.rvd.mobile_sdk.internal.logic.e.ESplitMessageFlag;
import com.solraria.rvd.mobile_sdk.internal.utils.AndroidUtils;
import com.solraria.rvd.mobile_sdk.internal.utils.DeepStringBuilder;
import com.solraria.rvd.mobile_sdk.internal.utils.DongleCommunicationUtils;
import com.solraria.rvd.mobile_sdk.internal.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GetLevel2DynamiSSLIResponse extends DongleResponse {
    private static final MobileLogger logger = MobileLogger.forBluetoothClient().inClass("LEVEL2-SSLI-RESPONSE");
    /**
     * Keys are base64 strings of the request bytes, and each list holds that request's responses
     * in arrival order.
     */
    public final Map<String, List<byte[]>> requestResponseMap;

    protected GetLevel2DynamiSSLIResponse(byte[]  bytes,
                                        EDongleCommand cmd,
                                        byte[] params,
                                        boolean checksum,
                                        EDongleResponse response,
                                        Map<String, List<byte[]>> requestResponseMap
    ) {
        super(bytes, cmd, params, checksum, response);
        this.requestResponseMap = requestResponseMap;
    }

    @NonNull
    public static GetLevel2DynamiSSLIResponse create (@NonNull List<byte[]> responseListBytes){
        Map<String, List<byte[]>> requestResponseMap = new LinkedHashMap<>(); // Need insertion order!
        DongleResponse dongleResponse = null;
        // Key of the last stored entry; frames that carry no request of their own attach their
        // data here.
        String previousRequest = null;
        // Collects every raw frame up to and including the one that stopped the loop, so the
        // result's bytes cover the whole reply rather than one frame.
        byte[] data = new byte[0];

        for (byte[] responseBytes : responseListBytes) {
            data = Utils.concatArray(data, responseBytes);
            dongleResponse = DongleResponse.parse(responseBytes);
            logger.atTrace().log("Parsing SSLI response (part): {}", dongleResponse);

            // Entries gathered from earlier good frames are discarded as well, so a failing reply
            // yields an empty map.
            if (!DongleCommunicationUtils.isOkResponse(dongleResponse)) {
                requestResponseMap.clear(); //No request-response data...
                break;
            }

            Pair<String, byte[]> requestResponse = fromResponse(dongleResponse);

            // Frames with a header only, a zero structure length or fewer than four parameter
            // bytes give null, and are skipped without changing previousRequest.
            if (requestResponse == null || requestResponse.second == null){
                continue;
            } else {
                String request = requestResponse.first;
                byte[] response = requestResponse.second;

                final ResponseAction responseAction;
                // Only the "0xFF" marker opens a new list element. A real request key or a null
                // key (a continuation frame) extends the last element instead.
                if("0xFF".equals(request)) {
                    responseAction = ResponseAction.ADD;
                } else {
                    responseAction = ResponseAction.CONCAT;
                }

                // If no earlier frame supplied a request, previousRequest is still null, and the
                // check below drops the frame.
                request = request == null || request.equals("0xFF") ? previousRequest : request;

                if (TextUtils.isEmpty(request)){ // no requests, nothing to add!
                    continue;
                }

                List<byte[]> previousResponses;
                {
                    previousResponses = requestResponseMap.get(request);
                    if (previousResponses == null) {
                        previousResponses = new ArrayList<>();
                    }
                }

                switch (responseAction) {
                    case ADD: {
                        {
                            previousResponses.add(response);
                        }
                        break;
                    }

                    case CONCAT: {
                        // Example: frame 1 has request R and response 01 02, frame 2 has no
                        // request and response 03, so R maps to [01 02 03]. A third frame with the
                        // 0xFF marker and response 04 makes the list [01 02 03], [04].
                        if (previousResponses.isEmpty()) {
                            previousResponses.add(response);
                        } else {
                            int lastResponseIndex = previousResponses.size() - 1;
                            byte[] previousResponse = previousResponses.get(lastResponseIndex);
                            response = Utils.concatArray(previousResponse, response);
                            previousResponses.set(lastResponseIndex, response);
                        }
                        break;
                    }
                    default:
                        break;
                }


                {
                    logger.atTrace().log("Putting request '{}' with response: '{}'",
                            request,
                            DongleCommunicationUtils.ubyteToHexStr(response, ' ')
                    );

                    // The put is needed for a newly created list. Re-putting an existing key keeps
                    // its original position in the LinkedHashMap.
                    requestResponseMap.put(request, previousResponses);
                    previousRequest = request;
                }
            }
        }
        // The status, command and params come from the last frame parsed, which is the failing
        // frame when the loop broke early.
        return new GetLevel2DynamiSSLIResponse(data, dongleResponse.cmd, dongleResponse.params,
                dongleResponse.checksum, dongleResponse.response, requestResponseMap);
    }

    private enum ResponseAction {
        ADD, CONCAT
    }



    @Nullable
    private static Pair<String, byte[]> fromResponse(@NonNull DongleResponse rsp) {
        if(rsp.params == null || rsp.params.length < 4) {
            return null;
        }

        EEndOfMessageFlag endOfMessageFlag = EEndOfMessageFlag.fromCode(rsp.params[0]);
        ESplitMessageFlag splitMessageFlag = ESplitMessageFlag.fromCode(rsp.params[1]);
        int sequenceNumber = rsp.params[2] & 0xFF;
        int structureLength = rsp.params[3] & 0xFF;

        // The structure length is only tested against zero here; the response always runs to the
        // end of the params.
        if (structureLength == 0 || rsp.params.length == 4) {
            return null;
        }

        String based64Request = null;
        byte[] response = null;
        {
            // Only the first frame of a message carries the request header: sequence 0 when not
            // split, or sequence 1 when split.
            boolean hasRequest = (splitMessageFlag == ESplitMessageFlag.NotSplitted && sequenceNumber == 0) ||
                    (splitMessageFlag == ESplitMessageFlag.SplittedMessage && sequenceNumber == 1);

            int requestFromIndex = 4;
            int requestToIndex = 4;
            int responseFromIndex = 4;
            int requestLength = 0;

            if (hasRequest) {
                requestLength = rsp.params[4] & 0xFF;

                // With a request length of zero, no key is produced and the response starts at
                // index 4, so the length byte becomes part of the response. Frames without a
                // header also start their response at index 4.
                if (requestLength > 0) {
                    if (requestLength == 0xFF) {
                        logger.atTrace().log("Request length == 0xFF which means there is no request.");
                        based64Request = "0xFF";
                        responseFromIndex = 5;
                    } else {
                        // Example: params [f, s, 0, n, 3, a, b, c, x, y] give request bytes a b c
                        // from indexes 5 to 8 and response bytes x y from index 8.
                        requestFromIndex = 4 + 1;
                        requestToIndex = requestFromIndex + requestLength;
                        byte[] request = Arrays.copyOfRange(rsp.params, requestFromIndex, requestToIndex);
                        based64Request = AndroidUtils.base64_encode(request);
                        responseFromIndex = requestToIndex;

                        logger.atTrace().log("Request is: {}, and based64 request is: {}",
                                DongleCommunicationUtils.ubyteToHexStr(request, ' '),
                                based64Request
                        );
                    }
                }
            }

            int responseToIndex = rsp.params.length;

            // When the declared request length runs past the array, copyOfRange pads the request
            // with zeros and this guard leaves the response null. create then skips the frame.
            if (responseFromIndex <= responseToIndex) {
                response = Arrays.copyOfRange(rsp.params, responseFromIndex, responseToIndex);
            }
            logger.atTrace().log("Response is: {}", DongleCommunicationUtils.ubyteToHexStr(response, ' '));
        }

        return new Pair<>(based64Request, response);
    }

    @Override
    public String toString() {
        final DeepStringBuilder sb = new DeepStringBuilder("GetLevel2DynamiSSLIResponse{");
        sb.append(super.toString()).append(' ');
        sb.append("keyRequestMap=").append(requestResponseMap);
        sb.append('}');
        return sb.toString();
    }
}
