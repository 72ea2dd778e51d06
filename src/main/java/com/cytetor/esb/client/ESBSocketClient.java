/*
 * Calls an ESB service over TCP. send wraps the service code and data in a map, opens a new
 * socket, writes one framed request through ESBSocketParamConvert and reads one framed reply on
 * the same connection. An I/O failure, or a reply whose code is not the success code, becomes
 * UnifyException; otherwise the reply's data field is returned. Calls slower than the threshold
 * are logged as warnings.
 */
package com.cytetor.esb.client;

import com.cytetor.common.exception.UnifyErrorCode;
import com.cytetor.common.exception.UnifyException;

import java.io.IOException;
import java.net.Socket;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * ESB报文客户端:每次调用一个连接,发送一个请求并读取一个应答
 */
public class ESBSocketClient {
    Logger logger = LoggerFactory.getLogger(ESBSocketClient.class);

    private final String ip;
    private final int port;
    private final long slowThresholdMs;
    private final ESBSocketParamConvert convert;
    /**
     * UTF-8 unless setEncoding is called; it applies to both the request and the reply bodies.
     */
    private Charset charset = StandardCharsets.UTF_8;
    /**
     * Read timeout in milliseconds set on each socket; it does not bound the connect made by new
     * Socket.
     */
    private int timeoutMs = 60000;

    public ESBSocketClient(String ip, int port, long slowThresholdMs, ESBSocketParamConvert convert) {
        this.ip = ip;
        this.port = port;
        this.slowThresholdMs = slowThresholdMs;
        this.convert = convert;
    }

    public void setEncoding(String encoding) {
        this.charset = Charset.forName(encoding);
    }

    public void setTimeoutMs(int timeoutMs) {
        this.timeoutMs = timeoutMs;
    }

    /**
     * 调用ESB服务
     * @return 应答数据
     */
    public Object send(String serviceCode, Object data) {
        long start = System.currentTimeMillis();
        Map<String, Object> request = new HashMap<>();
        request.put(ESBSocketParamConvert.SERVICE_CODE, serviceCode);
        request.put(ESBSocketParamConvert.DATA, data);
        Map<String, Object> reply;
        // try-with-resources closes the socket once the reply is read or when an error occurs.
        try (Socket socket = new Socket(ip, port)) {
            socket.setSoTimeout(timeoutMs);
            convert.write(socket.getOutputStream(), request, charset);
            reply = convert.read(socket.getInputStream(), charset);
        } catch (IOException e) {
            throw new UnifyException(UnifyErrorCode.UNKNOW_FAIL, "ESB服务[" + serviceCode + "]调用失败:[" + e.getMessage() + "]");
        }
        // The cost covers connecting, writing and reading. With a threshold of 3000, a 3500 ms
        // call is logged and a call of exactly 3000 ms is not.
        long cost = System.currentTimeMillis() - start;
        if (cost > slowThresholdMs) {
            logger.warn("ESB服务[{}]调用缓慢,耗时[{}ms]", serviceCode, cost);
        }
        // The code is compared as a string: "0000" succeeds, while a numeric 0 or a missing code
        // fails and the reply's message is reported.
        if (!ESBSocketParamConvert.SUCCESS.equals(reply.get(ESBSocketParamConvert.CODE))) {
            throw new UnifyException(UnifyErrorCode.UNKNOW_FAIL, "ESB服务[" + serviceCode + "]返回错误:[" + reply.get(ESBSocketParamConvert.MESSAGE) + "]");
        }
        return reply.get(ESBSocketParamConvert.DATA);
    }
}
