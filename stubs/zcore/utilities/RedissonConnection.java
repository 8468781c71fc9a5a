/*
 * Stand-in for zcore.utilities.RedissonConnection, outside code of the maker's that can't be had
 * here. Only the members the library calls, handing on to Redisson; values are plain strings.
 */
package zcore.utilities;

import java.time.Duration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;
import org.redisson.Redisson;
import org.redisson.api.RBucket;
import org.redisson.api.RLock;
import org.redisson.api.RedissonClient;
import org.redisson.client.codec.StringCodec;
import org.redisson.config.BaseConfig;
import org.redisson.config.Config;

public class RedissonConnection {
	private static final Logger logger = Logger.getLogger(RedissonConnection.class);
	private static final Map<String, RedissonConnection> _instance = new ConcurrentHashMap<>();

	private final RedissonClient client;

	private RedissonConnection(String address, boolean isCluster, String password) {
		Config config = new Config();
		BaseConfig<?> servers = isCluster ? config.useClusterServers().addNodeAddress(address) : config.useSingleServer().setAddress(address);
		if (!password.isEmpty()) {
			servers.setPassword(password);
		}
		client = Redisson.create(config);
	}

	// one client per setting set; an empty password means none
	public static RedissonConnection getInstance(String address, boolean isCluster, String password) {
		return _instance.computeIfAbsent(address + "|" + isCluster + "|" + password, key -> new RedissonConnection(address, isCluster, password));
	}

	// takes the lock without waiting, held at most leaseTime
	public boolean tryLock(String key, long leaseTime, TimeUnit unit) throws InterruptedException {
		return client.getLock(key).tryLock(0, leaseTime, unit);
	}

	// releases the lock only when this thread holds it; never throws
	public void unlock(String key) {
		try {
			RLock lock = client.getLock(key);
			if (lock.isHeldByCurrentThread()) {
				lock.unlock();
			}
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
		}
	}

	public boolean isExists(String key) {
		return bucket(key).isExists();
	}

	public String getString(String key) {
		return bucket(key).get();
	}

	// sets only when absent, with expiry; true when set
	public boolean trySetString(String key, String value, long ttl, TimeUnit unit) {
		return bucket(key).setIfAbsent(value, Duration.ofMillis(unit.toMillis(ttl)));
	}

	public boolean getAndSetString(String key, String value) {
		bucket(key).getAndSet(value);
		return true;
	}

	// false when nothing was deleted; never throws
	public boolean deleteString(String key) {
		try {
			return bucket(key).delete();
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			return false;
		}
	}

	private RBucket<String> bucket(String key) {
		return client.getBucket(key, StringCodec.INSTANCE);
	}
}
