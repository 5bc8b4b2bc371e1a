/*
 * Holds the state of one binding run and persists it as a single object under a fixed key through
 * PaperEx.sdkBook(). That state covers vehicle identity and details, device serial number,
 * subscription, detected ECUs and per-type results, validation and learning data, and the started
 * and finished BindingStep. read() passes a new instance as the default, whose step fields are
 * both BindingStep.none. write() stores the whole current object, so changes made through the
 * setters reach storage only when write() is called afterwards. Collection and array accessors
 * hand over the field references themselves, so edits through a returned map, list or array alter
 * this entity directly. finishedSuccessfully() reports completion only when the finished step is
 * feedback, the last BindingStep.
 */
package com.solraria.rvd.mobile_sdk.internal.vdc_configuration.domain;

import com.solraria.rvd.mobile_sdk.internal.api.binding.model.AutomaticValidationResultData;
import com.solraria.rvd.mobile_sdk.internal.api.binding.model.EcuConfigPackageResponse;
import com.solraria.rvd.mobile_sdk.internal.api.binding.model.ParameterValidationResultData;
import com.solraria.rvd.mobile_sdk.internal.utils.PaperEx;
import com.solraria.rvd.mobile_sdk.internal.vdc_configuration.DiagnosticsConfigurationManager;
import com.solraria.rvd.mobile_sdk.internal.vdc_configuration.implementation.steps.StepAutodetect;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unused")
public class BindingConfigurationEntity {
    /**
     * The one key both read() and write() use, so each write replaces the previously stored
     * configuration under this key.
     */
    private static final transient String PERSIST_KEY = "binding_configuration";

    private String vin;

    private String deviceSerialNumber;
    private String subscriptionId;
    private Map<Long, StepAutodetect.WakeUpStepAndSSli> resolvedEcus;
    private EcuConfigPackageResponse ecuConfigPackageResponse;
    private List<ParameterValidationResultData> manualTestResults;
    private AutomaticValidationResultData automaticValidationResultData;
    /**
     * Both this list and ecusTypeFailed stay null until a value is added or set, so callers of the
     * getters must handle null.
     */
    private List<Byte> ecusTypeSuccess;
    private List<Byte> ecusTypeFailed;
    private List<String> level2LearnData;
    private int[] level2LearnLiveReadings;
    private int[] supportedLiveReadings;
    private List<Long> ecus;
    private Date bindingSuccessDate;
    private int coverageRelease;
    private String carModelId;
    private String carManufacturerId;
    private String carEngineId;
    private String carModel;
    private String carModelYear;
    private String carManufacturer;
    private String carEngineType;
    private String kType;
    private String carEngineCode;
    private String fuelType;
    private String bindingReference;
    private String countryCode;
    private boolean dashboardLightsOnBeforeAutodetect;

    /**
     * A nested map per Long key of String-keyed lists of raw byte arrays; it is kept and persisted
     * with the entity but left out of toString().
     */
    private Map<Long,Map<String, List<byte[]>>> sliEcuRequestResponses;
    /**
     * Returns the stored entity, or the freshly built default when nothing is stored under
     * PERSIST_KEY.
     */
    public static BindingConfigurationEntity read() {
        return PaperEx.sdkBook().read(PERSIST_KEY, new BindingConfigurationEntity());
    }

    /**
     * Starts at none; finishedSuccessfully compares this field with feedback, so any earlier step,
     * including none, counts as not finished.
     */
    private DiagnosticsConfigurationManager.BindingStep finishedBindingStep = DiagnosticsConfigurationManager.BindingStep.none;
    /**
     * Tracked apart from finishedBindingStep, so a step can be recorded as started before it is
     * recorded as finished.
     */
    private DiagnosticsConfigurationManager.BindingStep startedBindingStep = DiagnosticsConfigurationManager.BindingStep.none;

    /**
     * Saves the whole object, including both step fields, under PERSIST_KEY.
     */
    public void write() {
        PaperEx.sdkBook().write(PERSIST_KEY, this);
    }

    /**
     * Removes every double-quote character and writes the result back into the field, so a stored
     * value like "\"DE\"" comes back as "DE" and stays stripped on the next write(); null is
     * returned unchanged.
     */
    public String getCountryCode() {
        if (countryCode != null) {
            try {
                countryCode = countryCode.replace("\"", "");
            } catch (Exception e) {
                return countryCode;
            }
        }
        return countryCode;

    }

    /**
     * Creates the list on first use; duplicates are kept and each call appends, so the list grows
     * by one per call.
     */
    public void addEcusTypeSuccess(Byte success) {
        if (ecusTypeSuccess == null) {
            ecusTypeSuccess = new ArrayList<>(1);
        }
        ecusTypeSuccess.add(success);
    }

    /**
     * Same lazy creation and append rule as addEcusTypeSuccess, for the failed list.
     */
    public void addEcusTypeFailed(Byte failed) {
        if (ecusTypeFailed == null) {
            ecusTypeFailed = new ArrayList<>(1);
        }
        ecusTypeFailed.add(failed);
    }

    /**
     * True only when the recorded finished step is feedback, the last constant of BindingStep.
     */
    public boolean finishedSuccessfully() {
        return finishedBindingStep == DiagnosticsConfigurationManager.BindingStep.feedback;
    }

    public Map<Long,Map<String, List<byte[]>>> getSliEcuRequestResponses() {
        return sliEcuRequestResponses;
    }

    public void setSliEcuRequestResponses(Map<Long,Map<String, List<byte[]>>> sliEcuRequestResponses) {
        this.sliEcuRequestResponses = sliEcuRequestResponses;
    }

    public AutomaticValidationResultData getAutomaticValidationResultData() {
        return automaticValidationResultData;
    }

    public void setAutomaticValidationResultData(AutomaticValidationResultData automaticValidationResultData) {
        this.automaticValidationResultData = automaticValidationResultData;
    }

    public List<ParameterValidationResultData> getManualTestResults() {
        return manualTestResults;
    }

    public void setManualTestResults(List<ParameterValidationResultData> manualTestResults) {
        this.manualTestResults = manualTestResults;
    }

    public EcuConfigPackageResponse getEcuConfigPackageResponse() {
        return ecuConfigPackageResponse;
    }

    public void setEcuConfigPackageResponse(EcuConfigPackageResponse ecuConfigPackageResponse) {
        this.ecuConfigPackageResponse = ecuConfigPackageResponse;
    }

    public Map<Long, StepAutodetect.WakeUpStepAndSSli> getResolvedEcus() {
        return resolvedEcus;
    }

    public void setResolvedEcus(Map<Long, StepAutodetect.WakeUpStepAndSSli> resolvedEcus) {
        this.resolvedEcus = resolvedEcus;
    }

    public String getDeviceSerialNumber() {
        return deviceSerialNumber;
    }

    public void setDeviceSerialNumber(String deviceSerialNumber) {
        this.deviceSerialNumber = deviceSerialNumber;
    }

    public DiagnosticsConfigurationManager.BindingStep getFinishedBindingStep() {
        return finishedBindingStep;
    }

    public void setFinishedBindingStep(DiagnosticsConfigurationManager.BindingStep finishedBindingStep) {
        this.finishedBindingStep = finishedBindingStep;
    }

    public DiagnosticsConfigurationManager.BindingStep getStartedBindingStep() {
        return startedBindingStep;
    }

    public void setStartedBindingStep(DiagnosticsConfigurationManager.BindingStep startedBindingStep) {
        this.startedBindingStep = startedBindingStep;
    }

    public String getVin() {
        return vin;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

    public Date getBindingSuccessDate() {
        return bindingSuccessDate;
    }

    public void setBindingSuccessDate(Date bindingSuccessDate) {
        this.bindingSuccessDate = bindingSuccessDate;
    }

    public List<String> getLevel2LearnData() {
        return level2LearnData;
    }

    public void setLevel2LearnData(List<String> level2LearnData) {
        this.level2LearnData = level2LearnData;
    }

    public int[] getLevel2LearnLiveReadings() {
        return level2LearnLiveReadings;
    }

    public void setLevel2LearnLiveReadings(int[] level2LearnLiveReadings) {
        this.level2LearnLiveReadings = level2LearnLiveReadings;
    }

    public int[] getSupportedLiveReadings() {
        return supportedLiveReadings;
    }

    public void setSupportedLiveReadings(int[] supportedLiveReadings) {
        this.supportedLiveReadings = supportedLiveReadings;
    }

    public List<Long> getEcus() {
        return ecus;
    }

    public void setEcus(List<Long> ecus) {
        this.ecus = ecus;
    }

    public List<Byte> getEcusTypeSuccess() {
        return ecusTypeSuccess;
    }

    public void setEcusTypeSuccess(List<Byte> ecusTypeSuccess) {
        this.ecusTypeSuccess = ecusTypeSuccess;
    }

    public List<Byte> getEcusTypeFailed() {
        return ecusTypeFailed;
    }

    public void setEcusTypeFailed(List<Byte> ecusTypeFailed) {
        this.ecusTypeFailed = ecusTypeFailed;
    }

    public int getCoverageRelease() {
        return coverageRelease;
    }

    public void setCoverageRelease(int coverageRelease) {
        this.coverageRelease = coverageRelease;
    }

    public String getSubscriptionId() {
        return subscriptionId;
    }

    public void setSubscriptionId(String subscriptionId) {
        this.subscriptionId = subscriptionId;
    }

    /**
     * Returns the same kType field as getkType; VehicleInfoDataMapper reads it through this name.
     */
    public String getCarkType() {
        return kType;
    }

    public String getCarModelId() {
        return carModelId;
    }

    public void setCarModelId(String carModelId) {
        this.carModelId = carModelId;
    }

    public String getCarManufacturerId() {
        return carManufacturerId;
    }

    public void setCarManufacturerId(String carManufacturerId) {
        this.carManufacturerId = carManufacturerId;
    }

    public String getCarEngineId() {
        return carEngineId;
    }

    public void setCarEngineId(String carEngineId) {
        this.carEngineId = carEngineId;
    }

    public String getCarModel() {
        return carModel;
    }

    public void setCarModel(String carModel) {
        this.carModel = carModel;
    }

    public String getCarManufacturer() {
        return carManufacturer;
    }

    public void setCarManufacturer(String carManufacturer) {
        this.carManufacturer = carManufacturer;
    }

    public String getCarEngineType() {
        return carEngineType;
    }

    public void setCarEngineType(String carEngineType) {
        this.carEngineType = carEngineType;
    }

    public String getCarModelYear() {
        return carModelYear;
    }

    public void setCarModelYear(String carModelYear) {
        this.carModelYear = carModelYear;
    }

    public String getBindingReference() {
        return bindingReference;
    }

    public void setBindingReference(String bindingReference) {
        this.bindingReference = bindingReference;
    }

    public String getkType() {
        return kType;
    }

    public void setkType(String kType) {
        this.kType = kType;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getCarEngineCode() {
        return carEngineCode;
    }

    public void setCarEngineCode(String carEngineCode) {
        this.carEngineCode = carEngineCode;
    }

    public boolean isDashboardLightsOnBeforeAutodetect() {
        return dashboardLightsOnBeforeAutodetect;
    }

    public void setDashboardLightsOnBeforeAutodetect(boolean dashboardLightsOnBeforeAutodetect) {
        this.dashboardLightsOnBeforeAutodetect = dashboardLightsOnBeforeAutodetect;
    }

    public String getFuelType() {
        return fuelType;
    }

    public void setFuelType(String fuelType) {
        this.fuelType = fuelType;
    }

    /**
     * Omits deviceSerialNumber, resolvedEcus, ecuConfigPackageResponse, manualTestResults,
     * automaticValidationResultData, sliEcuRequestResponses and both step fields; the int arrays
     * are printed through Arrays.toString so their contents show.
     */
    @Override
    public String toString() {
        return "BindingConfigurationEntity{" +
                "vin='" + vin + '\'' +
                ", bindingSuccessDate=" + bindingSuccessDate +
                ", coverageRelease=" + coverageRelease +
                ", subscriptionId='" + subscriptionId + '\'' +
                ", carModelId='" + carModelId + '\'' +
                ", carManufacturerId='" + carManufacturerId + '\'' +
                ", carEngineId='" + carEngineId + '\'' +
                ", carModel='" + carModel + '\'' +
                ", carModelYear='" + carModelYear + '\'' +
                ", carManufacturer='" + carManufacturer + '\'' +
                ", carEngineType='" + carEngineType + '\'' +
                ", kType='" + kType + '\'' +
                ", carEngineCode='" + carEngineCode + '\'' +
                ", fuelType='" + fuelType + '\'' +
                ", level2LearnData=" + level2LearnData +
                ", level2LearnLiveReadings=" + Arrays.toString(level2LearnLiveReadings) +
                ", supportedLiveReadings=" + Arrays.toString(supportedLiveReadings) +
                ", ecus=" + ecus +
                ", ecusTypeSuccess=" + ecusTypeSuccess +
                ", ecusTypeFailed=" + ecusTypeFailed +
                ", bindingReference='" + bindingReference + '\'' +
                ", countryCode='" + countryCode + '\'' +
                ", dashboardLightsOnBeforeAutodetect=" + dashboardLightsOnBeforeAutodetect +
                '}';
    }
}
