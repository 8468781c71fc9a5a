/*
 * Response type for concurrent-user data, made of a status, a message and a list of groups, each
 * holding its servers.
 */
package gt.appgw.app.entity;

import java.util.ArrayList;
import java.util.List;

public class GetCCUEntity {
	public enum GetCCURespStatus {
		SUCCESS,
		ERROR,
		API_NOT_FOUND,
		CONFIG_ERROR,
		INVALID_PARAMS,
		CALL_API_ERROR,
		SERVER_ERROR
	}

	public String message;
	public GetCCURespStatus status;
	/**
	 * Every constructor overwrites this list. The status-only constructor sets it to null, so
	 * readers must check before they iterate.
	 */
	public List<AppCCU> data = new ArrayList<>();

	public GetCCUEntity(String message, GetCCURespStatus status, List<AppCCU> data) {
		this.message = message;
		this.status = status;
		this.data = data;
	}

	public GetCCUEntity(GetCCURespStatus status, List<AppCCU> data) {
		this.message = null;
		this.status = status;
		this.data = data;
	}

	public GetCCUEntity(GetCCURespStatus status) {
		this.message = null;
		this.status = status;
		this.data = null;
	}

	public static class AppCCU {
		public String unixtime;			// time
		public String group_id;
		public String group_name;
		public List<AppCCUSerrer> server_list;
	}

	public static class AppCCUSerrer {
		public String server_id;
		public String server_name;
		public String status;
		/**
		 * A server whose count was never set reports -1.
		 */
		public Integer ccu = -1;
	}

}
