/*
 * Stand-in for zcore.utilities.CommonUtil, outside code of the maker's that can't be had here.
 * Only the members the library calls, handing on to Gson.
 */
package zcore.utilities;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.ToNumberPolicy;

import org.apache.log4j.Logger;

public class CommonUtil {
	private static final Logger logger = Logger.getLogger(CommonUtil.class);

	// whole numbers read into an Object come back as Long, not as Double
	private static final Gson GSON = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();

	public static String objectToString(Object obj) {
		return GSON.toJson(obj);
	}

	// null when the text does not parse
	public static <T> T jsonToObject(String json, Class<T> cls) {
		try {
			return GSON.fromJson(json, cls);
		} catch (JsonParseException ex) {
			logger.warn("jsonToObject: " + ex.getMessage());
			return null;
		}
	}
}
