package com.solraria.rvd.mobile_sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.google.gson.JsonObject;
import com.solraria.rvd.mobile_sdk.errors.DongleBindingError;
import com.solraria.rvd.mobile_sdk.errors.SDKException;
import com.solraria.rvd.mobile_sdk.internal.SDKApi;
import com.solraria.rvd.mobile_sdk.internal.SDKApiState;
import com.solraria.rvd.mobile_sdk.internal.dongle_emulator.DongleResponseGenerator;
import com.solraria.rvd.mobile_sdk.internal.logic.bluetooth.AbstractBTClient;
import com.solraria.rvd.mobile_sdk.internal.logic.e.EAutodetectResponseFormat;
import com.solraria.rvd.mobile_sdk.internal.vdc_configuration.DiagnosticsConfigurationManager.BindingStep;
import com.solraria.rvd.mobile_sdk.internal.vdc_configuration.domain.BindingConfigurationEntity;
import com.solraria.rvd.mobile_sdk.internal.vdc_configuration.implementation.DiagnosticsConfigurationManagerImpl;
import com.solraria.rvd.mobile_sdk.internal.vehicle_data.StubBTClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLocationManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

@RunWith(RobolectricTestRunner.class)
public class BindingJobTest {

    private final BlockingQueue<Object[]> binding = new LinkedBlockingQueue<>();

    @Test
    public void bindsTheVehicleFromBehindTheLicenceCheck() throws Exception {
        String appVersion = DongleResponseGenerator.appVersion;
        DongleResponseGenerator.appVersion = "1.4.4"; // a dongle firmware that takes the SSLI configuration
        StartedSdk sdk = StartedSdk.behindLicenceCheck();
        try {
            listen(sdk);
            // three ECU packages: one the dongle finds, one it asks the user about (step 0x112233), one the server looks up
            DongleResponseGenerator.AUTODETECT_FLOW = new EAutodetectResponseFormat[]{EAutodetectResponseFormat.ECU_found,
                    EAutodetectResponseFormat.User_Input_Step, EAutodetectResponseFormat.Server_Lookup};
            shadowOf(sdk.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
            ShadowLocationManager gps = shadowOf((LocationManager) sdk.app.getSystemService(Context.LOCATION_SERVICE));
            gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
            assertTrue(sdk.api.isBindingNeeded());
            assertFalse(sdk.api.canBindingBeResumed());

            startBehindTheCheck(new DiagnosticsConfigurationManagerImpl(sdk.app, false, false));
            assertEquals(BindingStatus.State.STARTED, sdk.api.getBindingStatus().state);
            ask(sdk, BindingQuestionType.DRIVING_NOT_ALLOWED_CONFIRMATION, BindingQuestion.BIDING_ANSWER_YES);
            ask(sdk, BindingQuestionType.INFO_ENGINE_ON_AUTO_ENGINE_OFF, BindingQuestion.BIDING_ANSWER_YES);
            assertEquals("Volkswagen", ask(sdk, BindingQuestionType.CAR_MANUFACTURER, "M16").answers.get("M16"));
            ask(sdk, BindingQuestionType.CAR_MODEL, "V16-1");
            ask(sdk, BindingQuestionType.CAR_ENGINE, "E16-1");
            // no location fix yet: the user is warned, turns the location on and retries
            BindingWarningType.BindingLocationWarning warning = (BindingWarningType.BindingLocationWarning) next(IEventsInterface.Event.BINDING_WARNING);
            assertEquals(BindingWarningType.BindingLocationWarningType.LOCATION_IS_UNKNOWN, warning.getType());
            sdk.api.recoverWarning(warning, false);
            gps.simulateLocation(munich());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
            assertEquals("Which gearbox is fitted?", ask(sdk, BindingQuestionType.LOOKUP, "2").question);
            ask(sdk, BindingQuestionType.CHECK_DASHBOARD_LIGHT, BindingQuestion.BIDING_ANSWER_NO);
            ask(sdk, BindingQuestionType.ODOMETER, "666");
            ask(sdk, BindingQuestionType.BINDING_FEEDBACK, BindingQuestion.BIDING_ANSWER_YES);
            next(IEventsInterface.Event.BINDING_FINISHED);

            // the ECUs: found by the dongle, chosen by the answer (DSG gearbox) and looked up by part number
            List<Long> ecus = SDKApi.INSTANCE.getVDCConfigurationRepo().getSavedBindingConfiguration().getEcus();
            assertTrue(ecus.toString(), ecus.containsAll(List.of(1395L, 3189L, 11823L)));
            JsonObject vehicle = sdk.backend.vehicle("000000006666");
            assertEquals(SDKApiState.getInstance().getVehicleVin(), vehicle.get("vin").getAsString());
            assertEquals("110538", vehicle.get("k_type").getAsString());
            assertEquals("CZCA", vehicle.get("engine_code").getAsString());
            assertEquals("DE", vehicle.get("country_of_installation").getAsString());
            assertTrue(sdk.backend.stored("validation", "000000006666").get(0).contains("\"referenceValue\":\"666.0\""));
            assertFalse(sdk.backend.stored("ecus", "000000006666").isEmpty());
            StartedSdk.waitFor("the binding no longer needed", () -> !sdk.api.isBindingNeeded());
            assertFalse(sdk.api.isBindingNeeded());
            assertFalse(sdk.api.getBindingStatus().inProgress);
            assertFalse(sdk.api.canBindingBeResumed());
            StartedSdk.<Void>call(callback -> SDKApi.INSTANCE.getVehicleDataRepo().eraseAllDiagnosticConfigurationData(callback));
            // the SDK's store outlives the test in this JVM: later tests start from a vehicle never bound
            SDKApi.INSTANCE.getVDCConfigurationRepo().saveBindingConfiguration(null);
        } finally {
            DongleResponseGenerator.AUTODETECT_FLOW = null;
            DongleResponseGenerator.AUTODETECT_RESPONSE_FORMAT = EAutodetectResponseFormat.No_ECU_found;
            DongleResponseGenerator.appVersion = appVersion;
            sdk.close();
        }
    }

    @Test
    public void theDongleCheckRefusesWithoutALicenceAndNothingIsLeftToResume() throws Exception {
        StartedSdk sdk = StartedSdk.behindLicenceCheck();
        try {
            listen(sdk);
            sdk.api.startBinding();
            assertTrue(((SDKException) next(IEventsInterface.Event.BINDING_ERROR)).ofType(DongleBindingError.LICENSE_ERROR));
            StartedSdk.waitFor("the binding to end", () -> !sdk.api.getBindingStatus().inProgress);
            sdk.api.forceBinding(true);
            assertTrue(((SDKException) next(IEventsInterface.Event.BINDING_ERROR)).ofType(DongleBindingError.LICENSE_ERROR));
            new BindingConfigurationEntity().write(); // no binding saved on this phone (the SDK's book outlives a test)
            sdk.api.resumeBinding();
            assertTrue(((SDKException) next(IEventsInterface.Event.BINDING_ERROR)).ofType(DongleBindingError.BINDING_CANT_BE_RESUMED));
            assertFalse(sdk.api.getBindingStatus().inProgress);
            assertFalse(sdk.api.canBindingBeResumed());
        } finally {
            sdk.close();
        }
    }

    @Test
    public void resumesABindingWhoseLinkWasLostDuringTheInstall() throws Exception {
        StartedSdk sdk = StartedSdk.behindLicenceCheck();
        long lag = StubBTClient.LAG_TIME;
        try {
            listen(sdk);
            DongleResponseGenerator.AUTODETECT_RESPONSE_FORMAT = EAutodetectResponseFormat.Server_Lookup;
            SDKApi.INSTANCE.getLocationClient().setToMockMode(munich());
            Method connectionLost = AbstractBTClient.class.getDeclaredMethod("connectionLost");
            connectionLost.setAccessible(true);
            startBehindTheCheck(new DiagnosticsConfigurationManagerImpl(sdk.app, false, false) {
                @Override
                public void onStepSuccess(BindingStep step) {
                    super.onStepSuccess(step);
                    if (step != BindingStep.downloadConfiguration) return;
                    // the install step has started: the car goes off; the dongle is back a second later
                    sdk.events.clear();
                    StubBTClient.LAG_TIME = 1000;
                    try {
                        connectionLost.invoke(SDKApi.INSTANCE.getSamplingScheduler().getBtClient());
                    } catch (ReflectiveOperationException e) {
                        throw new AssertionError(e);
                    } finally {
                        StubBTClient.LAG_TIME = lag;
                    }
                }
            });
            ask(sdk, BindingQuestionType.DRIVING_NOT_ALLOWED_CONFIRMATION, BindingQuestion.BIDING_ANSWER_YES);
            ask(sdk, BindingQuestionType.INFO_ENGINE_ON_AUTO_ENGINE_OFF, BindingQuestion.BIDING_ANSWER_YES);
            ask(sdk, BindingQuestionType.CAR_MANUFACTURER, "M16");
            ask(sdk, BindingQuestionType.CAR_MODEL, "V16-1");
            ask(sdk, BindingQuestionType.CAR_ENGINE, "E16-1");
            next(IEventsInterface.Event.BINDING_ERROR);
            assertEquals(BindingStep.installConfiguration, BindingConfigurationEntity.read().getStartedBindingStep());
            sdk.waitFor(IEventsInterface.Event.LICENSE_INVALID); // reconnected and checked again
            binding.clear(); // the install's requests cut off with the link may each have failed the step
            sdk.logOnBehindTheCheck();
            assertTrue(sdk.api.canBindingBeResumed());
            DiagnosticsConfigurationManagerImpl resume = new DiagnosticsConfigurationManagerImpl(sdk.app, false, false);
            resume.bindingConfiguration = BindingConfigurationEntity.read(); // as maybeResumeBinding reads it
            behindTheCheck(resume, "resumeBinding");
            ask(sdk, BindingQuestionType.CHECK_DASHBOARD_LIGHT, BindingQuestion.BIDING_ANSWER_NO);
            ask(sdk, BindingQuestionType.ODOMETER, "666");
            ask(sdk, BindingQuestionType.BINDING_FEEDBACK, BindingQuestion.BIDING_ANSWER_YES);
            next(IEventsInterface.Event.BINDING_FINISHED);
            assertEquals(SDKApiState.getInstance().getVehicleVin(), sdk.backend.vehicle("000000006666").get("vin").getAsString());
            StartedSdk.<Void>call(callback -> SDKApi.INSTANCE.getVehicleDataRepo().eraseAllDiagnosticConfigurationData(callback));
        } finally {
            SDKApi.INSTANCE.getVDCConfigurationRepo().saveBindingConfiguration(null);
            DongleResponseGenerator.AUTODETECT_RESPONSE_FORMAT = EAutodetectResponseFormat.No_ECU_found;
            sdk.close();
        }
    }

    @Test
    public void resumesABindingStoppedWhileItSentTheTestResultsWithTheSelfTestResults() throws Exception {
        StartedSdk sdk = StartedSdk.behindLicenceCheck();
        try {
            listen(sdk);
            DongleResponseGenerator.AUTODETECT_RESPONSE_FORMAT = EAutodetectResponseFormat.Server_Lookup;
            SDKApi.INSTANCE.getLocationClient().setToMockMode(munich());
            startBehindTheCheck(new DiagnosticsConfigurationManagerImpl(sdk.app, false, false) {
                @Override
                public void onStepSuccess(BindingStep step) {
                    super.onStepSuccess(step);
                    // the test results are on their way to the backend when the binding stops
                    if (step == BindingStep.postAutodetectValidationManualTest) stopBinding();
                }
            });
            ask(sdk, BindingQuestionType.DRIVING_NOT_ALLOWED_CONFIRMATION, BindingQuestion.BIDING_ANSWER_YES);
            ask(sdk, BindingQuestionType.INFO_ENGINE_ON_AUTO_ENGINE_OFF, BindingQuestion.BIDING_ANSWER_YES);
            ask(sdk, BindingQuestionType.CAR_MANUFACTURER, "M16");
            ask(sdk, BindingQuestionType.CAR_MODEL, "V16-1");
            ask(sdk, BindingQuestionType.CAR_ENGINE, "E16-1");
            ask(sdk, BindingQuestionType.CHECK_DASHBOARD_LIGHT, BindingQuestion.BIDING_ANSWER_NO);
            ask(sdk, BindingQuestionType.ODOMETER, "666");
            StartedSdk.waitFor("the stopped binding to be resumable", sdk.api::canBindingBeResumed);
            assertEquals(BindingStep.sendValidationResultReportTestResults, BindingConfigurationEntity.read().getStartedBindingStep());

            DiagnosticsConfigurationManagerImpl resume = new DiagnosticsConfigurationManagerImpl(sdk.app, false, false);
            resume.bindingConfiguration = BindingConfigurationEntity.read(); // as maybeResumeBinding reads it
            behindTheCheck(resume, "resumeBinding");
            ask(sdk, BindingQuestionType.BINDING_FEEDBACK, BindingQuestion.BIDING_ANSWER_YES);
            next(IEventsInterface.Event.BINDING_FINISHED);
            List<String> sent = sdk.backend.stored("validation", "000000006666");
            assertTrue(sent.get(sent.size() - 1), sent.get(sent.size() - 1).contains("\"automaticResult\""));
            StartedSdk.<Void>call(callback -> SDKApi.INSTANCE.getVehicleDataRepo().eraseAllDiagnosticConfigurationData(callback));
        } finally {
            SDKApi.INSTANCE.getVDCConfigurationRepo().saveBindingConfiguration(null);
            DongleResponseGenerator.AUTODETECT_RESPONSE_FORMAT = EAutodetectResponseFormat.No_ECU_found;
            sdk.close();
        }
    }

    private void listen(StartedSdk sdk) {
        sdk.api.addNotificationListener((event, argument) -> {
            if (event == IEventsInterface.Event.BINDING_USER_INPUT || event == IEventsInterface.Event.BINDING_WARNING
                    || event == IEventsInterface.Event.BINDING_ERROR || event == IEventsInterface.Event.BINDING_FINISHED) {
                binding.add(new Object[]{event, argument});
            }
        });
    }

    /** The argument of the next binding question, warning, error or end, which must be the one expected. */
    private Object next(IEventsInterface.Event expected) throws Exception {
        StartedSdk.waitFor("a binding event", () -> !binding.isEmpty());
        Object[] event = binding.remove();
        assertEquals(String.valueOf(event[1]), expected, event[0]);
        return event[1];
    }

    private BindingQuestion ask(StartedSdk sdk, BindingQuestionType type, String answer) throws Exception {
        BindingQuestion question = (BindingQuestion) next(IEventsInterface.Event.BINDING_USER_INPUT);
        assertEquals(type, question.questionType);
        sdk.api.answerBindingUserInput(type, answer);
        return question;
    }

    /**
     * The state a passed DongleConfigurationChecker leaves (maybeStartBinding up to the check: the SDK's configurator,
     * location requested, subscription, binding reference from the backend), then the checker's success continuation.
     */
    private static void startBehindTheCheck(DiagnosticsConfigurationManagerImpl manager) throws Exception {
        manager.bindingConfiguration.setBindingReference(StartedSdk.call(SDKApi.INSTANCE.getVDCConfigurationRepo()::getBindingReference));
        behindTheCheck(manager, "startBinding");
    }

    private static Location munich() {
        Location munich = new Location(LocationManager.GPS_PROVIDER);
        munich.setLatitude(48.137);
        munich.setLongitude(11.575);
        munich.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return munich;
    }

    /** The configurator in place as maybeStartBinding / maybeResumeBinding leave it, then the checker's continuation. */
    private static void behindTheCheck(DiagnosticsConfigurationManagerImpl manager, String continuation) throws Exception {
        Field configurator = SDKApi.class.getDeclaredField("bindingConfigurator");
        configurator.setAccessible(true);
        configurator.set(SDKApi.INSTANCE, manager);
        manager.locationClient = SDKApi.INSTANCE.getLocationClient();
        manager.locationClient.requestLocationUpdate();
        manager.applicationEntity = SDKApi.INSTANCE.getSdkConfigurationRepo().getApplicationFromCache();
        Method next = DiagnosticsConfigurationManagerImpl.class.getDeclaredMethod(continuation, String.class);
        next.setAccessible(true);
        next.invoke(manager, SDKApiState.getInstance().getVehicleVin());
    }
}
