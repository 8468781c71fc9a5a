/*
 * Response type for a transaction lookup: a status, a message, and one AppTrans rather than a map.
 */
package gt.appgw.app.entity;

public class GetTransEntity {
	public enum GetTransRespStatus {
		SUCCESS,
		ERROR,
		API_NOT_FOUND,
		CONFIG_ERROR,
		INVALID_PARAMS,
		CALL_API_ERROR,
		SERVER_ERROR
	}

	public String message;
	public GetTransRespStatus status;
	/**
	 * A single transaction, which is null after the status-only constructor.
	 */
	public AppTrans data;

	public GetTransEntity(String message, GetTransRespStatus status, AppTrans data) {
		this.message = message;
		this.status = status;
		this.data = data;
	}

	public GetTransEntity(GetTransRespStatus status, AppTrans data) {
		this.message = null;
		this.status = status;
		this.data = data;
	}

	/**
	 * Leaves message and data null.
	 */
	public GetTransEntity(GetTransRespStatus status) {
		this.message = null;
		this.status = status;
		this.data = null;
	}

	public static class AppTrans {
		public String orderID;
		public String appTransID;
		public String appEmbedData;
		public Object info;

		public AppTrans(String orderID, String appTransID, String appEmbedData, Object info) {
			this.orderID = orderID;
			this.appTransID = appTransID;
			this.appEmbedData = appEmbedData;
			this.info = info;
		}
	}
}
