/*
 * Keeps token attributes in a concurrent in-memory map, each entry holding an absolute expiry
 * timestamp. Reads and refreshes treat entries past that timestamp as absent but leave them in the
 * map. The scheduled sweep is what actually deletes them, so the map can hold dead entries for up
 * to a minute plus one sweep.
 */
package com.helpframework.storage;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.scheduling.annotation.Scheduled;

/**
 * 本地内存Token存储器,定时清理过期Token
 */
public class LocalTokenStorage implements ITokenStorege {
    Logger logger = LoggerFactory.getLogger(LocalTokenStorage.class);

    private final Map<String, LocalToken> tokens = new ConcurrentHashMap<>();

    @Override
    public void store(String token, Map<String, Object> attributes, long invalidTime) {
        // Expiry is absolute: with invalidTime 3000 at time 10000, expireAt becomes 13000. A
        // second store for the same token replaces the old entry.
        tokens.put(token, new LocalToken(attributes, System.currentTimeMillis() + invalidTime));
    }

    @Override
    public Map<String, Object> read(String token) {
        LocalToken localToken = tokens.get(token);
        // An expired entry reads as null even before clearExpired has removed it.
        return localToken == null || localToken.isExpired() ? null : localToken.attributes;
    }

    @Override
    public void refresh(String token, long invalidTime) {
        LocalToken localToken = tokens.get(token);
        // An expired entry cannot be revived, and an unknown token is ignored rather than created.
        if (localToken != null && !localToken.isExpired()) {
            localToken.expireAt = System.currentTimeMillis() + invalidTime;
        }
    }

    @Override
    public void remove(String token) {
        tokens.remove(token);
    }

    /**
     * 每分钟清理过期Token
     */
    @Scheduled(fixedDelay = 60000)
    public void clearExpired() {
        // removeIf on the values view deletes from the backing map. The log line is written only
        // when at least one entry was removed.
        if (tokens.values().removeIf(LocalToken::isExpired)) {
            logger.info("已清理过期Token,剩余Token数[{}]", tokens.size());
        }
    }

    private static class LocalToken {
        private final Map<String, Object> attributes;
        /**
         * This field is volatile because refresh writes it from one request thread while other
         * requests and the scheduler read it.
         */
        private volatile long expireAt;

        LocalToken(Map<String, Object> attributes, long expireAt) {
            this.attributes = attributes;
            this.expireAt = expireAt;
        }

        boolean isExpired() {
            // The comparison is strict, so a token checked at exactly its expireAt is still valid.
            return System.currentTimeMillis() > expireAt;
        }
    }
}
