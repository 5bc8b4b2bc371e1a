/*
 * Manages the shared back-end session used to build authorized API clients. It checks or fetches a
 * session token, installs it into an ApiClient as an authorization interceptor, then lets a
 * subclass wrap that ApiClient into its own client type. The token, the force-refresh flag and the
 * last authentication state are static, so every session instance of every subclass shares them.
 * The token is reloaded from the SDK configuration repository before each check. Callers use
 * either the blocking getClient or the callback-based runOnClient; both confirm or obtain a token
 * before setting the authorization header.
 */
package com.solraria.rvd.mobile_sdk.internal.network;

import android.content.Context;
import android.support.annotation.NonNull;

import com.solraria.rvd.mobile_sdk.IEventsInterface;
import com.solraria.rvd.mobile_sdk.TApiCallback;
import com.solraria.rvd.mobile_sdk.errors.SDKException;
import com.solraria.rvd.mobile_sdk.internal.SDKApi;
import com.solraria.rvd.mobile_sdk.internal.api.ApiClient;
import com.solraria.rvd.mobile_sdk.internal.api.IClient;
import com.solraria.rvd.mobile_sdk.internal.logger.MobileLogger;

import java.net.URL;

import okhttp3.Interceptor;

/*"set" of objects that need to be managed as a whole (api client + authorization interceptor)
     */
public abstract class AbstractSession<T extends IClient> {
    private static final MobileLogger logger = MobileLogger.forNetworkClient().inClass("ABSTRACT-SESSION");
    private static IEventsInterface.Event lastState = null;
    private static BackEndSessionTokenEntity sessionToken;
    private TokenProvider tokenProvider;
    private static boolean forceNewToken = false;
    private boolean noAuthMode = false;
    private T client;
    private boolean postStateChange;
    protected  URL customAdress;
    protected ApiClient apiClient;
    protected Context mCtx;
    protected AbstractSession(Context ctx, URL url) {
        this(ctx, true, url);
    }

    protected AbstractSession(Context ctx) {
        this(ctx, true);
    }

    protected AbstractSession(Context ctx, boolean postStateChange) {
        this(ctx,postStateChange,null);
    }
    protected AbstractSession(Context ctx, boolean postStateChange, URL customAdress) {
        // Giving a custom URL turns on no-auth mode, in which token checks and header setup are
        // skipped.
        if(customAdress!=null){
            this.customAdress = customAdress;
            noAuthMode = true;
        }
        this.mCtx = ctx;
        this.postStateChange = postStateChange;
        this.tokenProvider = TokenProviderFactory.createDefault();
        // createApiClient is called from this constructor, so a subclass override runs before the
        // subclass's own field initializers.
        apiClient = createApiClient();
        // The stored token is loaded only when no session has yet filled the shared field.
        if (mCtx != null && sessionToken == null) {
            readSession(mCtx);
        }
    }

    private static void readSession(Context context) {
        if (context != null) {
            synchronized (AbstractSession.class) {
                // Reading and writing the shared token lock on the class object, which is the same
                // monitor that the static synchronized setForceNewToken uses.
                sessionToken = SDKApi.INSTANCE.getSdkConfigurationRepo().getSessionToken();
            }
        }
    }

    private static void saveSession(Context context) {
        if (context != null) {
            synchronized (AbstractSession.class) {
                SDKApi.INSTANCE.getSdkConfigurationRepo().setSessionToken(sessionToken);

            }
        }
    }

    /**
     * Method to call when something will require new token to obtain api access.
     */
    public static synchronized void setForceNewToken() {
        logger.atDebug().log("Setting force new token to true.");
        // The flag is shared by all sessions and is cleared by the next token fetch in either
        // maybeObtainNewToken.
        forceNewToken = true;
    }

    /**
     * Method to ensure that new token is obtained if current one is not valid.
     *
     * @param callback callback to notify about maybe obtaining new token operation status
     */
    public void maybeObtainNewToken(@NonNull final TApiCallback<Void> callback) {
        logger.atTrace().log("Maybe obtain new token");
        readSession(mCtx);
        if(!noAuthMode) {
            if (BackEndSessionTokenEntity.isValidSessionToken(sessionToken) && !forceNewToken) {
                // A valid cached token is reused. The success state is posted only when the
                // network is available, but the callback succeeds either way.
                if (SDKApi.INSTANCE.isNetworkAvailable()) {
                    setState(IEventsInterface.Event.AUTHENTICATION_SUCCESS);
                }
                callback.onSuccess(null);
            } else {
                /* session is invalid or new is forced, let's obtain new token */
                forceNewToken = false;
                tokenProvider.getToken(new TApiCallback<BackEndSessionTokenEntity>() {
                    @Override
                    public void onSuccess(BackEndSessionTokenEntity newToken) {
                        // The new token replaces the shared one and is persisted before the
                        // success state and the callback fire.
                        sessionToken = newToken;
                        saveSession(mCtx);
                        setState(IEventsInterface.Event.AUTHENTICATION_SUCCESS);
                        callback.onSuccess(null);
                    }

                    @Override
                    public void onError(Throwable e) {
                        logger.atWarning().withCause(e).log("Error during obtaining token.");
                        setState(IEventsInterface.Event.AUTHENTICATION_ERROR);
                        callback.onError(e);
                    }
                });
            }
        }else {
            if (SDKApi.INSTANCE.isNetworkAvailable()) {
                setState(IEventsInterface.Event.AUTHENTICATION_SUCCESS);
            }
            callback.onSuccess(null);
        }
    }

    /**
     * Will prepare authorization interceptor for current api client. Requires {@link
     * #maybeObtainNewToken(TApiCallback)} to be invoked beforehand.
     * set updated apiClient
     */
    private void addOrUpdateAuthToken(boolean useDataTransmissionToken) {
        if(!noAuthMode) {
            if (apiClient != null) {
                String authorizationString;
                if(useDataTransmissionToken){
                    // The data transmission token is sent as-is, while the access token gets a
                    // Bearer prefix. Both read sessionToken, so this step must run after a token
                    // step has filled it.
                    authorizationString = sessionToken.getDataTransmissionToken();
                }else{
                    authorizationString = "Bearer " + sessionToken.getAccessToken();
                }
                // An interceptor already registered under the Bearer key is updated in place, so
                // repeated calls change the header value instead of adding another interceptor.
                Interceptor authenticationInterceptor = apiClient.getApiAuthorizations().get("Bearer");
                if (authenticationInterceptor != null && authenticationInterceptor instanceof AuthorizationInterceptor) {
                    ((AuthorizationInterceptor) authenticationInterceptor).setAuthorizationString(authorizationString);
                } else {
                    apiClient.addAuthorization("Bearer", new AuthorizationInterceptor(authorizationString));
                }
                logger.atDebug().log("Setting token.");
            } else {
                logger.atWarning().log("Null api client.");
            }
        }else {
            logger.atDebug().log("No authorization mode. Skipping getting token");
        }
    }

    public static IEventsInterface.Event getLastState(){
        return lastState;
    }

    private void setState(IEventsInterface.Event state) {
        logger.atDebug().log("Set session state: ", state);
        lastState = state;
        // lastState is recorded for every session, but the notification is posted only for
        // sessions built with postStateChange.
        if(postStateChange) SDKApi.INSTANCE.postNotification(state);
    }

    /**
     * Used to create and/or initialize all of tools needed for subsequent calls to server in any
     * given Api.
     */
    public T getClient() throws SDKException {
        // The order matters: the token must be confirmed before the header is built from it, and
        // the client is created last so that it uses the updated ApiClient.
        maybeObtainNewToken();
        addOrUpdateAuthToken(false);
        return createClient(apiClient);
    }

    /**
     * Method to ensure that new token is obtained
     */
    private void maybeObtainNewToken() throws SDKException {
        logger.atTrace().log("Maybe obtaining new token.");
        readSession(mCtx);
        if(!noAuthMode) {
            if (BackEndSessionTokenEntity.isValidSessionToken(sessionToken) && !forceNewToken) {
                if (SDKApi.INSTANCE.isNetworkAvailable()) {
                    setState(IEventsInterface.Event.AUTHENTICATION_SUCCESS);
                }
            } else {
            /* session is invalid or new is forced, let's obtain new token */
                forceNewToken = false;
                // The error state is posted before the blocking fetch and replaced by success only
                // after the token is saved, so if getToken throws, the last state stays
                // AUTHENTICATION_ERROR.
                setState(IEventsInterface.Event.AUTHENTICATION_ERROR);
                sessionToken = tokenProvider.getToken();
                saveSession(mCtx);
                setState(IEventsInterface.Event.AUTHENTICATION_SUCCESS);
            }
        }else {
            if (SDKApi.INSTANCE.isNetworkAvailable()) {
                setState(IEventsInterface.Event.AUTHENTICATION_SUCCESS);
            }
        }
    }

    public void runOnClient(final boolean useDataTransmissionToken, @NonNull final TApiCallback<T> callback) {
        maybeObtainNewToken(new TApiCallback<Void>() {
            @Override
            public void onSuccess(Void ignore) {
                addOrUpdateAuthToken(useDataTransmissionToken);

                callback.onSuccess(createClient(apiClient));
            }

            @Override
            public void onError(Throwable e) {
                // A failed token step posts the error state here as well, then passes the failure
                // to the caller without creating a client.
                setState(IEventsInterface.Event.AUTHENTICATION_ERROR);
                callback.onError(e);
            }
        });
    }
    public void runOnClient(@NonNull final TApiCallback<T> callback) {
        // The default uses the access token with the Bearer prefix.
        runOnClient(false, callback);
    }

    public abstract T createClient(ApiClient apiClient);
    public abstract ApiClient createApiClient();
    public BackEndSessionTokenEntity getSessionToken(){
        return sessionToken;
    }
}
