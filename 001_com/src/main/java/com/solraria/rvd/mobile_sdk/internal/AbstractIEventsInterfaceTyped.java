/*
 * Base listener that sends SDK event notifications to a typed handler and manages the binding to
 * SDKIntentService. onNotification forwards each event to the subclass's onNotificationEvent. That
 * handler's helpers check that a payload has the expected class and that an event matches the one
 * declared on an IEventsInterfaceTyped method, and they throw CriticalError otherwise. bindSDK
 * must run before unbindSDK, because it stores the Context and ServiceConnection that unbindSDK
 * reuses and sets the bound flag that unbindSDK checks.
 */
package com.solraria.rvd.mobile_sdk.internal;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.solraria.rvd.mobile_sdk.IEventsInterface;
import com.solraria.rvd.mobile_sdk.IEventsInterfaceType;
import com.solraria.rvd.mobile_sdk.IEventsInterfaceTyped;
import com.solraria.rvd.mobile_sdk.ISDKApi;
import com.solraria.rvd.mobile_sdk.SDKIntentService;
import com.solraria.rvd.mobile_sdk.TApiCallback;
import com.solraria.rvd.mobile_sdk.errors.SDKExceptionCategory;

import java.lang.reflect.Method;

public abstract class AbstractIEventsInterfaceTyped implements IEventsInterface.IEventListener{
    /**
     * Context given to bindSDK and used by unbindSDK to unbind, so it stays null until bindSDK
     * runs.
     */
    private Context context;
    /**
     * Service instance taken from the local binder, set only once onServiceConnected fires.
     */
    private SDKIntentService mDeviceService;
    /**
     * Set from bindService's return value and again on connection, and cleared by unbindSDK.
     */
    private boolean isSDKServiceBound;
    /**
     * Kept from bindSDK because unbindService needs the same connection object.
     */
    private ServiceConnection mServiceConnection;



    @Override
    public final void onNotification(@NonNull IEventsInterface.Event event, @Nullable Object msg) {
        try {
            onNotificationEvent(event, msg);
        } catch (SDKExceptionCategory.CriticalError e) {
            e.printStackTrace();
        }
    }

    protected abstract void onNotificationEvent(@NonNull IEventsInterface.Event event, @Nullable Object msg) throws SDKExceptionCategory.CriticalError;

    protected interface Process<T> {
        void onSuccess(T returnValue);
}


    /**
     * Passes msg to process.onSuccess when it is null or an instance of c, and throws
     * WRONG_OBJECT_CLASS otherwise; with c = Float.class, 0.5f calls onSuccess(0.5f) while a
     * String throws.
     */
    protected final void process(Object msg, Class c, Process process) throws SDKExceptionCategory.CriticalError {
        if (msg != null) {
            if (c.isInstance(msg)) {
                process.onSuccess(msg);
            } else {
                throwWrongClassException(msg, c);
            }
        } else {
            process.onSuccess(null);
        }
   }

    /**
     * o must be non-null, because the message calls o.toString() and o.getClass().
     */
    protected final void throwWrongClassException(Object o, Class c) throws SDKExceptionCategory.CriticalError {
        throw SDKExceptionCategory.CriticalErrorType.WRONG_OBJECT_CLASS.addCauseAndGetSDKException(
                new IllegalStateException(
                        "Object:" + o.toString()
                        + "is wrong class:" + o.getClass().getSimpleName()
                        + ", expected: " + c.getSimpleName()
                )
        );
    }

    protected final void throwWrongEventException(IEventsInterface.Event event, IEventsInterface.Event expectedEvent) throws SDKExceptionCategory.CriticalError {
        throw SDKExceptionCategory.CriticalErrorType.WRONG_EVENT.addCauseAndGetSDKException(
                new IllegalStateException(
                        "Event:" + event
                                + "is wrong, expected: " + expectedEvent.name()
                )
        );
    }


    /**
     * Looks up methodName with the given parameter types on IEventsInterfaceTyped and reads its
     * IEventsInterfaceType annotation. It throws WRONG_EVENT when the annotated event differs from
     * event; an unknown method name is only printed, and no exception follows.
     */
    protected final void checkEventMatch(@NonNull IEventsInterface.Event event, String methodName, Class ... params) throws SDKExceptionCategory.CriticalError {
        try {
            Method m = IEventsInterfaceTyped.class.getDeclaredMethod(methodName, params);
            IEventsInterfaceType annotation = m.getAnnotation(IEventsInterfaceType.class);
            IEventsInterface.Event methodEvent = annotation.event();
            if (event!=methodEvent) {
                throwWrongEventException(methodEvent, event);
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
    }


    /**Binds {@link SDKIntentService} and initializes the sdk once the service is connected.
     * @param debugLoggingEnabled debug flag passed to the sdk initialization
     */
    public void bindSDK(final TApiCallback<ISDKApi> callback, final ISDKApi.VDCMode mode, Boolean debugLoggingEnabled, Context context) {
        this.context = context;
        mServiceConnection = new ServiceConnection() {
            public void onServiceConnected(ComponentName className, IBinder service) {
                ISDKApi.VDCMode myMode = mode;

                // The cast requires the bound service to return an SDKIntentService.LocalBinder;
                // any other binder throws ClassCastException.
                SDKIntentService.LocalBinder binder = (SDKIntentService.LocalBinder) service;

                mDeviceService = binder.getService();
                isSDKServiceBound = true;

                // Initialization waits for the connection, so it runs in this callback after
                // bindSDK has already returned.
                mDeviceService.initSDK(myMode, callback, debugLoggingEnabled);
                Log.d("SDK", "onServiceConnected");
            }

            public void onServiceDisconnected(ComponentName name) {
                Log.d("SDK", "onServiceDisconnected: " + name);
                // The binding stays registered after a lost connection, so the flag is kept and a
                // later unbindSDK still unbinds.
            }
        };
        // The flag shows whether the bind request was accepted, before any connection exists; if
        // bindService returns false, a later unbindSDK throws IllegalStateException.
        isSDKServiceBound = context.bindService(new Intent(context, SDKIntentService.class), mServiceConnection, Context.BIND_AUTO_CREATE);
   }

    /**
     * Throws IllegalStateException if the service was never bound or is already unbound;
     * otherwise the flag is cleared even when unbinding or listener removal throws.
     */
    public void unbindSDK(ISDKApi isdkApi) throws IllegalStateException {
        if (isSDKServiceBound) {
            try {
                context.unbindService(mServiceConnection);
                // Runs only if unbindService did not throw.
                isdkApi.removeNotificationListener(this);
            } finally {
                isSDKServiceBound = false;
            }
        } else {
            throw new IllegalStateException("Sdk is not bound already");
        }
    }

}
