/*
 * Installs itself as Hystrix's concurrency strategy so that the calling thread's Spring request
 * attributes are visible inside the thread that runs a Hystrix command. Construction rebuilds the
 * plugin registry around this strategy. Afterwards, `wrapCallable` captures the caller's
 * attributes and restores them around the call, while thread pools and queues still come from the
 * strategy that was registered before.
 */
package com.cytetor.hystrix;

import com.netflix.hystrix.HystrixThreadPoolKey;
import com.netflix.hystrix.HystrixThreadPoolProperties;
import com.netflix.hystrix.strategy.HystrixPlugins;
import com.netflix.hystrix.strategy.concurrency.HystrixConcurrencyStrategy;
import com.netflix.hystrix.strategy.eventnotifier.HystrixEventNotifier;
import com.netflix.hystrix.strategy.executionhook.HystrixCommandExecutionHook;
import com.netflix.hystrix.strategy.metrics.HystrixMetricsPublisher;
import com.netflix.hystrix.strategy.properties.HystrixPropertiesStrategy;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;

/**
 * Hystrix并发策略:将调用线程的请求上下文带入Hystrix线程
 */
public class HelpHystrixConcurrencyStrategyIntellif extends HystrixConcurrencyStrategy {
    Logger logger = LoggerFactory.getLogger(HelpHystrixConcurrencyStrategyIntellif.class);

    /**
     * The strategy that was active before this one. Every override delegates to it, so its own
     * wrapping, pools and queues are kept.
     */
    private final HystrixConcurrencyStrategy delegate;

    public HelpHystrixConcurrencyStrategyIntellif() {
        HystrixPlugins plugins = HystrixPlugins.getInstance();
        this.delegate = plugins.getConcurrencyStrategy();
        // The other plugins are read out first because `reset` clears all of them. Hystrix accepts
        // only one registration per plugin, so they are registered again below to keep them.
        HystrixCommandExecutionHook commandExecutionHook = plugins.getCommandExecutionHook();
        HystrixEventNotifier eventNotifier = plugins.getEventNotifier();
        HystrixMetricsPublisher metricsPublisher = plugins.getMetricsPublisher();
        HystrixPropertiesStrategy propertiesStrategy = plugins.getPropertiesStrategy();
        HystrixPlugins.reset();
        plugins = HystrixPlugins.getInstance();
        // This registration must come after `reset`, because the get calls above have already
        // fixed a strategy in the old registry.
        plugins.registerConcurrencyStrategy(this);
        plugins.registerCommandExecutionHook(commandExecutionHook);
        plugins.registerEventNotifier(eventNotifier);
        plugins.registerMetricsPublisher(metricsPublisher);
        plugins.registerPropertiesStrategy(propertiesStrategy);
        logger.info("检测到Hystrix环境,自动配置[Hystrix请求上下文传递策略]");
    }

    @Override
    public <T> Callable<T> wrapCallable(Callable<T> callable) {
        // This runs on the submitting thread, so it captures that thread's attributes, which are
        // null outside a request.
        RequestAttributes attributes = RequestContextHolder.getRequestAttributes();
        Callable<T> wrapped = delegate.wrapCallable(callable);
        return () -> {
            // This runs on the Hystrix thread. Resetting in finally means a reused pool thread
            // does not keep a finished request's context.
            RequestContextHolder.setRequestAttributes(attributes);
            try {
                return wrapped.call();
            } finally {
                RequestContextHolder.resetRequestAttributes();
            }
        };
    }

    @Override
    public ThreadPoolExecutor getThreadPool(HystrixThreadPoolKey threadPoolKey, HystrixThreadPoolProperties threadPoolProperties) {
        return delegate.getThreadPool(threadPoolKey, threadPoolProperties);
    }

    @Override
    public BlockingQueue<Runnable> getBlockingQueue(int maxQueueSize) {
        return delegate.getBlockingQueue(maxQueueSize);
    }
}
