/*
 * Response type for a top ranking: a status, a message, and RankingInfo entries in an
 * insertion-ordered map. Each RankingInfo has the same fields as a role entry.
 */
package gt.appgw.app.entity;

import java.util.LinkedHashMap;

public class GetTopRankingEntity {
	public enum GetTopRankingRespStatus{
		SUCCESS,
		ERROR,
		API_NOT_FOUND,
		CONFIG_ERROR,
		INVALID_PARAMS,
		INVALID_SIGNATURE,
		INVALID_SERVER_ID,
		INVALID_PLATFORM_ID,
		CONNECT_GAME_TIMEOUT,
		IP_NOT_ALLOW,
		OTHER_ERROR,
		CALL_API_ERROR,
		SERVER_ERROR
	}

	public String message;
	public GetTopRankingRespStatus status;
	/**
	 * Entries come back in the order they were put, which is the order of the ranking.
	 */
	public LinkedHashMap<String, RankingInfo> data;

	public GetTopRankingEntity(String message, GetTopRankingRespStatus status, LinkedHashMap<String, RankingInfo> data) {
		this.message = message;
		this.status = status;
		this.data = data;
	}

	public GetTopRankingEntity(GetTopRankingRespStatus status, LinkedHashMap<String, RankingInfo> data) {
		this.message = null;
		this.status = status;
		this.data = data;
	}

	/**
	 * Leaves data null, which callers must check.
	 */
	public GetTopRankingEntity(GetTopRankingRespStatus status) {
		this.message = null;
		this.status = status;
		this.data = null;
	}

	public static class RankingInfo{
		public String userID;
		public String loginType;
		public String roleID;
		public String roleName;
		public String serverID;
		public Object info;

		/**
		 * The parameters start with userID and loginType, while the assignments follow another
		 * order; each value still lands in its matching field.
		 */
		public RankingInfo(String userID, String loginType, String roleID, String roleName, String serverID, Object info) {
			this.roleID = roleID;
			this.roleName = roleName;
			this.serverID = serverID;
			this.userID = userID;
			this.loginType = loginType;
			this.info = info;
		}

		/**
		 * Creates an entry with every field null, ready to be filled one field at a time.
		 */
		public RankingInfo() {

		}
	}
}
