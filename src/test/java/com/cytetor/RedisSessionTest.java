/*
 * Boots the example application with the token auto-configuration excluded and Redisson pointed at
 * a Redis server on the local default port, so user state lives in Redis-backed HTTP sessions
 * instead of tokens. The test checks that the session-scoped context bean is in place, that a
 * value set in one request is read back only when the SESSION cookie is sent, and that the stored
 * keys carry the configured prefix. A running Redis server is needed.
 */
package com.cytetor;

import static org.assertj.core.api.Assertions.*;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.*;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.*;

import com.cytetor.example.*;
import com.helpframework.*;
import javax.servlet.http.*;
import org.junit.jupiter.api.*;
import org.redisson.api.*;
import org.springframework.beans.factory.annotation.*;
import org.springframework.boot.test.autoconfigure.web.servlet.*;
import org.springframework.boot.test.context.*;
import org.springframework.context.*;
import org.springframework.test.web.servlet.*;

/**
 * Session mode: the token auto-configuration excluded, sessions kept in Redis.
 */
@SpringBootTest(classes = ExampleApplication.class, properties = {"example.redis.address=redis://127.0.0.1:6379",
        "spring.autoconfigure.exclude=com.cytetor.autoconfig.HelpRedissonTokenAutoConfiguration", "help.session.key-prefix=helptest"})
@AutoConfigureMockMvc
class RedisSessionTest {
    @Autowired
    private MockMvc mvc;
    @Autowired
    private ApplicationContext context;
    @Autowired
    private RedissonClient redisson;

    @Test
    void sessionInRedis() throws Exception {
        // The scopedTarget name is the bean behind the session-scoped proxy.
        assertThat(context.getBean("scopedTarget.userSessionContext")).isInstanceOf(UserSessionContext.class);
        assertThat(context.getBean(HelpRedissonSessionRepository.class)).isNotNull();
        // Storing a value creates a session, and the SESSION cookie identifies it in later
        // requests.
        Cookie session = mvc.perform(post("/token?name=user&value=bob")).andReturn().getResponse().getCookie("SESSION");
        mvc.perform(get("/token?name=user").cookie(session)).andExpect(content().string("bob"));
        // Without the cookie the request gets a fresh session, so the value is empty.
        mvc.perform(get("/token?name=user")).andExpect(content().string(""));
        // The configured key prefix appears in the Redis keys, which shows the session was written
        // to Redis.
        assertThat(redisson.getKeys().getKeysByPattern("*helptest*")).isNotEmpty();
    }
}
