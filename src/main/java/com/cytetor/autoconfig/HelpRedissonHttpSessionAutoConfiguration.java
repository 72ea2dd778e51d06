/*
 * Builds a Redis-backed HTTP session store when a RedissonClient bean is present and neither a
 * HelpRedissonHttpSessionConfig nor an ITokenContext bean exists. Settings bound from help.session
 * into HelpSessionConfig feed helpRedissonSessionRepository, which sets the key prefix and timeout
 * on the repository. Extending SpringHttpSessionConfiguration supplies the session filter that
 * sends HttpSession calls to that repository bean. Running after the token auto-configuration lets
 * a token context registered there turn this class off.
 */
package com.cytetor.autoconfig;

import com.cytetor.ITokenContext;
import com.cytetor.session.HelpSessionConfig;
import com.helpframework.HelpRedissonHttpSessionConfig;
import com.helpframework.HelpRedissonSessionRepository;

import org.redisson.api.RedissonClient;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.AutoConfigureAfter;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.context.annotation.Bean;
import org.springframework.session.config.annotation.web.http.SpringHttpSessionConfiguration;
import org.springframework.util.StringUtils;

@AutoConfigureAfter(name = "com.cytetor.autoconfig.HelpRedissonTokenAutoConfiguration")
@ConditionalOnClass(RedissonClient.class)
@ConditionalOnBean(RedissonClient.class)
@ConditionalOnMissingBean({HelpRedissonHttpSessionConfig.class, ITokenContext.class})
public class HelpRedissonHttpSessionAutoConfiguration extends SpringHttpSessionConfiguration {
    // The log category is HelpRedissonHttpSessionConfig rather than this class, so messages show
    // up under that name.
    private static Logger logger = LoggerFactory.getLogger(HelpRedissonHttpSessionConfig.class);

    // Falls back to "HELP" when spring.application.name is unset; the value is handed to the
    // repository constructor.
    @Value("${spring.application.name:HELP}")
    private String appName;

    /**
     * 配置类HelpSessionConfig,配置项请参考 {@link HelpSessionConfig}
     *
     * @return HelpSessionConfig
     */
    @Bean
    @ConfigurationProperties("help.session")
    @ConditionalOnMissingBean
    public HelpSessionConfig helpSessionConfig() {
        // Created empty; Spring then fills its fields from help.session.* properties, and an
        // application-defined HelpSessionConfig bean replaces it.
        return new HelpSessionConfig();
    }

    /**
     * 基于Redis的分布式Session管理器,该Bean被配置到 SpringBoot的 SessionRepositoryFilter中,
     * HttpSession的操作都会经过该 Bean的 createSession 创建 和 findById 查询
     *
     * @param redisson          RedissonClient分布式缓存客户端
     * @param eventPublisher    Session事件发送器
     * @param helpSessionConfig 自定义的Session配置
     * @return HelpRedissonSessionRepository
     */
    @Bean
    @ConditionalOnBean({RedissonClient.class, HelpSessionConfig.class})
    @ConditionalOnMissingBean
    public HelpRedissonSessionRepository helpRedissonSessionRepository(RedissonClient redisson,
                                                                       ApplicationEventPublisher eventPublisher,
                                                                       HelpSessionConfig helpSessionConfig) {
        HelpRedissonSessionRepository sessionRepository = new HelpRedissonSessionRepository(redisson, eventPublisher, appName);
        // StringUtils.hasText is false for null, "" and whitespace such as "  ", so those values
        // leave the repository's own default prefix in place.
        if (StringUtils.hasText(helpSessionConfig.getKeyPrefix())) {
            sessionRepository.setKeyPrefix(helpSessionConfig.getKeyPrefix());
        }
        // The timeout is set with no check, and the log line below reports it in seconds.
        sessionRepository.setDefaultMaxInactiveInterval(helpSessionConfig.getTimeout());
        logger.info("检测到Redisson连接,自动配置[分布式Session管理器],Session超时时间:[" + helpSessionConfig.getTimeout() + "]秒");
        return sessionRepository;
    }

}
