/*
 * Response type for a billing callback: a status, plus a message that stays null unless it is set
 * after construction.
 */
package gt.appgw.app.entity;

public class CallbackBillingEntity {
	public enum CallbackBillingRespStatus {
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
		IP_NOT_ALLOW,
		OTHER_ERROR,
		CALL_API_ERROR,
		SERVER_ERROR
	}

	public String message = null;
	public CallbackBillingRespStatus status;

	public CallbackBillingEntity(CallbackBillingRespStatus status) {
		this.status = status;
	}
}
