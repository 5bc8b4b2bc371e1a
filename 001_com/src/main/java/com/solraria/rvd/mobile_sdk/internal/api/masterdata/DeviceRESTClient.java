/*
 * Implements DeviceClient's asynchronous device, license, vehicle, firmware and country operations
 * by delegating to a Retrofit DeviceApi service built from an ApiClient for the master-data
 * service. Each public method builds a Retrofit Call from its arguments and enqueues it, so the
 * method returns before the request finishes. The outcome is later forwarded to the caller's
 * TApiCallback: a received value goes to onSuccess and a throwable goes to onError. The only
 * shared state is the api field, set once in the constructor and reused by every method. A null
 * callback is accepted everywhere; the request is still sent and its outcome is dropped.
 */
package com.solraria.rvd.mobile_sdk.internal.api.masterdata;

import android.content.Context;

import com.solraria.rvd.mobile_sdk.TApiCallback;
import com.solraria.rvd.mobile_sdk.internal.api.AbstractClient;
import com.solraria.rvd.mobile_sdk.internal.api.ApiClient;
import com.solraria.rvd.mobile_sdk.internal.api.ApiClientFactory;
import com.solraria.rvd.mobile_sdk.internal.api.RetrofitCallback;
import com.solraria.rvd.mobile_sdk.internal.api.ServiceType;
import com.solraria.rvd.mobile_sdk.internal.api.masterdata.model.ApplicationItem;
import com.solraria.rvd.mobile_sdk.internal.api.masterdata.model.Country;
import com.solraria.rvd.mobile_sdk.internal.api.masterdata.model.Device;
import com.solraria.rvd.mobile_sdk.internal.api.masterdata.model.DeviceApplication;
import com.solraria.rvd.mobile_sdk.internal.api.masterdata.model.Empty;
import com.solraria.rvd.mobile_sdk.internal.api.masterdata.model.FirmwareCompatibilityList;
import com.solraria.rvd.mobile_sdk.internal.api.masterdata.model.FirmwareVersion;
import com.solraria.rvd.mobile_sdk.internal.api.masterdata.model.LicenseItem;
import com.solraria.rvd.mobile_sdk.internal.api.masterdata.model.LicensePolicyDocumentLocation;
import com.solraria.rvd.mobile_sdk.internal.api.masterdata.model.LicensePolicyItem;
import com.solraria.rvd.mobile_sdk.internal.api.masterdata.model.LogLevel;
import com.solraria.rvd.mobile_sdk.internal.api.masterdata.model.VehicleApplicationList;
import com.solraria.rvd.mobile_sdk.internal.api.masterdata.model.VehicleDetail;
import com.solraria.rvd.mobile_sdk.internal.api.masterdata.model.VehicleEcuList;
import com.solraria.rvd.mobile_sdk.internal.api.masterdata.model.VehicleWithApplication;

import java.util.List;

import retrofit2.Call;

/**
 * Class, implementing {@link DeviceClient}, using Swagger-codegen generated REST API client.
 */
class DeviceRESTClient extends AbstractClient implements DeviceClient {
    /**
     * Service created from the same ApiClient that is handed to setApiClient. It is assigned only
     * in the constructor, so every request made through this instance goes through that one
     * client.
     */
    private DeviceApi api;

    /**
     * Passes a null client, which makes the two-argument constructor build a master-data client
     * from the context.
     */
    DeviceRESTClient(Context ctx) {
        this(ctx, null);
    }

    /**
     * ctx is used only when apiClient is null; a supplied client is used as given.
     */
    DeviceRESTClient(Context ctx, ApiClient apiClient) {
        if (apiClient == null) {
            apiClient = ApiClientFactory.createApiClient(ctx, ServiceType.MASTER_DATA);
        }
        // Registers the chosen client with AbstractClient, so the base class and api refer to the
        // same client instance.
        setApiClient(apiClient);
        // Builds the DeviceApi service once here, so the request methods never rebuild it.
        api = apiClient.createService(DeviceApi.class);
    }

    /**
     * The serial, ECU list and ifMatch value are passed to DeviceApi unchanged. The result type is
     * Void, so a success carries no data and onSuccess can only receive null.
     */
    @Override
    public void addEcusToDevice(String serial, VehicleEcuList body, String ifMatch, final TApiCallback<Void> callback) {
        // Creating the Call sends nothing; the request starts only when enqueue is called on the
        // next line.
        Call<Void> call = api.addEcusToDevice(serial, body, ifMatch);
        // enqueue returns at once and the request runs asynchronously. The outcome is handed over
        // through this RetrofitCallback's onResponse2 or onFailure2, so code after enqueue must
        // not expect a result.
        call.enqueue(new RetrofitCallback<Void>() {
            @Override
            public void onResponse2(Void value) {
                // The null check lets callers ignore the result; without it a null callback would
                // throw a NullPointerException inside the response handler.
                if (callback != null) {
                    callback.onSuccess(value);
                }
            }
            @Override
            public void onFailure2(Throwable t) {
                // The throwable is passed on as received, without wrapping or logging.
                if (callback != null) {
                    callback.onError(t);
                }
            }
        });
    }

    /**
     * The device serial, application identification and eTVersion are sent as given. With a Void
     * result, success is signalled only by onSuccess being called with null.
     */
    @Override
    public void assignDeviceToApplication(String deviceSerialNumber, String applicationUserVisibleIdentification, String eTVersion, final TApiCallback<Void> callback) {
        Call<Void> call = api.assignDeviceToApplication(deviceSerialNumber, applicationUserVisibleIdentification, eTVersion);
        call.enqueue(new RetrofitCallback<Void>() {
            @Override
            public void onResponse2(Void value) {
                if (callback != null) {
                    callback.onSuccess(value);
                }
            }
            @Override
            public void onFailure2(Throwable t) {
                if (callback != null) {
                    callback.onError(t);
                }
            }
        });
    }

    /**
     * Delivers the LicenseItem response body for the given serial to onSuccess.
     */
    @Override
    public void createLicenseForDevice(String deviceSerial, final TApiCallback<LicenseItem> callback) {
        Call<LicenseItem> call = api.createLicenseForDevice(deviceSerial);
        call.enqueue(new RetrofitCallback<LicenseItem>() {
            @Override
            public void onResponse2(LicenseItem value) {
                if (callback != null) {
                    callback.onSuccess(value);
                }
            }
            @Override
            public void onFailure2(Throwable t) {
                if (callback != null) {
                    callback.onError(t);
                }
            }
        });
    }

    /**
     * Follows the same pattern as addEcusToDevice: a request body plus an ifMatch value passed
     * through unchanged, and a Void result.
     */
    @Override
    public void createVehicleForDevice(String deviceSerial, VehicleWithApplication body, String ifMatch, final TApiCallback<Void> callback) {
        Call<Void> call = api.createVehicleForDevice(deviceSerial, body, ifMatch);
        call.enqueue(new RetrofitCallback<Void>() {
            @Override
            public void onResponse2(Void value) {
                if (callback != null) {
                    callback.onSuccess(value);
                }
            }
            @Override
            public void onFailure2(Throwable t) {
                if (callback != null) {
                    callback.onError(t);
                }
            }
        });
    }

    /**
     * Takes a user-visible identification rather than a serial number. The List of ApplicationItem
     * is forwarded without copying or filtering.
     */
    @Override
    public void getApplicationsForDevice(String userVisibleIdentification, final TApiCallback<List<ApplicationItem>> callback) {
        Call<List<ApplicationItem>> call = api.getApplicationsForDevice(userVisibleIdentification);
        call.enqueue(new RetrofitCallback<List<ApplicationItem>>() {
            @Override
            public void onResponse2(List<ApplicationItem> value) {
                if (callback != null) {
                    callback.onSuccess(value);
                }
            }
            @Override
            public void onFailure2(Throwable t) {
                if (callback != null) {
                    callback.onError(t);
                }
            }
        });
    }

    /**
     * accountLegalEntity is passed to DeviceApi alongside the serial to select the license.
     */
    @Override
    public void getCurrentLicenseForDevice(String deviceSerial, String accountLegalEntity, final TApiCallback<LicenseItem> callback) {
        Call<LicenseItem> call = api.getCurrentLicenseForDevice(deviceSerial, accountLegalEntity);
        call.enqueue(new RetrofitCallback<LicenseItem>() {
            @Override
            public void onResponse2(LicenseItem value) {
                if (callback != null) {
                    callback.onSuccess(value);
                }
            }
            @Override
            public void onFailure2(Throwable t) {
                if (callback != null) {
                    callback.onError(t);
                }
            }
        });
    }

    /**
     * Fetches a single Device by its serial number; the Device object arrives in onSuccess.
     */
    @Override
    public void getDevice(String deviceSerialNumber, final TApiCallback<Device> callback) {
        Call<Device> call = api.getDevice(deviceSerialNumber);
        call.enqueue(new RetrofitCallback<Device>() {
            @Override
            public void onResponse2(Device value) {
                if (callback != null) {
                    callback.onSuccess(value);
                }
            }
            @Override
            public void onFailure2(Throwable t) {
                if (callback != null) {
                    callback.onError(t);
                }
            }
        });
    }

    /**
     * Takes a single identifier named device and forwards the DeviceApplication received for it.
     */
    @Override
    public void getDeviceApplication(String device, final TApiCallback<DeviceApplication> callback) {
        Call<DeviceApplication> call = api.getDeviceApplication(device);
        call.enqueue(new RetrofitCallback<DeviceApplication>() {
            @Override
            public void onResponse2(DeviceApplication value) {
                if (callback != null) {
                    callback.onSuccess(value);
                }
            }
            @Override
            public void onFailure2(Throwable t) {
                if (callback != null) {
                    callback.onError(t);
                }
            }
        });
    }

    /**
     * Returns a VehicleApplicationList, not a VehicleEcuList, so the type read back differs from
     * the body type accepted by addEcusToDevice.
     */
    @Override
    public void getEcusForDevice(String deviceSerial, final TApiCallback<VehicleApplicationList> callback) {
        Call<VehicleApplicationList> call = api.getEcusForDevice(deviceSerial);
        call.enqueue(new RetrofitCallback<VehicleApplicationList>() {
            @Override
            public void onResponse2(VehicleApplicationList value) {
                if (callback != null) {
                    callback.onSuccess(value);
                }
            }
            @Override
            public void onFailure2(Throwable t) {
                if (callback != null) {
                    callback.onError(t);
                }
            }
        });
    }

    /**
     * Sends a LogLevel body for the device. The response is typed as the Empty model rather than
     * Void, unlike putFirmwareVersion.
     */
    @Override
    public void putLogLevel(String deviceSerial, LogLevel body, final TApiCallback<Empty> callback) {
        Call<Empty> call = api.putLogLevel(deviceSerial, body);
        call.enqueue(new RetrofitCallback<Empty>() {
            @Override
            public void onResponse2(Empty value) {
                if (callback != null) {
                    callback.onSuccess(value);
                }
            }
            @Override
            public void onFailure2(Throwable t) {
                if (callback != null) {
                    callback.onError(t);
                }
            }
        });
    }

    /**
     * The language argument is passed through together with the serial.
     */
    @Override
    public void getLatestFirmwareCompatibilityByDevice(String deviceSerialNumber, String language, final TApiCallback<FirmwareCompatibilityList> callback) {
        Call<FirmwareCompatibilityList> call = api.getLatestFirmwareCompatibilityByDevice(deviceSerialNumber, language);
        call.enqueue(new RetrofitCallback<FirmwareCompatibilityList>() {
            @Override
            public void onResponse2(FirmwareCompatibilityList value) {
                if (callback != null) {
                    callback.onSuccess(value);
                }
            }
            @Override
            public void onFailure2(Throwable t) {
                if (callback != null) {
                    callback.onError(t);
                }
            }
        });
    }

    /**
     * Returns a List of policies for the serial, whereas getLicensePolicyForDevice returns one
     * item selected with accountLegalEntity.
     */
    @Override
    public void getLicensePoliciesForDevice(String deviceSerial, final TApiCallback<List<LicensePolicyItem>> callback) {
        Call<List<LicensePolicyItem>> call = api.getLicensePoliciesForDevice(deviceSerial);
        call.enqueue(new RetrofitCallback<List<LicensePolicyItem>>() {
            @Override
            public void onResponse2(List<LicensePolicyItem> value) {
                if (callback != null) {
                    callback.onSuccess(value);
                }
            }
            @Override
            public void onFailure2(Throwable t) {
                if (callback != null) {
                    callback.onError(t);
                }
            }
        });
    }

    /**
     * Only obtains a LicensePolicyDocumentLocation; this class uploads no document itself.
     */
    @Override
    public void getLicensePolicyDocumentUploadUrl(String deviceSerial, final TApiCallback<LicensePolicyDocumentLocation> callback) {
        Call<LicensePolicyDocumentLocation> call = api.getLicensePolicyDocumentUploadUrl(deviceSerial);
        call.enqueue(new RetrofitCallback<LicensePolicyDocumentLocation>() {
            @Override
            public void onResponse2(LicensePolicyDocumentLocation value) {
                if (callback != null) {
                    callback.onSuccess(value);
                }
            }
            @Override
            public void onFailure2(Throwable t) {
                if (callback != null) {
                    callback.onError(t);
                }
            }
        });
    }

    /**
     * The single-item counterpart of getLicensePoliciesForDevice, narrowed by accountLegalEntity.
     */
    @Override
    public void getLicensePolicyForDevice(String deviceSerial, String accountLegalEntity, final TApiCallback<LicensePolicyItem> callback) {
        Call<LicensePolicyItem> call = api.getLicensePolicyForDevice(deviceSerial, accountLegalEntity);
        call.enqueue(new RetrofitCallback<LicensePolicyItem>() {
            @Override
            public void onResponse2(LicensePolicyItem value) {
                if (callback != null) {
                    callback.onSuccess(value);
                }
            }
            @Override
            public void onFailure2(Throwable t) {
                if (callback != null) {
                    callback.onError(t);
                }
            }
        });
    }

    /**
     * Forwards the VehicleDetail received for the given serial.
     */
    @Override
    public void getVehicleForDevice(String deviceSerial, final TApiCallback<VehicleDetail> callback) {
        Call<VehicleDetail> call = api.getVehicleForDevice(deviceSerial);
        call.enqueue(new RetrofitCallback<VehicleDetail>() {
            @Override
            public void onResponse2(VehicleDetail value) {
                if (callback != null) {
                    callback.onSuccess(value);
                }
            }
            @Override
            public void onFailure2(Throwable t) {
                if (callback != null) {
                    callback.onError(t);
                }
            }
        });
    }

    /**
     * The only method here without a device argument; it still goes through the same api instance
     * and the same callback forwarding.
     */
    @Override
    public void getCountries(final TApiCallback<List<Country>> callback) {
        Call<List<Country>> call = api.getCountries();
        call.enqueue(new RetrofitCallback<List<Country>>() {
            @Override
            public void onResponse2(List<Country> value) {
                if (callback != null) {
                    callback.onSuccess(value);
                }
            }
            @Override
            public void onFailure2(Throwable t) {
                if (callback != null) {
                    callback.onError(t);
                }
            }
        });
    }

    /**
     * The FirmwareVersion array is handed to DeviceApi as the request body, and the result is
     * Void.
     */
    @Override
    public void putFirmwareVersion(String deviceSerial, FirmwareVersion[] body, final TApiCallback<Void> callback) {
        Call<Void> call = api.putFirmwareVersion(deviceSerial, body);
        call.enqueue(new RetrofitCallback<Void>() {
            @Override
            public void onResponse2(Void value) {
                if (callback != null) {
                    callback.onSuccess(value);
                }
            }
            @Override
            public void onFailure2(Throwable t) {
                if (callback != null) {
                    callback.onError(t);
                }
            }
        });
    }
}
