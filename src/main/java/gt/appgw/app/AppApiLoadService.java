/*
 * Loads AppApi implementations from jar files at run time and caches one instance per distinct
 * configuration. getAppApi packs its arguments into an AppApiClassInfo and turns it into a string
 * with CommonUtil.objectToString, and that string is the cache key. On a miss, the cache loader
 * turns the key back into an AppApiClassInfo and calls loadFactory. loadFactory opens a new
 * URLClassLoader on directory/jarName and builds className through a fixed constructor. Any
 * failure reaches the caller as a null from getAppApi, with the error already logged.
 */
package gt.appgw.app;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang.NullArgumentException;
import org.apache.log4j.Logger;

import zcore.utilities.CommonUtil;

public class AppApiLoadService {
	private static final Logger logger = Logger.getLogger(AppApiLoadService.class);

	/**
	 * Every argument, including the contents of extraConfig, goes into the key, so calls that
	 * differ in any one of them get separate instances, each from its own class loader. Guava
	 * wraps loader exceptions, and the catch here turns them into null. Guava does not cache a
	 * failed load, so the next call with the same arguments tries the jar again.
	 */
	public static AppApi getAppApi(String appID, String directory, String jarName, String className, String proxyHost, Integer proxyPort, int readTimeout, int connectTimeout, HashMap<String, Object> extraConfig) {
		try {
			AppApiClassInfo appApiClassInfo = new AppApiClassInfo(appID, directory, jarName, className, proxyHost, proxyPort, readTimeout, connectTimeout, extraConfig);
			return loadingCache.get(CommonUtil.objectToString(appApiClassInfo));
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			return null;
		}
	}

	/**
	 * Holds exactly the arguments loadFactory needs and is used only as cache key material. It is
	 * written to a string in getAppApi and read back in the cache loader.
	 */
	private static class AppApiClassInfo {
		public String appID;
		public String directory;
		public String jarName;
		public String className;
		public String proxyHost;
		public Integer proxyPort;
		public int readTimeout;
		public int connectTimeout;
		public HashMap<String, Object> extraConfig;

		public AppApiClassInfo(String appID, String directory, String jarName, String className, String proxyHost, Integer proxyPort, int readTimeout, int connectTimeout, HashMap<String, Object> extraConfig) {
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
	}

	/**
	 * Holds at most 10000 instances. Because entries expire only 1000 days after they are written,
	 * entries in practice leave the cache through size eviction.
	 */
	private final static LoadingCache<String, AppApi> loadingCache = CacheBuilder.newBuilder().maximumSize(10000).expireAfterWrite(1000, TimeUnit.DAYS).build(new CacheLoader<String, AppApi>() {
		public AppApi load(String cacheKey) throws Exception {
			AppApiClassInfo appApiClassInfo = CommonUtil.jsonToObject(cacheKey, AppApiClassInfo.class);
			// A key that will not read back is rejected with an exception, so nothing is stored
			// for it.
			if (appApiClassInfo == null) throw new NullArgumentException("appApiClassInfo");

			AppApi appApi = loadFactory(appApiClassInfo.appID, appApiClassInfo.directory, appApiClassInfo.jarName, appApiClassInfo.className, appApiClassInfo.proxyHost, appApiClassInfo.proxyPort, appApiClassInfo.readTimeout, appApiClassInfo.connectTimeout, appApiClassInfo.extraConfig);
			// Guava does not accept null from load, so a failed loadFactory is turned into an
			// exception here; getAppApi catches it and returns null.
			if (appApi == null) throw new NullPointerException();
			return appApi;
		}
	});

	private static AppApi loadFactory(String appID, String directory, String jarName, String className, String proxyHost, Integer proxyPort, int readTimeout, int connectTimeout, HashMap<String, Object> extraConfig) {
		URLClassLoader classLoader = null;
		try {
			// For example, directory "/opt/apps" and jarName "game.jar" give "/opt/apps/game.jar"
			// on a system whose separator is "/".
			String path = directory + File.separator + jarName;
			logger.info("loadFactory appID: " + appID + " - file: " + path + " - class: " + className);

			URL url = new File(path).toURI().toURL();
			// The new loader delegates to its parent first, so AppApi resolves to the same type
			// the caller sees, which the cast below relies on.
			classLoader = URLClassLoader.newInstance(new URL[] { url });

			// Passing true runs the class's static initializers now, so their failures are caught
			// below.
			Class<?> cls = Class.forName(className, true, classLoader);
			// The class must declare a constructor taking exactly (String, String, Integer, int,
			// int, HashMap). It receives appID, proxyHost, proxyPort, readTimeout, connectTimeout
			// and extraConfig in that order; directory, jarName and className are not passed to
			// it.
			Constructor<?> declaredConstructor = cls.getDeclaredConstructor(String.class, String.class, Integer.class, int.class, int.class, HashMap.class);
			// the loaded class must be an AppApi implementation
			return (AppApi) declaredConstructor.newInstance(appID, proxyHost, proxyPort, readTimeout, connectTimeout, extraConfig);
		} catch (Exception ex) {
			// This catch covers a missing class, a missing constructor, an exception thrown by the
			// constructor, and a class that is not an AppApi.
			logger.error(ex.getMessage(), ex);
			// a loader that gave no AppApi is closed, so it lets go of the jar
			if (classLoader != null) {
				try {
					classLoader.close();
				} catch (IOException e) {
					logger.error(e.getMessage(), e);
				}
			}
			// This null makes the cache loader throw, so the failure is not cached.
			return null;
		}
	}
}
