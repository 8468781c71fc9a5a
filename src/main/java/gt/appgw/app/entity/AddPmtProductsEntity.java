/*
 * Response and request types for adding payment products. The response is a status with an
 * optional message, and the request record carries the app's transaction data and the amounts.
 */
package gt.appgw.app.entity;

public class AddPmtProductsEntity {
	public enum AddPmtProductsRespStatus {
		SUCCESS,
		RETRY,
		ERROR,
		DUPLICATED_TRANS,
		API_NOT_FOUND,
		CONFIG_ERROR,
		INVALID_PARAMS,
		INVALID_AMOUNT,
		INVALID_TIMESTAMP,
		INVALID_SIGNATURE,
		INVALID_SERVER_ID,
		ACCOUNT_NOT_EXIST,
		IP_NOT_ALLOW,
		OTHER_ERROR,
		CALL_API_ERROR,
		SERVER_ERROR
	}

	public String message = null;
	public AddPmtProductsRespStatus status;

	/**
	 * message stays null unless it is set after construction.
	 */
	public AddPmtProductsEntity(AddPmtProductsRespStatus status) {
		this.status = status;
	}

	public static class AddPmtProductsInputData {
		public long	appId;
		public String appTranxId;
		public long appTime;
		public String appUser;
		public String roleId;
		public String items;
		/**
		 * amount and netAmount are whole numbers, while orgAmount is a double, so it can hold
		 * fractional values.
		 */
		public long	amount;
		public long	netAmount;
		public double orgAmount;
		public String currencyUnit;
		public String embedData;
		public String zacTranxId;
		public long	zacServerTime;
		public int channel;

		/**
		 * The parameters follow the field order one for one. Several neighbours share a type
		 * (amount and netAmount, appTranxId and appUser), so swapped arguments still compile.
		 */
		public AddPmtProductsInputData(long appId, String appTranxId, long appTime, String appUser, String roleId, String items, long amount, long netAmount, double orgAmount, String currencyUnit, String embedData, String zacTranxId, long zacServerTime, int channel) {
			this.appId = appId;
			this.appTranxId = appTranxId;
			this.appTime = appTime;
			this.appUser = appUser;
			this.roleId = roleId;
			this.items = items;
			this.amount = amount;
			this.netAmount = netAmount;
			this.orgAmount = orgAmount;
			this.currencyUnit = currencyUnit;
			this.embedData = embedData;
			this.zacTranxId = zacTranxId;
			this.zacServerTime = zacServerTime;
			this.channel = channel;
		}
	}
}
