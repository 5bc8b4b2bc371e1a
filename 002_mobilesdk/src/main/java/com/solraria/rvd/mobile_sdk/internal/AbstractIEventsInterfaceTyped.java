package com.solraria.rvd.mobile_sdk.internal;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.solraria.rvd.mobile_sdk.Callback;
import com.solraria.rvd.mobile_sdk.CollectionMode;
import com.solraria.rvd.mobile_sdk.IEventsInterface;
import com.solraria.rvd.mobile_sdk.IEventsInterface.Event;
import com.solraria.rvd.mobile_sdk.IEventsInterfaceType;
import com.solraria.rvd.mobile_sdk.IEventsInterfaceTyped;
import com.solraria.rvd.mobile_sdk.RvdApi;
import com.solraria.rvd.mobile_sdk.RvdIntentService;
import com.solraria.rvd.mobile_sdk.errors.SDKException;

import java.lang.reflect.Method;

/**
 * Typed reimplementation of <strong>IEventInterface</strong> <br/>
 * <br/><br/>
 * In order to implement listener, one has to call:
 * {@link #bindSDK(Callback callback, CollectionMode CollectionMode , Context context)}} inside proper activity in body of oncreate() method and inside onDestroy() {@link #unbindSDK(RvdApi)}}}
 */
public abstract class AbstractIEventsInterfaceTyped implements IEventsInterface.IEventListener{

    /**
     * Indicates if SDKService was bound by current Interface Implementation
     */
    private boolean isSDKServiceBound;

    /**
     * connection instance for service
     */
    private ServiceConnection mServiceConnection;

    /**
     * {@link android.content.Context}
     */
    private Context context;


    /**
     * Delegates the unified {@link IEventsInterface.IEventListener} notification to {@link #onNotificationEvent(Event, Object)}
     * @param event
     * @param msg
     */
    @Override
    public final void onNotification(@NonNull IEventsInterface.Event event, @Nullable Object msg) {
        // Any SDKException raised by the typed handler is printed and dropped here, so it never
        // reaches the SDK that delivered the notification.
        try{
            onNotificationEvent(event, msg);
        } catch (SDKException e) {
            e.printStackTrace();
        }
    }

    /**
     * Typed reimplementation of {@link IEventsInterface.IEventListener}
     * @param event
     * @param msg
     * @throws SDKException
     */
    protected abstract void onNotificationEvent(@NonNull Event event, @Nullable Object msg) throws SDKException;

    /**
     * Custom Callback supplying typed object
     * @param <T>
     */
    public interface Process<T>{
        void onSuccess(T t);
    }

    /**
     * Helper method intended to reduce casts mess
     * @param msg - object that we understand that is typed
     * @param c - class of object
     * @param process {@link Process callback}
     * @throws SDKException
     */
    protected final void process(Object msg, Class c, Process process) throws SDKException {
        // A null message is passed straight to the callback without any class check, so onSuccess
        // must accept null.
        if(msg!=null){
            // The check uses isInstance, so subclasses of c are accepted too.
            if(c.isInstance(msg)){
                process.onSuccess(msg);
            } else {
                throwWrongClassException(msg, c);
            }
        } else {
            process.onSuccess(null);
        }
    }

    /**
     *  Exception thrown in case of incorrect class details
     * @param msg
     * @param c
     */
    protected final void throwWrongClassException(Object msg, Class c){
        // Calls toString on msg, which is non-null here because process only calls this for a
        // non-null message.
        throw new IllegalArgumentException("Object:"+msg.toString()+"is wrong class:"+msg.getClass().getSimpleName()+", expected: "+c.getSimpleName());
    }

    /**
     * Exception thrown in case the received event does not match the expected one
     */
    protected final void throwWrongEventException(Event received, Event expected){
        throw new IllegalArgumentException("Event:"+received+"is wrong, expected: "+expected.name());
    }

    /**
     * Checks if the correct event is being used
     * @param event
     * @param method
     * @param params
     */
    protected final void checkEventMatch(@NonNull Event event, String method, Class...params){
        try {
            // The method is looked up only among those declared directly on IEventsInterfaceTyped,
            // with exactly these parameter types; inherited methods are not found.
            Method abstractEvent = IEventsInterfaceTyped.class.getDeclaredMethod(method,params);

            // If the method has no IEventsInterfaceType annotation, introspection is null and the
            // next line throws NullPointerException.
            IEventsInterfaceType introspection = abstractEvent.getAnnotation(IEventsInterfaceType.class);
            IEventsInterface.Event expected = introspection.event();
            if(event!=expected){
                throwWrongEventException(event, expected);
            }

        } catch (NoSuchMethodException e) {
            // An unknown method name or signature is only printed, so the event goes through
            // unchecked.
            e.printStackTrace();
        }
    }

    /**
     * This method allows binding service and initialize SDK
     *
     * @param callback - callback that will inform about status of initializion
     * @param mode - VDC which will run SDK
     * @param context
     */
    public void bindSDK(final Callback<RvdApi> callback, final CollectionMode mode, final Context context) {
        // The context is kept for unbindSDK, which must unbind with the same context that was used
        // to bind.
        this.context = context;
        mServiceConnection = new ServiceConnection() {
            /**
             * Called by the system once the service is bound
             * @param className
             * @param rawBinder
             */
            @Override
            public void onServiceConnected(ComponentName className, IBinder rawBinder) {
                CollectionMode vdcMode = mode;
                RvdIntentService.LocalBinder binder = (RvdIntentService.LocalBinder) rawBinder;
                // The cast assumes the service runs in the same process and returns its
                // LocalBinder; a binder from another process would make the cast fail.
                mDeviceService = binder.getService();
                // The bound flag is already set when bindService succeeds, so unbindSDK may be
                // called before this callback arrives.
                isSDKServiceBound = true;

                // SDK initialisation starts only after the service is connected; its result
                // reaches the caller through the callback, not through bindSDK.
                mDeviceService.initSDK(vdcMode, callback);

                Log.d("SDK", "onServiceConnected");
            }

            /**
             * Called by the system when the connection to the service is lost
             * @param name
             */
            @Override
            public void onServiceDisconnected(ComponentName name) {
                Log.d("SDK", "onServiceDisconnected: " + name);
                // The binding stays registered after a lost connection, so the flag is kept and a
                // later unbindSDK still unbinds.
            }
        };

        //bind the service to allow stopping of the service by context
        isSDKServiceBound = context.bindService(new Intent(context, RvdIntentService.class), mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    private RvdIntentService mDeviceService;

    /**
     * If service was bindSDK will allow correct unbindSDK according to context
     *
     * @exception IllegalStateException if service was not even bound by context
     */
    public void unbindSDK(RvdApi sdk) throws IllegalStateException {
        // Unbinding when the service is not bound is reported as an error instead of being
        // ignored.
        if (isSDKServiceBound) {
            try {
                context.unbindService(mServiceConnection);
                // remove event listener
                sdk.removeNotificationListener(this);
            } finally {
                // The flag is cleared even if unbindService or removing the listener throws, so a
                // second call throws IllegalStateException.
                isSDKServiceBound = false;
            }
        } else {
            throw new IllegalStateException("Sdk is not bound already");
        }
    }
}
