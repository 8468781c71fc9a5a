/*
 * Serves as a per-configuration entry point that turns incoming servlet requests into calls on a
 * loaded AppApi and turns every failure into a status-only response entity. Instances are cached
 * in a shared static map keyed by the joined constructor settings and are created under one lock,
 * so callers with the same settings share one factory. Each request method picks the effective
 * proxy, fetches the AppApi through AppApiLoadService.getAppApi, reads its named request
 * parameters and delegates. A null AppApi yields API_NOT_FOUND, and an exception is logged and
 * yields SERVER_ERROR. getRoles also guards each userID with a Redis lock and a status marker so
 * that a call that already succeeded is not repeated.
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
import gt.appgw.app.utils.AppApiUtils;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.codec.binary.Base64;
import org.apache.log4j.Logger;
import org.cliffc.high_scale_lib.NonBlockingHashMap;

import zcore.utilities.CommonUtil;
import zcore.utilities.RedissonConnection;

/**
 * Holds immutable connection settings for one app; per-call proxy overrides are applied to local
 * copies, so a request never changes the shared instance.
 */
public class AppApiFactory {

    private static final Logger logger = Logger.getLogger(AppApiFactory.class);

    /**
     * Serializes only the creation of new instances; lookups of existing keys never take it.
     */
    private static final Lock LOCK = new ReentrantLock();
    /**
     * Cache of factories keyed by the joined settings string; extraConfig is not part of the key,
     * so the extraConfig given on the first call for a key is the one that instance keeps.
     */
    private static final Map<String, AppApiFactory> _instance = new NonBlockingHashMap<>();

    private final String appID;
    private final String directory;
    private final String jarName;
    private final String className;
    private final String proxyHost;
    private final Integer proxyPort;
    private final int readTimeout;
    private final int connectTimeout;
    private final HashMap<String, Object> extraConfig;

    public static AppApiFactory getInstance(String appID, String directory, String jarName, String className, String proxyHost, Integer proxyPort, int readTimeout, int connectTimeout, HashMap<String, Object> extraConfig) {
        // Parts are joined with no separator, and null objects become the text "null". For
        // example, appID "7", directory "d", jarName "g.jar", className "C", no proxy, readTimeout
        // 5000 and connectTimeout 3000 give "7dg.jarCnullnull50003000".
        String key = appID + directory + jarName + className + proxyHost + proxyPort + readTimeout + connectTimeout;
        // Lock-free fast path: once a key is present, later callers skip the lock entirely.
        if (!_instance.containsKey(key)) {
            LOCK.lock();
            try {
                // Re-checked under the lock because another thread may have inserted the key
                // between the containsKey test and acquiring the lock; without this a second
                // instance could replace the first.
                if (_instance.get(key) == null) {
                    _instance.put(key, new AppApiFactory(appID, directory, jarName, className, proxyHost, proxyPort, readTimeout, connectTimeout, extraConfig));
                }
            } finally {
                LOCK.unlock();
            }
        }
        // Read back from the map rather than from a local, so racing callers all receive the
        // single instance stored for the key.
        return _instance.get(key);
    }

    private AppApiFactory(String appID, String directory, String jarName, String className, String proxyHost, Integer proxyPort, int readTimeout, int connectTimeout, HashMap<String, Object> extraConfig) {
        this.appID = appID;
        this.directory = directory;
        this.jarName = jarName;
        this.className = className;
        this.proxyHost = proxyHost;
        this.proxyPort = proxyPort;
        this.readTimeout = readTimeout;
        this.connectTimeout = connectTimeout;
        this.extraConfig = extraConfig;
    }

    /**
     * Looks up the current player count through the loaded API and logs the request parameters on
     * every exit, including early returns.
     */
    public GetCCUEntity getCCU(AppApiEntity.AppApiConfig config, HttpServletRequest req, LinkedHashMap<String, String> customParams) {
        try {
            String _proxyHost = this.proxyHost;
            Integer _proxyPort = this.proxyPort;
            // The config proxy replaces the factory proxy only when useCustomProxy is set and both
            // host and port are present; a custom flag with a missing host or port silently keeps
            // this factory's proxy.
            if (config.useCustomProxy) {
                if (!Strings.isNullOrEmpty(config.proxyHost) && config.proxyPort != null) {
                    _proxyHost = config.proxyHost;
                    _proxyPort = config.proxyPort;
                }
            }

            // The effective proxy goes into the loader call together with the fixed settings, so
            // the override affects only this request; a null result means the API could not be
            // provided.
            AppApi appApi = AppApiLoadService.getAppApi(this.appID, this.directory, this.jarName, this.className, _proxyHost, _proxyPort, this.readTimeout, this.connectTimeout, this.extraConfig);
            if (appApi == null) {
                return new GetCCUEntity(GetCCUEntity.GetCCURespStatus.API_NOT_FOUND);
            } else {
                return appApi.getCCU(this.appID, config, req, customParams);
            }

        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
        } finally {
            // Runs after the return value has been computed in the try block, so parameters are
            // logged on success, on API_NOT_FOUND and after a caught exception.
            logger.info(CommonUtil.objectToString(req.getParameterMap()));
        }
        // Reached only when an exception was caught above; both normal paths return from inside
        // the try.
        return new GetCCUEntity(GetCCUEntity.GetCCURespStatus.SERVER_ERROR);
    }

    /**
     * Same proxy, load and logging flow as getCCU, but with the ranking type and server ID taken
     * from the request.
     */
    public GetTopRankingEntity getTopRanking(AppApiEntity.AppApiConfig config, HttpServletRequest req, LinkedHashMap<String, String> customParams) {
        try {
            String _proxyHost = this.proxyHost;
            Integer _proxyPort = this.proxyPort;
            if (config.useCustomProxy) {
                if (!Strings.isNullOrEmpty(config.proxyHost) && config.proxyPort != null) {
                    _proxyHost = config.proxyHost;
                    _proxyPort = config.proxyPort;
                }
            }

            AppApi appApi = AppApiLoadService.getAppApi(this.appID, this.directory, this.jarName, this.className, _proxyHost, _proxyPort, this.readTimeout, this.connectTimeout, this.extraConfig);
            if (appApi == null) {
                return new GetTopRankingEntity(GetTopRankingEntity.GetTopRankingRespStatus.API_NOT_FOUND);
            } else {
                // Parameters are read in the order rankingType, serverID, but the API receives
                // serverID first.
                String rankingType = AppApiUtils.getParams(req, "rankingType");
                String serverID = AppApiUtils.getParams(req, "serverID");
                return appApi.getTopRanking(this.appID, serverID, rankingType, config, req, customParams);
            }

        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
        } finally {
            logger.info(CommonUtil.objectToString(req.getParameterMap()));
        }
        return new GetTopRankingEntity(GetTopRankingEntity.GetTopRankingRespStatus.SERVER_ERROR);
    }

    /**
     * Same flow as getTopRanking, forwarding only the serverMode parameter besides config and
     * request.
     */
    public GetServersEntity getServers(AppApiEntity.AppApiConfig config, HttpServletRequest req, LinkedHashMap<String, String> customParams) {
        try {
            String _proxyHost = this.proxyHost;
            Integer _proxyPort = this.proxyPort;
            if (config.useCustomProxy) {
                if (!Strings.isNullOrEmpty(config.proxyHost) && config.proxyPort != null) {
                    _proxyHost = config.proxyHost;
                    _proxyPort = config.proxyPort;
                }
            }

            AppApi appApi = AppApiLoadService.getAppApi(this.appID, this.directory, this.jarName, this.className, _proxyHost, _proxyPort, this.readTimeout, this.connectTimeout, this.extraConfig);
            if (appApi == null) {
                return new GetServersEntity(GetServersEntity.GetServersRespStatus.API_NOT_FOUND);
            } else {
                String serverMode = AppApiUtils.getParams(req, "serverMode");
                return appApi.getServers(this.appID, serverMode, config, req, customParams);
            }

        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
        } finally {
            logger.info(CommonUtil.objectToString(req.getParameterMap()));
        }
        return new GetServersEntity(GetServersEntity.GetServersRespStatus.SERVER_ERROR);
    }

    /**
     * Adds an optional duplicate guard per userID: a Redis lock stops concurrent calls, and a
     * marker key records INIT while the call runs and SUCCESS after it succeeds. The lock is
     * released in finally on every exit.
     */
    public GetRolesEntity getRoles(AppApiEntity.AppApiConfig config, HttpServletRequest req, LinkedHashMap<String, String> customParams) {

        // Built before the try block, so a missing REDIS_ADDRESS, REDIS_IS_CLUSTER or
        // REDIS_POOL_PASSWORD entry throws NullPointerException to the caller instead of becoming
        // SERVER_ERROR; this happens even when duplicate checking is off.
        RedissonConnection instance = RedissonConnection.getInstance(
                this.extraConfig.get("REDIS_ADDRESS").toString(),
                Boolean.valueOf(this.extraConfig.get("REDIS_IS_CLUSTER").toString()),
                this.extraConfig.get("REDIS_POOL_PASSWORD").toString()
        );

        // The guard is keyed by the userID parameter; despite its name, no separate transaction ID
        // is read.
        String transID = AppApiUtils.getParams(req, "userID");
        // Prefix, appID, a fixed tag and userID are joined; for example, prefix "lk:", appID "7"
        // and userID "u1" give "lk:7getRolesu1". The save key is built the same way from
        // REDIS_SAVE_KEY.
        String lockKey = this.extraConfig.get("REDIS_LOCK_KEY") + this.appID + "getRoles" + transID;
        String saveKey = this.extraConfig.get("REDIS_SAVE_KEY") + this.appID + "getRoles" + transID;
        // set once this call has written the INIT marker, which it must then settle or delete
        boolean initWritten = false;

        try {
            String _proxyHost = this.proxyHost;
            Integer _proxyPort = this.proxyPort;
            if (config.useCustomProxy) {
                if (!Strings.isNullOrEmpty(config.proxyHost) && config.proxyPort != null) {
                    _proxyHost = config.proxyHost;
                    _proxyPort = config.proxyPort;
                }
            }

            // checkDupTransaction is a nullable Boolean; null is treated like false, and the same
            // test in finally decides whether to unlock.
            if (config.checkDupTransaction != null && config.checkDupTransaction) {
                // lock order here
                if (!instance.tryLock(
                        lockKey,
                        Long.valueOf(this.extraConfig.get("REDIS_LOCK_EXPIRE_TIME_MS").toString()),
                        TimeUnit.MILLISECONDS
                )) {
                    // The lock could not be taken within REDIS_LOCK_EXPIRE_TIME_MS, which is read
                    // as a long, so another request is likely holding the same userID; the request
                    // is refused without touching the marker.
                    logger.error("getRoles - lock order fail - transID: " + transID);
                    return new GetRolesEntity(GetRolesEntity.GetRolesRespStatus.SERVER_ERROR);
                }
                // check exist key here
                if (instance.isExists(saveKey)) {
                    // check order status here
                    String currentTransactionValue = instance.getString(saveKey);
                    // The marker text is logged here, not the userID, despite the log label.
                    logger.error("getRoles - exists order - transID: " + currentTransactionValue);
                    // Only a stored SUCCESS counts as a duplicate. Any other value, such as the
                    // INIT marker left by a call that is running or died without cleanup, is
                    // reported as SERVER_ERROR until the marker is removed or expires.
                    if (currentTransactionValue.equalsIgnoreCase(AppApiEntity.AppApiRespStatus.SUCCESS.toString())) { // trans already succeeded
                        return new GetRolesEntity(GetRolesEntity.GetRolesRespStatus.DUPLICATED_TRANS);
                    } else {
                        return new GetRolesEntity(GetRolesEntity.GetRolesRespStatus.SERVER_ERROR);
                    }
                } else { // write order status to cache server
                    // Writes INIT with a time-to-live of REDIS_CACHE_IN_DAYS days, for example "7"
                    // keeps the marker for 7 days. A false return aborts before the API is called,
                    // and initWritten stays false so the marker is not deleted.
                    boolean writeCache = instance.trySetString(saveKey,
                            AppApiEntity.AppApiRespStatus.DUPLICATED_TRANS_INIT.toString(),
                            Long.valueOf(this.extraConfig.get("REDIS_CACHE_IN_DAYS").toString()), TimeUnit.DAYS);
                    if (!writeCache) {
                        logger.error("getRoles - write order to cache fail - transID: " + transID + " - transIDCacheData:" + AppApiEntity.AppApiRespStatus.DUPLICATED_TRANS_INIT.toString());
                        return new GetRolesEntity(GetRolesEntity.GetRolesRespStatus.SERVER_ERROR);
                    }
                    // From here on, every exit must either turn INIT into SUCCESS or delete it;
                    // otherwise later calls for this userID would get SERVER_ERROR until the
                    // marker expires.
                    initWritten = true;
                }
            }

            AppApi appApi = AppApiLoadService.getAppApi(this.appID, this.directory, this.jarName, this.className, _proxyHost, _proxyPort, this.readTimeout, this.connectTimeout, this.extraConfig);
            if (appApi == null) {
                // No API call was made, so the marker is removed and the same userID can retry at
                // once.
                if (initWritten) instance.deleteString(saveKey);
                return new GetRolesEntity(GetRolesEntity.GetRolesRespStatus.API_NOT_FOUND);
            } else {
                // Reads the same userID parameter as the guard key, so the guard and the API call
                // always refer to one user.
                String userID = AppApiUtils.getParams(req, "userID");
                String loginType = AppApiUtils.getParams(req, "loginType");
                String serverID = AppApiUtils.getParams(req, "serverID");
                // The result is inspected below only when duplicate checking is on; otherwise it
                // is returned as is.
                GetRolesEntity getRolesResult = appApi.getRoles(this.appID, config, userID, loginType, serverID, req, customParams);
                if (config.checkDupTransaction != null && config.checkDupTransaction) {
                    // A successful result upgrades the marker to SUCCESS so a repeat call is
                    // answered DUPLICATED_TRANS. Any other status deletes the marker so the user
                    // can try again.
                    if (getRolesResult.status == GetRolesEntity.GetRolesRespStatus.SUCCESS) {
                        // write order status to cache
                        boolean writeCache = instance.getAndSetString(saveKey,
                                AppApiEntity.AppApiRespStatus.SUCCESS.toString());
                        // A failed SUCCESS write is only logged and the successful result is still
                        // returned; the marker then keeps its INIT value.
                        if (!writeCache) {
                            logger.info("getRoles - write order to cache fail - transID: " + transID + " - transIDCacheData:" + AppApiEntity.AppApiRespStatus.SUCCESS.toString());
                        }
                    } else {
                        // delete cache
                        instance.deleteString(saveKey);
                    }
                }
                return getRolesResult;
            }

        } catch (Exception ex) {
            // A null result from the API would fail on the status check and end here, which
            // deletes the marker and returns SERVER_ERROR.
            logger.error(ex.getMessage(), ex);
            // a failed call leaves no marker, so the same userID can try again
            if (initWritten) instance.deleteString(saveKey);
        } finally {
            // Releases the lock for every exit of the try block when checking is on, including
            // early returns for duplicates and cache failures, so the lock does not have to wait
            // for its expiry.
            if (config.checkDupTransaction != null && config.checkDupTransaction) {
                instance.unlock(lockKey);
                logger.info("getRoles - unlock transID ok: - transID: " + transID);
            }
        }
        // Reached only after an exception was caught; every other path has returned inside the try
        // block.
        return new GetRolesEntity(GetRolesEntity.GetRolesRespStatus.SERVER_ERROR);
    }


    /**
     * Same proxy and load steps as the other methods, without the parameter logging in finally.
     * The catch block returns SERVER_ERROR directly.
     */
    public GetRolesEntity checkRole(AppApiEntity.AppApiConfig config, HttpServletRequest req, LinkedHashMap<String, String> customParams) {
        try {
            String _proxyHost = this.proxyHost;
            Integer _proxyPort = this.proxyPort;
            if (config.useCustomProxy) {
                if (!Strings.isNullOrEmpty(config.proxyHost) && config.proxyPort != null) {
                    _proxyHost = config.proxyHost;
                    _proxyPort = config.proxyPort;
                }
            }

            AppApi appApi = AppApiLoadService.getAppApi(this.appID, this.directory, this.jarName, this.className, _proxyHost, _proxyPort, this.readTimeout, this.connectTimeout, this.extraConfig);
            if (appApi == null) {
                return new GetRolesEntity(GetRolesEntity.GetRolesRespStatus.API_NOT_FOUND);
            } else {
                String userID = AppApiUtils.getParams(req, "userID");
                String loginType = AppApiUtils.getParams(req, "loginType");
                String serverID = AppApiUtils.getParams(req, "serverID");
                String roleID = AppApiUtils.getParams(req, "roleID");
                String roleName = AppApiUtils.getParams(req, "roleName");
                // Forwards the user, login type, server and the role ID and name from the request,
                // so the API can check that specific role.
                return appApi.checkRole(this.appID, config, userID, loginType, serverID, roleID, roleName, req, customParams);
            }
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            return new GetRolesEntity(GetRolesEntity.GetRolesRespStatus.SERVER_ERROR);
        }
    }

    /**
     * Same flow as checkRole, returning the product list for the given user and role.
     */
    public GetProductsEntity getProducts(AppApiEntity.AppApiConfig config, HttpServletRequest req, LinkedHashMap<String, String> customParams) {
        try {
            String _proxyHost = this.proxyHost;
            Integer _proxyPort = this.proxyPort;
            if (config.useCustomProxy) {
                if (!Strings.isNullOrEmpty(config.proxyHost) && config.proxyPort != null) {
                    _proxyHost = config.proxyHost;
                    _proxyPort = config.proxyPort;
                }
            }
            AppApi appApi = AppApiLoadService.getAppApi(this.appID, this.directory, this.jarName, this.className, _proxyHost, _proxyPort, this.readTimeout, this.connectTimeout, this.extraConfig);
            if (appApi == null) {
                return new GetProductsEntity(GetProductsEntity.GetProductsRespStatus.API_NOT_FOUND);
            } else {
                String userID = AppApiUtils.getParams(req, "userID");
                String loginType = AppApiUtils.getParams(req, "loginType");
                String serverID = AppApiUtils.getParams(req, "serverID");
                String roleID = AppApiUtils.getParams(req, "roleID");
                String roleName = AppApiUtils.getParams(req, "roleName");
                // The API takes roleID and roleName before serverID, which is a different order
                // from how the parameters are read above.
                return appApi.getProducts(this.appID, config, userID, loginType, roleID, roleName, serverID, req, customParams);
            }
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            return new GetProductsEntity(GetProductsEntity.GetProductsRespStatus.SERVER_ERROR);
        }
    }

    /**
     * Unlike the read-only calls above, this one also requires config.enable. A disabled config is
     * reported as API_NOT_FOUND, after the API has already been loaded.
     */
    public GetTransEntity getTrans(AppApiEntity.AppApiConfig config, HttpServletRequest req, LinkedHashMap<String, String> customParams) {
        try {
            String _proxyHost = this.proxyHost;
            Integer _proxyPort = this.proxyPort;
            if (config.useCustomProxy) {
                if (!Strings.isNullOrEmpty(config.proxyHost) && config.proxyPort != null) {
                    _proxyHost = config.proxyHost;
                    _proxyPort = config.proxyPort;
                }
            }
            AppApi appApi = AppApiLoadService.getAppApi(this.appID, this.directory, this.jarName, this.className, _proxyHost, _proxyPort, this.readTimeout, this.connectTimeout, this.extraConfig);
            if (appApi == null || !config.enable) {
                return new GetTransEntity(GetTransEntity.GetTransRespStatus.API_NOT_FOUND);
            } else {
                String userID = AppApiUtils.getParams(req, "userID");
                String loginType = AppApiUtils.getParams(req, "loginType");
                String serverID = AppApiUtils.getParams(req, "serverID");
                String roleID = AppApiUtils.getParams(req, "roleID");
                String orderNumber = AppApiUtils.getParams(req, "orderNumber");
                String amount = AppApiUtils.getParams(req, "amount");
                String itemID = AppApiUtils.getParams(req, "itemID");
                String itemName = AppApiUtils.getParams(req, "itemName");
                String itemPrice = AppApiUtils.getParams(req, "itemPrice");
                String pTransID = AppApiUtils.getParams(req, "pTransID");

                // Only the request parameters listed above are forwarded, positionally, along with
                // config, the raw request and customParams.
                return appApi.getTrans(this.appID, config, userID, loginType, roleID, serverID, orderNumber, amount, itemID, itemName,
                        itemPrice, pTransID, req, customParams);
            }

        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            return new GetTransEntity(GetTransEntity.GetTransRespStatus.SERVER_ERROR);
        }
    }


    /**
     * Takes its business data from one JSON parameter named data rather than from separate request
     * parameters, and is also gated by config.enable.
     */
    public AddPmtProductsEntity addPmtProducts(AppApiEntity.AppApiConfig config, HttpServletRequest req, LinkedHashMap<String, String> customParams) {
        try {
            String _proxyHost = this.proxyHost;
            Integer _proxyPort = this.proxyPort;
            if (config.useCustomProxy) {
                if (!Strings.isNullOrEmpty(config.proxyHost) && config.proxyPort != null) {
                    _proxyHost = config.proxyHost;
                    _proxyPort = config.proxyPort;
                }
            }
            AppApi appApi = AppApiLoadService.getAppApi(this.appID, this.directory, this.jarName, this.className, _proxyHost, _proxyPort, this.readTimeout, this.connectTimeout, this.extraConfig);
            if (appApi == null || !config.enable) {
                return new AddPmtProductsEntity(AddPmtProductsEntity.AddPmtProductsRespStatus.API_NOT_FOUND);
            } else {
                String data = AppApiUtils.getParams(req, "data");
                // A null result from parsing turns into INVALID_PARAMS. An exception thrown while
                // parsing is instead caught below and returns SERVER_ERROR.
                AddPmtProductsEntity.AddPmtProductsInputData dataObj = CommonUtil.jsonToObject(data, AddPmtProductsEntity.AddPmtProductsInputData.class);
                if (dataObj == null) {
                    return new AddPmtProductsEntity(AddPmtProductsEntity.AddPmtProductsRespStatus.INVALID_PARAMS);
                }

                // appId and channel are turned into strings with String.valueOf; the other fields
                // are passed with their parsed types.
                String paymentAppID = String.valueOf(dataObj.appId);
                String appTransID = dataObj.appTranxId;
                long appTime = dataObj.appTime;
                String userID = dataObj.appUser;
                String roleID = dataObj.roleId;
                String items = dataObj.items;
                double amount = dataObj.amount;
                double netAmount = dataObj.netAmount;
                double orgAmount = dataObj.orgAmount;
                String currencyUnit = dataObj.currencyUnit;
                String embedData = dataObj.embedData;
                String zacTranxId = dataObj.zacTranxId;
                long zacServerTime = dataObj.zacServerTime;
                String channel = String.valueOf(dataObj.channel);
                // Both appTime and zacServerTime are passed as longs, and the amounts as doubles,
                // exactly as parsed from the JSON.
                return appApi.addPmtProducts(this.appID, config, userID, roleID, paymentAppID, appTransID, items, amount, netAmount,
                        orgAmount, currencyUnit, embedData, zacTranxId, zacServerTime, appTime, channel, req, customParams);
            }
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            return new AddPmtProductsEntity(AddPmtProductsEntity.AddPmtProductsRespStatus.SERVER_ERROR);
        }
    }

    /**
     * Delivers items through the API when config.enable is set, using parameters read from the
     * request in the same style as getTrans.
     */
    public AddItemsEntity addItems(AppApiEntity.AppApiConfig config, HttpServletRequest req, LinkedHashMap<String, String> customParams) {
        try {
            String _proxyHost = this.proxyHost;
            Integer _proxyPort = this.proxyPort;
            if (config.useCustomProxy) {
                if (!Strings.isNullOrEmpty(config.proxyHost) && config.proxyPort != null) {
                    _proxyHost = config.proxyHost;
                    _proxyPort = config.proxyPort;
                }
            }
            AppApi appApi = AppApiLoadService.getAppApi(this.appID, this.directory, this.jarName, this.className, _proxyHost, _proxyPort, this.readTimeout, this.connectTimeout, this.extraConfig);
            if (appApi == null || !config.enable) {
                return new AddItemsEntity(AddItemsEntity.AddItemsRespStatus.API_NOT_FOUND);
            } else {
                String userID = AppApiUtils.getParams(req, "userID");
                String loginType = AppApiUtils.getParams(req, "loginType");
                String serverID = AppApiUtils.getParams(req, "serverID");
                String roleID = AppApiUtils.getParams(req, "roleID");
                String orderNumber = AppApiUtils.getParams(req, "orderNumber");
                String amount = AppApiUtils.getParams(req, "amount");
                String itemID = AppApiUtils.getParams(req, "itemID");
                String itemName = AppApiUtils.getParams(req, "itemName");
                String itemPrice = AppApiUtils.getParams(req, "itemPrice");
                String pTransID = AppApiUtils.getParams(req, "pTransID");
                String embedData = AppApiUtils.getParams(req, "embedData");

                // The API receives userID, roleID, serverID, itemID, amount, pTransID, loginType,
                // the request and embedData, in that positional order.
                return appApi.addItems(this.appID, config, userID, roleID, serverID, itemID, amount,  pTransID, loginType,req, embedData, customParams);
            }
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            return new AddItemsEntity(AddItemsEntity.AddItemsRespStatus.SERVER_ERROR);
        }
    }

    /**
     * Same flow as addItems, but passes a code parameter in place of an item ID.
     */
    public SetCodesEntity setCodes(AppApiEntity.AppApiConfig config, HttpServletRequest req, LinkedHashMap<String, String> customParams) {
        try {
            String _proxyHost = this.proxyHost;
            Integer _proxyPort = this.proxyPort;
            if (config.useCustomProxy) {
                if (!Strings.isNullOrEmpty(config.proxyHost) && config.proxyPort != null) {
                    _proxyHost = config.proxyHost;
                    _proxyPort = config.proxyPort;
                }
            }
            AppApi appApi = AppApiLoadService.getAppApi(this.appID, this.directory, this.jarName, this.className, _proxyHost, _proxyPort, this.readTimeout, this.connectTimeout, this.extraConfig);
            if (appApi == null || !config.enable) {
                return new SetCodesEntity(SetCodesEntity.SetCodesRespStatus.API_NOT_FOUND);
            } else {
                String userID = AppApiUtils.getParams(req, "userID");
                String loginType = AppApiUtils.getParams(req, "loginType");
                String serverID = AppApiUtils.getParams(req, "serverID");
                String roleID = AppApiUtils.getParams(req, "roleID");
                String amount = AppApiUtils.getParams(req, "amount");
                String code = AppApiUtils.getParams(req, "code");
                String pTransID = AppApiUtils.getParams(req, "pTransID");
                String embedData = AppApiUtils.getParams(req, "embedData");

                // The argument order matches addItems, with code in the slot that addItems uses
                // for itemID.
                return appApi.setCodes(this.appID, config, userID, roleID, serverID, code, amount,  pTransID, loginType,req, embedData, customParams);
            }
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            return new SetCodesEntity(SetCodesEntity.SetCodesRespStatus.SERVER_ERROR);
        }
    }

    /**
     * Handles a billing callback whose parameters use lower-case and underscore names, which are
     * mapped to the API's arguments; it is also gated by config.enable.
     */
    public CallbackBillingEntity callbackBilling(AppApiEntity.AppApiConfig config, HttpServletRequest req, LinkedHashMap<String, String> customParams) {
        try {
            String _proxyHost = this.proxyHost;
            Integer _proxyPort = this.proxyPort;
            if (config.useCustomProxy) {
                if (!Strings.isNullOrEmpty(config.proxyHost) && config.proxyPort != null) {
                    _proxyHost = config.proxyHost;
                    _proxyPort = config.proxyPort;
                }
            }

            AppApi appApi = AppApiLoadService.getAppApi(this.appID, this.directory, this.jarName, this.className, _proxyHost, _proxyPort, this.readTimeout, this.connectTimeout, this.extraConfig);
            if (appApi == null || !config.enable) {
                return new CallbackBillingEntity(CallbackBillingEntity.CallbackBillingRespStatus.API_NOT_FOUND);
            } else {
                String gameID = AppApiUtils.getParams(req, "gameid");
                String userID = AppApiUtils.getParams(req, "userid");
                String serverID = AppApiUtils.getParams(req, "serverid");
                // The items parameter is passed as the item ID, and later channelid becomes
                // payMethod, so the request names do not match the argument names.
                String itemID = AppApiUtils.getParams(req, "items");
                String amountOrigin = AppApiUtils.getParams(req, "amount_origin");
                String currencyOrigin = AppApiUtils.getParams(req, "currency_origin");
                String amountCountry = AppApiUtils.getParams(req, "amount_country");
                String currencyCountry = AppApiUtils.getParams(req, "currency_country");
                String apptxnID = AppApiUtils.getParams(req, "apptxnid");
                String txnID = AppApiUtils.getParams(req, "txnid");
                String addInfo = AppApiUtils.getParams(req, "addinfo");
                // addinfo arrives Base64-encoded and is decoded to UTF-8 text only when it is
                // non-empty. If getParams returned null, isEmpty would throw and the call would
                // end as SERVER_ERROR.
                if(!addInfo.isEmpty()) {
                    addInfo = new String(Base64.decodeBase64(addInfo.getBytes()), StandardCharsets.UTF_8);
                }
                String channel = AppApiUtils.getParams(req, "channel");
                String uNum = AppApiUtils.getParams(req, "unum");
                String amount = AppApiUtils.getParams(req, "amount");
                String payMethod = AppApiUtils.getParams(req, "channelid");
                String platform = AppApiUtils.getParams(req, "platform");

                // Both the original and the local-currency amount pairs are forwarded along with
                // the plain amount, and it is up to the API which of them to use.
                return appApi.callbackBilling(this.appID, config, gameID, userID, serverID, itemID, amountOrigin, currencyOrigin, amountCountry, currencyCountry,
                        apptxnID, txnID, addInfo, channel, uNum, amount, payMethod, platform, req, customParams);
            }
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            return new CallbackBillingEntity(CallbackBillingEntity.CallbackBillingRespStatus.SERVER_ERROR);
        }
    }

}
