/*
 * Resolves a vehicle's kType as one binding step by walking the user through three menus fetched
 * from the KtypeClient backend: manufacturer, then model, then engine. Each fetch goes through
 * ktypeSession.runOnClient, stores the returned items and posts a BINDING_USER_INPUT question
 * built by menuItemsToMap. Each question is answered through the matching onUserInput_ method,
 * whose chosen id drives the next fetch. After the engine answer, getKTypeNumber supplies the
 * kType, and finish copies every selection into bindingConfiguration before reporting success.
 * Progress is posted as six sub-steps of this step's weight, and every callback returns early once
 * the step is stopped.
 */
package com.solraria.rvd.mobile_sdk.internal.vdc_configuration.implementation.steps;

import android.support.annotation.VisibleForTesting;

import com.solraria.rvd.mobile_sdk.BindingQuestion;
import com.solraria.rvd.mobile_sdk.EBindingQuestionType;
import com.solraria.rvd.mobile_sdk.IEventsInterface;
import com.solraria.rvd.mobile_sdk.TApiCallback;
import com.solraria.rvd.mobile_sdk.errors.BindingError;
import com.solraria.rvd.mobile_sdk.errors.SDKExceptionCategory;
import com.solraria.rvd.mobile_sdk.internal.SDKApi;
import com.solraria.rvd.mobile_sdk.internal.api.binding.KtypeClient;
import com.solraria.rvd.mobile_sdk.internal.api.binding.model.KTypeResponse;
import com.solraria.rvd.mobile_sdk.internal.api.binding.model.MenuItem;
import com.solraria.rvd.mobile_sdk.internal.api.binding.model.MenuItemsResponse;
import com.solraria.rvd.mobile_sdk.internal.logs.logging.MobileLogger;
import com.solraria.rvd.mobile_sdk.internal.network.impl.binding.KtypeClientSession;
import com.solraria.rvd.mobile_sdk.internal.utils.AndroidUtils;
import com.solraria.rvd.mobile_sdk.internal.utils.Utils;
import com.solraria.rvd.mobile_sdk.internal.vdc_configuration.DiagnosticsConfigurationManager;
import com.solraria.rvd.mobile_sdk.internal.vdc_configuration.domain.BindingConfigurationEntity;
import com.solraria.rvd.mobile_sdk.internal.vdc_configuration.domain.BindingErrorType;
import com.solraria.rvd.mobile_sdk.internal.vdc_configuration.implementation.DiagnosticsConfigurationManagerImpl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StepKType extends BaseBindingStep {

    /**
     * Number of progress points across the menu walk: the manufacturer question, manufacturer
     * answer, model list, model answer, engine list and engine answer post 1 through 6 in that
     * order.
     */
    private final float maxSubSteps = 6;
    /**
     * This step's share of overall progress, fixed in the constructor; every progress value posted
     * is k/6 of it for sub-step k.
     */
    private final float wholeProcessProgress;

    /**
     * Built at field initialisation, so it reads the SDK context as soon as the step is
     * constructed, before onStart.
     */
    private KtypeClientSession ktypeSession = new KtypeClientSession(SDKApi.INSTANCE.getContext());

    /**
     * Latest menu lists from the backend; the onUserInput_ handlers search them to turn a chosen
     * id back into its label, and a back or repeat answer re-posts listOfManufacturers without
     * refetching.
     */
    private List<MenuItem> listOfManufacturers;
    private List<MenuItem> listOfModels;
    private List<MenuItem> listOfEngines;

    /**
     * Selections are filled in as each answer arrives but reach bindingConfiguration only in
     * finish.
     */
    private String carManufacturerId, carManufacturer;
    private String carModelId, carModel;
    private String carEngineId, carEngineType, carEngineCode, kTypeEngineCode, carModelYear;
    private String kType;
    /**
     * Captured once in onStart and passed to every KtypeClient request of this step.
     */
    private String userLocale;


    public StepKType(DiagnosticsConfigurationManagerImpl dcm, BindingConfigurationEntity bindingConfigurationEntity) {
        super(dcm, bindingConfigurationEntity);
        wholeProcessProgress = getBindingStep().progressWeight / DiagnosticsConfigurationManagerImpl.PROGRESS_WEIGHT_SUM;
    }

    @Override
    public DiagnosticsConfigurationManager.BindingStep getBindingStep() {
        return DiagnosticsConfigurationManager.BindingStep.kType;
    }

    @Override
    protected void onStart() {
        // Set before the first request, because getManufacturers and every later fetch pass it
        // along.
        userLocale = AndroidUtils.getUserLocale(SDKApi.INSTANCE.getContext());
        getManufacturers();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private void getManufacturers() {
        t("getManufacturers, pool manufacturers");

        // Two-stage call: runOnClient first yields a client, whose own failure is reported as a
        // plain KTYPE_RESOLUTION_ERROR, and then the manufacturer list is requested with the
        // binding reference.
        ktypeSession.runOnClient(new TApiCallback<KtypeClient>() {
            @Override
            public void onSuccess(KtypeClient client) {
                // Stopped checks after each asynchronous hop drop late results, so a stopped step
                // posts no question, progress or error.
                if (isStopped()) {
                    return;
                }

                client.getKTypeManufacturers(bindingConfiguration.getBindingReference(), userLocale, new TApiCallback<MenuItemsResponse>() {
                    @Override
                    public void onSuccess(MenuItemsResponse apiResponse) {
                        if (isStopped()) {
                            return;
                        }

                        // A null response or an empty item list cannot form a question, so it ends
                        // the step with KTYPE_RESOLUTION_ERROR.
                        if (null != apiResponse && Utils.isNotEmpty(apiResponse.getItems())) {
                            d("manufacturer list: " + apiResponse);

                            listOfManufacturers = apiResponse.getItems();
                            postManufacturerQuestion();

                        } else {
                            String errMsg = "Empty getKTypeManufacturers response: " + apiResponse;
                            i(errMsg);
                            StepKType.this.onError(new BindingError(BindingErrorType.KTYPE_RESOLUTION_ERROR, errMsg));
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        if (isStopped()) {
                            return;
                        }
                        // A backend 429 is reported as too many binding requests with
                        // LICENSE_POLICY_NOT_ALLOW_REBINDING; any other failure becomes
                        // KTYPE_RESOLUTION_FAILED with the throwable as cause. The same split
                        // recurs in the model, engine and kType callbacks.
                        if (SDKExceptionCategory.NetworkErrorType.isBackend429(throwable)) {
                            StepKType.this.onError(SDKExceptionCategory.DongleBindingErrorType.BINDING_NOT_ALLOWED_TOO_MANY_REQUESTS.wrapSDKError(
                                    new BindingError(BindingErrorType.LICENSE_POLICY_NOT_ALLOW_REBINDING)));
                        } else {
                            StepKType.this.onError(SDKExceptionCategory.DongleBindingErrorType.KTYPE_RESOLUTION_FAILED.addCauseAndWrapError(throwable,new BindingError(BindingErrorType.KTYPE_RESOLUTION_ERROR, throwable.getMessage(), throwable)));
                        }
                    }
                });
            }

            @Override
            public void onError(Throwable throwable) {
                if (isStopped()) {
                    return;
                }
                StepKType.this.onError(new BindingError(BindingErrorType.KTYPE_RESOLUTION_ERROR, throwable.getMessage(), throwable));
            }
        });
    }

    /**
     * Also reached from the back answer to the model question and the repeat answer to the engine
     * question, so it rebuilds the question from the cached listOfManufacturers with no network
     * call.
     */
    private void postManufacturerQuestion() {
        t("postManufacturerQuestion");

        if (isStopped()) {
            return;
        }
        // Sub-step 1 of 6: with wholeProcessProgress at 0.3 this posts 0.3 * 1 / 6 = 0.05.
        diagnosticsConfigurationManager.postProgressChange(1f * 1.0f * wholeProcessProgress / maxSubSteps);
        // The map keys are the item ids that onUserInput_carManufacturer later matches against
        // listOfManufacturers.
        BindingQuestion bindingQuestion = new BindingQuestion(EBindingQuestionType.CAR_MANUFACTURER, null,
                menuItemsToMap(listOfManufacturers), null);
        diagnosticsConfigurationManager.postNotification(IEventsInterface.Event.BINDING_USER_INPUT, bindingQuestion);
    }


    /**
     * Fetches models for carManufacturerId, so it depends on onUserInput_carManufacturer having
     * set that id; the back answer to the engine question also runs it again.
     */
    private void getCarModel() {
        t("getCarModel");

        if (isStopped()) {
            return;
        }

        ktypeSession.runOnClient(new TApiCallback<KtypeClient>() {

            @Override
            public void onSuccess(KtypeClient client) {
                if (isStopped()) {
                    return;
                }

                // Menu level 2 lists the entries under the chosen manufacturer id; getCarEngine
                // asks for level 3 under the model id.
                client.getKTypeMenuList(bindingConfiguration.getBindingReference(), carManufacturerId,
                        2, userLocale, new TApiCallback<MenuItemsResponse>() {


                            @Override
                            public void onSuccess(MenuItemsResponse apiResponse) {
                                if (isStopped()) {
                                    return;
                                }

                                // Sub-step 3 is posted on any successful reply, even an empty one
                                // that then ends in an error.
                                diagnosticsConfigurationManager.postProgressChange(1f * 3.0f * wholeProcessProgress / maxSubSteps);

                                if (apiResponse != null && Utils.isNotEmpty(apiResponse.getItems())) {
                                    d("models list: " + apiResponse);

                                    listOfModels = apiResponse.getItems();
                                    BindingQuestion bindingQuestion = new BindingQuestion(EBindingQuestionType.CAR_MODEL, null,
                                            menuItemsToMap(listOfModels), null);
                                    diagnosticsConfigurationManager.postNotification(IEventsInterface.Event.BINDING_USER_INPUT, bindingQuestion);

                                } else {
                                    String errMsg = "Empty getKTypeMenuList-2 response: " + apiResponse;
                                    i(errMsg);
                                    StepKType.this.onError(new BindingError(BindingErrorType.KTYPE_RESOLUTION_ERROR, errMsg));
                                }

                            }

                            @Override
                            public void onError(Throwable throwable) {
                                if (isStopped()) {
                                    return;
                                }
                                if (SDKExceptionCategory.NetworkErrorType.isBackend429(throwable)) {
                                    StepKType.this.onError(SDKExceptionCategory.DongleBindingErrorType.BINDING_NOT_ALLOWED_TOO_MANY_REQUESTS.wrapSDKError(
                                            new BindingError(BindingErrorType.LICENSE_POLICY_NOT_ALLOW_REBINDING)));
                                } else {
                                    StepKType.this.onError(SDKExceptionCategory.DongleBindingErrorType.KTYPE_RESOLUTION_FAILED.addCauseAndWrapError(throwable,
                                            new BindingError(BindingErrorType.KTYPE_RESOLUTION_ERROR, throwable.getMessage(), throwable)));
                                }
                            }
                        });
            }

            // Unlike getManufacturers, a failure to obtain the client here is wrapped as
            // KTYPE_RESOLUTION_FAILED.
            @Override
            public void onError(Throwable throwable) {
                if (isStopped()) {
                    return;
                }
                StepKType.this.onError(SDKExceptionCategory.DongleBindingErrorType.KTYPE_RESOLUTION_FAILED.addCauseAndWrapError(throwable,
                        new BindingError(BindingErrorType.KTYPE_RESOLUTION_ERROR, throwable.getMessage(), throwable)));
            }
        });
    }


    /**
     * Fetches engines for carModelId, which onUserInput_carModel sets just before calling this.
     */
    private void getCarEngine() {
        t("getCarEngine");

        if (isStopped()) {
            return;
        }

        ktypeSession.runOnClient(new TApiCallback<KtypeClient>() {
            @Override
            public void onSuccess(KtypeClient client) {
                if (isStopped()) {
                    return;
                }

                client.getKTypeMenuList(bindingConfiguration.getBindingReference(), carModelId,
                        3, userLocale, new TApiCallback<MenuItemsResponse>() {


                            @Override
                            public void onSuccess(MenuItemsResponse apiResponse) {
                                if (isStopped()) {
                                    return;
                                }

                                // Sub-step 5 of 6; with wholeProcessProgress at 0.3 this posts 0.3
                                // * 5 / 6 = 0.25.
                                diagnosticsConfigurationManager.postProgressChange(1f * 5.0f * wholeProcessProgress / maxSubSteps);

                                if (apiResponse != null && Utils.isNotEmpty(apiResponse.getItems())) {
                                    d("models list: " + apiResponse);

                                    listOfEngines = apiResponse.getItems();
                                    BindingQuestion bindingQuestion = new BindingQuestion(EBindingQuestionType.CAR_ENGINE, null,
                                            menuItemsToMap(listOfEngines), null);
                                    diagnosticsConfigurationManager.postNotification(IEventsInterface.Event.BINDING_USER_INPUT, bindingQuestion);

                                } else {
                                    String errMsg = "Empty getKTypeMenuList-3 response: " + apiResponse;
                                    i(errMsg);
                                    StepKType.this.onError(new BindingError(BindingErrorType.KTYPE_RESOLUTION_ERROR, errMsg));
                                }

                            }

                            @Override
                            public void onError(Throwable throwable) {
                                if (isStopped()) {
                                    return;
                                }
                                if (SDKExceptionCategory.NetworkErrorType.isBackend429(throwable)) {
                                    // Here the 429 branch keeps the throwable as cause and
                                    // message, whereas the manufacturer and model calls wrap a
                                    // bare BindingError.
                                    StepKType.this.onError(SDKExceptionCategory.DongleBindingErrorType.BINDING_NOT_ALLOWED_TOO_MANY_REQUESTS.addCauseAndWrapError(throwable,
                                            new BindingError(BindingErrorType.LICENSE_POLICY_NOT_ALLOW_REBINDING, throwable.getMessage(), throwable)));
                                } else {
                                    StepKType.this.onError(SDKExceptionCategory.DongleBindingErrorType.KTYPE_RESOLUTION_FAILED.addCauseAndWrapError(throwable,
                                            new BindingError(BindingErrorType.KTYPE_RESOLUTION_ERROR, throwable.getMessage(), throwable)));
                                }
                            }
                        });
            }

            @Override
            public void onError(Throwable throwable) {
                if (isStopped()) {
                    return;
                }
                StepKType.this.onError(SDKExceptionCategory.DongleBindingErrorType.KTYPE_RESOLUTION_FAILED.addCauseAndWrapError(throwable,
                        new BindingError(BindingErrorType.KTYPE_RESOLUTION_ERROR, throwable.getMessage(), throwable)));
            }
        });
    }


    /**
     * Final lookup that turns the chosen engine id into a kType; a reply with a non-empty kType is
     * the only path to finish.
     */
    private void getKtype() {
        t("getKtype");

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
                    public void onSuccess(KTypeResponse apiResponse) {
                        if (isStopped()) {
                            return;
                        }

                        if (apiResponse != null && !Utils.isNullOrEmpty(apiResponse.getKtype())) {
                            kType = apiResponse.getKtype();
                            // finish prefers this engine code over the one taken from the engine
                            // menu text.
                            kTypeEngineCode = apiResponse.getEngineCode();
                            finish();
                        } else {
                            String errMsg = "Empty kType response: " + apiResponse;
                            i(errMsg);
                            // A reply without a kType is wrapped as KTYPE_RESOLUTION_FAILED rather
                            // than left as a bare KTYPE_RESOLUTION_ERROR like the empty-menu
                            // cases.
                            StepKType.this.onError(SDKExceptionCategory.DongleBindingErrorType.KTYPE_RESOLUTION_FAILED.wrapSDKError(new BindingError(BindingErrorType.KTYPE_RESOLUTION_ERROR)));
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        if (isStopped()) {
                            return;
                        }
                        if (SDKExceptionCategory.NetworkErrorType.isBackend429(throwable)) {
                            StepKType.this.onError(SDKExceptionCategory.DongleBindingErrorType.BINDING_NOT_ALLOWED_TOO_MANY_REQUESTS.addCauseAndWrapError(throwable, new BindingError(BindingErrorType.LICENSE_POLICY_NOT_ALLOW_REBINDING, throwable.getMessage(), throwable)));
                        } else {
                            StepKType.this.onError(SDKExceptionCategory.DongleBindingErrorType.KTYPE_RESOLUTION_FAILED.addCauseAndWrapError(throwable,
                                    new BindingError(BindingErrorType.KTYPE_RESOLUTION_ERROR, throwable.getMessage(), throwable)));
                        }
                    }
                });
            }

            @Override
            public void onError(Throwable throwable) {
                if (isStopped()) {
                    return;
                }
                StepKType.this.onError(SDKExceptionCategory.DongleBindingErrorType.KTYPE_RESOLUTION_FAILED.addCauseAndWrapError(throwable,
                        new BindingError(BindingErrorType.KTYPE_RESOLUTION_ERROR, throwable.getMessage(), throwable)));
            }
        });
    }

    /**
     * Builds a question's answer map: each item with a non-empty id and texts maps its id to its
     * texts joined by " | ", other items are logged and skipped, and null input yields null. For
     * example, texts ["Alpha", "1.6"] become "Alpha | 1.6".
     */
    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    public static Map<String, String> menuItemsToMap(List<MenuItem> menuItems) {
        if (null == menuItems) {
            return null;
        }
        // LinkedHashMap keeps insertion order, which the re-insert below relies on to expose the
        // sorted order; a repeated id overwrites the earlier text.
        Map<String, String> map = new LinkedHashMap<>(menuItems.size());
        for (MenuItem mi : menuItems) {
            if (Utils.isNotEmpty(mi.getId()) &&
                    Utils.isNotEmpty(mi.getTexts())) {
                String value = "";
                // The separator goes between texts only, never after the last one, so a single
                // text is used as is.
                for (int ti = 0; ti < mi.getTexts().size(); ti++) {
                    value += mi.getTexts().get(ti);
                    if (ti < mi.getTexts().size() - 1) {
                        value += " | ";
                    }
                }
                map.put(mi.getId(), value);
            } else {
                MobileLogger.w("DCM", "invalid model item: " + mi);
            }
        }

        List<Map.Entry<String, String>> list = new ArrayList<Map.Entry<String, String>>(map.entrySet());
        // Sorts by the displayed text with String.compareTo, which is case-sensitive, so "Zeta"
        // sorts before "alpha".
        Collections.sort(list, new Comparator<Map.Entry<String, String>>() {
            @Override
            public int compare(Map.Entry<String, String> o1, Map.Entry<String, String> o2) {
                return o1.getValue().compareTo(o2.getValue());
            }
        });

        // Clearing and re-putting in sorted order makes the map iterate alphabetically by label.
        map.clear();
        for (Map.Entry<String, String> e : list) {
            map.put(e.getKey(), e.getValue());
        }
        return map;
    }

    /**
     * Sub-step 2 is posted before the answer is checked, so an empty answer still moves progress
     * before the step fails.
     */
    public void onUserInput_carManufacturer(String answerId) {
        if (isStopped()) {
            return;
        }
        t("onUserInput_carManufacturer");

        diagnosticsConfigurationManager.postProgressChange(1f * 2.0f * wholeProcessProgress / maxSubSteps);
        if (!Utils.isNullOrEmpty(answerId)) {
            carManufacturerId = answerId;

            // The label is the first text of the matching item; if no item matches,
            // carManufacturer keeps its previous value and the model fetch still runs.
            for (MenuItem mi : listOfManufacturers) {
                if (carManufacturerId.equals(mi.getId())) {
                    carManufacturer = mi.getTexts().get(0);
                    break;
                }
            }
            getCarModel();
        } else {
            onError(SDKExceptionCategory.BindingUserInputErrorType.INVALID_BINDING_USER_INPUT.wrapSDKError(
                    new BindingError(BindingErrorType.INPUT_EMPTY_CAR_MANUFACTURER)));
        }
    }

    public void onUserInput_carModel(String answerId) {
        if (isStopped()) {
            return;
        }
        t("onUserInput_carModel");

        if (Utils.isNullOrEmpty(answerId)) {
            onError(SDKExceptionCategory.BindingUserInputErrorType.INVALID_BINDING_USER_INPUT.wrapSDKError(
                    new BindingError(BindingErrorType.INPUT_EMPTY_CAR_MODEL)));
            return;
        }
        // Back re-posts the manufacturer question from the cached list; carManufacturerId stays
        // until a new answer replaces it.
        if ("back".equals(answerId)) {
            postManufacturerQuestion();
            return;
        }

        // Sub-step 4 is posted only for a real model id, after the empty and back checks.
        diagnosticsConfigurationManager.postProgressChange(1f * 4.0f * wholeProcessProgress / maxSubSteps);
        carModelId = answerId;

        for (MenuItem mi : listOfModels) {
            if (carModelId.equals(mi.getId())) {
                carModel = mi.getTexts().get(0);
                break;
            }
        }
        getCarEngine();
    }

    public void onUserInput_carEngine(String answerId) {
        if (isStopped()) {
            return;
        }
        t("onUserInput_carEngine");

        if (Utils.isNullOrEmpty(answerId)) {
            onError(SDKExceptionCategory.BindingUserInputErrorType.INVALID_BINDING_USER_INPUT.wrapSDKError(
                    new BindingError(BindingErrorType.INPUT_EMPTY_CAR_ENGINE)));
            return;
        }
        // Repeat restarts at the manufacturer question, while back refetches the models for the
        // current manufacturer over the network.
        if ("repeat".equals(answerId)) {
            postManufacturerQuestion();
            return;
        }
        if ("back".equals(answerId)) {
            getCarModel();
            return;
        }

        diagnosticsConfigurationManager.postProgressChange(1f * 6.0f * wholeProcessProgress / maxSubSteps);
        carEngineId = answerId;

        // Engine texts are read by position: the first is the engine type, the last is the engine
        // code, and the fifth, if present, is the model year; with four or fewer texts
        // carModelYear keeps its previous value.
        for (MenuItem mi : listOfEngines) {
            if (carEngineId.equals(mi.getId())) {
                carEngineCode = mi.getTexts().get(mi.getTexts().size() - 1);
                carEngineType = mi.getTexts().get(0);
                if (mi.getTexts().size() > 4) {
                    carModelYear = mi.getTexts().get(4);
                }
                break;
            }
        }
        getKtype();
    }

    /**
     * Selections are written only after the kType arrives, so a stop or error earlier in the walk
     * leaves bindingConfiguration untouched by this step.
     */
    private void finish() {
        if (isStopped()) {
            return;
        }
        t("finish");

        bindingConfiguration.setCarManufacturerId(carManufacturerId);
        bindingConfiguration.setCarManufacturer(carManufacturer);
        bindingConfiguration.setCarModelId(carModelId);
        bindingConfiguration.setCarModel(carModel);
        bindingConfiguration.setCarModelYear(carModelYear);
        bindingConfiguration.setCarEngineId(carEngineId);
        bindingConfiguration.setCarEngineType(carEngineType);
        // kTypeEngineCode wins when it is non-empty; otherwise the last text of the chosen engine
        // item is stored.
        bindingConfiguration.setCarEngineCode(!Utils.isNotEmpty(kTypeEngineCode) ? carEngineCode : kTypeEngineCode);
        bindingConfiguration.setkType(kType);

        onSuccess();
    }
}
