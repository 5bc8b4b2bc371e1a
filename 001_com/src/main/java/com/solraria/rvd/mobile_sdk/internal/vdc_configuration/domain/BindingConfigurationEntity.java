/*
 * Holds the state of one binding run: the steps that were started and finished, the vehicle's
 * identity and details, ECU outcomes, live reading lists and validation results. read and write
 * store the whole object with Paper under one fixed key, so at most one entity is saved at a time.
 * Callers change fields through the setters and must call write afterwards, or the changes are
 * lost on the next read. A freshly built entity has both step fields at none and null for every
 * object field. The two ECU type lists are created only when the first add call needs them.
 */
package com.solraria.rvd.mobile_sdk.internal.vdc_configuration.domain;

import android.support.annotation.RestrictTo;

import com.solraria.rvd.mobile_sdk.internal.api.binding.model.AutomaticValidationResultData;
import com.solraria.rvd.mobile_sdk.internal.api.binding.model.EcuConfigPackageResponse;
import com.solraria.rvd.mobile_sdk.internal.api.binding.model.ParameterValidationResultData;
import com.solraria.rvd.mobile_sdk.internal.vdc_configuration.DiagnosticsConfigurationManager;
import com.solraria.rvd.mobile_sdk.internal.vdc_configuration.implementation.steps.StepAutodetect;

import io.paperdb.Paper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Marks the class for use inside this library only, so lint flags callers from outside it.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public class BindingConfigurationEntity {
    private String deviceSerialNumber;
    /**
     * Starts at none, the first BindingStep, which has a progress weight of 0. A new or
     * never-saved entity therefore reports that no step has finished.
     */
    private DiagnosticsConfigurationManager.BindingStep finishedBindingStep = DiagnosticsConfigurationManager.BindingStep.none;
    /**
     * Also starts at none. It is set apart from finishedBindingStep, so the two values can differ.
     */
    private DiagnosticsConfigurationManager.BindingStep startedBindingStep = DiagnosticsConfigurationManager.BindingStep.none;
    private String vin;
    private Date bindingSuccessDate;
    /**
     * Stays 0 until setCoverageRelease is called.
     */
    private int coverageRelease;
    private String subscriptionId;


    private String carModelId;
    private String carManufacturerId;
    private String carEngineId;


    private String carModel;
    private String carModelYear;
    private String carManufacturer;
    private String carEngineType;
    private String kType;
    private String carEngineCode;
    /**
     * Map keyed by Long, with values of the type defined by StepAutodetect. It stays null until
     * set.
     */
    private Map<Long, StepAutodetect.WakeUpStepAndSSli> resolvedEcus;
    private List<String> level2LearnData;
    /**
     * Stored as a raw int array. toString prints it with Arrays.toString, which shows "null" when
     * the array was never set.
     */
    private int[] level2LearnLiveReadings;

    private int[] supportedLiveReadings;
    private List<Long> ecus;
    /**
     * Null until setEcusTypeSuccess or addEcusTypeSuccess is called.
     */
    private List<Byte> ecusTypeSuccess;
    /**
     * Null until setEcusTypeFailed or addEcusTypeFailed is called.
     */
    private List<Byte> ecusTypeFailed;
    private String bindingReference;
    private String countryCode;
    private String fuelType;

    private boolean dashboardLightsOnBeforeAutodetect;

    private EcuConfigPackageResponse ecuConfigPackageResponse;

    private List<ParameterValidationResultData> manualTestResults;

    private AutomaticValidationResultData automaticValidationResultData;

    /**
     * Being static, this key is not part of the stored object. Every read and write uses it in
     * Paper's default book, so each write replaces the previous record.
     */
    private static final transient String PERSIST_KEY = "binding_configuration";


    /**
     * @return The persisted entity, or a new one if none was stored
     */
    public static BindingConfigurationEntity read() {
        // When the key has never been written, Paper hands back the default passed here, an empty
        // entity with both steps at none. Java evaluates that default argument on every call, even
        // when a record exists.
        return Paper.book().read(PERSIST_KEY, new BindingConfigurationEntity());
    }

    /**
     * Stores this entity in storage
     */
    public void write() {
        // Saves the current field values over any earlier record. Changes made after this call are
        // not saved until write is called again.
        Paper.book().write(PERSIST_KEY, this);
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

    /**
     * Creates the list lazily with capacity 1 on first use. If the list came from
     * setEcusTypeSuccess, the element goes into that same list object, so the caller's reference
     * sees it too. Duplicates and null values are appended as given.
     */
    public void addEcusTypeSuccess(Byte ecuType) {
        if (ecusTypeSuccess == null)
            ecusTypeSuccess = new ArrayList<>(1);

        ecusTypeSuccess.add(ecuType);
    }

    public List<Byte> getEcusTypeFailed() {
        return ecusTypeFailed;
    }

    public void setEcusTypeFailed(List<Byte> ecusTypeFailed) {
        this.ecusTypeFailed = ecusTypeFailed;
    }

    /**
     * Works like addEcusTypeSuccess: the list is created on first use, or the value goes into the
     * list handed to setEcusTypeFailed. Duplicates are kept.
     */
    public void addEcusTypeFailed(Byte ecuType) {
        if (ecusTypeFailed == null)
            ecusTypeFailed = new ArrayList<>(1);

        ecusTypeFailed.add(ecuType);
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
     * Returns the same kType field as getkType. The only way to set it is setkType.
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

    public String getCountryCode() {
        // Null stays null. Any other value has every double quote removed, and the result is
        // written back to the field, so this getter changes the stored state. For example, a
        // stored value of "\"DE\"" becomes DE.
        if (countryCode != null){
            try{
                countryCode = countryCode.replace("\"", "");
            }
            catch (Exception e){
                // If replace throws, the value is returned as it stood.
                return countryCode;
            }
        }
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        // The raw value is kept as given. Quotes are stripped only on the next getCountryCode
        // call.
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

    @Override
    public String toString() {
        // Leaves out deviceSerialNumber, both step fields, resolvedEcus, ecuConfigPackageResponse,
        // manualTestResults and automaticValidationResultData. countryCode is read from the field
        // directly, so it shows any quotes that getCountryCode has not yet stripped.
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
