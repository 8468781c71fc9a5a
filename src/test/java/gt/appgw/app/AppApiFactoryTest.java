/*
 * Exercises AppApiFactory end to end, against the demo app loaded from target/apps/demo-app.jar
 * and against test apps from test-classes. Each operation is called the way the gateway calls it,
 * and the test checks the message or status that comes back. The cases cover parameter
 * pass-through, status rules for a missing jar, a disabled config and a null proxy flag, the
 * choice of proxy, and getRoles duplicate checks. The duplicate test needs a Redis server at
 * REDIS, and its keys carry the test: prefixes set in EXTRA.
 */
package gt.appgw.app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import gt.appgw.app.entity.AddPmtProductsEntity;
import gt.appgw.app.entity.AppApiEntity;
import gt.appgw.app.entity.GetRolesEntity;

import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.servlet.http.HttpServletRequest;

import org.junit.jupiter.api.Test;

import zcore.utilities.RedissonConnection;

class AppApiFactoryTest {
    /**
     * This order fixes the positions in callAll's result. statusRules relies on the first six
     * entries being getCCU through getProducts.
     */
    static final String[] OPERATIONS = {"getCCU", "getTopRanking", "getServers", "getRoles", "checkRole", "getProducts",
            "getTrans", "addPmtProducts", "addItems", "setCodes", "callbackBilling"};
    static final String REDIS = "redis://127.0.0.1:6379";
    /**
     * Map.of takes at most ten pairs, and these are ten, so the eleventh key goes in the static
     * block. Copying into a HashMap is what makes that put allowed.
     */
    static final HashMap<String, Object> EXTRA = new HashMap<>(Map.of("APP_IMPL_CLASS_FORMAT", "test.%s.%sApp",
            "SCRIBE_HOST", "127.0.0.1", "SCRIBE_PORT", 1, "SCRIBE_CATE", "test",
            "REDIS_ADDRESS", REDIS, "REDIS_IS_CLUSTER", false, "REDIS_POOL_PASSWORD", "",
            "REDIS_LOCK_KEY", "test:lock:", "REDIS_SAVE_KEY", "test:save:", "REDIS_LOCK_EXPIRE_TIME_MS", 10000));
    static {
        EXTRA.put("REDIS_CACHE_IN_DAYS", 1);
    }
    /**
     * The JSON that addPmtProducts reads from the "data" parameter; its values reappear, in order,
     * in that operation's expected message.
     */
    static final String PMT_DATA = "{\"appId\":1,\"appTranxId\":\"t1\",\"appTime\":5,\"appUser\":\"u1\",\"roleId\":\"r1\",\"items\":\"[]\","
            + "\"amount\":50000,\"netAmount\":49000,\"orgAmount\":1.5,\"currencyUnit\":\"VND\",\"embedData\":\"e\","
            + "\"zacTranxId\":\"z1\",\"zacServerTime\":7,\"channel\":3}";

    // an app of the tests' whose getRoles fails, as when its game server is down
    public static class FailingApp extends AppApi {
        public FailingApp(String appID, String proxyHost, Integer proxyPort, int readTimeout, int connectTimeout, HashMap<String, Object> extraConfig) {
            super(appID, proxyHost, proxyPort, readTimeout, connectTimeout, extraConfig);
        }

        @Override
        public GetRolesEntity getRoles(String appID, AppApiEntity.AppApiConfig config, String userID, String loginType, String serverID, HttpServletRequest req, LinkedHashMap<String, String> customParams) {
            throw new IllegalStateException("game server down");
        }
    }

    /**
     * Builds a request from alternating names and values, each name with one value; an odd count
     * throws on the missing value. The proxy answers getParameterMap with the map, getParameter
     * with the stored value or null, and every other method with null.
     */
    static HttpServletRequest request(String... namesAndValues) {
        Map<String, String[]> params = new HashMap<>();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            params.put(namesAndValues[i], new String[]{namesAndValues[i + 1]});
        }
        return (HttpServletRequest) Proxy.newProxyInstance(AppApiFactoryTest.class.getClassLoader(), new Class<?>[]{HttpServletRequest.class},
                (proxy, method, args) -> method.getName().equals("getParameterMap") ? params
                        : method.getName().equals("getParameter") && params.containsKey(args[0]) ? params.get(args[0])[0] : null);
    }

    static AppApiEntity.AppApiConfig config(boolean enable, boolean checkDupTransaction) {
        AppApiEntity.AppApiConfig config = new AppApiEntity.AppApiConfig();
        // Set explicitly because statusRules shows that a null useCustomProxy turns every
        // operation into SERVER_ERROR.
        config.useCustomProxy = false;
        config.enable = enable;
        config.checkDupTransaction = checkDupTransaction;
        return config;
    }

    static AppApiFactory factory(String directory, String jarName, String className) {
        return AppApiFactory.getInstance("demo", directory, jarName, className, null, null, 2000, 2000, EXTRA);
    }

    static AppApiFactory demo() {
        return factory("target/apps", "demo-app.jar", "gt.appgw.example.demo.DemoApp");
    }

    // calls each of the 11 operations as the gateway does and reads one field of each entity
    static List<String> callAll(AppApiFactory factory, AppApiEntity.AppApiConfig config, HttpServletRequest req, String field) throws Exception {
        List<String> values = new ArrayList<>();
        for (String operation : OPERATIONS) {
            // Looks up the public (config, request, map) overload by name, exactly as
            // GatewayExample does. The field is read by reflection, and String.valueOf turns an
            // enum status into its name.
            Object entity = AppApiFactory.class.getMethod(operation, AppApiEntity.AppApiConfig.class, HttpServletRequest.class, LinkedHashMap.class)
                    .invoke(factory, config, req, new LinkedHashMap<String, String>());
            values.add(String.valueOf(entity.getClass().getField(field).get(entity)));
        }
        return values;
    }

    /**
     * Holds every parameter any operation reads, so no operation answers INVALID_PARAMS.
     * callbackBilling's lowercase names sit beside the camelCase ones with different values, so
     * the expected message shows which set it read.
     */
    static HttpServletRequest everyParameter() {
        return request("userID", "u1", "loginType", "fb", "serverID", "s1", "roleID", "r1", "roleName", "n1",
                "rankingType", "lv", "serverMode", "test", "orderNumber", "o1", "amount", "5", "itemID", "i1", "itemName", "sword",
                "itemPrice", "9", "pTransID", "p1", "embedData", "e1", "code", "c1", "data", PMT_DATA,
                "gameid", "g1", "userid", "u2", "serverid", "s2", "items", "i2", "amount_origin", "10", "currency_origin", "USD",
                "amount_country", "20", "currency_country", "VND", "apptxnid", "a1", "txnid", "t1", "addinfo", "aGk=",
                "channel", "ch", "unum", "3", "channelid", "m1", "platform", "ios");
    }

    @Test
    void everyOperationHandsItsParametersToTheApp() throws Exception {
        // Position by position, these are the 11 operations' messages. For example, getProducts
        // echoes userID, loginType, roleID, roleName and serverID as "u1,fb,r1,n1,s1", and
        // callbackBilling takes payMethod from "channelid" ("m1").
        assertEquals(Arrays.asList("demo", "s1,lv", "test", "u1,fb,s1", "u1,fb,s1,r1,n1", "u1,fb,r1,n1,s1",
                "u1,fb,r1,s1,o1,5,i1,sword,9,p1", "u1,r1,1,t1,[],50000.0,49000.0,1.5,VND,e,z1,7,5,3",
                "u1,r1,s1,i1,5,p1,fb,e1", "u1,r1,s1,c1,5,p1,fb,e1", "g1,u2,s2,i2,10,USD,20,VND,a1,t1,hi,ch,3,5,m1,ios"),
                callAll(demo(), config(true, false), everyParameter(), "message"));
    }

    @Test
    void statusRules() throws Exception {
        List<String> apiNotFound = Collections.nCopies(11, "API_NOT_FOUND");
        // A jar that isn't there gives API_NOT_FOUND for all 11 operations.
        assertEquals(apiNotFound, callAll(factory("target/apps", "no-such-app.jar", "gt.appgw.example.demo.DemoApp"),
                config(true, false), everyParameter(), "status"));

        List<String> disabled = new ArrayList<>(Collections.nCopies(6, "SUCCESS"));
        disabled.addAll(Collections.nCopies(5, "API_NOT_FOUND"));
        // With enable false, the first six operations still succeed, while getTrans,
        // addPmtProducts, addItems, setCodes and callbackBilling answer API_NOT_FOUND.
        assertEquals(disabled, callAll(demo(), config(false, false), everyParameter(), "status"));

        AppApiEntity.AppApiConfig throwing = config(true, false);
        // Each call still returns normally, with SERVER_ERROR as its status, rather than throwing.
        throwing.useCustomProxy = null;
        assertEquals(Collections.nCopies(11, "SERVER_ERROR"), callAll(demo(), throwing, everyParameter(), "status"));

        assertEquals(AddPmtProductsEntity.AddPmtProductsRespStatus.INVALID_PARAMS,
                demo().addPmtProducts(config(true, false), request("data", "not-json"), new LinkedHashMap<>()).status);
    }

    @Test
    void configProxyIsTakenOnlyWithUseCustomProxyAndHostAndPort() throws Exception {
        HttpServer game = AppApiTest.server("direct");
        HttpServer proxy = AppApiTest.server("via proxy");
        try {
            // CurlApp's getCCU returns the body fetched from the "url" parameter, so the message
            // names the server that answered.
            AppApiFactory factory = factory("target", "test-classes", AppApiTest.CurlApp.class.getName());
            HttpServletRequest req = request("url", "http://127.0.0.1:" + game.getAddress().getPort() + "/");
            AppApiEntity.AppApiConfig config = config(true, false);
            config.proxyHost = "127.0.0.1";
            config.proxyPort = proxy.getAddress().getPort();
            // Proxy host and port alone aren't used while useCustomProxy is false. With it true,
            // the request goes through the proxy, and a null port sends it direct again.
            assertEquals("direct", factory.getCCU(config, req, new LinkedHashMap<>()).message);
            config.useCustomProxy = true;
            assertEquals("via proxy", factory.getCCU(config, req, new LinkedHashMap<>()).message);
            config.proxyPort = null;
            assertEquals("direct", factory.getCCU(config, req, new LinkedHashMap<>()).message);
        } finally {
            game.stop(0);
            proxy.stop(0);
        }
    }

    @Test
    void getRolesChecksDuplicates() throws Exception {
        AppApiFactory factory = demo();
        AppApiEntity.AppApiConfig config = config(true, true);
        // Per-run user IDs keep markers that earlier runs left in Redis from turning the first
        // call into DUPLICATED_TRANS.
        String run = String.valueOf(System.nanoTime());

        HttpServletRequest first = request("userID", "a" + run, "loginType", "fb", "serverID", "s1");
        assertEquals(GetRolesEntity.GetRolesRespStatus.SUCCESS, factory.getRoles(config, first, new LinkedHashMap<>()).status);
        // The same user, login type and server sent a second time is refused as a duplicate.
        assertEquals(GetRolesEntity.GetRolesRespStatus.DUPLICATED_TRANS, factory.getRoles(config, first, new LinkedHashMap<>()).status);

        // a failed call leaves no marker, so a retry runs
        assertEquals(GetRolesEntity.GetRolesRespStatus.INVALID_PARAMS,
                factory.getRoles(config, request("userID", "b" + run, "serverID", "s1"), new LinkedHashMap<>()).status);
        assertEquals(GetRolesEntity.GetRolesRespStatus.SUCCESS,
                factory.getRoles(config, request("userID", "b" + run, "loginType", "fb", "serverID", "s1"), new LinkedHashMap<>()).status);
        // nor does an app that can't be loaded or that throws
        HttpServletRequest other = request("userID", "d" + run, "loginType", "fb", "serverID", "s1");
        assertEquals(GetRolesEntity.GetRolesRespStatus.API_NOT_FOUND,
                factory("target/apps", "no-such-app.jar", "gt.appgw.example.demo.DemoApp").getRoles(config, other, new LinkedHashMap<>()).status);
        // FailingApp is loaded from test-classes and throws from getRoles, which the factory
        // reports as SERVER_ERROR.
        assertEquals(GetRolesEntity.GetRolesRespStatus.SERVER_ERROR,
                factory("target", "test-classes", FailingApp.class.getName()).getRoles(config, other, new LinkedHashMap<>()).status);
        assertEquals(GetRolesEntity.GetRolesRespStatus.SUCCESS, factory.getRoles(config, other, new LinkedHashMap<>()).status);

        // while another holder has the lock the call is refused, and the holder keeps its lock
        RedissonConnection redis = RedissonConnection.getInstance(REDIS, false, "");
        // Built the way the test expects the factory to build this call's lock key: the
        // REDIS_LOCK_KEY prefix, the app ID "demo", the operation name and the user ID, run
        // together.
        String lockKey = "test:lock:demogetRolesc" + run;
        // Taken on another thread so that this thread is a different owner. The later tryLock here
        // must then fail while the holder still has the lock.
        FutureTask<Boolean> holder = new FutureTask<>(() -> redis.tryLock(lockKey, 10, TimeUnit.SECONDS));
        new Thread(holder).start();
        assertTrue(holder.get());
        assertEquals(GetRolesEntity.GetRolesRespStatus.SERVER_ERROR,
                factory.getRoles(config, request("userID", "c" + run, "loginType", "fb", "serverID", "s1"), new LinkedHashMap<>()).status);
        assertFalse(redis.tryLock(lockKey, 10, TimeUnit.SECONDS));
    }
}
