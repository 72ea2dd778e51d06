/*
 * Spring Boot auto-configuration that registers ESB socket and file client beans from the
 * esb.client.* and esb.file.* properties. Each config bean is created only when its required
 * properties are set and its enable property passes the custom match-or-empty check against
 * "true". The client beans are then built from those config beans. The parameter converter is the
 * one bean that can exist without a config bean.
 */
package com.cytetor.autoconfig;

import com.cytetor.common.util.Convert;
import com.cytetor.common.util.StringUtil;
import com.cytetor.conditional.ConditionalOnMatchOrEmpty;
import com.cytetor.esb.ESBFileHelper;
import com.cytetor.esb.client.ESBFileClient;
import com.cytetor.esb.client.ESBSocketClient;
import com.cytetor.esb.client.ESBSocketParamConvert;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Bean;

/**
 * The whole class is skipped unless ESBSocketClient is on the classpath, so the file-client beans
 * also depend on that class.
 */
@ConditionalOnClass(ESBSocketClient.class)
public class ESBClientAutoConfiguration {
	
	Logger logger = LoggerFactory.getLogger(ESBClientAutoConfiguration.class);
	
	@Bean
	@ConditionalOnProperty(prefix = "esb.client", name = { "ip", "port" })
	@ConfigurationProperties("esb.client")
	@ConditionalOnMissingBean
	@ConditionalOnMatchOrEmpty(value="esb.client.enable",havingValue="true")
	public ESBClientConfig esbClientConfig() {
		return new ESBClientConfig();
	}

	@Bean
	@ConditionalOnMissingBean
	@ConditionalOnMatchOrEmpty(value="esb.client.enable",havingValue="true")
	public ESBSocketParamConvert esbSocketParamConvert(@Autowired(required = false) ESBClientConfig esbClientConfig) {
		if(esbClientConfig == null)
			return new ESBSocketParamConvert(false);
		else
			return new ESBSocketParamConvert(esbClientConfig.isPrettyMode());
	}
	
	@Bean
	@ConditionalOnMissingBean
	@ConditionalOnBean({ESBClientConfig.class})
	@ConditionalOnMatchOrEmpty(value="esb.client.enable",havingValue="true")
	public ESBSocketClient esbSocketClient(ESBClientConfig esbClientConfig,ESBSocketParamConvert convert){
		ESBSocketClient client = new ESBSocketClient(esbClientConfig.getIp(),
				esbClientConfig.getPort(),esbClientConfig.getSlowThresholdMs(),convert);
		// The charset is applied after construction because the constructor takes no encoding.
		client.setEncoding(esbClientConfig.getCharset());
		logger.info("检测到ESB客户端环境,自动配置[ESB报文客户端],连接服务器IP:[{}],端口:[{}],编码:[{}]",
				esbClientConfig.getIp(),
				esbClientConfig.getPort(),
				esbClientConfig.getCharset());
		return client;
	}
	
	@Bean
	@ConditionalOnMissingBean
	@ConditionalOnProperty(prefix = "esb.file", name = { "ip", "port", "password", "uid"})
	@ConfigurationProperties("esb.file")
	@ConditionalOnMatchOrEmpty(value="esb.file.enable",havingValue="true")
	public ESBFileClientConfig esbFileClientConfig() {
		return new ESBFileClientConfig();
	}
	
	@Bean
	@ConditionalOnBean({ESBFileClientConfig.class})
	@ConditionalOnMissingBean
	@ConditionalOnMatchOrEmpty(value="esb.file.enable",havingValue="true")
	public ESBFileClient esbFileClient(ESBFileClientConfig esbFileClientConfig) {
		// The remote path defaults to the uid wrapped in slashes, e.g. uid "u01" gives "/u01/".
		// This mutates the shared config bean, so the helper below repeats the check rather than
		// relying on bean creation order.
		if (StringUtil.isEmpty(esbFileClientConfig.getRemotePath())) {
			esbFileClientConfig.setRemotePath("/" + esbFileClientConfig.getUid() + "/");
		}
		ESBFileClient client = new ESBFileClient(esbFileClientConfig.getUid(),
				esbFileClientConfig.getPassword(), esbFileClientConfig.getIp(), Convert.toString(esbFileClientConfig.getPort()),
				esbFileClientConfig.getLocalPath(), esbFileClientConfig.getRemotePath());
		// The password is logged as a fixed mask, never its value.
		logger.info("检测到ESB客户端环境,自动配置[ESB文件客户端],连接服务器IP:["+esbFileClientConfig.getIp()
				+"],端口:["+esbFileClientConfig.getPort()
				+"],UID:["+esbFileClientConfig.getUid()
				+"],Password:"+"******"
				+",localPath:["+esbFileClientConfig.getLocalPath()
				+"],RemotePath:["+esbFileClientConfig.getRemotePath()+"]");
		return client;
	}
	
	@Bean
	@ConditionalOnBean({ESBFileClientConfig.class})
	@ConditionalOnMissingBean
	@ConditionalOnMatchOrEmpty(value="esb.file.enable",havingValue="true")
	public ESBFileHelper esbFileHelper(ESBFileClientConfig esbFileClientConfig) {
		if (StringUtil.isEmpty(esbFileClientConfig.getRemotePath())) {
			esbFileClientConfig.setRemotePath("/" + esbFileClientConfig.getUid() + "/");
		}
		
		// Unlike the file client, the helper is given no remote path.
		return new ESBFileHelper(esbFileClientConfig.getUid(),
				esbFileClientConfig.getPassword(), esbFileClientConfig.getIp(), Convert.toString(esbFileClientConfig.getPort()),
				esbFileClientConfig.getLocalPath());
	}
}
