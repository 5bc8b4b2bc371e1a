package com.solraria.rvd.mobile_sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.solraria.rvd.mobile_sdk.DiagnosticTroubleCodes.EmissionFaultCode;
import com.solraria.rvd.mobile_sdk.DiagnosticTroubleCodes.EmissionRelatedFaultCodes;
import com.solraria.rvd.mobile_sdk.DiagnosticTroubleCodes.NumericFaultCode;
import com.solraria.rvd.mobile_sdk.errors.DTCError;
import com.solraria.rvd.mobile_sdk.errors.SDKException;
import com.solraria.rvd.mobile_sdk.internal.dongle_emulator.DongleResponseGenerator;
import com.solraria.rvd.mobile_sdk.internal.logic.data.FaultCodeResponseData;
import com.solraria.rvd.mobile_sdk.internal.logic.e.EDongleCommand;
import com.solraria.rvd.mobile_sdk.internal.logic.e.EDongleResponse;
import com.solraria.rvd.mobile_sdk.internal.logic.response.GetEmissionRelatedFaultCodesResponse;
import com.solraria.rvd.mobile_sdk.internal.logic.response.GetManufacturerSpecificFaultCodesResponse;
import com.solraria.rvd.mobile_sdk.internal.utils.DongleCommunicationUtils;
import com.solraria.rvd.mobile_sdk.internal.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class DiagnosticTroubleCodesJobTest {

    @Test
    public void readsTheDonglesFaultCodesAndHasTheBackendDescribeThem() throws Exception {
        // the second subscription is device-controlled and customer-managed, so the codes are read unencrypted
        StartedSdk sdk = StartedSdk.behindLicenceCheck(1);
        try {
            Map<Integer, List<String>> reported = reportedManufacturerCodes(sdk);

            DiagnosticTroubleCodes dtcs = sdk.call(sdk.api::readDiagnosticTroubleCodes);

            assertEquals(List.of(), dtcs.getDTCWarnings());
            assertTrue(sdk.backend.requests().contains("POST /bind/coverage/419/dtclookup"));
            // the emulator's emission codes of ECU 0x10, described from the stand-in's DTC table
            assertEquals(List.of(new EmissionRelatedFaultCodes(0x10, List.of(
                    new EmissionFaultCode(0x300, "P0300", "Random/multiple cylinder misfire detected"),
                    new EmissionFaultCode(0x420, "P0420", "Catalyst system efficiency below threshold (bank 1)")))),
                    dtcs.getEmissionsRelatedStoredFaultCodes());
            assertEquals(List.of(new EmissionRelatedFaultCodes(0x10, List.of(
                    new EmissionFaultCode(0x171, "P0171", "System too lean (bank 1)")))),
                    dtcs.getEmissionsRelatedPendingFaultCodes());
            // one definition for each manufacturer code the dongle reported, under its ECU
            Map<Integer, List<String>> described = new TreeMap<>();
            for (Map.Entry<Integer, List<NumericFaultCode>> ecu : dtcs.getManufacturerSpecificFaultCodes().getNumericFaultCodes().entrySet()) {
                for (NumericFaultCode code : ecu.getValue()) {
                    assertEquals(String.format("P%04X", code.getFaultCode()), code.getDisplayCode());
                    assertNotNull(code.getCodeDescription());
                    described.computeIfAbsent(ecu.getKey(), k -> new ArrayList<>()).add(code.getDisplayCode());
                }
            }
            StartedSdk.waitFor("the fault codes", () -> !reported.isEmpty());
            assertEquals(reported, described);
        } finally {
            sdk.close();
        }
    }

    @Test
    public void reportsTheManufacturerCodesRawWhenTheDongleHasNoCoverageRelease() throws Exception {
        StartedSdk sdk = StartedSdk.behindLicenceCheck(1);
        try {
            Map<Integer, List<String>> reported = reportedManufacturerCodes(sdk);
            DongleResponseGenerator.diagnosticPackageVersion = "0";

            DiagnosticTroubleCodes dtcs = sdk.call(sdk.api::readDiagnosticTroubleCodes);

            assertEquals(List.of(DTCError.NO_COVERAGE_RELEASE), dtcs.getDTCWarnings().stream().map(SDKException::getType).collect(Collectors.toList()));
            Map<Integer, List<String>> raw = new TreeMap<>();
            dtcs.getManufacturerSpecificFaultCodes().getNumericFaultCodes().forEach((ecu, codes) -> codes.forEach(
                    code -> raw.computeIfAbsent(ecu, k -> new ArrayList<>()).add(String.format("P%04X", code.getFaultCode()))));
            StartedSdk.waitFor("the fault codes", () -> !reported.isEmpty());
            assertEquals(reported, raw);
        } finally {
            DongleResponseGenerator.diagnosticPackageVersion = "419";
            sdk.close();
        }
    }

    /** The manufacturer codes the emulated dongle reports (random), by ECU, as display codes. */
    private static Map<Integer, List<String>> reportedManufacturerCodes(StartedSdk sdk) {
        Map<Integer, List<String>> reported = new ConcurrentSkipListMap<>();
        sdk.api.addNotificationListener((event, argument) -> {
            if (event == IEventsInterface.Event.DONGLE_READ && ((byte[]) argument)[1] == EDongleCommand.GET_MANUFACTURER_SPECIFIC_FAULT_CODES.code) {
                FaultCodeResponseData data = GetManufacturerSpecificFaultCodesResponse.create((byte[]) argument).faultCodeResponseData;
                for (FaultCodeResponseData.FaultCodeRecord r : data == null ? new FaultCodeResponseData.FaultCodeRecord[0] : data.numericFaultCode.faultCodes) {
                    reported.computeIfAbsent((int) data.numericFaultCode.ecuId, k -> new ArrayList<>()).add(String.format("P%04X", r.faultCode));
                }
            }
        });
        return reported;
    }

    @Test
    public void splitsTheEmissionCodesOfEachEcuInADongleReply() {
        // ECU 0x10 with two codes, then ECU 0x28 with one, each code ended by a zero byte
        byte[] params = Utils.concatArray(Utils.concatArray(new byte[]{0x10, 2}, DongleCommunicationUtils.asciiStringToBytea("P0300\0,P0420\0")),
                Utils.concatArray(new byte[]{0x28, 1}, DongleCommunicationUtils.asciiStringToBytea("P0171\0")));
        List<GetEmissionRelatedFaultCodesResponse.ECUs> ecus = GetEmissionRelatedFaultCodesResponse.create(DongleCommunicationUtils.makeResponse(
                EDongleCommand.GET_EMISSIONS_RELATED_STORED_FAULT_CODES, EDongleResponse.OK, params)).faultCodesList;

        assertEquals(2, ecus.size());
        assertEquals(List.of("P0300", "P0420"), List.of(ecus.get(0).faultCodes));
        assertEquals(0x28, ecus.get(1).ecu);
        assertEquals(List.of("P0171"), List.of(ecus.get(1).faultCodes));
    }
}
