/*
 * Codes the outcome of a license check as a byte, and classifies a thrown exception into one of
 * those outcomes through fromException.
 */
package com.solraria.rvd.mobile_sdk.internal.logic.e;

import com.solraria.rvd.mobile_sdk.errors.BackEndException;
import com.solraria.rvd.mobile_sdk.internal.error.ErrorHelper;
import com.solraria.rvd.mobile_sdk.internal.logic.HasByteCode;

import java.net.SocketTimeoutException;

public enum ELicenseCheckError implements HasByteCode {
	None(0),
	MiM_Offline(1),

	Network_Timeout(2),
	Unreadable_Response(3),
	Access_Denied(4),
	Server_Internal_Error(5);
	
	public final byte code;
	private ELicenseCheckError(int code) {
		this.code = (byte) code;
	}
	@Override
	public byte getCode() {
		return code;
	}
	public static ELicenseCheckError fromCode(byte code) {
		for (ELicenseCheckError cmd : values()) {
			if (cmd.code == code) {
				return cmd;
			}
		}
		return null;
	}
	
	/**
	 * Checks run in order. A BackEndException with 401 or 403 gives Access_Denied, and one with
	 * 422, 429 or 500 gives Server_Internal_Error; other codes fall through. Next, a
	 * SocketTimeoutException gives Network_Timeout, an ErrorHelper network issue gives
	 * MiM_Offline, and anything else, like null, gives None.
	 */
	public static ELicenseCheckError fromException( Throwable th ){
		if (th == null) {
			return None;
		}

		if (th instanceof BackEndException) {
			switch (((BackEndException) th).code) {
				case 401:
				case 403:
					return Access_Denied;
				case 422:
				case 429:
				case 500:
					return Server_Internal_Error;
				default:
					break;
			}
		}

		if (th instanceof SocketTimeoutException) {
			return Network_Timeout;
		}

		if ( ErrorHelper.isNetworkIssue( th ) ){
			return MiM_Offline;
		}

		return None;
	}
}
