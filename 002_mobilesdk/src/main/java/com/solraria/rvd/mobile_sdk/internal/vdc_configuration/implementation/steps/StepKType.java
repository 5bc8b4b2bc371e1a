package com.solraria.rvd.mobile_sdk.internal.vdc_configuration.implementation.steps;

import android.support.annotation.VisibleForTesting;

import com.solraria.rvd.mobile_sdk.BindingQuestion;
import com.solraria.rvd.mobile_sdk.BindingQuestionType;
import com.solraria.rvd.mobile_sdk.IEventsInterface;
import com.solraria.rvd.mobile_sdk.TApiCallback;
import com.solraria.rvd.mobile_sdk.errors.BindingUserInputError;
import com.solraria.rvd.mobile_sdk.errors.DongleBindingError;
import com.solraria.rvd.mobile_sdk.internal.SDKApi;
import com.solraria.rvd.mobile_sdk.internal.api.binding.KtypeClient;
import com.solraria.rvd.mobile_sdk.internal.api.binding.model.KTypeResponse;
import com.solraria.rvd.mobile_sdk.internal.api.binding.model.MenuItem;
import com.solraria.rvd.mobile_sdk.internal.api.binding.model.MenuItemsResponse;
import com.solraria.rvd.mobile_sdk.internal.logger.MobileLogger;
import com.solraria.rvd.mobile_sdk.internal.network.impl.binding.KtypeClientSession;
import com.solraria.rvd.mobile_sdk.internal.utils.AndroidUtils;
import com.solraria.rvd.mobile_sdk.internal.utils.SDKExceptionUtils;
import com.solraria.rvd.mobile_sdk.internal.utils.Utils;
import com.solraria.rvd.mobile_sdk.internal.vdc_configuration.DiagnosticsConfigurationManager;
import com.solraria.rvd.mobile_sdk.internal.vdc_configuration.domain.BindingConfigurationEntity;
import com.solraria.rvd.mobile_sdk.internal.vdc_configuration.implementation.DiagnosticsConfigurationManagerImpl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Step for retrieving various informations using KTYPE
 * <p>
 * This step is part of the binding process
 * <p>
 * This step uses {@link KtypeClientSession KTYPE Client} to retrieve the needed information
 * by calling its API.
 *
 * @see #getManufacturers()
 * @see #getCarModel()
 * @see #getCarEngine()
 * @see #getKtype()
 * @see KtypeClient
 *
 */
public class StepKType extends BaseBindingStep {
    private static final MobileLogger logger = MobileLogger.forDiagnosticsConfigurationManager().inClass("KTYPE");

    /** The maximum number of sub-steps SUCCESS for this step */
    private final float maxSubSteps = 6;

    /** The process progress for this step */
    private final float wholeProcessProgress;

    /** KTYPE Client session */
    private KtypeClientSession ktypeSession = new KtypeClientSession(SDKApi.INSTANCE.getContext());

    /** The user locale */
    private String userLocale = null;

    /** The list of manufacturers */
    private List<MenuItem> listOfManufacturers = null;

    /** The list of models */
    private List<MenuItem> listOfModels = null;

    /** The list of engines */
    private List<MenuItem> listOfEngines = null;

    private String carManufacturerId = null;
    private String carManufacturer = null;
    private String carModelId = null;
    private String carModel = null;
    private String carModelYear = null;
    private String carEngineId = null;
    private String carEngineType = null;
    private String carEngineCode = null;
    private String kTypeEngineCode = null;
    private String kType = null;

    /**
     * Progress for this step is its weight's share of the whole binding process, for example a
     * weight of 3 out of a sum of 30 gives 0.1, which later calls split into sixths.
     */
    public StepKType(DiagnosticsConfigurationManagerImpl diagnosticsConfigurationManager, BindingConfigurationEntity bindingConfiguration) {
        super(diagnosticsConfigurationManager, bindingConfiguration);
        this.wholeProcessProgress = getBindingStep().progressWeight / DiagnosticsConfigurationManagerImpl.PROGRESS_WEIGHT_SUM;
    }

    @Override
    public DiagnosticsConfigurationManager.BindingStep getBindingStep() {
        return DiagnosticsConfigurationManager.BindingStep.kType;
    }

    @Override
    protected void onStart() {
        userLocale = AndroidUtils.getUserLocale(SDKApi.INSTANCE.getContext());
        getManufacturers();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Method that retrieves the list of manufacturers and posts question
     * <p>
     * Asynchronous call and on success callback will post the user question with the list of manufacturers
     *
     * @see #postManufacturerQuestion()
     */
    private void getManufacturers() {
        logger.atTrace().log("Getting manufacturers.");

        // Every callback checks isStopped first, so that a response arriving after the step was
        // stopped does not post questions or errors into a finished process.
        ktypeSession.runOnClient(new TApiCallback<KtypeClient>() {
            @Override
            public void onSuccess(KtypeClient client) {
                if (isStopped()) {
                    return;
                }
                client.getKTypeManufacturers(bindingConfiguration.getBindingReference(), userLocale, new TApiCallback<MenuItemsResponse>() {
                    @Override
                    public void onSuccess(MenuItemsResponse data) {
                        if (isStopped()) {
                            return;
                        }
                        // A null response or an empty item list ends the step with an error,
                        // because there would be nothing to ask the user.
                        if (data == null || !Utils.isNotEmpty(data.getItems())) {
                            String errorMessage = "Empty getKTypeManufacturers response: " + data;
                            logger.atInfo().log(errorMessage);
                            StepKType.this.onError(DongleBindingError.KTYPE_RESOLUTION_FAILED.create(errorMessage));
                            return;
                        }

                        // success
                        logger.atDebug().log("Manufacturer list: ", data);

                        listOfManufacturers = data.getItems();

                        // notify user for the question to get car manufacturer
                        postManufacturerQuestion();
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (isStopped()) {
                            return;
                        }
                        // An HTTP 429 from the backend is reported as too many requests, not as a
                        // KTYPE resolution failure, so the caller can tell throttling apart from
                        // missing data.
                        if (SDKExceptionUtils.isBackend429(e)) {
                            StepKType.this.onError(DongleBindingError.BINDING_NOT_ALLOWED_TOO_MANY_REQUESTS.create());
                        } else {
                            StepKType.this.onError(DongleBindingError.KTYPE_RESOLUTION_FAILED.causedBy(e));
                        }
                    }
                });
            }

            @Override
            public void onError(Throwable e) {
                if (isStopped()) {
                    return;
                }
                StepKType.this.onError(DongleBindingError.KTYPE_RESOLUTION_FAILED.causedBy(e));
            }
        });
    }

    /**
     * Method that posts a question to get car manufacturer from user.
     *
     * Notifies the user with the list of manufacturers retrieved at the previous step
     *
     * @see #onUserInput_carManufacturer(String)
     */
    private void postManufacturerQuestion() {
        logger.atTrace().log("Post manufacturer question.");
        if (isStopped()) {
            return;
        }

        // Progress uses six sub-steps in this order: 1 manufacturer question, 2 manufacturer
        // answer, 3 models received, 4 model answer, 5 engines received, 6 engine answer. With a
        // share of 0.1, this call reports about 0.0167.
        diagnosticsConfigurationManager.postProgressChange(wholeProcessProgress * 1 / maxSubSteps);
        BindingQuestion q = new BindingQuestion(BindingQuestionType.CAR_MANUFACTURER, null,
                menuItemsToMap(listOfManufacturers), null);
        diagnosticsConfigurationManager.postNotification(IEventsInterface.Event.BINDING_USER_INPUT, q);
    }

    /**
     * Method that gets car model and posts the model question.
     *
     * Asynchronous call, on success callback will post the user question with car model
     *
     * @see #onUserInput_carModel(String)
     */
    private void getCarModel() {
        logger.atTrace().log("Getting car model.");
        if (isStopped()) {
            return;
        }

        ktypeSession.runOnClient(new TApiCallback<KtypeClient>() {
            @Override
            public void onSuccess(KtypeClient client) {
                if (isStopped()) {
                    return;
                }
                // Menu level 2 lists the models under the chosen manufacturer id. Level 3 in
                // getCarEngine lists the engines under the chosen model id.
                client.getKTypeMenuList(bindingConfiguration.getBindingReference(), carManufacturerId, 2, userLocale, new TApiCallback<MenuItemsResponse>() {
                    @Override
                    public void onSuccess(MenuItemsResponse data) {
                        if (isStopped()) {
                            return;
                        }
                        diagnosticsConfigurationManager.postProgressChange(wholeProcessProgress * 3 / maxSubSteps);
                        if (data == null || !Utils.isNotEmpty(data.getItems())) {
                            String errorMessage = "Empty getKTypeMenuList-2 response: " + data;
                            logger.atInfo().log(errorMessage);
                            StepKType.this.onError(DongleBindingError.KTYPE_RESOLUTION_FAILED.create(errorMessage));
                            return;
                        }

                        // success
                        logger.atDebug().log("Models list: ", data);

                        listOfModels = data.getItems();

                        // notify user for the question to get car model
                        BindingQuestion q = new BindingQuestion(BindingQuestionType.CAR_MODEL, null,
                                menuItemsToMap(listOfModels), null);
                        diagnosticsConfigurationManager.postNotification(IEventsInterface.Event.BINDING_USER_INPUT, q);
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (isStopped()) {
                            return;
                        }
                        if (SDKExceptionUtils.isBackend429(e)) {
                            StepKType.this.onError(DongleBindingError.BINDING_NOT_ALLOWED_TOO_MANY_REQUESTS.create());
                        } else {
                            StepKType.this.onError(DongleBindingError.KTYPE_RESOLUTION_FAILED.causedBy(e));
                        }
                    }
                });
            }

            @Override
            public void onError(Throwable e) {
                if (isStopped()) {
                    return;
                }
                StepKType.this.onError(DongleBindingError.KTYPE_RESOLUTION_FAILED.causedBy(e));
            }
        });
    }

    /**
     * Method that gets car engine info and posts the engine question.
     *
     * Asynchronous call, on success callback will post the user question with car engine
     *
     * @see #onUserInput_carEngine(String)
     */
	private void getCarEngine() {
        logger.atTrace().log("Getting car engine info.");
        if (isStopped()) {
            return;
        }

        ktypeSession.runOnClient(new TApiCallback<KtypeClient>() {
            @Override
            public void onSuccess(KtypeClient client) {
                if (isStopped()) {
                    return;
                }
                client.getKTypeMenuList(bindingConfiguration.getBindingReference(), carModelId, 3, userLocale, new TApiCallback<MenuItemsResponse>() {
                    @Override
                    public void onSuccess(MenuItemsResponse data) {
                        if (isStopped()) {
                            return;
                        }
                        diagnosticsConfigurationManager.postProgressChange(wholeProcessProgress * 5 / maxSubSteps);
                        if (data == null || !Utils.isNotEmpty(data.getItems())) {
                            String errorMessage = "Empty getKTypeMenuList-3 response: " + data;
                            logger.atInfo().log(errorMessage);
                            StepKType.this.onError(DongleBindingError.KTYPE_RESOLUTION_FAILED.create(errorMessage));
                            return;
                        }

                        // success
                        logger.atDebug().log("Models list: ", data);

                        listOfEngines = data.getItems();

                        // notify user for the question to get car engine
                        BindingQuestion q = new BindingQuestion(BindingQuestionType.CAR_ENGINE, null,
                                menuItemsToMap(listOfEngines), null);
                        diagnosticsConfigurationManager.postNotification(IEventsInterface.Event.BINDING_USER_INPUT, q);
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (isStopped()) {
                            return;
                        }
                        if (SDKExceptionUtils.isBackend429(e)) {
                            StepKType.this.onError(DongleBindingError.BINDING_NOT_ALLOWED_TOO_MANY_REQUESTS.causedBy(e));
                        } else {
                            StepKType.this.onError(DongleBindingError.KTYPE_RESOLUTION_FAILED.causedBy(e));
                        }
                    }
                });
            }

            @Override
            public void onError(Throwable e) {
                if (isStopped()) {
                    return;
                }
                StepKType.this.onError(DongleBindingError.KTYPE_RESOLUTION_FAILED.causedBy(e));
            }
        });
    }


    /**
     * Method that gets kType.
     *
     * Asynchronous call, on success callback stores the kType and finishes the step
     *
     * @see #finish()
     */
	private void getKtype() {
        logger.atTrace().log("Getting Ktype.");
        if (isStopped()) {
            return;
        }

        ktypeSession.runOnClient(new TApiCallback<KtypeClient>() {
            @Override
            public void onSuccess(KtypeClient client) {
                if (isStopped()) {
                    return;
                }
                client.getKTypeNumber(bindingConfiguration.getBindingReference(), carEngineId, userLocale, new TApiCallback<KTypeResponse>() {
                    @Override
                        public void onSuccess(KTypeResponse data) {
                            if (isStopped()) {
                                return;
                            }
                        // Only a non-empty kType counts as success. The engine code from this
                        // response may be null, and finish falls back to the code taken from the
                        // engine menu text.
                        if (data == null || Utils.isNullOrEmpty(data.getKtype())) {
                            String errorMessage = "Empty kType response: " + data;
                            logger.atInfo().log(errorMessage);
                            StepKType.this.onError(DongleBindingError.KTYPE_RESOLUTION_FAILED.create());
                            return;
                        }

                        // success
                        kType = data.getKtype();
                        // This engine code is kept apart from carEngineCode so that finish can
                        // prefer it over the value parsed from the menu texts.
                        kTypeEngineCode = data.getEngineCode();

                        finish();
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (isStopped()) {
                            return;
                        }
                        if (SDKExceptionUtils.isBackend429(e)) {
                            StepKType.this.onError(DongleBindingError.BINDING_NOT_ALLOWED_TOO_MANY_REQUESTS.causedBy(e));
                        } else {
                            StepKType.this.onError(DongleBindingError.KTYPE_RESOLUTION_FAILED.causedBy(e));
                        }
                    }
                });
            }

            @Override
            public void onError(Throwable e) {
                if (isStopped()) {
                    return;
                }
                StepKType.this.onError(DongleBindingError.KTYPE_RESOLUTION_FAILED.causedBy(e));
            }
        });
    }

    /**
     * Transforms a list of {@link MenuItem} into a {@code Map<String, String>}
     *
     * @param options The list of MenuItem used for data
     * @return The {@code Map<String, String>} containing the same data
     */
    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    public static Map<String, String> menuItemsToMap(List<MenuItem> options) {
        if (options == null) {
            return null;
        }

        // Items with an empty id or no texts are left out and logged. Texts are joined with " | ",
        // so ["A", "B"] becomes "A | B".
        Map<String, String> ret = new LinkedHashMap<>(options.size());

        for (MenuItem mi : options) {
            if (Utils.isNotEmpty(mi.getId()) && Utils.isNotEmpty(mi.getTexts())) {
                String value = "";
                for (int i = 0; i < mi.getTexts().size(); i++) {
                    value += mi.getTexts().get(i);
                    if (i < mi.getTexts().size() - 1) {
                        value += " | ";
                    }
                }
                ret.put(mi.getId(), value);
            } else {
                logger.atWarning().log("Invalid model item: ", mi);
            }
        }

        // The entries are sorted by display text and put back into the LinkedHashMap, so the
        // question lists options alphabetically by label. Because the keys are the ids, a repeated
        // id keeps only its last text.
        List<Map.Entry<String, String>> tmpList = new ArrayList<>(ret.entrySet());
        Collections.sort(tmpList, new Comparator<Map.Entry<String, String>>() {
            @Override
            public int compare(Map.Entry<String, String> o1, Map.Entry<String, String> o2) {
                return o1.getValue().compareTo(o2.getValue());
            }
        });

        ret.clear();

        for (Map.Entry<String, String> entry : tmpList) {
            ret.put(entry.getKey(), entry.getValue());
        }

        return ret;
    }

    /**
     * Callback method that is called when the user sets car manufacturer info
     *
     * Checks the info set and keeps it then calls the method {@link #getCarModel()}
     *
     * @param strAnswerId Car manufacturer info, from the list sent to user in getter method
     *
     * @see #getManufacturers()
     * @see #getCarModel()
     */
    public void onUserInput_carManufacturer(String strAnswerId) {
        if (isStopped()) {
            return;
        }
        logger.atTrace().log("On user input 'car manufacturer'");

        diagnosticsConfigurationManager.postProgressChange(wholeProcessProgress * 2 / maxSubSteps);

        // analyze car manufacturer
        if (!Utils.isNullOrEmpty(strAnswerId)) {
            // An id that matches no listed manufacturer is still kept and sent to the model
            // request. In that case carManufacturer stays at its earlier value.
            carManufacturerId = strAnswerId;

            for (MenuItem mi : listOfManufacturers) {
                if (carManufacturerId.equals(mi.getId())) {
                    carManufacturer = mi.getTexts().get(0);
                    break;
                }
            }

            // call the next step
            getCarModel();
        } else {
            // call error step with bad user input
            onError(BindingUserInputError.INVALID_BINDING_USER_INPUT.create("Empty car manufacturer"));
        }
    }

    /**
     * Callback method that is called when the user sets car model info
     *
     * Checks the info set and keeps it then calls the method {@link #getCarEngine()}
     *
     * @param strAnswerId Car model info, from the list sent to user in getter method
     *
     * @see #getCarModel()
     * @see #getCarEngine()
     */
    public void onUserInput_carModel(String strAnswerId) {
        if (isStopped()) {
            return;
        }
        logger.atTrace().log("On user input 'car model'");
        if (Utils.isNullOrEmpty(strAnswerId)) {
            onError(BindingUserInputError.INVALID_BINDING_USER_INPUT.create("Empty car model!"));
        } else if ("back".equals(strAnswerId)) {
            postManufacturerQuestion();
        } else {
            diagnosticsConfigurationManager.postProgressChange(wholeProcessProgress * 4 / maxSubSteps);
            carModelId = strAnswerId;

            for (MenuItem mi : listOfModels) {
                if (carModelId.equals(mi.getId())) {
                    carModel = mi.getTexts().get(0);
                    break;
                }
            }

            // call the next step
            getCarEngine();
        }
    }

    /**
     * Callback method that is called when the user sets car engine info
     *
     * Checks the info set and keeps it then calls the method {@link #getKtype()}
     *
     * @param strAnswerId Car engine info, from the list sent to user in getter method
     *
     * @see #getCarEngine()
     * @see #getKtype()
     */
    public void onUserInput_carEngine(String strAnswerId) {
        if (isStopped()) {
            return;
        }
        logger.atTrace().log("On user input 'car engine'");
        if (Utils.isNullOrEmpty(strAnswerId)) {
            onError(BindingUserInputError.INVALID_BINDING_USER_INPUT.create("Empty car engine!"));
        } else if ("repeat".equals(strAnswerId)) {
            postManufacturerQuestion();
        } else if ("back".equals(strAnswerId)) {
            getCarModel();
        } else {
            diagnosticsConfigurationManager.postProgressChange(wholeProcessProgress * 6 / maxSubSteps);
            carEngineId = strAnswerId;

            for (MenuItem mi : listOfEngines) {
                if (carEngineId.equals(mi.getId())) {
                    // By position in the engine texts, the last text is the engine code, the first
                    // is the engine type, and the fifth is the model year when there are more than
                    // four texts.
                    carEngineCode = mi.getTexts().get(mi.getTexts().size() - 1);
                    carEngineType = mi.getTexts().get(0);
                    if (mi.getTexts().size() > 4) {
                        carModelYear = mi.getTexts().get(4);
                    }
                    break;
                }
            }

            // call the next step
            getKtype();
        }
    }

    /**
     * Method that finishes this step with success status
     *
     * Keeps all the retrieved info into {@link #bindingConfiguration}
     *
     * @see BaseBindingStep#onSuccess()
     */
    private void finish() {
        if (isStopped()) {
            return;
        }
        logger.atTrace().log("Finished Ktype step.");

        // The fields are copied only here, so a step that is stopped or fails leaves the binding
        // configuration unchanged by this step.
        bindingConfiguration.setCarManufacturerId(carManufacturerId);
        bindingConfiguration.setCarManufacturer(carManufacturer);
        bindingConfiguration.setCarModelId(carModelId);
        bindingConfiguration.setCarModel(carModel);
        bindingConfiguration.setCarModelYear(carModelYear);
        bindingConfiguration.setCarEngineId(carEngineId);
        bindingConfiguration.setCarEngineType(carEngineType);
        bindingConfiguration.setCarEngineCode(Utils.isNotEmpty(kTypeEngineCode) ? kTypeEngineCode : carEngineCode); // use kTypeEngineCode if set, else carEngineCode
        bindingConfiguration.setkType(kType);

        onSuccess();
    }

}
