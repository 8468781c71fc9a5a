/*
 * Configuration and status shared across app API calls: per-app connection settings and a general
 * status enum.
 */
package gt.appgw.app.entity;

import java.util.HashMap;

public class AppApiEntity {
	/**
	 * Every non-String field is boxed, so a setting that is missing stays null. Code must check
	 * for null before it unboxes one of these into a primitive.
	 */
	public static class AppApiConfig {
		public String url;
		public String secretKey;
		public String signType;
		public HashMap<String, String> extParams;
		public String method;
		public Integer connectTimeout;
		public Integer readTimeout;
		public Boolean useCustomProxy;
		public String proxyHost;
		public Integer proxyPort;
		public Boolean enable;
		public Boolean checkDupTransaction;
	}

	/**
	 * Shares many names with the per-operation status enums but not all of them; for example,
	 * ROLE_NOT_FOUND and INVALID_AMOUNT are not here. Converting between them by name with valueOf
	 * throws IllegalArgumentException for any name that is missing.
	 */
	public static enum AppApiRespStatus {
		SUCCESS,
		RETRY,
		ERROR,
		DUPLICATED_TRANS,
		DUPLICATED_TRANS_INIT,
		CODE_NOT_FOUND,
		CODE_TIME_EXPIRED,
		CODE_HAS_BEEN_USED,
		CODE_ACTIVE_TYPE_ERROR,
		API_NOT_FOUND,
		CONFIG_ERROR,
		INVALID_ITEM_ID,
		INVALID_TIMESTAMP,
		INVALID_PARAMS,
		INVALID_SIGNATURE,
		INVALID_SERVER_ID,
		INVALID_PLATFORM_ID,
		CONNECT_GAME_TIMEOUT,
		ACCOUNT_NOT_EXIST,
		USER_NOT_EXIST,
		IP_NOT_ALLOW,
		OTHER_ERROR,
		CALL_API_ERROR,
		SERVER_ERROR
	}
}
