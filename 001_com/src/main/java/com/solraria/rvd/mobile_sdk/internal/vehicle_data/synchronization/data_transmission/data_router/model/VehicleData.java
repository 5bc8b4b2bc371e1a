/*
 * Gson-mapped model of one vehicle data message: top-level identity and version strings, a list of
 * plain payload items, an optional encrypted block holding encrypted payload items, and a map of
 * accuracies keyed by item key. Both item classes implement PayloadItem, so code that takes a
 * PayloadItem can handle either kind and read each one's text through getBytesValue. Each plain
 * item's accuracy is kept on the item in a transient field and reaches the serialized output only
 * after setAccuraciesUsingPayladData copies it into the top-level map. For the accuracies to be
 * sent, that call must come after the payload list is filled and before the object is serialized.
 * Numeric and Bitmapped entries are grouped under an item's dtcs field.
 */
package com.solraria.rvd.mobile_sdk.internal.vehicle_data.synchronization.data_transmission.data_router.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.List;

@SuppressWarnings("unused")
public class VehicleData {

    /**
     * Maps an item's keyType to that item's accuracy; Gson writes the Integer keys as JSON member
     * names in string form. Stays null unless set directly or filled by
     * setAccuraciesUsingPayladData, and Gson's default settings skip null fields on output.
     */
    @SerializedName("accuracies")
    @Expose
    private HashMap<Integer, Byte> accuracies;
    @SerializedName("device_serial")
    @Expose
    private String deviceSerial;
    @SerializedName("encrypted")
    @Expose
    private VehicleData.VehicleDataEncrypted vehicleDataEncrypted;
    /**
     * Plain items; when this stays null, setAccuraciesUsingPayladData does nothing and the key is
     * left out of the JSON under Gson's default null handling.
     */
    @SerializedName("payload")
    @Expose
    private List<VehicleData.VehicleDataPayloadItem> payload = null;
    @SerializedName("cov_release")
    @Expose
    private String covRelease;
    @SerializedName("vin")
    @Expose
    private String vin;
    @SerializedName("tick_in_millis")
    @Expose
    private Integer tickInMillis;
    @SerializedName("vd_version")
    @Expose
    private String vdVersion;
    @SerializedName("customer")
    @Expose
    private String customer;
    @SerializedName("application")
    @Expose
    private String application;

    public String getApplication() {
        return application;
    }

    public void setApplication(String application) {
        this.application = application;
    }

    public HashMap<Integer, Byte> getAccuracies() {
        return accuracies;
    }

    public void setAccuracies(HashMap<Integer, Byte> accuracies) {
        this.accuracies = accuracies;
    }

    public String getDeviceSerial() {
        return deviceSerial;
    }

    public void setDeviceSerial(String deviceSerial) {
        this.deviceSerial = deviceSerial;
    }

    public VehicleData.VehicleDataEncrypted getVehicleDataEncrypted() {
        return vehicleDataEncrypted;
    }

    public void setVehicleDataEncrypted(VehicleData.VehicleDataEncrypted vehicleDataEncrypted) {
        this.vehicleDataEncrypted = vehicleDataEncrypted;
    }

    public List<VehicleData.VehicleDataPayloadItem> getPayload() {
        return payload;
    }

    public void setPayload(List<VehicleData.VehicleDataPayloadItem> payload) {
        this.payload = payload;
    }

    public String getCovRelease() {
        return covRelease;
    }

    public void setCovRelease(String covRelease) {
        this.covRelease = covRelease;
    }

    public String getVin() {
        return vin;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

    public Integer getTickInMillis() {
        return tickInMillis;
    }

    public void setTickInMillis(Integer tickInMillis) {
        this.tickInMillis = tickInMillis;
    }

    public String getVdVersion() {
        return vdVersion;
    }

    public void setVdVersion(String vdVersion) {
        this.vdVersion = vdVersion;
    }

    public String getCustomer() {
        return customer;
    }

    public void setCustomer(String customer) {
        this.customer = customer;
    }

    /** Method used to set the accuracies map from the payload */
    public void setAccuraciesUsingPayladData() {

        // A null payload returns early and leaves any existing accuracies map untouched rather
        // than clearing it.
        if (this.payload == null) {

            return;
        }

        // A fresh map replaces the old one, so entries from an earlier call or from setAccuracies
        // are dropped, not merged.
        this.accuracies = new HashMap<>();

        for (VehicleData.VehicleDataPayloadItem payloadItem : this.payload) {

            // Items missing either a key or an accuracy are skipped; put overwrites, so when two
            // items share a key the later one in list order wins. Example: items (k=5, accuracy
            // 3), (k=5, accuracy 7), (k=null, accuracy 1) give the map {5=7}.
            if (payloadItem.getKeyType() != null &&
                    payloadItem.getAccuracy() != null) {

                this.accuracies.put(payloadItem.getKeyType(), payloadItem.getAccuracy());
            }
        }

        // An empty result becomes null, so a payload with no usable accuracies produces no
        // accuracies key at all rather than an empty JSON object.
        if (this.accuracies.isEmpty()) {

            this.accuracies = null;
        }
    }

    @Override
    public String toString() {
        // Debug string built field by field; nested objects and lists print through their own
        // toString, so the whole tree of items and dtcs entries appears in one line.
        final StringBuffer sb = new StringBuffer("VehicleData{");
        sb.append("accuracies=").append(accuracies);
        sb.append(", deviceSerial='").append(deviceSerial).append('\'');
        sb.append(", vehicleDataEncrypted=").append(vehicleDataEncrypted);
        sb.append(", payload=").append(payload);
        sb.append(", covRelease='").append(covRelease).append('\'');
        sb.append(", vin='").append(vin).append('\'');
        sb.append(", tickInMillis=").append(tickInMillis);
        sb.append(", vdVersion='").append(vdVersion).append('\'');
        sb.append(", customer='").append(customer).append('\'');
        sb.append('}');
        return sb.toString();
    }

    /**
     * Entry type for the bitmapped list in VehicleDataPayloadItemDtcs; rs is held as text while
     * ecu and rq are integers, each stored under the short JSON key shown.
     */
    public static class Bitmapped {

        @SerializedName("rs")
        @Expose
        private String rs;
        @SerializedName("ecu")
        @Expose
        private Integer ecu;
        @SerializedName("rq")
        @Expose
        private Integer rq;

        public String getRs() {
            return rs;
        }

        public void setRs(String rs) {
            this.rs = rs;
        }

        public Integer getEcu() {
            return ecu;
        }

        public void setEcu(Integer ecu) {
            this.ecu = ecu;
        }

        public Integer getRq() {
            return rq;
        }

        public void setRq(Integer rq) {
            this.rq = rq;
        }

        @Override
        public String toString() {
            final StringBuffer sb = new StringBuffer("Bitmapped{");
            sb.append("rs='").append(rs).append('\'');
            sb.append(", ecu=").append(ecu);
            sb.append(", rq=").append(rq);
            sb.append('}');
            return sb.toString();
        }
    }

    /**
     * Value of an item's dtcs field, holding two lists, either of which may be null and is then
     * omitted from the JSON under Gson's default settings.
     */
    public static class VehicleDataPayloadItemDtcs {

        @SerializedName("numeric")
        @Expose
        private List<VehicleData.Numeric> numeric = null;
        @SerializedName("bitmapped")
        @Expose
        private List<VehicleData.Bitmapped> bitmapped = null;

        public List<VehicleData.Numeric> getNumeric() {
            return numeric;
        }

        public void setNumeric(List<VehicleData.Numeric> numeric) {
            this.numeric = numeric;
        }

        public List<VehicleData.Bitmapped> getBitmapped() {
            return bitmapped;
        }

        public void setBitmapped(List<VehicleData.Bitmapped> bitmapped) {
            this.bitmapped = bitmapped;
        }

        @Override
        public String toString() {
            final StringBuffer sb = new StringBuffer("VehicleDataPayloadItemDtcs{");
            sb.append("numeric=").append(numeric);
            sb.append(", bitmapped=").append(bitmapped);
            sb.append('}');
            return sb.toString();
        }
    }

    /**
     * Value of the top-level encrypted field: an encryption string next to a list of encrypted
     * items stored under the key payload inside this object, so it sits apart from the top-level
     * payload key that holds plain items.
     */
    public static class VehicleDataEncrypted {

        @SerializedName("encryption")
        @Expose
        private String encryption;
        @SerializedName("payload")
        @Expose
        private List<VehicleData.VehicleDataEncryptedPayloadItem> vehicleDataEncryptedPayloadItem = null;

        public String getEncryption() {
            return encryption;
        }

        public void setEncryption(String encryption) {
            this.encryption = encryption;
        }

        public List<VehicleData.VehicleDataEncryptedPayloadItem> getVehicleDataEncryptedPayloadItem() {
            return vehicleDataEncryptedPayloadItem;
        }

        public void setVehicleDataEncryptedPayloadItem(List<VehicleData.VehicleDataEncryptedPayloadItem> vehicleDataEncryptedPayloadItem) {
            this.vehicleDataEncryptedPayloadItem = vehicleDataEncryptedPayloadItem;
        }

        @Override
        public String toString() {
            final StringBuffer sb = new StringBuffer("VehicleDataEncrypted{");
            sb.append("encryption='").append(encryption).append('\'');
            sb.append(", vehicleDataEncryptedPayloadItem=").append(vehicleDataEncryptedPayloadItem);
            sb.append('}');
            return sb.toString();
        }
    }

    /**
     * Entry type for the numeric list in VehicleDataPayloadItemDtcs; every field except flt is an
     * Integer, and any of them may be null when absent from the JSON.
     */
    public static class Numeric {

        @SerializedName("sta")
        @Expose
        private Integer sta;
        @SerializedName("ecu")
        @Expose
        private Integer ecu;
        @SerializedName("pid")
        @Expose
        private Integer pid;
        @SerializedName("typ")
        @Expose
        private Integer typ;
        @SerializedName("flt")
        @Expose
        private String flt;

        public Integer getSta() {
            return sta;
        }

        public void setSta(Integer sta) {
            this.sta = sta;
        }

        public Integer getEcu() {
            return ecu;
        }

        public void setEcu(Integer ecu) {
            this.ecu = ecu;
        }

        public Integer getPid() {
            return pid;
        }

        public void setPid(Integer pid) {
            this.pid = pid;
        }

        public Integer getTyp() {
            return typ;
        }

        public void setTyp(Integer typ) {
            this.typ = typ;
        }

        public String getFlt() {
            return flt;
        }

        public void setFlt(String flt) {
            this.flt = flt;
        }

        @Override
        public String toString() {
            final StringBuffer sb = new StringBuffer("Numeric{");
            sb.append("sta=").append(sta);
            sb.append(", ecu=").append(ecu);
            sb.append(", pid=").append(pid);
            sb.append(", typ=").append(typ);
            sb.append(", flt='").append(flt).append('\'');
            sb.append('}');
            return sb.toString();
        }
    }

    /**
     * Encrypted counterpart of VehicleDataPayloadItem: it uses the same st, sd, ft and fd JSON
     * keys, carries its content in ct instead of rv, v and k, and reports ENCRYPTED as its type.
     */
    public static class VehicleDataEncryptedPayloadItem implements PayloadItem {

        @SerializedName("st")
        @Expose
        private String st;
        @SerializedName("sd")
        @Expose
        private Integer sd;
        @SerializedName("ct")
        @Expose
        private String ct;
        @SerializedName("ft")
        @Expose
        private String ft;
        @SerializedName("fd")
        @Expose
        private Integer fd;

        public String getSt() {
            return st;
        }

        public void setSt(String st) {
            this.st = st;
        }

        public Integer getSd() {
            return sd;
        }

        public void setSd(Integer sd) {
            this.sd = sd;
        }

        public String getCt() {
            return ct;
        }

        public void setCt(String ct) {
            this.ct = ct;
        }

        public String getFt() {
            return ft;
        }

        public void setFt(String ft) {
            this.ft = ft;
        }

        public Integer getFd() {
            return fd;
        }

        public void setFd(Integer fd) {
            this.fd = fd;
        }

        @Override
        public String getBytesValue() {

            // The ct string is the item's byte value; returns null when ct is unset.
            return ct;
        }

        @Override
        public Type getType() {

            return Type.ENCRYPTED;
        }

        @Override
        public String toString() {
            final StringBuffer sb = new StringBuffer("VehicleDataEncryptedPayloadItem{");
            sb.append("st='").append(st).append('\'');
            sb.append(", sd=").append(sd);
            sb.append(", ct='").append(ct).append('\'');
            sb.append(", ft='").append(ft).append('\'');
            sb.append(", fd=").append(fd);
            sb.append('}');
            return sb.toString();
        }

        @Override
        public boolean equals(Object o) {

            if (this == o) return true;
            // Comparing getClass rather than using instanceof means a subclass instance never
            // equals an instance of this class, which keeps equals symmetric.
            if (o == null || getClass() != o.getClass()) return false;

            VehicleDataEncryptedPayloadItem that = (VehicleDataEncryptedPayloadItem) o;

            // Each field is compared null-safely: two nulls count as equal, while one null and one
            // value do not.
            if (st != null ? !st.equals(that.st) : that.st != null) return false;
            if (sd != null ? !sd.equals(that.sd) : that.sd != null) return false;
            if (ct != null ? !ct.equals(that.ct) : that.ct != null) return false;
            if (ft != null ? !ft.equals(that.ft) : that.ft != null) return false;
            return fd != null ? fd.equals(that.fd) : that.fd == null;
        }

        @Override
        public int hashCode() {
            // Combines the same five fields as equals with the usual multiply-by-31 scheme,
            // counting null as 0, so equal items always hash alike and work as HashSet members or
            // HashMap keys.
            int result = st != null ? st.hashCode() : 0;
            result = 31 * result + (sd != null ? sd.hashCode() : 0);
            result = 31 * result + (ct != null ? ct.hashCode() : 0);
            result = 31 * result + (ft != null ? ft.hashCode() : 0);
            result = 31 * result + (fd != null ? fd.hashCode() : 0);
            return result;
        }
    }

    /**
     * Plain payload item: a value v with key k and unit u, an rv string returned as its byte
     * value, timestampString and timestampOffsetS under st and sd, timestampStringF and
     * timestampOffsetF under ft and fd, and optional dtcs entries. It does not override equals or
     * hashCode, so two items compare by identity.
     */
    public static class VehicleDataPayloadItem implements PayloadItem {

        @SerializedName("st")
        @Expose
        private String timestampString;
        @SerializedName("sd")
        @Expose
        private Integer timestampOffsetS;
        @SerializedName("rv")
        @Expose
        private String rv;
        @SerializedName("u")
        @Expose
        private Integer unitType;
        @SerializedName("v")
        @Expose
        private String value;
        @SerializedName("k")
        @Expose
        private Integer keyType;
        @SerializedName("ft")
        @Expose
        private String timestampStringF;
        @SerializedName("fd")
        @Expose
        private Integer timestampOffsetF;
        @SerializedName("dtcs")
        @Expose
        private VehicleData.VehicleDataPayloadItemDtcs vehicleDataPayloadItemDtcs;
        /**
         * Not serialized with the item; collected into the
         * VehicleData.accuracies map instead
         */
        private transient Byte accuracy;

        /**
         * Read by setAccuraciesUsingPayladData; an item whose accuracy is null is left out of the
         * accuracies map.
         */
        public Byte getAccuracy() {
            return this.accuracy;
        }

        /**
         * Must be set before setAccuraciesUsingPayladData runs for the value to reach the
         * serialized output, since Gson skips transient fields by default.
         */
        public void setAccuracy(Byte accuracy) {
            this.accuracy = accuracy;
        }

        public String getTimestampString() {
            return timestampString;
        }

        public void setTimestampString(String timestampString) {
            this.timestampString = timestampString;
        }

        public Integer getTimestampOffsetS() {
            return timestampOffsetS;
        }

        public void setTimestampOffsetS(Integer timestampOffsetS) {
            this.timestampOffsetS = timestampOffsetS;
        }

        public String getRv() {
            return rv;
        }

        public void setRv(String rv) {
            this.rv = rv;
        }

        public Integer getUnitType() {
            return unitType;
        }

        public void setUnitType(Integer unitType) {
            this.unitType = unitType;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public Integer getKeyType() {
            return keyType;
        }

        public void setKeyType(Integer keyType) {
            this.keyType = keyType;
        }

        public String getTimestampStringF() {
            return timestampStringF;
        }

        public void setTimestampStringF(String timestampStringF) {
            this.timestampStringF = timestampStringF;
        }

        public Integer getTimestampOffsetF() {
            return timestampOffsetF;
        }

        public void setTimestampOffsetF(Integer timestampOffsetF) {
            this.timestampOffsetF = timestampOffsetF;
        }

        public VehicleData.VehicleDataPayloadItemDtcs getVehicleDataPayloadItemDtcs() {
            return vehicleDataPayloadItemDtcs;
        }

        public void setVehicleDataPayloadItemDtcs(VehicleData.VehicleDataPayloadItemDtcs vehicleDataPayloadItemDtcs) {
            this.vehicleDataPayloadItemDtcs = vehicleDataPayloadItemDtcs;
        }

        @Override
        public String toString() {
            final StringBuffer sb = new StringBuffer("VehicleDataPayloadItem{");
            sb.append("timestampString='").append(timestampString).append('\'');
            sb.append(", timestampOffsetS=").append(timestampOffsetS);
            sb.append(", rv='").append(rv).append('\'');
            sb.append(", unitType=").append(unitType);
            sb.append(", value='").append(value).append('\'');
            sb.append(", keyType=").append(keyType);
            sb.append(", timestampStringF='").append(timestampStringF).append('\'');
            sb.append(", timestampOffsetF=").append(timestampOffsetF);
            sb.append(", vehicleDataPayloadItemDtcs=").append(vehicleDataPayloadItemDtcs);
            sb.append('}');
            return sb.toString();
        }

        @Override
        public String getBytesValue() {

            // The byte value is rv, not value; returns null when rv is unset.
            return this.rv;
        }

        @Override
        public Type getType() {
            return null;
        }
    }
}
