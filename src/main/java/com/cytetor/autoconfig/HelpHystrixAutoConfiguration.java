/*
 * Registers HelpHystrixConcurrencyStrategyIntellif as a bean, but only when Hystrix is on the
 * classpath and a HystrixConcurrencyStrategy bean is already present in the context; with either
 * missing nothing is added.
 */
package com.cytetor.autoconfig;

import com.cytetor.hystrix.HelpHystrixConcurrencyStrategyIntellif;
import com.netflix.hystrix.strategy.concurrency.HystrixConcurrencyStrategy;

import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.context.annotation.Bean;

@ConditionalOnClass({HystrixConcurrencyStrategy.class})
@ConditionalOnBean(HystrixConcurrencyStrategy.class)
public class HelpHystrixAutoConfiguration {
	@Bean
	public HelpHystrixConcurrencyStrategyIntellif feignHystrixConcurrencyStrategyIntellif() {
		return new HelpHystrixConcurrencyStrategyIntellif();
	}

}
