/*
 * Boots the example application with no settings and checks the starter's defaults. These cover
 * which beans exist, how the match-or-empty condition treats a property, JSON error answers
 * through the exception handlers (including an application handler given first place), request
 * logging and tracing, and local token storage. The token test runs a timed sequence that shows
 * expiry, renewal by the refresh aspect, the scheduled sweep and MDC registration of the token.
 */
package com.cytetor;

import static org.assertj.core.api.Assertions.*;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.*;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.*;

import com.cytetor.conditional.*;
import com.cytetor.constraint.*;
import com.cytetor.example.*;
import com.cytetor.filter.*;
import com.cytetor.logger.http.server.*;
import com.cytetor.storage.*;
import com.helpframework.*;
import com.helpframework.storage.*;
import java.util.*;
import javax.sql.*;
import org.junit.jupiter.api.*;
import org.junit.jupiter.api.extension.*;
import org.slf4j.*;
import org.springframework.beans.factory.annotation.*;
import org.springframework.boot.test.autoconfigure.web.servlet.*;
import org.springframework.boot.test.context.*;
import org.springframework.boot.test.context.runner.*;
import org.springframework.boot.test.system.*;
import org.springframework.boot.web.servlet.*;
import org.springframework.context.*;
import org.springframework.context.annotation.*;
import org.springframework.core.annotation.Order;
import org.springframework.mock.web.*;
import org.springframework.scheduling.annotation.*;
import org.springframework.test.util.*;
import org.springframework.test.web.servlet.*;
import org.springframework.web.servlet.*;
import org.springframework.web.servlet.view.json.*;

/**
 * The example app with no settings.
 */
@SpringBootTest(classes = ExampleApplication.class)
@AutoConfigureMockMvc
@ExtendWith(OutputCaptureExtension.class)
@Import(ExampleDefaultTest.AppHandler.class)
class ExampleDefaultTest {
    @Autowired
    private MockMvc mvc;
    @Autowired
    private ApplicationContext context;

    /**
     * The handler has order 0, so it is tried first. It returns null unless an "own" parameter is
     * present, which lets the starter's handlers answer the other /fail calls.
     */
    static class AppHandler {
        @Bean
        @Order(0)
        IHelpHttpExceptionHandler appExceptionHandler() {
            return (request, response, ex) -> request.getParameter("own") == null ? null
                    : new ModelAndView(new MappingJackson2JsonView(), Collections.singletonMap("handledBy", "app"));
        }
    }

    @Test
    void starterBeansWithNoSettings() {
        assertThat(context.getBean(IFileStorage.class)).isInstanceOf(LocalFileStorage.class);
        assertThat(context.getBean("requestInfoPrinterFilter", FilterRegistrationBean.class).getFilter()).isInstanceOf(HelpServerRequestInfoPrinter.class);
        assertThat(context.getBean("traceIdMDCFilterBean", FilterRegistrationBean.class).getFilter()).isInstanceOf(TraceIdMDCFilter.class);
        // HelpAutoConfigurationFilter drops DataSourceAutoConfiguration, though H2 is on the classpath
        assertThat(context.getBeansOfType(DataSource.class)).isEmpty();
        // The starter sets this system property during startup, with no configuration needed.
        assertThat(System.getProperty("druid.mysql.usePingMethod")).isEqualTo("false");
    }

    @Test
    void conditionalOnMatchOrEmpty() {
        ApplicationContextRunner runner = new ApplicationContextRunner().withUserConfiguration(Conditioned.class);
        // The bean is created when the property is missing or empty, and when it matches "true"
        // regardless of case; only a different value removes it.
        runner.run(context -> assertThat(context).hasSingleBean(Conditioned.class));
        runner.withPropertyValues("switch.enable=").run(context -> assertThat(context).hasSingleBean(Conditioned.class));
        runner.withPropertyValues("switch.enable=TRUE").run(context -> assertThat(context).hasSingleBean(Conditioned.class));
        runner.withPropertyValues("switch.enable=false").run(context -> assertThat(context).doesNotHaveBean(Conditioned.class));
    }

    @ConditionalOnMatchOrEmpty(value = "switch.enable", havingValue = "true")
    static class Conditioned {
    }

    @Test
    void errorsAnswerJsonThroughTheHandlers() throws Exception {
        // Both error paths answer with code 9999 and differ only in the message.
        mvc.perform(get("/fail")).andExpect(jsonPath("$.code").value("9999")).andExpect(jsonPath("$.message").value("示例业务异常"));
        mvc.perform(get("/fail?unify=false")).andExpect(jsonPath("$.code").value("9999")).andExpect(jsonPath("$.message").value("示例异常"));
        // A strict JSON match shows the application handler's view is the whole body.
        mvc.perform(get("/fail?own=1")).andExpect(content().json("{\"handledBy\":\"app\"}", true));
    }

    @Test
    void requestsAreLoggedRecordedAndTraced(CapturedOutput output) throws Exception {
        // With XSS and CORS off, the markup is echoed unchanged and no CORS header is added. A
        // trace id is generated and returned in a response header.
        String traceId = mvc.perform(get("/echo?text=<b>").header("Origin", "http://other")).andExpect(content().string("<b>"))
                .andExpect(header().doesNotExist("Access-Control-Allow-Origin")).andReturn().getResponse().getHeader("X-B3-TraceId");
        assertThat(traceId).matches("[0-9a-f]{32}");
        // The trace id is removed from the MDC once the request finishes.
        assertThat(MDC.get("traceId")).isNull();
        // Three log lines are expected: the request printer with URL-encoded parameters, the
        // execution timer, and the operation record prefixed with the trace id.
        assertThat(output).contains("收到请求[GET /echo],参数[text=%3Cb%3E],客户端[127.0.0.1]", "[ExampleController.echo(..)]执行耗时[",
                "[" + traceId + "] c.cytetor.example.ExampleApplication - 操作记录[GET /echo] 方法[echo] 结果[<b>] 异常[null] 耗时[");
        // A trace id supplied by the caller is kept and echoed back instead of being replaced.
        mvc.perform(get("/echo?text=x").header("X-B3-TraceId", "kept")).andExpect(header().string("X-B3-TraceId", "kept"));
    }

    @Test
    void localTokens() throws Exception {
        assertThat(context.getBean("localTokenStorage")).isInstanceOf(LocalTokenStorage.class);
        assertThat(context.getBean("scopedTarget.userTokenContext")).isInstanceOf(UserTokenContext.class);
        HelpRedissonTokenConfig config = context.getBean(HelpRedissonTokenConfig.class);
        // The config bean is shared, so every token stored or renewed from here on lives 3000 ms.
        config.setInvalidTime(3000);
        // A request without a token gets a new one in the "token" response header.
        String token = mvc.perform(post("/token?name=user&value=bob")).andReturn().getResponse().getHeader("token");
        assertThat(token).isNotEmpty();
        mvc.perform(get("/token?name=user").header("token", token)).andExpect(content().string("bob"));
        // A token that was never issued still gets a token header in the answer.
        mvc.perform(post("/token?name=user&value=eve").header("token", "chosen")).andExpect(header().exists("token"));
        // Timeline: created at about 0 s and due at 3 s. The call at 2 s passes the token as a
        // parameter and renews it to about 5 s. The call at 4 s renews it to about 7 s, so the
        // read at about 8 s finds it expired and returns empty.
        Thread.sleep(2000);
        mvc.perform(get("/token?name=user&token=" + token)).andExpect(content().string("bob"));
        Thread.sleep(2000);
        // renewed by TokenRefreshAspect on the call above
        mvc.perform(get("/token?name=user").header("token", token)).andExpect(content().string("bob"));
        Thread.sleep(4000);
        mvc.perform(get("/token?name=user").header("token", token)).andExpect(content().string(""));
        LocalTokenStorage storage = context.getBean(LocalTokenStorage.class);
        // Scheduling is active, so the sweep also runs by itself every minute. It is called
        // directly here to avoid waiting.
        assertThat(context.getBean(ScheduledAnnotationBeanPostProcessor.class).getScheduledTasks()).isNotEmpty();
        storage.clearExpired();
        assertThat((Map<String, ?>) ReflectionTestUtils.getField(storage, "tokens")).doesNotContainKey(token);
        // This restores a 30-minute lifetime (1,800,000 ms) so that later tests sharing this
        // cached context do not get 3-second tokens.
        config.setInvalidTime(1800000);
        MockHttpServletRequest request = new MockHttpServletRequest();
        request.addHeader("token", token);
        // A one-element array lets the filter-chain lambda hand back the MDC value it saw during
        // the request.
        String[] seen = new String[1];
        context.getBean("tokenMDCRegister", FilterRegistrationBean.class).getFilter()
                .doFilter(request, new MockHttpServletResponse(), (req, res) -> seen[0] = MDC.get("token"));
        assertThat(seen[0]).isEqualTo(token);
        // The filter puts the token into the MDC only while the chain runs and removes it
        // afterwards.
        assertThat(MDC.get("token")).isNull();
    }
}
