/*
 * Simulates a Bluetooth dongle client with no hardware. connect builds a fixed device, reports
 * CONNECTING, and after a short scheduled delay reports CONNECTED and can start a periodic task
 * that injects logging messages. Each write goes to the DongleEmulatorImpl singleton, and its
 * reply comes back through onRead after the same delay, though static flags can drop or hold back
 * a reply to a live-reading command. All delayed work runs on the inherited mScheduler, and onStop
 * cancels the periodic task.
 */
package com.solraria.rvd.mobile_sdk.internal.vehicle_data;

import android.content.Context;
import android.support.annotation.NonNull;

import com.solraria.rvd.mobile_sdk.BluetoothDongle;
import com.solraria.rvd.mobile_sdk.internal.SDKApi;
import com.solraria.rvd.mobile_sdk.internal.dongle_emulator.DongleEmulatorImpl;
import com.solraria.rvd.mobile_sdk.internal.logic.bluetooth.AbstractBTClient;
import com.solraria.rvd.mobile_sdk.internal.logic.e.EDongleCommand;
import com.solraria.rvd.mobile_sdk.internal.logic.e.EDongleResponse;
import com.solraria.rvd.mobile_sdk.internal.logic.response.LoggingMessageResponse;
import com.solraria.rvd.mobile_sdk.internal.logger.MobileLogger;
import com.solraria.rvd.mobile_sdk.internal.utils.DongleCommunicationUtils;
import com.solraria.rvd.mobile_sdk.internal.vehicle_data.domain.BluetoothDeviceEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

@SuppressWarnings("ConstantConditions")
public class StubBTClient extends AbstractBTClient {

	private static final MobileLogger logger = MobileLogger.forBluetoothClient().inClass("BTC");

	public static final boolean DEV_DO_LAG = true;
	public static boolean DEV_SEND_UNPROMPTED_DATA_MESSAGES = true;
	/**
	 * 30 * 1000 ms = 30 s, used as both the first delay and the period of the unprompted logging
	 * messages.
	 */
	private static final int UNPROMPTED_DATA_MESSAGES_SEND_INTERVAL = 30 * 1000;

	/**
	 * Delay in milliseconds that doLag applies outside SDK test mode; LAG_TIME_FOR_TESTS applies
	 * in test mode.
	 */
	public static long LAG_TIME = 20;
	public static long LAG_TIME_FOR_TESTS = 5;

	public static String LOGGING_MESSAGE = "06,TRC, AUT, Test log object";

	// encrypted message
	private static byte[] ENCRYPTED_LOGGING_MESSAGE = new byte[]{ 0x22, (byte) 0xFC, 0x00, 0x4E, (byte) 0x90, (byte) 0xFD, 0x67, 0x38, 0x77, 0x52, (byte) 0x93, 0x0C, 0x34, (byte) 0xFE, 0x27, 0x02, (byte) 0x9C, 0x78, (byte) 0xBB, 0x25, 0x64, (byte) 0xCB, (byte) 0xBB, (byte) 0xDF, (byte) 0xE6, 0x73, (byte) 0xB0, (byte) 0xD0, 0x78, 0x41, 0x58, 0x5F, (byte) 0xFA, (byte) 0x87, 0x6A };

	/**
	 * One-shot flag: the next GET_LIVE_READING reply is dropped and the flag clears itself.
	 */
	public static boolean SUPPRESS_RESPONSE = false;
	/**
	 * Holds back GET_LIVE_READING replies; the flag clears only when the delayed task runs 10 s
	 * later, so such writes in between also take this path.
	 */
	public static boolean PENDING_RESPONSE = false;

	private BluetoothDongle mConnectedDevice;

	/**
	 * Package-private, so code outside this package gets the stub through VDCClientFactory.
	 */
	StubBTClient(@NonNull Context ctx) {
		super(ctx);
	}

	@Override
	public synchronized void start() {
		super.start();
		setState(State.LISTEN);
		// The null argument is harmless because connect ignores its device parameter.
		connect(null);
	}

	@Override
	protected void onStop() {
		// cancel(false) lets a send that is already running finish, but stops later runs.
		if(DEV_SEND_UNPROMPTED_DATA_MESSAGES && scheduledFutureUnpromptedMessage != null) {
			scheduledFutureUnpromptedMessage.cancel(false);
		}
	}

	@Override
	public synchronized void connect(String device) {
		// Whatever device is requested, the stub always "connects" to the fixed name and MAC
		// below.
		mConnectedDevice = new BluetoothDeviceEntity();
		((BluetoothDeviceEntity)mConnectedDevice).setName(DEVICE_NAME);
		((BluetoothDeviceEntity)mConnectedDevice).setAddress(DEVICE_MAC);
		setState(State.CONNECTING, mConnectedDevice);

		doLag(new Runnable() {
			@Override
			public void run() {
				onConnected(mConnectedDevice);
				setState(State.CONNECTED, mConnectedDevice);

				if (DEV_SEND_UNPROMPTED_DATA_MESSAGES) {
					// Each tick calls unpromptedMessagesRunnable, which alternates plain and
					// encrypted log messages.
					scheduledFutureUnpromptedMessage = mScheduler.scheduleAtFixedRate(
							unpromptedMessagesRunnable,
							UNPROMPTED_DATA_MESSAGES_SEND_INTERVAL,
							UNPROMPTED_DATA_MESSAGES_SEND_INTERVAL, TimeUnit.MILLISECONDS);
				}
			}
		});

	}
	private static final String DEVICE_NAME = "RVD-666666";

	private static final String DEVICE_MAC = "11:22:33:44:55:66";

	@Override
	protected void doWrite(final byte[] buffer) throws Exception {
		final byte[] read = DongleEmulatorImpl.INSTANCE.write(buffer);
		// The command is read from the second byte of the emulator's reply, so that reply needs at
		// least two bytes.
		final EDongleCommand cmd = EDongleCommand.fromCode(read[1]);

		doLag(new Runnable() {
			@Override
			public void run() {
				// Suppression is checked before the pending case, so with both flags set the reply
				// is dropped and PENDING_RESPONSE stays set for the next live reading.
				if(SUPPRESS_RESPONSE && cmd == EDongleCommand.GET_LIVE_READING) {
					SUPPRESS_RESPONSE = false;
					logger.atDebug().log("Response SUPPRESSED: " + DongleCommunicationUtils.responseToString(read));
				} else if(PENDING_RESPONSE && cmd == EDongleCommand.GET_LIVE_READING) {
					final byte[] pendingRead = read;
					logger.atDebug().log("pending response after 10 seconds");
					// Timeline after the lag: at 10 s the emulator is written again with the extra
					// true argument and that reply is delivered; 23 s later the original reply
					// follows, about 33 s in all.
					mScheduler.schedule(new Runnable() {
						@Override
						public void run() {
							PENDING_RESPONSE = false;
							byte[] readPending = DongleEmulatorImpl.INSTANCE.write(pendingRead, true);
							onRead(readPending.length, readPending);
							logger.atDebug().log("response after 23 seconds");
							mScheduler.schedule(new Runnable() {
									@Override
									public void run() {
										onRead(pendingRead.length, pendingRead);
									}
								}, 23, TimeUnit.SECONDS);
						}
					}, 10, TimeUnit.SECONDS);
				} else {
					onRead(read.length, read);
				}
			}
		});
	}

	@Override
	public boolean isCommunicationPossible() {
		return true;
	}

	@Override
	public BluetoothDongle getConnectedDevice() {
		return mConnectedDevice;
	}

	@Override
	public List<BluetoothDongle> getPairedDongleDevices() {
		// isCommunicationPossible always returns true here, so the list always holds the one fixed
		// dongle.
		if (isCommunicationPossible()) {
			List<BluetoothDongle> retDevices = new ArrayList<BluetoothDongle>(1);
			retDevices.add(new BluetoothDongle() {
				@Override
				public String getName() {
					return DEVICE_NAME;
				}
				@Override
				public String getAddress() {
					return DEVICE_MAC;
				}
			});
			return retDevices;
		}
		return null;
	}

	@Override
	public boolean unpairDongleDevices() {
		return true;
	}

	/**
	 * Static toggle shared by every instance: the first tick sends the plain LOGGING_MESSAGE, the
	 * next sends the encrypted bytes, and so on.
	 */
	private static boolean ENCRYPTED_LOG = false;

	private final Runnable unpromptedMessagesRunnable = new Runnable() {
		@Override
		public void run() {
			// Ticks that happen while not CONNECTED send nothing and leave the toggle unchanged.
			if (getState() == State.CONNECTED) {
				LoggingMessageResponse logResponse;
				if(!ENCRYPTED_LOG) {
					logResponse = LoggingMessageResponse.make(ENCRYPTED_LOG, LOGGING_MESSAGE);
					ENCRYPTED_LOG = true;
				} else {
					logResponse = LoggingMessageResponse.create(DongleCommunicationUtils.makeResponse(EDongleCommand.LOGGING_MESSAGE_ENCRYPTED, EDongleResponse.OK, ENCRYPTED_LOGGING_MESSAGE));
					ENCRYPTED_LOG = false;
				}
				// A response or its data can be null, so it is logged rather than passed to
				// onRead.
				if (logResponse != null && logResponse.data != null) {
					logger.atDebug().log("Sending test Dongle object");
					onRead(logResponse.data.length, logResponse.data);
				} else {
					logger.atDebug().log("Empty data in test object request: " + logResponse);
				}
			}
		}
	};

	private ScheduledFuture<?> scheduledFutureUnpromptedMessage;

	/**
	 * Runs the runnable on mScheduler after LAG_TIME_FOR_TESTS (5 ms) in test mode or LAG_TIME (20
	 * ms) otherwise; if scheduling throws, the trace is printed and the runnable never runs.
	 */
	private void doLag(Runnable runner) {
		if (DEV_DO_LAG) {
			try {
				mScheduler.schedule(runner, SDKApi.INSTANCE.isTestMode()? LAG_TIME_FOR_TESTS: LAG_TIME, TimeUnit.MILLISECONDS);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			onRead(0, null);
		}
	}

}
