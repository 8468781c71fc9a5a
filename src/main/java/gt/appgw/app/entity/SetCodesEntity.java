/*
 * Response and request types for redeeming codes: a status with an optional message, and the input
 * record for the code.
 */
package gt.appgw.app.entity;

public class SetCodesEntity {
	public enum SetCodesRespStatus {
		SUCCESS,
		RETRY,
		ERROR,
		CODE_NOT_FOUND,
		CODE_TIME_EXPIRED,
		CODE_HAS_BEEN_USED,
		CODE_ACTIVE_TYPE_ERROR,
		CODE_USED_OR_SAME_TYPE,
		API_NOT_FOUND,
		CONFIG_ERROR,
		INVALID_TIMESTAMP,
		INVALID_PARAMS,
		INVALID_SIGNATURE,
		INVALID_SERVER_ID,
		ACCOUNT_NOT_EXIST,
		IP_NOT_ALLOW,
		OTHER_ERROR,
		CALL_API_ERROR,
		SERVER_ERROR
	}

	public String message = null;
	public SetCodesRespStatus status;

	/**
	 * message stays null unless it is set after construction.
	 */
	public SetCodesEntity(SetCodesRespStatus status) {
		this.status = status;
	}

	public static class SetCodesInputData {
		public String userID;
		public String roleID;
		public String code;
		public long amount;
		public String serverID;
		public String pTransID;
		public String loginType;
		public String embedData;

		/**
		 * The parameter order differs from the field order: serverID comes before code, and
		 * embedData before loginType. Since most parameters are Strings, swapped arguments still
		 * compile.
		 */
		public SetCodesInputData(String userID, String roleID, String serverID, String code, long amount, String pTransID, String embedData, String loginType) {
			this.userID = userID;
			this.roleID = roleID;
			this.code = code;
			this.amount = amount;
			this.serverID = serverID;
			this.pTransID = pTransID;
			this.loginType = loginType;
			this.embedData = embedData;
		}
	}
}
