package com.solraria.rvd.mobile_sdk;

import android.content.Context;
import android.support.annotation.NonNull;

import com.solraria.rvd.mobile_sdk.internal.SDKApi;
import com.solraria.rvd.mobile_sdk.internal.vehicle_data.synchronization.datarouter.DataRouterBuffer;
import com.solraria.rvd.mobile_sdk.internal.vehicle_data.synchronization.datarouter.DataRouterConfiguration;

/**
 * Singleton class containing configurable parameters affecting SDK internals.
 * These parameters are read mostly from SDK side and changes has effect only if no SDK is instantiated,
 * called on uninitialized SDK or in conjunction with SDK re-initialization.
 *
 */
public class Configuration {
	/**
	 * Created eagerly when the class loads, so instance() needs no synchronization.
	 */
	private static final Configuration instance = new Configuration(); 

    /** Class implementing setters **/
    private final Write changer;
	
	/**
	 * Access point to {@link Configuration} control methods
	 * @return {@link Configuration} singleton
	 */
	public static Configuration instance(){
		return instance;
	}

    private Configuration() {
        changer = new Write();
    }

    /** Access point to {@link Configuration} control methods which change {@link Configuration} with immediate effect. */
    public Write onUnitializedSdk(@NonNull Context context){
        // Checked explicitly because NonNull is only an annotation and does not stop a null at
        // runtime.
        if(context == null){
            throw new IllegalArgumentException("Context can't be null!");
        }
        // Changes are only allowed before initialization; afterwards this throws instead of
        // returning the writer.
        if(SDKApi.INSTANCE.isInitialized()){
            throw new IllegalStateException("Called on already initialized SDK!");
        }
        // Always the same Write object, so chained calls share one writer.
        return changer;
    }

    public class Write {
        /**
         * Change size of vehicle data buffer for storing collected data.
         * {@link Configuration} is changed immediately without SDK re-initialization.
         * @param bufferSizeInBytes New buffer size in bytes
         *
         * @return {@link Configuration.Write}
         */
        public Write setVehicleBufferSizeInBytes(int bufferSizeInBytes) {
            // Writes straight into the persisted data router configuration, with no range check on
            // the size.
            DataRouterConfiguration.read().setBufferSizeInBytes(bufferSizeInBytes);
            // Must follow the size change so the old buffer file, sized for the old capacity, is
            // not reused.
            DataRouterBuffer.deleteBufferFile(); // delete old file which is container for old buffer
            return this;
        }

        /**
         * Change packet size used for communication with DS storage.
         * {@link Configuration} is changed immediately without SDK re-initialization.
         * @param vehiclePackageSize packet size for communication with DS.
         *
         * @return {@link Configuration.Write}
         */
        public Write setVehiclePackageSize(int vehiclePackageSize) {
            // A count of buffer items per send package, not a size in bytes.
            DataRouterConfiguration.read().setBufferItemsCountPerSendPackage(vehiclePackageSize);
            return this;
        }
    }

    /**
     * Gets a size of buffer for live readings
     * @return Buffer size
     */
    public int getVehicleBufferSizeInBytes() {
        // The getters are not guarded and can be called whether or not the SDK is initialized.
        return DataRouterConfiguration.read().getBufferSizeInBytes();
    }

    /**
     * Get packet size used for communication with DS storage.
     * @return Packet size
     */
    public int getVehiclePackageSize() {
        return DataRouterConfiguration.read().getBufferItemsCountPerSendPackage();
    }

}
