/*
 * Response type for a server listing: a status, a message, and servers in an insertion-ordered
 * map, where data is null after the status-only constructor.
 */
package gt.appgw.app.entity;

import java.util.LinkedHashMap;

public class GetServersEntity {
	public enum GetServersRespStatus {
		SUCCESS,
		ERROR,
		API_NOT_FOUND,
		CONFIG_ERROR,
		INVALID_PARAMS,
		CALL_API_ERROR,
		SERVER_ERROR
	}

	public String message;
	public GetServersRespStatus status;
	public LinkedHashMap<String, AppServer> data;

	public GetServersEntity(String message, GetServersRespStatus status, LinkedHashMap<String, AppServer> data) {
		this.message = message;
		this.status = status;
		this.data = data;
	}

	public GetServersEntity(GetServersRespStatus status, LinkedHashMap<String, AppServer> data) {
		this.message = null;
		this.status = status;
		this.data = data;
	}

	/**
	 * Leaves both message and data null.
	 */
	public GetServersEntity(GetServersRespStatus status) {
		this.message = null;
		this.status = status;
		this.data = null;
	}

	public static class AppServer {
		public String serverID;
		public String serverName;
		/**
		 * A plain int, so an unset status reads as 0, not null.
		 */
		public int status;
		public Object info;

		public AppServer(String serverID, String serverName, int status, Object info) {
			this.serverID = serverID;
			this.serverName = serverName;
			this.status = status;
			this.info = info;
		}
	}
}
