/*
 * Drives the token endpoints through MockMvc against the example app wired to a local Redis. It
 * checks that a value stored under an issued token reads back only with that token, and that the
 * Redis entry expires.
 */
package com.cytetor;

import static org.assertj.core.api.Assertions.*;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.*;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.*;

import com.cytetor.example.*;
import com.helpframework.storage.*;
import org.junit.jupiter.api.*;
import org.redisson.api.*;
import org.springframework.beans.factory.annotation.*;
import org.springframework.boot.test.autoconfigure.web.servlet.*;
import org.springframework.boot.test.context.*;
import org.springframework.test.web.servlet.*;

/**
 * Tokens kept in Redis (redis-server on 127.0.0.1:6379).
 */
@SpringBootTest(classes = ExampleApplication.class, properties = "example.redis.address=redis://127.0.0.1:6379")
@AutoConfigureMockMvc
class RedisTokenTest {
    @Autowired
    private MockMvc mvc;
    @Autowired
    private ITokenStorege storage;
    @Autowired
    private RedissonClient redisson;

    @Test
    void tokenInRedis() throws Exception {
        assertThat(storage).isInstanceOf(RedissonTokenStorage.class);
        String token = mvc.perform(post("/token?name=user&value=bob")).andReturn().getResponse().getHeader("token");
        mvc.perform(get("/token?name=user").header("token", token)).andExpect(content().string("bob"));
        // Redisson reports the remaining life in milliseconds, with negative values for a missing
        // key or one without expiry. This range therefore demands an entry under the prefixed key
        // that expires within 30 minutes (1800000 ms).
        assertThat(redisson.getBucket("help:token:" + token).remainTimeToLive()).isBetween(1L, 1800000L);
        mvc.perform(get("/token?name=user").header("token", "other")).andExpect(content().string(""));
    }
}
