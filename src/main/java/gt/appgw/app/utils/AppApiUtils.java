package gt.appgw.app.utils;

import com.google.common.base.Strings;

import javax.servlet.http.HttpServletRequest;

public class AppApiUtils {

	// the request parameter, or "" when it is absent
	public static String getParams(HttpServletRequest req, String name) {
		return Strings.nullToEmpty(req.getParameter(name));
	}
}
