/*
 * Response and request types for adding items: a status with an optional message, and the input
 * record sent to the app.
 */
package gt.appgw.app.entity;

public class AddItemsEntity {
	public enum AddItemsRespStatus {
		SUCCESS,
		RETRY,
		ERROR,
		DUPLICATED_TRANS,
		API_NOT_FOUND,
		CONFIG_ERROR,
		INVALID_ITEM_ID,
		INVALID_TIMESTAMP,
		INVALID_PARAMS,
		INVALID_SIGNATURE,
		INVALID_SERVER_ID,
		ACCOUNT_NOT_EXIST,
		USER_NOT_EXIST,
		IP_NOT_ALLOW,
		OTHER_ERROR,
		CALL_API_ERROR,
		SERVER_ERROR
	}

	public String message = null;
	public AddItemsRespStatus status;

	/**
	 * message stays null unless it is set after construction.
	 */
	public AddItemsEntity(AddItemsRespStatus status) {
		this.status = status;
	}

	public static class AddItemsInputData {
		public String userID;
		public String roleID;
		public String itemID;
		public long amount;
		public String serverID;
		public String pTransID;
		public String loginType;
		public String embedData;

		/**
		 * The parameter order differs from the field order: serverID comes before itemID, and
		 * embedData before loginType. Callers must follow the parameter order, because swapping
		 * two of the String arguments still compiles.
		 */
		public AddItemsInputData(String userID, String roleID, String serverID, String itemID, long amount, String pTransID, String embedData, String loginType) {
			this.userID = userID;
			this.roleID = roleID;
			this.itemID = itemID;
			this.amount = amount;
			this.serverID = serverID;
			this.pTransID = pTransID;
			this.loginType = loginType;
			this.embedData = embedData;
		}
	}
}
