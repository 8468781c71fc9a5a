/*
 * Response type for a role lookup: a status, a message, and roles in an insertion-ordered map. The
 * two shorter constructors leave message null, and the status-only one also leaves data null.
 */
package gt.appgw.app.entity;

import java.util.LinkedHashMap;

public class GetRolesEntity {
	public enum GetRolesRespStatus {
		SUCCESS,
		ERROR,
		ROLE_NOT_FOUND,
		DUPLICATED_TRANS,
		API_NOT_FOUND,
		CONFIG_ERROR,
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

	public String message;
	public GetRolesRespStatus status;
	/**
	 * Keeps roles in the order they were put.
	 */
	public LinkedHashMap<String, AppRole> data;

	public GetRolesEntity(String message, GetRolesRespStatus status, LinkedHashMap<String, AppRole> data) {
		this.message = message;
		this.status = status;
		this.data = data;
	}

	public GetRolesEntity(GetRolesRespStatus status, LinkedHashMap<String, AppRole> data) {
		this.message = null;
		this.status = status;
		this.data = data;
	}

	/**
	 * Leaves data null, which callers must check before reading roles.
	 */
	public GetRolesEntity(GetRolesRespStatus status) {
		this.message = null;
		this.status = status;
		this.data = null;
	}

	public static class AppRole {
		public String userID;
		public String loginType;
		public String roleID;
		public String roleName;
		public String serverID;
		public Object info;

		/**
		 * The parameters start with userID and loginType, unlike the field order, but each
		 * parameter is stored in its matching field.
		 */
		public AppRole(String userID, String loginType, String roleID, String roleName, String serverID, Object info) {
			this.roleID = roleID;
			this.roleName = roleName;
			this.serverID = serverID;
			this.userID = userID;
			this.loginType = loginType;
			this.info = info;
		}
	}
}
