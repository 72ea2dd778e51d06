/*
 * Runs a blocking TCP server in the background. `init` opens the listening socket and hands the
 * accept loop to a cached thread pool, and each accepted connection then runs on its own pool
 * thread. Each connection carries one request: it is read through the converter with the
 * configured charset, passed to the dispatcher, and the reply map is written back before the
 * socket closes. `stop` closes the listening socket, which ends the accept loop, then interrupts
 * pool threads and waits up to one second for them.
 */
package com.cytetor.esb.server;

import com.cytetor.esb.ESBServerConfig;
import com.cytetor.esb.client.ESBSocketParamConvert;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * ESBSocket服务端:后台监听端口,每个连接读取一个请求并返回一个应答
 */
public class ESBSocketServer {
    Logger logger = LoggerFactory.getLogger(ESBSocketServer.class);

    private final ESBServerConfig config;
    private final ESBSocketParamConvert convert;
    private final UnifySocketDispatcher dispatcher;
    /**
     * The pool runs the single accept loop and every connection handler, so its thread count grows
     * with the number of connections open at once.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private ServerSocket serverSocket;
    private Charset charset;

    public ESBSocketServer(ESBServerConfig config, ESBSocketParamConvert convert, UnifySocketDispatcher dispatcher) {
        this.config = config;
        this.convert = convert;
        this.dispatcher = dispatcher;
    }

    /**
     * `init` must run before `stop`, because `serverSocket` is only assigned here.
     */
    public void init() throws IOException {
        // The charset is resolved before the port is bound, so an invalid charset name makes
        // `init` fail without opening a socket.
        charset = Charset.forName(config.getCharset());
        serverSocket = new ServerSocket(config.getPort());
        executor.execute(this::accept);
        logger.info("ESBSocket服务端已启动,监听端口[{}]", config.getPort());
    }

    public void stop() throws IOException, InterruptedException {
        // Closing first makes the blocked `accept()` throw, so the accept loop can see `isClosed`
        // and exit.
        serverSocket.close();
        executor.shutdownNow();
        executor.awaitTermination(1, TimeUnit.SECONDS);
        logger.info("ESBSocket服务端已停止,端口[{}]", config.getPort());
    }

    private void accept() {
        while (!serverSocket.isClosed()) {
            try {
                Socket socket = serverSocket.accept();
                executor.execute(() -> handle(socket));
            } catch (IOException e) {
                // This skips the warning when the exception was caused by `stop` closing the
                // socket, which is the normal shutdown path.
                if (!serverSocket.isClosed()) {
                    logger.warn("ESBSocket服务端接收连接失败[" + e.getMessage() + "]");
                }
            }
        }
    }

    private void handle(Socket socket) {
        try (Socket s = socket) {
            // Read, dispatch and write form one call chain. An IOException at any step is logged,
            // and try-with-resources still closes the socket.
            convert.write(s.getOutputStream(), dispatcher.dispatch(convert.read(s.getInputStream(), charset)), charset);
        } catch (IOException e) {
            logger.warn("ESBSocket服务端处理请求失败[" + e.getMessage() + "]");
        }
    }
}
