package com.solraria.rvd.mobile_sdk.internal.network;

import android.content.Context;
import android.support.annotation.NonNull;

import com.solraria.rvd.mobile_sdk.IEventsInterface;
import com.solraria.rvd.mobile_sdk.TApiCallback;
import com.solraria.rvd.mobile_sdk.internal.SDKApi;
import com.solraria.rvd.mobile_sdk.internal.api.ApiClient;
import com.solraria.rvd.mobile_sdk.internal.api.IClient;
import com.solraria.rvd.mobile_sdk.internal.logs.logging.MobileLogger;
import com.solraria.rvd.mobile_sdk.internal.sdk_configuration.domain.BackEndSessionTokenEntity;

import java.net.URL;

import okhttp3.Interceptor;

/**
 * Base stuff for establishing a session, obtaining a session token, saving/restoring the session, notifying on session state and creating the client
 * Class starts a session with backend (or only creates an offline environment), obtains a token and sets an {@link IClient}
 * <p>
 * methods useful for overloading: {@link #createApiClient}, {@link #createClient}
 */
public abstract class AbstractSession<T extends IClient> {
    public static final String CC = "NET";
    public static final String TAG = "SESSION";
    private TokenProvider tokenProvider;

    protected Context mCtx;
    private boolean postStateChange;
    private T client;
    protected ApiClient apiClient;
    protected URL customAdress;
    //When forceNewToken is true - a new token is obtained on the next session
    private static boolean forceNewToken = false;
    private boolean noAuthMode = false;

    /**
     * Shared by every session instance, so a token read or obtained by one session is reused by
     * all; reads and writes to the repository lock on the class.
     */
    private static BackEndSessionTokenEntity sessionToken;
    /**
     * Static as well: the last state set by any instance, or null before any state was set.
     */
    private static IEventsInterface.Event lastState = null;

    protected AbstractSession(Context ctx) {
        this(ctx, true);
    }

    /**
     * Constructor without custom Address
     *
     * @param ctx             - Context from where the session is called
     * @param postStateChange - indicating if the class should send notifications about session state changes
     */
    protected AbstractSession(Context ctx, boolean postStateChange) {
        this(ctx, postStateChange, null);
    }

    /**
     * Constructor with custom Address; a custom Address disables authentication
     *
     * @param ctx          - Context from where the session is called
     * @param customAdress - custom Address
     */
    protected AbstractSession(Context ctx, URL customAdress) {
        this(ctx, true, customAdress);
    }

    /**
     * Constructor with custom Address
     *
     * @param ctx             - Context from where the session is called
     * @param postStateChange - indicating if the class should send notifications about session state changes
     * @param customAdress    - custom Address
     */
    protected AbstractSession(Context ctx, boolean postStateChange, URL customAdress) {
        // A custom address switches the session to no-auth mode, so no token is fetched and no
        // Bearer header is added.
        if (customAdress != null) {
            this.customAdress = customAdress;
            noAuthMode = true;
        }
        this.mCtx = ctx;
        this.postStateChange = postStateChange;

        tokenProvider = TokenProviderFactory.createDefault();
        // Calls the abstract factory from the constructor, so a subclass implementation runs
        // before the subclass's own fields are initialised.
        apiClient = createApiClient();

        // The stored token is only loaded once per process while the shared token is still null; a
        // missing context skips it.
        if (mCtx != null && sessionToken == null) {
            readSession(mCtx);
        }
    }

    /**
     * Restoring the stored session token
     *
     * @param ctx - context
     */
    private static void readSession(Context ctx) {
        if (ctx != null) {
            synchronized (AbstractSession.class) {
                sessionToken = SDKApi.INSTANCE.getSdkConfigurationRepo().getSessionToken();
            }
        }
    }

    /**
     * Saving sessionToken
     *
     * @param ctx - context
     */
    private static void saveSession(Context ctx) {
        if (ctx != null) {
            synchronized (AbstractSession.class) {
                SDKApi.INSTANCE.getSdkConfigurationRepo().setSessionToken(sessionToken);
            }
        }
    }

    /**
     * forces obtaining a new token on the next session
     */
    public static synchronized void setForceNewToken() {
        MobileLogger.d(CC, null, "DEV_setForceNewToken", TAG);
        forceNewToken = true;
    }

    /**
     * Tries to obtain a token. The stored session token is reused while it is valid and no new token is forced,
     * otherwise a new session token is obtained from the token provider.
     * <p>
     * After we successfully obtain a token, it saves it for future use and a state change is posted (if defined that way).
     *
     * @param callback - callback: TApiCallback
     */
    private void maybeObtainNewToken(@NonNull final TApiCallback<Void> callback) {
        MobileLogger.t(CC, null, "maybeObtainNewToken", TAG);

        // Reloads from the repository each time, so a token saved by another instance or process
        // replaces the in-memory one.
        readSession(mCtx);

        if (!noAuthMode) {
            if (BackEndSessionTokenEntity.isValidSessionToken(sessionToken) && !forceNewToken) {

                // A reused token only reports success while the network is up, but the callback
                // still succeeds offline.
                if (SDKApi.INSTANCE.getNetworkStatus()) {
                    setState(IEventsInterface.Event.AUTHENTICATION_SUCCESS);
                }
                callback.onSuccess(null);

            } else {
                // Cleared before the request, so a failed request does not force another new token
                // next time.
                forceNewToken = false;
                tokenProvider.getToken(new TApiCallback<BackEndSessionTokenEntity>() {
                    @Override
                    public void onSuccess(BackEndSessionTokenEntity newToken) {
                        // The shared token is replaced and persisted before state is posted and
                        // the caller proceeds.
                        sessionToken = newToken;
                        saveSession(mCtx);
                        setState(IEventsInterface.Event.AUTHENTICATION_SUCCESS);
                        callback.onSuccess(null);
                    }

                    @Override
                    public void onError(Throwable t) {
                        MobileLogger.w(CC, null, "Error during obtaining token: " + t, t, TAG);
                        setState(IEventsInterface.Event.AUTHENTICATION_ERROR);
                        callback.onError(t);
                    }
                });
            }
        } else {
            // No-auth mode always succeeds; success is posted only while the network is up.
            if (SDKApi.INSTANCE.getNetworkStatus()) {
                setState(IEventsInterface.Event.AUTHENTICATION_SUCCESS);
            }
            callback.onSuccess(null);
        }
    }

    /**
     * Adds or updates tokens after the ApiClient is created, which will add header with the bearer token.
     */
    private void addOrUpdateAuthToken() {
        if (!noAuthMode) {
            if (apiClient != null) {
                // Reuses an existing MyTokenInterceptor so the header changes in place instead of
                // stacking a second one.
                Interceptor auth = (Interceptor) apiClient.getApiAuthorizations().get("Bearer");
                if (auth != null && auth instanceof MyTokenInterceptor) {
                    ((MyTokenInterceptor) auth).setToken(sessionToken.getAccessToken());
                } else {
                    apiClient.addAuthorization("Bearer", new MyTokenInterceptor(sessionToken.getAccessToken()));
                }
                MobileLogger.d(CC, null, "Setting token", TAG);
            } else {
                MobileLogger.w(CC, null, "Null api client : ", null, TAG);
            }
        } else {
            MobileLogger.d(CC, null, "No auth mode. Skipping getting token", null, TAG);
        }
    }

    public static IEventsInterface.Event getLastState() {
        return lastState;
    }

    /**
     * Saves the state and posts it as a notification if state changes should be posted
     *
     * @param s - an Event to be sent to UI
     */
    private void setState(IEventsInterface.Event s) {
        MobileLogger.d(CC, null, "set state: " + s, TAG);
        lastState = s;
        if (postStateChange) {
            SDKApi.INSTANCE.postNotification(s);
        }
    }

    /**
     * starts a session and obtains session token
     * <p>
     * on success the created client is passed to the callback
     *
     * @param callback - callback, from which the connected client is obtainable
     */
    public void runOnClient(@NonNull final TApiCallback<T> callback) {
        maybeObtainNewToken(new TApiCallback<Void>() {
            @Override
            public void onSuccess(Void response) {
                // The token must be set on the ApiClient before the client is built from it.
                addOrUpdateAuthToken();
                T client = createClient(apiClient);
                callback.onSuccess(client);
            }

            @Override
            public void onError(Throwable t) {
                // Posts the error again, so a token failure reaches listeners twice, once from the
                // provider callback and once here.
                setState(IEventsInterface.Event.AUTHENTICATION_ERROR);
                callback.onError(t);
            }
        });
    }

    /*************************
     *    ABSTRACT METHODS *
     *************************/
    public abstract T createClient(ApiClient client);

    /**
     * Creates {@link ApiClient}
     *
     * @return the created api client
     */
    public abstract ApiClient createApiClient();

}
