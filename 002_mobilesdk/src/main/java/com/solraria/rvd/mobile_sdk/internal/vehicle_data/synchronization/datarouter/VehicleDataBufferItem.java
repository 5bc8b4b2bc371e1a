/*
 * Holds one buffered piece of vehicle data and turns it into upload payloads. The content is a
 * single byte array, a list of byte arrays or a GPS location, together with a timestamp and a
 * type. The type enum does the conversion: each constant overrides getVehicleDataAsPayload and
 * reads the item's private fields directly, so the constructor used must fill the field that the
 * chosen type reads. Encrypted types wrap their raw bytes as base64 text with a tag. Plain types
 * decode a live reading or DTC codes, and the GPS type fans one location out into a payload per
 * non-null reading.
 */
package com.solraria.rvd.mobile_sdk.internal.vehicle_data.synchronization.datarouter;

import com.solraria.rvd.mobile_sdk.GpsLocation;
import com.solraria.rvd.mobile_sdk.internal.logger.MobileLogger;
import com.solraria.rvd.mobile_sdk.internal.logic.response.GetLiveReadingResponse;
import com.solraria.rvd.mobile_sdk.internal.utils.AndroidUtils;
import com.solraria.rvd.mobile_sdk.internal.vehicle_data.synchronization.datarouter.model.VehicleDataDtcItem;
import com.solraria.rvd.mobile_sdk.internal.vehicle_data.synchronization.datarouter.model.VehicleDataDtcNumericItem;
import com.solraria.rvd.mobile_sdk.internal.vehicle_data.synchronization.datarouter.model.VehiclePayload;
import com.solraria.rvd.mobile_sdk.internal.vehicle_data.synchronization.mds.DTCItemInterpreter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class VehicleDataBufferItem implements DataRouterBuffer.BufferedItem {
    private static final MobileLogger logger = MobileLogger.forVehicleData().inClass("VehicleData-BufferItem");

    /**
     * Shared by every conversion to format epoch milliseconds with millisecond precision and a
     * colon-separated zone offset such as +01:00; Joda formatters are immutable, so one static
     * instance can serve all items.
     */
    private static final DateTimeFormatter dateFormatter = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZZ");

    /**
     * Tags placed in typeOfEncryptedData so the receiver can tell which kind of data each
     * ciphertext holds; each of the four ENCRYPTED_* constants uses its own tag.
     */
    private static final String ENCRYPTED_LIVE_READING_TAG = "para";
    private static final String ENCRYPTED_DTC_NUMERIC_TAG = "dtcn";
    private static final String ENCRYPTED_DTC_PENDING_TAG = "dtcp";
    private static final String ENCRYPTED_DTC_STORED_TAG = "dtcs";


    /**
     * Stays null for items built from a GpsLocation. Every non-GPS conversion prints it through
     * the formatter, and unboxing a null Long there throws NullPointerException, so those types
     * need a non-null value.
     */
    private Long timestamp;
    /**
     * Chooses which conversion runs and which of the three content fields it reads.
     */
    private VehicleDataBufferItemType itemType;
    private byte[] bytes;
    private List<byte[]> arraysOfBytes;
    private GpsLocation gpsLocation;

    /**
     * Leaves bytes, arraysOfBytes and timestamp null; GPS_LOCATION takes its time from the
     * location itself instead.
     */
    public VehicleDataBufferItem(GpsLocation gpsLocation) {
        this.gpsLocation = gpsLocation;
        this.itemType = VehicleDataBufferItemType.GPS_LOCATION;
    }

    /**
     * Meant for DTC_NUMERIC, the only type that reads arraysOfBytes; every other type reads bytes,
     * which this constructor leaves null.
     */
    public VehicleDataBufferItem(List<byte[]> arraysOfBytes, Long timestamp, VehicleDataBufferItemType itemType) {
        this.arraysOfBytes = arraysOfBytes;
        this.timestamp = timestamp;
        this.itemType = itemType;
    }

    /**
     * Used for the encrypted types, LIVE_READING, DTC_STORED and DTC_PENDING, which all read
     * bytes.
     */
    public VehicleDataBufferItem(byte[] bytes, Long timestamp, VehicleDataBufferItemType itemType) {
        this.bytes = bytes;
        this.timestamp = timestamp;
        this.itemType = itemType;
    }

    /**
     * Widens without sign extension: (short) 0xFF88 is -120 as a short, but masking with 0xFFFF
     * yields 65416.
     */
    private static int toUnsignedInt(final short s) {
        return s & 0xFFFF;
    }

    /**
     * Returns a mutable one-element ArrayList, so single-payload types hand back the same
     * collection type as the multi-payload GPS conversion.
     */
    private static Collection<VehiclePayload> wrapInCollection(VehiclePayload payload) {
        Collection<VehiclePayload> payloadItems = new ArrayList<VehiclePayload>();
        payloadItems.add(payload);
        return payloadItems;
    }

    /**
     * An empty list is returned only when a constructor was given a null type; otherwise the
     * result is whatever the type's own conversion builds.
     */
    public Collection<VehiclePayload> getVehicleDataAsPayload() {
        if (itemType != null) {
            return itemType.getVehicleDataAsPayload(this);
        }
        return new ArrayList<>();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;

        if (o == null || getClass() != o.getClass())
            return false;

        VehicleDataBufferItem that = (VehicleDataBufferItem) o;

        // Only timestamp, type and the contents of bytes are compared; arraysOfBytes and
        // gpsLocation are ignored. So two GPS items, both with null timestamp and bytes, are equal
        // whatever their locations, and DTC_NUMERIC items with the same timestamp are equal
        // whatever their lists.
        return Objects.equals(timestamp, that.timestamp) &&
                itemType == that.itemType &&
                Arrays.equals(bytes, that.bytes);
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares, with bytes hashed by content, so
        // equal items get equal hash codes.
        int result = Objects.hash(timestamp, itemType);
        result = 31 * result + Arrays.hashCode(bytes);
        return result;
    }

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("VehicleDataBufferItem{");
        // Prints only the byte count, or "null", never the bytes themselves, and leaves out the
        // list and the location.
        sb.append("bytes.length='").append(bytes == null ? "null" : (bytes.length + "")).append('\'');
        sb.append(", timestamp=").append(timestamp);
        sb.append(", type=").append(itemType);
        sb.append('}');
        return sb.toString();
    }

    public VehicleDataBufferItemType getItemType() {
        return itemType;
    }

    /**
     * Implemented separately by each VehicleDataBufferItemType constant, which lets the type pick
     * the conversion without a switch.
     */
    private interface VehicleDataCollectionConvertible {
        Collection<VehiclePayload> getVehicleDataAsPayload(VehicleDataBufferItem bufferItem);
    }

    /**
     * Each code is written into a GPS payload's keyType to identify which reading the payload
     * carries.
     */
    private enum GpsLocationKey {
        latitude(0xFE02),
        longitude(0xFE03),
        altitude(0xFE04),
        direction(0xFE05),
        speed(0xFE0D),
        numberOfSatellites(0xFE16),
        horizontalAccuracy(0xFE17),
        verticalAccuracy(0xFE18);

        public final int code;

        GpsLocationKey(int code) {
            this.code = code;
        }
    }

    /**
     * Each code is written into a GPS payload's unit field next to the matching key.
     */
    private enum GpsLocationUnit {
        degree(0x0D),
        meter(0x88),
        metersPerSecond(0x7F),
        counts(0x39);

        public final int code;

        GpsLocationUnit(int code) {
            this.code = code;
        }
    }

    /**
     * Each constant overrides the conversion for its kind of data. The boolean passed to each
     * constant sets isEncrypted, and it is true only for the four ENCRYPTED_* constants.
     */
    public enum VehicleDataBufferItemType implements VehicleDataCollectionConvertible {
        ENCRYPTED_LIVE_READING(true) {
            @Override
            public Collection<VehiclePayload> getVehicleDataAsPayload(VehicleDataBufferItem bufferItem) {
                // The device never decodes encrypted data; it sends the bytes as base64
                // cipheredText together with a formatted timestamp and the live-reading tag.
                // ENCRYPTED_DTC_NUMERIC, ENCRYPTED_DTC_PENDING and ENCRYPTED_DTC_STORED differ
                // from this constant only in their tag.
                VehiclePayload encryptedPayloadItem = new VehiclePayload();
                String base64EncodedBytes = AndroidUtils.base64_encode(bufferItem.bytes);
                encryptedPayloadItem.setCipheredText(base64EncodedBytes);
                encryptedPayloadItem.setTimestamp(dateFormatter.print(bufferItem.timestamp));
                encryptedPayloadItem.setTypeOfEncryptedData(ENCRYPTED_LIVE_READING_TAG);
                return wrapInCollection(encryptedPayloadItem);
            }
        },
        ENCRYPTED_DTC_NUMERIC(true) {
            @Override
            public Collection<VehiclePayload> getVehicleDataAsPayload(VehicleDataBufferItem bufferItem) {
                VehiclePayload encryptedPayloadItem = new VehiclePayload();
                String base64EncodedBytes = AndroidUtils.base64_encode(bufferItem.bytes);
                encryptedPayloadItem.setCipheredText(base64EncodedBytes);
                encryptedPayloadItem.setTimestamp(dateFormatter.print(bufferItem.timestamp));
                encryptedPayloadItem.setTypeOfEncryptedData(ENCRYPTED_DTC_NUMERIC_TAG);
                return wrapInCollection(encryptedPayloadItem);
            }
        },
        ENCRYPTED_DTC_PENDING(true) {
            @Override
            public Collection<VehiclePayload> getVehicleDataAsPayload(VehicleDataBufferItem bufferItem) {
                VehiclePayload encryptedPayloadItem = new VehiclePayload();
                String base64EncodedBytes = AndroidUtils.base64_encode(bufferItem.bytes);
                encryptedPayloadItem.setCipheredText(base64EncodedBytes);
                encryptedPayloadItem.setTimestamp(dateFormatter.print(bufferItem.timestamp));
                encryptedPayloadItem.setTypeOfEncryptedData(ENCRYPTED_DTC_PENDING_TAG);
                return wrapInCollection(encryptedPayloadItem);
            }
        },
        ENCRYPTED_DTC_STORED(true) {
            @Override
            public Collection<VehiclePayload> getVehicleDataAsPayload(VehicleDataBufferItem bufferItem) {
                VehiclePayload encryptedPayloadItem = new VehiclePayload();
                String base64EncodedBytes = AndroidUtils.base64_encode(bufferItem.bytes);
                encryptedPayloadItem.setCipheredText(base64EncodedBytes);
                encryptedPayloadItem.setTimestamp(dateFormatter.print(bufferItem.timestamp));
                encryptedPayloadItem.setTypeOfEncryptedData(ENCRYPTED_DTC_STORED_TAG);
                return wrapInCollection(encryptedPayloadItem);
            }
        },
        LIVE_READING(false) {
            @Override
            public Collection<VehiclePayload> getVehicleDataAsPayload(VehicleDataBufferItem bufferItem) {
                VehiclePayload payloadItem = new VehiclePayload();
                // A live reading must be exactly 9 bytes long; any other length yields an empty
                // collection and logs nothing. A null bytes array throws at .length.
                if (bufferItem.bytes.length != 9) {
                    return new ArrayList<>();
                }
                // The record parsed from the 9 bytes supplies the key ID and the value string. Its
                // unit id, a short, is widened as unsigned, and its decimal places become the
                // payload's accuracy.
                GetLiveReadingResponse.LiveReadingRecord liveReadingRecord = GetLiveReadingResponse.LiveReadingRecord.fromParams(bufferItem.bytes);
                payloadItem.setTimestamp(dateFormatter.print(bufferItem.timestamp));
                payloadItem.setKeyType(liveReadingRecord.liveReadingID);
                payloadItem.setValue(liveReadingRecord.getValueAsString());
                payloadItem.setUnit(toUnsignedInt(liveReadingRecord.units.id));
                payloadItem.setAccuracy(liveReadingRecord.decimalPlaces);
                return wrapInCollection(payloadItem);
            }
        },
        DTC_STORED(false) {
            @Override
            public Collection<VehiclePayload> getVehicleDataAsPayload(VehicleDataBufferItem bufferItem) {
                // Sets only the stored side of the DTC item, leaving pending unset. It always
                // yields one payload, even when the interpreter returns no codes, unlike
                // DTC_NUMERIC.
                VehicleDataDtcItem storedItem = new VehicleDataDtcItem();
                VehiclePayload dtcStoredPayload = new VehiclePayload();
                storedItem.setStored(DTCItemInterpreter.interpretLevel1ItemsFrom(bufferItem.bytes));
                dtcStoredPayload.setDtcs(storedItem);
                dtcStoredPayload.setTimestamp(dateFormatter.print(bufferItem.timestamp));
                return wrapInCollection(dtcStoredPayload);
            }
        },
        DTC_PENDING(false) {
            @Override
            public Collection<VehiclePayload> getVehicleDataAsPayload(VehicleDataBufferItem bufferItem) {
                // Mirrors DTC_STORED but fills the pending side; it still returns one payload even
                // when the interpreter returns no codes.
                VehicleDataDtcItem pendingItem = new VehicleDataDtcItem();
                VehiclePayload dtcPendingPayload = new VehiclePayload();
                pendingItem.setPending(DTCItemInterpreter.interpretLevel1ItemsFrom(bufferItem.bytes));
                dtcPendingPayload.setDtcs(pendingItem);
                dtcPendingPayload.setTimestamp(dateFormatter.print(bufferItem.timestamp));
                return wrapInCollection(dtcPendingPayload);
            }
        },
        DTC_NUMERIC(false) {
            @Override
            public Collection<VehiclePayload> getVehicleDataAsPayload(VehicleDataBufferItem bufferItem) {
                VehicleDataDtcItem numericItem = new VehicleDataDtcItem();
                VehiclePayload dtcNumericPayload = new VehiclePayload();
                // Decodes the list of byte arrays; when no codes come back, the result is an empty
                // collection rather than a payload with an empty numeric list.
                List<VehicleDataDtcNumericItem> codes = DTCItemInterpreter.interpretItemsFrom(bufferItem.arraysOfBytes);
                if (!codes.isEmpty()) {
                    numericItem.setNumeric(codes);
                    dtcNumericPayload.setDtcs(numericItem);
                    dtcNumericPayload.setTimestamp(dateFormatter.print(bufferItem.timestamp));
                    return wrapInCollection(dtcNumericPayload);
                }
                return new ArrayList<>();
            }
        },
        /**
         * Bitmapped is currently unsupported.
         */
        @Deprecated
        DTC_BITMAPPED(false) {
            @Override
            public Collection<VehiclePayload> getVehicleDataAsPayload(VehicleDataBufferItem bufferItem) {
                // Logs a warning and then throws a RuntimeException, so any caller converting a
                // DTC_BITMAPPED item gets the exception instead of a collection.
                logger.atWarning().log("Trying to get unsupported item type: ", this);
                throw new RuntimeException("Trying to get unsupported item type: " + this);
            }
        },
        GPS_LOCATION(false) {
            @Override
            public Collection<VehiclePayload> getVehicleDataAsPayload(VehicleDataBufferItem bufferItem) {
                // A null location yields an empty collection. Otherwise each non-null reading adds
                // one payload, so the result holds zero to eight payloads.
                Collection<VehiclePayload> items = new ArrayList<>();
                if (bufferItem.gpsLocation == null) {
                    return items;
                }
                // The item's own timestamp is not used here. All payloads from one location share
                // the location's timestamp, or the current time in milliseconds when the location
                // has none.
                long timestamp = bufferItem.gpsLocation.getTimestamp() == null ? DateTime.now().getMillis() : bufferItem.gpsLocation.getTimestamp();

                // Each reading follows the same pattern: its key code, its unit code, the value
                // via String.valueOf and the shared timestamp. For example, a location with only
                // latitude and longitude set yields exactly two payloads, both with the degree
                // unit, in that order.
                if (bufferItem.gpsLocation.getLatitudeInDegrees() != null) {
                    VehiclePayload payloadLatitude = new VehiclePayload();
                    payloadLatitude.setKeyType(GpsLocationKey.latitude.code);
                    payloadLatitude.setUnit(GpsLocationUnit.degree.code);
                    payloadLatitude.setValue(String.valueOf(bufferItem.gpsLocation.getLatitudeInDegrees()));
                    payloadLatitude.setTimestamp(dateFormatter.print(timestamp));
                    items.add(payloadLatitude);
                }
                if (bufferItem.gpsLocation.getLongitudeInDegrees() != null) {
                    VehiclePayload payloadLongitude = new VehiclePayload();
                    payloadLongitude.setKeyType(GpsLocationKey.longitude.code);
                    payloadLongitude.setUnit(GpsLocationUnit.degree.code);
                    payloadLongitude.setValue(String.valueOf(bufferItem.gpsLocation.getLongitudeInDegrees()));
                    payloadLongitude.setTimestamp(dateFormatter.print(timestamp));
                    items.add(payloadLongitude);
                }
                if (bufferItem.gpsLocation.getAltitudeInMeters() != null) {
                    VehiclePayload payloadAltitude = new VehiclePayload();
                    payloadAltitude.setKeyType(GpsLocationKey.altitude.code);
                    payloadAltitude.setUnit(GpsLocationUnit.meter.code);
                    payloadAltitude.setValue(String.valueOf(bufferItem.gpsLocation.getAltitudeInMeters()));
                    payloadAltitude.setTimestamp(dateFormatter.print(timestamp));
                    items.add(payloadAltitude);
                }
                if (bufferItem.gpsLocation.getDirectionInDegrees() != null) {
                    VehiclePayload payloadDirection = new VehiclePayload();
                    payloadDirection.setKeyType(GpsLocationKey.direction.code);
                    payloadDirection.setUnit(GpsLocationUnit.degree.code);
                    payloadDirection.setValue(String.valueOf(bufferItem.gpsLocation.getDirectionInDegrees()));
                    payloadDirection.setTimestamp(dateFormatter.print(timestamp));
                    items.add(payloadDirection);
                }

                // Speed is the only reading sent with the meters-per-second unit.
                if (bufferItem.gpsLocation.getSpeedInMetersPerSecond() != null) {
                    VehiclePayload payloadSpeed = new VehiclePayload();
                    payloadSpeed.setKeyType(GpsLocationKey.speed.code);
                    payloadSpeed.setUnit(GpsLocationUnit.metersPerSecond.code);
                    payloadSpeed.setValue(String.valueOf(bufferItem.gpsLocation.getSpeedInMetersPerSecond()));
                    payloadSpeed.setTimestamp(dateFormatter.print(timestamp));
                    items.add(payloadSpeed);
                }
                // The satellite count goes out with the counts unit, unlike the physical readings.
                if (bufferItem.gpsLocation.getNumberOfSatellites() != null) {
                    VehiclePayload payloadSatellites = new VehiclePayload();
                    payloadSatellites.setKeyType(GpsLocationKey.numberOfSatellites.code);
                    payloadSatellites.setUnit(GpsLocationUnit.counts.code);
                    payloadSatellites.setValue(String.valueOf(bufferItem.gpsLocation.getNumberOfSatellites()));
                    payloadSatellites.setTimestamp(dateFormatter.print(timestamp));
                    items.add(payloadSatellites);
                }
                // Vertical accuracy is given in meters and uses the meter unit, while horizontal
                // accuracy below is read in degrees and sent with the degree unit.
                if (bufferItem.gpsLocation.getVerticalAccuracyInMeters() != null) {
                    VehiclePayload payloadVerticalAccuracy = new VehiclePayload();
                    payloadVerticalAccuracy.setKeyType(GpsLocationKey.verticalAccuracy.code);
                    payloadVerticalAccuracy.setUnit(GpsLocationUnit.meter.code);
                    payloadVerticalAccuracy.setValue(String.valueOf(bufferItem.gpsLocation.getVerticalAccuracyInMeters()));
                    payloadVerticalAccuracy.setTimestamp(dateFormatter.print(timestamp));
                    items.add(payloadVerticalAccuracy);
                }
                if (bufferItem.gpsLocation.getHorizontalAccuracyInDegrees() != null) {
                    VehiclePayload payloadHorizontalAccuracy = new VehiclePayload();
                    payloadHorizontalAccuracy.setKeyType(GpsLocationKey.horizontalAccuracy.code);
                    payloadHorizontalAccuracy.setUnit(GpsLocationUnit.degree.code);
                    payloadHorizontalAccuracy.setValue(String.valueOf(bufferItem.gpsLocation.getHorizontalAccuracyInDegrees()));
                    payloadHorizontalAccuracy.setTimestamp(dateFormatter.print(timestamp));
                    items.add(payloadHorizontalAccuracy);
                }
                return items;
            }
        };

        /**
         * Fixed for each constant when the enum is created and never changed afterwards.
         */
        private boolean isEncrypted;

        VehicleDataBufferItemType(boolean isEncrypted) {
            this.isEncrypted = isEncrypted;
        }

        public boolean isEncrypted() {
            return isEncrypted;
        }
    }
}
