/*
 * Runs the data source auto-configuration in throwaway contexts and checks which DataSource
 * becomes the defaultDataSource bean. Cases covered: a Druid pool by default, help settings taking
 * priority over spring.datasource, a routing data source when several entries are listed, an
 * application-supplied builder being preferred, and a startup failure for a URL no builder
 * supports.
 */
package com.cytetor;

import static org.assertj.core.api.Assertions.*;

import com.alibaba.druid.pool.*;
import com.cytetor.autoconfig.*;
import com.cytetor.datasource.*;
import com.cytetor.datasource.config.*;
import javax.sql.*;
import org.junit.jupiter.api.*;
import org.springframework.boot.autoconfigure.*;
import org.springframework.boot.autoconfigure.context.*;
import org.springframework.boot.test.context.runner.*;
import org.springframework.jdbc.core.*;
import org.springframework.jdbc.datasource.*;

class DataSourceTest {
    private final ApplicationContextRunner runner = new ApplicationContextRunner()
            .withConfiguration(AutoConfigurations.of(ConfigurationPropertiesAutoConfiguration.class, HelpDataSourceAutoConfiguration.class));

    @Test
    void helpDefaultDataSource() {
        // Only the help default URL is set, which is enough to get a Druid pool.
        runner.withPropertyValues("help.datasource.default-data-source.url=jdbc:h2:mem:help").run(context ->
                assertThat(context.getBean("defaultDataSource")).isInstanceOf(DruidDataSource.class));
        // When both property families are set, the URL read back from the bean is the help one.
        runner.withPropertyValues("help.datasource.default-data-source.url=jdbc:h2:mem:help", "spring.datasource.url=jdbc:h2:mem:spring",
                "spring.datasource.name=spring").run(context -> assertThat(context.getBean("defaultDataSource")).extracting("url").isEqualTo("jdbc:h2:mem:help"));
    }

    @Test
    void multipleDataSourcesRouteByName() {
        // Two entries produce the dynamic routing data source. The first entry has no name, and
        // the second is named so it can be selected.
        runner.withPropertyValues("help.datasource.multi[0].url=jdbc:h2:mem:first",
                "help.datasource.multi[1].name=second", "help.datasource.multi[1].url=jdbc:h2:mem:second").run(context -> {
            DataSource dataSource = context.getBean("defaultDataSource", DataSource.class);
            assertThat(dataSource).isInstanceOf(HelpDynamicDataSource.class);
            JdbcTemplate jdbc = new JdbcTemplate(dataSource);
            jdbc.execute("CREATE TABLE t(v VARCHAR(8))");
            jdbc.update("INSERT INTO t VALUES ('first')");
            // After switching the name, statements go to the second in-memory database. That is
            // why creating table t again does not fail.
            HelpDynamicDataSource.setDataSourceName("second");
            jdbc.execute("CREATE TABLE t(v VARCHAR(8))");
            jdbc.update("INSERT INTO t VALUES ('second')");
            assertThat(jdbc.queryForObject("SELECT v FROM t", String.class)).isEqualTo("second");
            // Clearing the name routes back to the first entry, whose table still holds its own
            // row.
            HelpDynamicDataSource.clearDataSourceName();
            assertThat(jdbc.queryForObject("SELECT v FROM t", String.class)).isEqualTo("first");
        });
    }

    @Test
    void appBuilderFirstAndUnsupportedUrl() {
        // The custom builder accepts only URLs containing ":app". Since it is chosen over the
        // built-in Druid builder, the bean is a DriverManagerDataSource.
        runner.withPropertyValues("spring.datasource.url=jdbc:h2:mem:app").withBean(IDataSourceBuilder.class, () -> new IDataSourceBuilder() {
            @Override
            public boolean support(HelpDataSourceConfig config) {
                return config.getUrl().contains(":app");
            }

            @Override
            public DataSource buildDataSource(HelpDataSourceConfig config) {
                return new DriverManagerDataSource(config.getUrl());
            }
        }).run(context -> assertThat(context.getBean("defaultDataSource")).isInstanceOf(DriverManagerDataSource.class));
        // No builder supports this URL, so context startup fails with a message naming it.
        runner.withPropertyValues("spring.datasource.url=mongodb://localhost/db").run(context ->
                assertThat(context).getFailure().hasStackTraceContaining("当前系统不支持数据库[mongodb://localhost/db]"));
    }
}
