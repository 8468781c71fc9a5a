/*
 * Implements each game operation of an AppApi app by handing its inputs back to the caller.
 * Operations that need parameters first ask checkAndLogParam whether those request parameters are
 * present and non-empty, and answer INVALID_PARAMS if not. Otherwise they build at most one data
 * entry from the arguments and set the entity's message to echo's comma-joined list of them.
 * DemoApp keeps no fields, so a result depends only on the call's arguments and, for getCCU, the
 * clock. getCCU and addPmtProducts check nothing and return SUCCESS on every path.
 */
package gt.appgw.example.demo;

import gt.appgw.app.AppApi;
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;

import javax.servlet.http.HttpServletRequest;

/**
 * The example's app of one game. It answers every operation from the arguments it receives, so a
 * caller sees its own parameters come back: SUCCESS with data built from them and a message that
 * lists them, or INVALID_PARAMS when a parameter the operation needs is missing or empty.
 */
public class DemoApp extends AppApi {

    /**
     * The loader looks for a six-argument constructor with this parameter order;
     * AppApiLoadServiceTest expects null for a class that lacks one. Every setting goes straight
     * to AppApi.
     */
    public DemoApp(String appID, String proxyHost, Integer proxyPort
            , int readTimeout, int connectTimeout, HashMap<String, Object> extraConfig) {
        super(appID, proxyHost, proxyPort, readTimeout, connectTimeout, extraConfig);
    }

    /**
     * Joins the values' string forms with commas, writing null as "null" and a double such as
     * 50000 as "50000.0". The comma depends on the builder's length, not on position, so leading
     * empty strings add nothing: echo("", "a") gives "a", while echo("a", "") gives "a,".
     */
    private static String echo(Object... values) {
        StringBuilder sb = new StringBuilder();
        for (Object value : values) {
            sb.append(sb.length() == 0 ? "" : ",").append(value);
        }
        return sb.toString();
    }

    @Override
    public GetCCUEntity getCCU(String appID, AppApiEntity.AppApiConfig config, HttpServletRequest req, LinkedHashMap<String, String> customParams) {
        GetCCUEntity.AppCCU ccu = new GetCCUEntity.AppCCU();
        // Whole seconds, truncated, as a decimal string; for example, 5999 ms gives "5".
        ccu.unixtime = String.valueOf(System.currentTimeMillis() / 1000);
        ccu.group_id = appID;
        ccu.server_list = new ArrayList<>();
        // The message is just the app ID, which AppApiFactoryTest expects to be "demo". The reply
        // holds exactly one CCU entry, and its server list is empty.
        return new GetCCUEntity(echo(appID), GetCCUEntity.GetCCURespStatus.SUCCESS, Collections.singletonList(ccu));
    }

    @Override
    public GetTopRankingEntity getTopRanking(String appID, String serverID, String rankingType, AppApiEntity.AppApiConfig config, HttpServletRequest req, LinkedHashMap<String, String> customParams) {
        // checkAndLogParam looks at the request's parameters by these names, not at the method
        // arguments. It fails when a parameter is absent or empty, as AppApiTest.checksParameters
        // shows, so these names must match what callers send.
        if (!checkAndLogParam(req, new String[]{"serverID", "rankingType"})) {
            return new GetTopRankingEntity(GetTopRankingEntity.GetTopRankingRespStatus.INVALID_PARAMS);
        }
        LinkedHashMap<String, GetTopRankingEntity.RankingInfo> data = new LinkedHashMap<>();
        // With serverID "s1" and rankingType "lv", the map holds one entry keyed "lv" that carries
        // only the server ID, and the message is "s1,lv".
        data.put(rankingType, new GetTopRankingEntity.RankingInfo(null, null, null, null, serverID, null));
        return new GetTopRankingEntity(echo(serverID, rankingType), GetTopRankingEntity.GetTopRankingRespStatus.SUCCESS, data);
    }

    @Override
    public GetServersEntity getServers(String appID, String serverMode, AppApiEntity.AppApiConfig config, HttpServletRequest req, LinkedHashMap<String, String> customParams) {
        if (!checkAndLogParam(req, new String[]{"serverMode"})) {
            return new GetServersEntity(GetServersEntity.GetServersRespStatus.INVALID_PARAMS);
        }
        LinkedHashMap<String, GetServersEntity.AppServer> data = new LinkedHashMap<>();
        // The mode serves as both key and server ID; the name joins app ID and mode with a space,
        // for example "demo test".
        data.put(serverMode, new GetServersEntity.AppServer(serverMode, appID + " " + serverMode, 1, null));
        return new GetServersEntity(echo(serverMode), GetServersEntity.GetServersRespStatus.SUCCESS, data);
    }

    @Override
    public GetProductsEntity getProducts(String appID, AppApiEntity.AppApiConfig config, String userID, String loginType, String roleID, String roleName, String serverID, HttpServletRequest req, LinkedHashMap<String, String> customParams) {
        if (!checkAndLogParam(req, new String[]{"userID", "serverID"})) {
            return new GetProductsEntity(GetProductsEntity.GetProductsRespStatus.INVALID_PARAMS);
        }
        LinkedHashMap<String, GetProductsEntity.AppProduct> data = new LinkedHashMap<>();
        // The single product is keyed and identified by serverID + "-gold" ("s1-gold") and named
        // after the user ("Gold for u1"), with the fixed values true and 1000. loginType, roleID
        // and roleName aren't required and are only echoed.
        data.put(serverID + "-gold", new GetProductsEntity.AppProduct(serverID + "-gold", "Gold for " + userID, true, 1000, null));
        return new GetProductsEntity(echo(userID, loginType, roleID, roleName, serverID), GetProductsEntity.GetProductsRespStatus.SUCCESS, data);
    }

    @Override
    public GetRolesEntity getRoles(String appID, AppApiEntity.AppApiConfig config, String userID, String loginType, String serverID, HttpServletRequest req, LinkedHashMap<String, String> customParams) {
        // Unlike checkRole, this operation requires loginType; AppApiFactoryTest leaves it out to
        // get INVALID_PARAMS.
        if (!checkAndLogParam(req, new String[]{"userID", "loginType", "serverID"})) {
            return new GetRolesEntity(GetRolesEntity.GetRolesRespStatus.INVALID_PARAMS);
        }
        LinkedHashMap<String, GetRolesEntity.AppRole> data = new LinkedHashMap<>();
        // One role per user: its ID is the user ID plus "-1" ("u1-1") and its name is "Hero of
        // u1".
        data.put(userID + "-1", new GetRolesEntity.AppRole(userID, loginType, userID + "-1", "Hero of " + userID, serverID, null));
        return new GetRolesEntity(echo(userID, loginType, serverID), GetRolesEntity.GetRolesRespStatus.SUCCESS, data);
    }

    @Override
    public GetRolesEntity checkRole(String appID, AppApiEntity.AppApiConfig config, String userID, String loginType, String serverID, String roleID, String roleName, HttpServletRequest req, LinkedHashMap<String, String> customParams) {
        // roleName is not checked, so an empty or absent name still yields SUCCESS, with the role
        // keyed by roleID.
        if (!checkAndLogParam(req, new String[]{"userID", "serverID", "roleID"})) {
            return new GetRolesEntity(GetRolesEntity.GetRolesRespStatus.INVALID_PARAMS);
        }
        LinkedHashMap<String, GetRolesEntity.AppRole> data = new LinkedHashMap<>();
        data.put(roleID, new GetRolesEntity.AppRole(userID, loginType, roleID, roleName, serverID, null));
        return new GetRolesEntity(echo(userID, loginType, serverID, roleID, roleName), GetRolesEntity.GetRolesRespStatus.SUCCESS, data);
    }

    @Override
    public GetTransEntity getTrans(String appID, AppApiEntity.AppApiConfig config, String userID, String loginType, String roleID, String serverID, String orderNumber, String amount, String itemID, String itemName, String itemPrice, String pTransID, HttpServletRequest req, LinkedHashMap<String, String> customParams) {
        if (!checkAndLogParam(req, new String[]{"userID", "orderNumber"})) {
            return new GetTransEntity(GetTransEntity.GetTransRespStatus.INVALID_PARAMS);
        }
        // The transaction carries the order number and pTransID back. With the test's parameters
        // the message is "u1,fb,r1,s1,o1,5,i1,sword,9,p1".
        return new GetTransEntity(echo(userID, loginType, roleID, serverID, orderNumber, amount, itemID, itemName, itemPrice, pTransID),
                GetTransEntity.GetTransRespStatus.SUCCESS, new GetTransEntity.AppTrans(orderNumber, pTransID, null, null));
    }

    @Override
    public AddPmtProductsEntity addPmtProducts(String appID, AppApiEntity.AppApiConfig config, String userID, String roleID, String paymentAppID, String appTransID, String items, double amount, double netAmount, double orgAmount, String currencyUnit, String embedData, String zacTranxId, long zacServerTime, long appTime, String channel, HttpServletRequest req, LinkedHashMap<String, String> customParams) {
        // The arguments come parsed from the request's "data" JSON. AppApiFactoryTest expects
        // INVALID_PARAMS when that value is not JSON, but this method returns SUCCESS on every
        // path, so that answer is produced before this method is reached.
        AddPmtProductsEntity entity = new AddPmtProductsEntity(AddPmtProductsEntity.AddPmtProductsRespStatus.SUCCESS);
        // Doubles and longs appear in Java's number form: the test's data gives
        // "u1,r1,1,t1,[],50000.0,49000.0,1.5,VND,e,z1,7,5,3".
        entity.message = echo(userID, roleID, paymentAppID, appTransID, items, amount, netAmount, orgAmount, currencyUnit, embedData, zacTranxId, zacServerTime, appTime, channel);
        return entity;
    }

    @Override
    public AddItemsEntity addItems(String appID, AppApiEntity.AppApiConfig config, String userID, String roleID, String serverID, String itemID, String amount, String pTransID, String loginType, HttpServletRequest req, String embedData, LinkedHashMap<String, String> customParams) {
        // Only userID and itemID are required. embedData arrives as a separate argument and is
        // echoed last, along with everything else as given.
        if (!checkAndLogParam(req, new String[]{"userID", "itemID"})) {
            return new AddItemsEntity(AddItemsEntity.AddItemsRespStatus.INVALID_PARAMS);
        }
        AddItemsEntity entity = new AddItemsEntity(AddItemsEntity.AddItemsRespStatus.SUCCESS);
        entity.message = echo(userID, roleID, serverID, itemID, amount, pTransID, loginType, embedData);
        return entity;
    }

    @Override
    public SetCodesEntity setCodes(String appID, AppApiEntity.AppApiConfig config, String userID, String roleID, String serverID, String code, String amount, String pTransID, String loginType, HttpServletRequest req, String embedData, LinkedHashMap<String, String> customParams) {
        if (!checkAndLogParam(req, new String[]{"userID", "code"})) {
            return new SetCodesEntity(SetCodesEntity.SetCodesRespStatus.INVALID_PARAMS);
        }
        SetCodesEntity entity = new SetCodesEntity(SetCodesEntity.SetCodesRespStatus.SUCCESS);
        entity.message = echo(userID, roleID, serverID, code, amount, pTransID, loginType, embedData);
        return entity;
    }

    @Override
    public CallbackBillingEntity callbackBilling(
            String appID, AppApiEntity.AppApiConfig config, String gameID, String userID, String serverID,
            String itemID, String amountOrigin, String currencyOrigin, String amountCountry,
            String currencyCountry, String apptxnID, String txnID, String addInfo,
            String channel, String uNum, String amount, String payMethod, String platform,
            HttpServletRequest req, LinkedHashMap<String, String> customParams
    ) {
        // These are lowercase request names, unlike the other operations' names. The test request
        // carries both "userID" and "userid", and this message shows u2, which is the "userid"
        // value.
        if (!checkAndLogParam(req, new String[]{"gameid", "userid", "items"})) {
            return new CallbackBillingEntity(CallbackBillingEntity.CallbackBillingRespStatus.INVALID_PARAMS);
        }
        CallbackBillingEntity entity = new CallbackBillingEntity(CallbackBillingEntity.CallbackBillingRespStatus.SUCCESS);
        entity.message = echo(gameID, userID, serverID, itemID, amountOrigin, currencyOrigin, amountCountry, currencyCountry,
                apptxnID, txnID, addInfo, channel, uNum, amount, payMethod, platform);
        return entity;
    }
}
