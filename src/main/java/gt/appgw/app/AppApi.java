/*
 * Base for per-app gateway adapters: each public operation returns an entity carrying
 * API_NOT_FOUND until a subclass overrides it with calls to the app's own backend. The constructor
 * keeps the proxy, timeouts and extraConfig, and picks a logger named after the implementing
 * class. Subclasses reach their backend through the short curl overloads, which supply those
 * stored settings to the full curl. The full curl sends the request, gathers the body, logs to
 * that logger and to scribe, and returns the body or null. The error-map lookups and the parameter
 * check are helpers for subclasses to translate backend replies and validate incoming requests.
 */
package gt.appgw.app;

import com.google.common.base.Strings;

import gt.appgw.app.entity.AddItemsEntity;
import gt.appgw.app.entity.AddPmtProductsEntity;
import gt.appgw.app.entity.AppApiEntity;
import gt.appgw.app.entity.CallbackBillingEntity;
import gt.appgw.app.entity.GetCCUEntity;
import gt.appgw.app.entity.GetProductsEntity;
import gt.appgw.app.entity.GetRolesEntity;
import gt.appgw.app.entity.GetServersEntity;
import gt.appgw.app.entity.GetTopRankingEntity;
import gt.appgw.app.entity.GetTransEntity;
import gt.appgw.app.entity.SetCodesEntity;
import gt.appgw.app.utils.ThirdPartyLogService;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;
import org.apache.http.entity.ContentType;
import org.apache.log4j.Logger;
import org.eclipse.jetty.http.HttpMethod;

/**
 * Class cha của mọi App
 */
public abstract class AppApi {

    private static final Logger logger = Logger.getLogger(AppApi.class);
    /**
     * Named from APP_IMPL_CLASS_FORMAT rather than from AppApi, so curl traces, errors and
     * parameter warnings go under the concrete app's logger category instead of the shared one.
     */
    private final Logger appImplLogger;
    protected final String appID;
    /**
     * Both timeouts are in milliseconds and are passed straight to HttpURLConnection, where 0
     * means wait without limit.
     */
    private final int readTimeout;
    private final int connectTimeout;
    /**
     * The proxy is used only when the host is non-empty and the port is non-null; otherwise
     * connections go direct.
     */
    private final String proxyHost;
    private final Integer proxyPort;
    /**
     * Read in the constructor for APP_IMPL_CLASS_FORMAT and in curl for SCRIBE_HOST, SCRIBE_PORT
     * and SCRIBE_CATE, so it must not be null; the constructor calls get on it at once.
     */
    private final HashMap<String, Object> extraConfig;

    public AppApi(String appID, String proxyHost, Integer proxyPort
            , int readTimeout, int connectTimeout, HashMap<String, Object> extraConfig) {
        this.appID = appID;
        this.proxyHost = proxyHost;
        this.proxyPort = proxyPort;
        this.readTimeout = readTimeout;
        this.connectTimeout = connectTimeout;
        this.extraConfig = extraConfig;

        // A missing key still produces a string here, because String.valueOf turns null into text
        // rather than throwing.
        String appImplFormat = String.valueOf(extraConfig.get("APP_IMPL_CLASS_FORMAT"));
        // Both %s slots take the app id, the second with only its first letter upper-cased: with a
        // format "%s.%sImpl" and appID "abc" the logger name becomes "abc.AbcImpl".
        String appImplClassName = String.format(appImplFormat, appID, StringUtils.capitalize(appID));
        appImplLogger = Logger.getLogger(appImplClassName);
    }

    public String getAppID() {
        return appID;
    }

    //--- lấy CCU ---------------------------------------------------------------
    public GetCCUEntity getCCU(String appID, AppApiEntity.AppApiConfig config, HttpServletRequest req, LinkedHashMap<String, String> customParams) {
        // Default for apps without this operation; callers read API_NOT_FOUND as "not supported",
        // and every other operation below follows the same pattern until overridden.
        return new GetCCUEntity(
                GetCCUEntity.GetCCURespStatus.API_NOT_FOUND
        );
    }

    //--- lấy TOP RANKING ---------------------------------------------------------------
    public GetTopRankingEntity getTopRanking(String appID, String serverID, String rankingType, AppApiEntity.AppApiConfig config, HttpServletRequest req, LinkedHashMap<String, String> customParams) {
        return new GetTopRankingEntity(GetTopRankingEntity.GetTopRankingRespStatus.API_NOT_FOUND);
    }
    //--- lấy SERVER ---------------------------------------------------------------
    public GetServersEntity getServers(String appID, String serverMode, AppApiEntity.AppApiConfig config, HttpServletRequest req, LinkedHashMap<String, String> customParams) {
        return new GetServersEntity(GetServersEntity.GetServersRespStatus.API_NOT_FOUND);
    }

    public GetProductsEntity getProducts(String appID, AppApiEntity.AppApiConfig config, String userID, String loginType, String roleID, String roleName, String serverID, HttpServletRequest req, LinkedHashMap<String, String> customParams) {
        return new GetProductsEntity(GetProductsEntity.GetProductsRespStatus.API_NOT_FOUND);
    }

    //--- lấy ROLES ---------------------------------------------------------------
    public GetRolesEntity getRoles(String appID, AppApiEntity.AppApiConfig config, String userID, String loginType, String serverID, HttpServletRequest req, LinkedHashMap<String, String> customParams) {
        return new GetRolesEntity(GetRolesEntity.GetRolesRespStatus.API_NOT_FOUND);
    }

    //--- check ROLES ---------------------------------------------------------------
    public GetRolesEntity checkRole(String appID, AppApiEntity.AppApiConfig config, String userID, String loginType, String serverID, String roleID, String roleName, HttpServletRequest req, LinkedHashMap<String, String> customParams) {
        return new GetRolesEntity(GetRolesEntity.GetRolesRespStatus.API_NOT_FOUND);
    }

    //--- lấy trạng thái giao dịch ---------------------------------------------------------------
    public GetTransEntity getTrans(String appID, AppApiEntity.AppApiConfig config, String userID, String loginType, String roleID, String serverID, String orderNumber, String amount, String itemID, String itemName, String itemPrice, String pTransID, HttpServletRequest req, LinkedHashMap<String, String> customParams) {
        return new GetTransEntity(GetTransEntity.GetTransRespStatus.API_NOT_FOUND);
    }

    public AddPmtProductsEntity addPmtProducts(String appID, AppApiEntity.AppApiConfig config, String userID, String roleID, String paymentAppID, String appTransID, String items, double amount, double netAmount, double orgAmount, String currencyUnit, String embedData, String zacTranxId, long zacServerTime, long appTime, String channel, HttpServletRequest req, LinkedHashMap<String, String> customParams) {
        return new AddPmtProductsEntity(AddPmtProductsEntity.AddPmtProductsRespStatus.API_NOT_FOUND);
    }

    public AddItemsEntity addItems(String appID, AppApiEntity.AppApiConfig config, String userID, String roleID, String serverID, String itemID, String amount, String pTransID, String loginType, HttpServletRequest req, String embedData, LinkedHashMap<String, String> customParams) {
        return new AddItemsEntity(AddItemsEntity.AddItemsRespStatus.API_NOT_FOUND);
    }

    public SetCodesEntity setCodes(String appID, AppApiEntity.AppApiConfig config, String userID, String roleID, String serverID, String code, String amount, String pTransID, String loginType, HttpServletRequest req, String embedData, LinkedHashMap<String, String> customParams) {
        return new SetCodesEntity(SetCodesEntity.SetCodesRespStatus.API_NOT_FOUND);
    }

    public CallbackBillingEntity callbackBilling(
            String appID, AppApiEntity.AppApiConfig config, String gameID, String userID, String serverID,
            String itemID, String amountOrigin, String currencyOrigin, String amountCountry,
            String currencyCountry, String apptxnID, String txnID, String addInfo,
            String channel, String uNum, String amount, String payMethod, String platform,
            HttpServletRequest req, LinkedHashMap<String, String> customParams
    ) {
        return new CallbackBillingEntity(CallbackBillingEntity.CallbackBillingRespStatus.API_NOT_FOUND);
    }

    //thực hiện curl tới 1 server khác với param truyền vào ở payload
    protected String curl(String urlStr, HttpMethod method, String param) {
        // Sends no extra headers and no Content-Type, so the server sees only what
        // HttpURLConnection adds by default.
        return curl(urlStr, appID, method, param, new HashMap<String, String>(),
                proxyHost, proxyPort, connectTimeout, readTimeout, null);
    }

    //thực hiện curl tới 1 server khác với param truyền vào ở payload
    protected String curl(String urlStr, HttpMethod method, String param, ContentType contentType) {
        return curl(urlStr, appID, method, param, new HashMap<String, String>(),
                proxyHost, proxyPort, connectTimeout, readTimeout, contentType);
    }

    //thực hiện curl tới 1 server khác với param truyền vào ở payload và header truyền vào
    protected String curl(String urlStr, HttpMethod method, String param, HashMap<String, String> headers, ContentType contentType) {
        return curl(urlStr, appID, method, param, headers,
                proxyHost, proxyPort, connectTimeout, readTimeout, contentType);
    }

    /**
     * Each request is timed from here, and that time appears in both the success and the failure
     * log lines.
     */
    protected String curl(String urlStr, String appID, HttpMethod method, String param, HashMap<String, String> headers,
                          String proxyHost, Integer proxyPort, int connectTimeout, int readTimeout, ContentType contentType) {
        long startTime = System.currentTimeMillis();
        try {
            URL url = new URL(urlStr);
            HttpURLConnection conn = null;

            // If building the proxy or opening through it throws, the error is logged and the
            // request falls back to a direct connection instead of failing.
            if (!Strings.isNullOrEmpty(proxyHost) && proxyPort != null) {
                try {
                    Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyHost, proxyPort));
                    conn = (HttpURLConnection) url.openConnection(proxy);
                } catch (Exception e) {
                    appImplLogger.error("Proxy " + proxyHost + " didn't works!. " + e.getMessage(), e);
                    conn = (HttpURLConnection) url.openConnection();
                }
            } else {
                conn = (HttpURLConnection) url.openConnection();
            }

            // Custom headers go on first, so a non-null contentType below replaces any
            // Content-Type given in the map.
            if (headers != null && !headers.isEmpty()) {
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    conn.setRequestProperty(entry.getKey(), entry.getValue());
                }
            }
            if (contentType != null) {
                conn.setRequestProperty("Content-Type", contentType.getMimeType());
            }

            conn.setReadTimeout(readTimeout);
            conn.setConnectTimeout(connectTimeout);

            conn.setRequestMethod(method.name());
            // Output is enabled for every method, but a body is written only for POST; for POST,
            // param must be non-null, otherwise the NullPointerException is caught below and the
            // call returns null.
            conn.setDoOutput(true);

            if (HttpMethod.POST == method) {
                try (OutputStream output = conn.getOutputStream()) {
                    // getBytes uses the platform default charset, so non-ASCII parameters depend
                    // on the JVM's encoding.
                    output.write(param.getBytes());
                }
            }

            // Asking for the code sends the request; a 2xx reply is read from the input stream and
            // any other code from the error stream.
            int code = conn.getResponseCode();
            BufferedReader br = null;
            if (code / 100 == 2) {
                br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            } else {
                InputStream errorStream = conn.getErrorStream();
                // The error stream can be null, for example when the server sent no body, leaving
                // the result as an empty string.
                if (errorStream != null) {
                    br = new BufferedReader(new InputStreamReader(errorStream));
                }
            }

            String line;
            StringBuilder sb = new StringBuilder();
            if (br != null) {
                try {
                    // Lines are joined with no separator and blank lines are dropped, so a reply
                    // "a\n\nb" comes back as "ab"; callers parsing line-based bodies lose the
                    // breaks.
                    while ((line = br.readLine()) != null) {
                        if (!line.isEmpty()) {
                            sb.append(line);
                        }
                    }
                } finally {
                    br.close();
                }
            }
            Map<String, List<String>> headerFields = conn.getHeaderFields();
            appImplLogger.info("getHeaderFields: " + headerFields);
            // Tab-separated record of URL, param (or NULL), request headers, method, status, body
            // and response headers; an empty header map prints as "{}", not NULL, since its text
            // is never empty.
            String log = urlStr + "\t"
                    + (Strings.isNullOrEmpty(param) ? "NULL" : param) + "\t"
                    + (headers == null || Strings.isNullOrEmpty(headers.toString()) ? "NULL" : headers.toString()) + "\t"
                    + method.name() + "\t" + code + "\t" + sb.toString() + "\t" + headerFields.toString()
                    + "\t";
            String output = "Curl: " + url + " - Method: " + method.name() + " - Param: " + param + " - ExecTime: " + (System.currentTimeMillis() - startTime) + " - Code: " + code + " - Result: " + sb.toString();

            //ghi log; the request has been made, so a missing scribe setting only logs an error
            try {
                // A missing scribe key or a non-numeric SCRIBE_PORT throws inside this block; the
                // catch logs it, so the already-received body is still returned.
                ThirdPartyLogService.writeScribeLog(
                        extraConfig.get("SCRIBE_HOST").toString(),
                        Integer.parseInt(extraConfig.get("SCRIBE_PORT").toString()),
                        extraConfig.get("SCRIBE_CATE").toString(),
                        String.valueOf(code),
                        log,
                        startTime,
                        System.currentTimeMillis()
                );
            } catch (Exception e) {
                appImplLogger.error("Scribe log error: " + urlStr + " - " + e.getMessage(), e);
            }
            appImplLogger.info(output);

            // Returned for every status, so a non-2xx reply yields its error body or an empty
            // string, and callers must check content rather than rely on null.
            return sb.toString();
        } catch (Exception e) {
            // Any exception, from a malformed URL through reading the reply, yields null. Callers
            // can tell it apart from a non-2xx reply, which returns the error body.
            appImplLogger.error("Curl error: " + urlStr + " - Param: " + param + " - ExecTime: " + (System.currentTimeMillis() - startTime) + " - Exception: " + e.getMessage(), e);
            return null;
        }
    }

    /**
     * ánh xạ lỗi từ game sang error của hệ thống zac
     */
    protected Enum mapErrorCode(Integer code, HashMap<Integer, Enum> errorCodeMap) {
        // An absent code returns null; a null map throws NullPointerException, which is logged as
        // a warning and also ends as null, so callers cannot tell the two apart.
        try {
            return errorCodeMap.get(code);
        } catch (Exception ex) {
            appImplLogger.warn(ex.getMessage(), ex);
        }

        return null;
    }

    /**
     * ánh xạ lỗi từ game sang error của hệ thống zac
     */
    protected Enum mapErrorMessage(String msg, HashMap<String, Enum> errorMsgMap) {
        // Same behaviour as the code lookup, keyed by the backend's exact message text: no
        // trimming or case folding, so "Error " and "error" miss an entry stored as "error".
        try {
            return errorMsgMap.get(msg);
        } catch (Exception ex) {
            appImplLogger.warn(ex.getMessage(), ex);
        }

        return null;
    }

    /**
     * Kiểm tra các param có được điền đầy đủ hay không, không được để Emppty và null
     *
     * @return true if valid
     */
    protected boolean checkAndLogParam(HttpServletRequest request, String[] params) {
        // A null request or a null name array fails, while an empty array passes with nothing
        // checked.
        if (request == null || params == null) {
            return false;
        }

        if (params.length == 0) {
            return true;
        }

        for (String paramName : params) {
            // Stops at the first failing name: for names {"uid","sig"} with uid empty, it logs
            // that 'uid' IS NULL OR EMPTY and returns false without checking sig; appID must be
            // non-null for the upper-casing in the warning.
            if (request.getParameter(paramName) == null || request.getParameter(paramName).isEmpty()) {
                appImplLogger.warn(appID.toUpperCase() + " - CHECK VALID PARAMS " + Arrays.toString(params) + " : '" + paramName + "' IS NULL OR EMPTY");
                return false;
            }
        }

        return true;
    }
}
