/*
 * Boots the example application on a random port with XSS filtering (JSON bodies included, one
 * whitelisted field), CORS for one origin and GET, the request context, a renamed trace header and
 * an H2 data source. Each feature is checked through MockMvc or real HTTP calls, together with
 * transaction rollback and the Druid console login.
 */
package com.cytetor;

import static org.assertj.core.api.Assertions.*;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.*;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.*;

import com.alibaba.druid.pool.*;
import com.alibaba.druid.support.http.*;
import com.cytetor.autoconfig.HelpDruidFilterAutoConfiguration.HelpDruidFilterConfig;
import com.cytetor.example.*;
import javax.sql.*;
import org.junit.jupiter.api.*;
import org.springframework.beans.factory.annotation.*;
import org.springframework.boot.test.autoconfigure.web.servlet.*;
import org.springframework.boot.test.context.*;
import org.springframework.boot.test.web.client.*;
import org.springframework.boot.web.servlet.*;
import org.springframework.context.*;
import org.springframework.http.*;
import org.springframework.jdbc.core.*;
import org.springframework.mock.web.*;
import org.springframework.test.web.servlet.*;
import org.springframework.util.*;

/**
 * The example app with the web switches on and one data source.
 */
@SpringBootTest(classes = ExampleApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT, properties = {
        "help.xss.enable=true", "help.xss.filter-json=true", "help.xss.whitelist=raw", "help.cors.enable=true",
        "help.cors.allowed-origins=http://other", "help.cors.allowed-methods=GET", "help.context.enable=true",
        "help.sleuth.header-name=X-Trace", "spring.datasource.url=jdbc:h2:mem:settings"})
@AutoConfigureMockMvc
class ExampleSettingsTest {
    @Autowired
    private MockMvc mvc;
    @Autowired
    private ApplicationContext context;
    @Autowired
    private TestRestTemplate http;

    @Test
    void xssFiltering() throws Exception {
        mvc.perform(get("/echo").param("text", "<script>")).andExpect(content().string("&lt;script&gt;"));
        // String values in a JSON body are escaped, except the whitelisted "raw" field.
        mvc.perform(post("/echo").contentType(MediaType.APPLICATION_JSON).content("{\"a\":\"<i>\",\"raw\":\"<i>\"}"))
                .andExpect(jsonPath("$.a").value("&lt;i&gt;")).andExpect(jsonPath("$.raw").value("<i>"));
        FilterRegistrationBean<?> xss = context.getBean("xssRequestFilterFilterRegistrationBean", FilterRegistrationBean.class);
        // Calling the filter directly shows it leaves script resources and Druid console paths
        // unescaped. The whitelisted parameter is never escaped on any path.
        for (String uri : new String[]{"/app.js", "/druid/index.html", "/echo"}) {
            MockHttpServletRequest request = new MockHttpServletRequest("GET", uri);
            request.addParameter("text", "<b>");
            request.addParameter("raw", "<b>");
            // The chain records the request that was passed on, which is the filter's wrapped
            // request.
            MockFilterChain chain = new MockFilterChain();
            xss.getFilter().doFilter(request, new MockHttpServletResponse(), chain);
            assertThat(chain.getRequest().getParameter("text")).isEqualTo(uri.equals("/echo") ? "&lt;b&gt;" : "<b>");
            assertThat(chain.getRequest().getParameterValues("raw")).containsExactly("<b>");
        }
    }

    @Test
    void corsRequestContextAndTraceHeader() throws Exception {
        // The preflight answer reflects the single allowed origin and method, with a max age of
        // 1800 seconds.
        mvc.perform(options("/echo").header("Origin", "http://other").header("Access-Control-Request-Method", "GET"))
                .andExpect(header().string("Access-Control-Allow-Origin", "http://other"))
                .andExpect(header().string("Access-Control-Allow-Methods", "GET")).andExpect(header().string("Access-Control-Max-Age", "1800"));
        // The reply lists the body twice, along with the parameter and header values, and carries
        // the trace id under the configured header name.
        mvc.perform(post("/context?name=k&k=pv").header("k", "hv").contentType(MediaType.TEXT_PLAIN).content("body"))
                .andExpect(content().json("[\"body\",\"pv\",\"hv\",\"body\"]")).andExpect(header().exists("X-Trace"));
    }

    @Test
    void singleDataSourceAndTransactions() throws Exception {
        // With one spring.datasource URL, the default data source is a Druid pool and is the only
        // DataSource bean.
        assertThat(context.getBean("defaultDataSource")).isInstanceOf(DruidDataSource.class).isSameAs(context.getBean(DataSource.class));
        assertThat(context.getBean(JdbcTemplate.class).queryForObject("SELECT 1", Integer.class)).isEqualTo(1);
        // These calls go through TestRestTemplate to the random port, so each endpoint call runs
        // in its own real request.
        int before = Integer.parseInt(http.getForObject("/rows", String.class));
        assertThat(http.postForObject("/rows?name=kept", null, String.class)).isEqualTo(String.valueOf(before + 1));
        // The failing insert answers with error code 9999, and the unchanged count that follows
        // shows it was rolled back.
        assertThat(http.postForObject("/rows?name=lost&fail=true", null, String.class)).contains("9999");
        assertThat(http.getForObject("/rows", String.class)).isEqualTo(String.valueOf(before + 1));
    }

    @Test
    void druidConsole() {
        assertThat(context.getBean("druidStatFilterRegister", FilterRegistrationBean.class).getFilter()).isInstanceOf(WebStatFilter.class);
        // The console redirects with 302 until the user logs in.
        assertThat(http.getForEntity("/druid/index.html", String.class).getStatusCodeValue()).isEqualTo(302);
        HelpDruidFilterConfig config = context.getBean(HelpDruidFilterConfig.class);
        // No password was configured, so a generated one longer than 20 characters is expected.
        assertThat(config.getLoginPassword()).hasSizeGreaterThan(20);
        MultiValueMap<String, String> login = new LinkedMultiValueMap<>();
        login.add("loginUsername", "admin");
        login.add("loginPassword", config.getLoginPassword());
        ResponseEntity<String> answer = http.postForEntity("/druid/submitLogin", login, String.class);
        // The login endpoint answers "success" or "error" in the body rather than with a status
        // code.
        assertThat(answer.getBody()).isEqualTo("success");
        login.set("loginPassword", "wrong");
        assertThat(http.postForObject("/druid/submitLogin", login, String.class)).isEqualTo("error");
    }
}
