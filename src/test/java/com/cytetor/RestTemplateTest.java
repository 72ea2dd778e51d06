/*
 * Checks the RestTemplate wiring against a local JDK HTTP server that answers every path with
 * "got". The app's load-balanced template reaches it through the service name "demo", and a plain
 * template built from the auto-configurations alone reaches it by address. Both log each call,
 * which the tests read back through captured output. A further test shows that the Hystrix
 * auto-configuration installs a concurrency strategy that carries the caller's request attributes
 * onto the thread running a command.
 */
package com.cytetor;

import static org.assertj.core.api.Assertions.*;

import com.cytetor.autoconfig.*;
import com.cytetor.example.*;
import com.cytetor.hystrix.*;
import com.netflix.hystrix.*;
import com.netflix.hystrix.strategy.*;
import com.netflix.hystrix.strategy.concurrency.*;
import com.sun.net.httpserver.*;
import java.io.*;
import java.net.*;
import org.junit.jupiter.api.*;
import org.junit.jupiter.api.extension.*;
import org.springframework.beans.factory.annotation.*;
import org.springframework.boot.autoconfigure.*;
import org.springframework.boot.test.context.*;
import org.springframework.boot.test.context.runner.*;
import org.springframework.boot.test.system.*;
import org.springframework.context.*;
import org.springframework.mock.web.*;
import org.springframework.test.context.*;
import org.springframework.web.client.*;
import org.springframework.web.context.request.*;

/**
 * The load-balanced RestTemplate in the example app; the plain one and Hystrix through their auto-configurations.
 */
@SpringBootTest(classes = ExampleApplication.class, webEnvironment = SpringBootTest.WebEnvironment.NONE)
@ExtendWith(OutputCaptureExtension.class)
class RestTemplateTest {
    private static HttpServer server;
    @Autowired
    private ApplicationContext context;

    @BeforeAll
    static void start() throws IOException {
        // Port 0 lets the system pick a free port, which the tests read back through getAddress().
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = "got".getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }

    @DynamicPropertySource
    static void properties(DynamicPropertyRegistry registry) {
        registry.add("spring.cloud.loadbalancer.enabled", () -> "true");
        // The supplier is evaluated when the property is resolved, after start() has bound the
        // server, so the simple discovery client maps "demo" to the chosen port.
        registry.add("spring.cloud.discovery.client.simple.instances.demo[0].uri", () -> "http://127.0.0.1:" + server.getAddress().getPort());
    }

    @AfterAll
    static void stop() {
        server.stop(0);
    }

    @Test
    void plainRestTemplateLogsEachCall(CapturedOutput output) {
        new ApplicationContextRunner().withConfiguration(AutoConfigurations.of(HelpRestTemplateAutoConfiguration.class,
                HelpRestTemplateLoadBalanceAutoConfiguration.class, HelpRestTemplateNormalAutoConfiguration.class)).run(context -> {
            RestTemplate restTemplate = context.getBean(RestTemplate.class);
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/plain";
            assertThat(restTemplate.getForObject(url, String.class)).isEqualTo("got");
            assertThat(output).contains("RestTemplate请求[GET " + url + "],状态[200]");
        });
    }

    @Test
    void loadBalancedRestTemplate(CapturedOutput output) {
        // Only the load-balanced bean may exist, otherwise getBean by type below would be
        // ambiguous.
        assertThat(context.getBeansOfType(RestTemplate.class)).containsOnlyKeys("helpLoadBalanceRestTemplate");
        assertThat(context.getBean(RestTemplate.class).getForObject("http://demo/balanced", String.class)).isEqualTo("got");
        assertThat(output).contains("RestTemplate请求[GET http://demo/balanced],状态[200]");
    }

    @Test
    void hystrixCommandSeesTheRequestContext() {
        HystrixPlugins.reset();
        ServletRequestAttributes attributes = new ServletRequestAttributes(new MockHttpServletRequest());
        RequestContextHolder.setRequestAttributes(attributes);
        try {
            // Before the auto-configuration runs, the command executes on a Hystrix thread whose
            // thread-local request attributes differ from the caller's, so it returns false.
            assertThat(new ContextCommand().execute()).isFalse();
            new ApplicationContextRunner().withConfiguration(AutoConfigurations.of(HelpHystrixAutoConfiguration.class))
                    .withBean(HystrixConcurrencyStrategy.class, () -> new HystrixConcurrencyStrategy() {
                    }).run(context -> {
                        assertThat(HystrixPlugins.getInstance().getConcurrencyStrategy())
                                .isSameAs(context.getBean(HelpHystrixConcurrencyStrategyIntellif.class));
                        // With the strategy from the auto-configuration registered, the same
                        // command now sees the caller's attributes.
                        assertThat(new ContextCommand().execute()).isTrue();
                    });
        } finally {
            // Clearing the thread-local attributes and the global Hystrix plugins keeps this state
            // from reaching other tests.
            RequestContextHolder.resetRequestAttributes();
            HystrixPlugins.reset();
        }
    }

    static class ContextCommand extends HystrixCommand<Boolean> {
        /**
         * Captured on the constructing thread, so run() compares by identity with what the
         * executing thread sees.
         */
        private final Object expected = RequestContextHolder.getRequestAttributes();

        ContextCommand() {
            super(HystrixCommandGroupKey.Factory.asKey("help"));
        }

        @Override
        protected Boolean run() {
            return expected == RequestContextHolder.getRequestAttributes();
        }
    }
}
