package gt.appgw.app.utils;

import org.apache.log4j.Logger;

import zcore.utilities.ScribeServiceClient;

public class ThirdPartyLogService {
	private static final Logger logger = Logger.getLogger(ThirdPartyLogService.class);

	// uses the same host and port for both the master and the slave scribe server
	public static void writeScribeLog(String host, int port, String cate, String respCode, String respData,
			long requestTs, long responseTs) {
		// Defaults: 10 connections, 10 per host, 5 initial, timeout 10 * 1000.
		writeScribeLog(host, port, host, port, 10, 10, 5, 10 * 1000, cate, respCode, respData, requestTs, responseTs);
	}

	public static void writeScribeLog(String mHost, int mPort, String sHost, int sPort, int maxCons,
			int maxConsPerHost, int initCons, int timeout, String cate, String respCode, String respData,
			long requestTs, long responseTs) {
		try {
			// Tab-separated: request time, response time, elapsed, data; e.g. 1000 and 1250 give
			// "1000\t1250\t250\t<data>".
			String log = requestTs + "\t" + responseTs + "\t" + (responseTs - requestTs) + "\t" + respData;
			ScribeServiceClient.getInstance(mHost, mPort, sHost, sPort, maxCons, maxConsPerHost, initCons, timeout)
					.writeLog2(cate, log);
		} catch (Exception ex) { // make sure no exception is thrown out
			// Failures, including getting the client, are only logged, so callers never see them.
			logger.error(ex.getMessage(), ex);
		}
	}
}
