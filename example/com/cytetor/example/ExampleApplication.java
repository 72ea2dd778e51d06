/*
 * Spring Boot entry point that registers the beans the starter looks up. An echo handler for the
 * ESB service code "echo" and a writer that logs each operation record are always registered. A
 * single-server Redisson client is added only when example.redis.address is set. A HelpFileClient
 * is added only when example.help-file-client equals "true".
 */
package com.cytetor.example;

import com.cytetor.constraint.IOperationRecordWritter;
import com.cytetor.esb.server.IUnifySocketHandler;
import com.cytetor.file.HelpFileClient;

import org.redisson.Redisson;
import org.redisson.api.RedissonClient;
import org.redisson.config.Config;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;

/**
 * 示例应用:使用HELP starter 的 Spring Boot 应用
 */
@SpringBootApplication
public class ExampleApplication {
    /**
     * Instance logger, used by the operation record lambda, which captures this bean.
     */
    Logger logger = LoggerFactory.getLogger(ExampleApplication.class);

    public static void main(String[] args) {
        SpringApplication.run(ExampleApplication.class, args);
    }

    /**
     * ESB回显服务,服务码 echo
     */
    @Bean
    public IUnifySocketHandler echoHandler() {
        return new IUnifySocketHandler() {
            @Override
            public String getServiceCode() {
                return "echo";
            }

            @Override
            public Object handle(Object data) {
                // Replies with the received payload object itself, so the caller gets back exactly
                // what it sent.
                return data;
            }
        };
    }

    /**
     * 操作记录写入日志
     */
    @Bean
    public IOperationRecordWritter operationRecordWritter() {
        // Writes one info line per record, filling the six placeholders in order.
        return (request, method, args, result, exception, costMs) -> logger.info("操作记录[{} {}] 方法[{}] 结果[{}] 异常[{}] 耗时[{}ms]",
                request.getMethod(), request.getRequestURI(), method.getName(), result, exception, costMs);
    }

    /**
     * Redis连接,配置 example.redis.address 时启用
     */
    @Bean
    @ConditionalOnProperty("example.redis.address")
    public RedissonClient redissonClient(@Value("${example.redis.address}") String address) {
        Config config = new Config();
        config.useSingleServer().setAddress(address);
        return Redisson.create(config);
    }

    /**
     * Help文件服务器客户端(stubs 中的替身),配置 example.help-file-client=true 时启用
     */
    @Bean
    @ConditionalOnProperty(name = "example.help-file-client", havingValue = "true")
    public HelpFileClient helpFileClient() {
        return new HelpFileClient();
    }
}
