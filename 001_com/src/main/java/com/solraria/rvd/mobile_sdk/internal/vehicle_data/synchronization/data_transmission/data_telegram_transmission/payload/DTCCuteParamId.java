/*
 * Supplies the parameter-id and size field values for each DTC kind. PENDING reuses STORED's
 * values, and BITMAPPED has no size value. Each call builds a new two-byte BytesValue through
 * getValue.
 */
package com.solraria.rvd.mobile_sdk.internal.vehicle_data.synchronization.data_transmission.data_telegram_transmission.payload;

import java.nio.ByteBuffer;

public enum DTCCuteParamId implements DTCType {
    STORED {
        @Override
        public BytesValue getParamId() {
            return getCode((byte) 0x00);
        }

        @Override
        public BytesValue getSize() {
            return getSize((byte) 0x06);
        }
    },
    PENDING {
        @Override
        public BytesValue getParamId() {
            return STORED.getParamId();
        }

        @Override
        public BytesValue getSize() {
            return STORED.getSize();
        }
    },
    NUMERIC {
        @Override
        public BytesValue getParamId() {
            return getCode((byte) 0x02);
        }

        @Override
        public BytesValue getSize() {
            return getSize((byte) 0x0A);
        }
    },
    BITMAPPED {
        @Override
        public BytesValue getParamId() {
            return getCode((byte) 0x03);
        }

        @Override
        public BytesValue getSize() {
            // BITMAPPED has no fixed record size, so no size value is returned.
            return null;
        }
    };

    public BytesValue getCode(byte i) {
        return getValue(i, 2);
    }

    public BytesValue getSize(byte i) {
        return getValue(i, 1);
    }

    /**
     * The value goes into the first byte of an s-byte buffer, which is then fitted to two bytes.
     * getCode (s = 2) gives [i, 0x00], and getSize (s = 1) gives [i], which is left-padded to
     * [0x00, i].
     */
    public BytesValue getValue(byte i, int s) {
        BytesValue bytesValue = new BytesValue(2);
        bytesValue.setValue(ByteBuffer.allocate(s).put(i));
        return bytesValue;
    }
}
