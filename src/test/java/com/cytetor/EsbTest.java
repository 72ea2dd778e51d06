/*
 * Checks the ESB socket server and client end to end, plus the FTP-based file transfer beans. In
 * the socket test, handlers are registered per service code, and the client sends a code and a
 * data map and gets the handler's result back. A raw socket confirms the wire framing, a second
 * connection confirms the port closes with the context, and a silent server confirms the read
 * timeout. The file test starts an embedded FTP server and moves one file in both directions
 * through two different beans.
 */
package com.cytetor;

import static org.assertj.core.api.Assertions.*;

import com.cytetor.autoconfig.*;
import com.cytetor.common.exception.*;
import com.cytetor.esb.*;
import com.cytetor.esb.client.*;
import com.cytetor.esb.server.*;
import java.net.*;
import java.nio.charset.*;
import java.nio.file.*;
import java.util.*;
import org.apache.ftpserver.*;
import org.apache.ftpserver.ftplet.*;
import org.apache.ftpserver.impl.*;
import org.apache.ftpserver.listener.*;
import org.apache.ftpserver.usermanager.impl.*;
import org.junit.jupiter.api.*;
import org.junit.jupiter.api.io.*;
import org.springframework.boot.autoconfigure.*;
import org.springframework.boot.autoconfigure.context.*;
import org.springframework.boot.test.context.runner.*;

class EsbTest {
    private final ApplicationContextRunner runner = new ApplicationContextRunner().withConfiguration(AutoConfigurations.of(
            ConfigurationPropertiesAutoConfiguration.class, ESBServerAutoConfiguration.class, ESBClientAutoConfiguration.class));

    /**
     * The handler answers with the prefix followed by the request data's "name" entry. The data
     * reaches the handler as a map.
     */
    private static IUnifySocketHandler handler(String code, String prefix) {
        return new IUnifySocketHandler() {
            @Override
            public String getServiceCode() {
                return code;
            }

            @Override
            public Object handle(Object data) {
                return prefix + ((Map<?, ?>) data).get("name");
            }
        };
    }

    @Test
    void socketServerAndClient() throws Exception {
        int port;
        // Binding to port 0 and closing again yields a free port that both the server and client
        // settings can then share.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        // Server and client use the same non-default charset, so multi-byte text has to survive
        // encoding on both ends.
        runner.withBean("hello", IUnifySocketHandler.class, () -> handler("hello", "你好,"))
                .withBean("bye", IUnifySocketHandler.class, () -> handler("bye", "再见,"))
                .withPropertyValues("esb.server.port=" + port, "esb.server.pretty-mode=true", "esb.server.charset=GBK",
                        "esb.client.ip=127.0.0.1", "esb.client.port=" + port, "esb.client.charset=GBK").run(context -> {
            ESBSocketClient client = context.getBean(ESBSocketClient.class);
            assertThat(client.send("hello", Collections.singletonMap("name", "张三"))).isEqualTo("你好,张三");
            assertThat(client.send("bye", Collections.singletonMap("name", "李四"))).isEqualTo("再见,李四");
            // An unregistered service code comes back as a UnifyException that names the code.
            assertThatThrownBy(() -> client.send("nope", null)).isInstanceOf(UnifyException.class).hasMessageContaining("未知的服务码[nope]");
            try (Socket socket = new Socket("127.0.0.1", port)) {
                byte[] body = "{\"serviceCode\":\"hello\",\"data\":{\"name\":\"王五\"}}".getBytes("GBK");
                // A frame is an eight-digit, zero-padded decimal byte count followed by the JSON
                // body; a 45-byte body is sent as "00000045" and then its bytes.
                socket.getOutputStream().write((String.format("%08d", body.length)).getBytes());
                socket.getOutputStream().write(body);
                // readAllBytes returns only when the server closes the connection, so this also
                // checks that the server closes after a single reply.
                String reply = new String(socket.getInputStream().readAllBytes(), Charset.forName("GBK"));
                // Pretty mode is on, so the JSON reply contains line breaks.
                assertThat(reply.substring(8)).contains("\n").contains("你好,王五");
                // The length header counts encoded bytes, not characters, so it has to equal the
                // GBK length of the body.
                assertThat(Integer.parseInt(reply.substring(0, 8))).isEqualTo(reply.substring(8).getBytes("GBK").length);
            }
        });
        // Once run returns, the context is closed and the server socket released, so a new
        // connection is refused.
        assertThatThrownBy(() -> new Socket("127.0.0.1", port).close()).isInstanceOf(java.net.ConnectException.class);
        // This socket accepts connections but never answers, and the 200 ms timeout makes the
        // client's read fail.
        try (ServerSocket mute = new ServerSocket(0)) {
            ESBSocketClient client = new ESBSocketClient("127.0.0.1", mute.getLocalPort(), 3000, new ESBSocketParamConvert(false));
            client.setTimeoutMs(200);
            assertThatThrownBy(() -> client.send("hello", null)).hasMessageContaining("Read timed out");
        }
    }

    @Test
    void fileClientUploadsAndDownloads(@TempDir Path home, @TempDir Path local) throws Exception {
        // Port 0 lets the OS choose a port; the real port is read back from the listener when
        // building the settings.
        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        listener.setPort(0);
        factory.addListener("default", listener.createListener());
        BaseUser user = new BaseUser();
        user.setName("esb");
        user.setPassword("secret");
        user.setHomeDirectory(home.toString());
        // Write permission is required for the uploads below to succeed.
        user.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
        factory.getUserManager().save(user);
        DefaultFtpServer server = (DefaultFtpServer) factory.createServer();
        server.start();
        try {
            Files.write(local.resolve("a.txt"), "文件内容".getBytes("UTF-8"));
            runner.withPropertyValues("esb.file.ip=127.0.0.1", "esb.file.port=" + server.getListener("default").getPort(),
                    "esb.file.uid=esb", "esb.file.password=secret", "esb.file.local-path=" + local, "esb.file.remote-path=/in/").run(context -> {
                // The file client uploads into the configured remote path, while the helper's copy
                // lands under an esb directory in the user's home.
                context.getBean(ESBFileClient.class).upload("a.txt");
                assertThat(home.resolve("in/a.txt")).hasContent("文件内容");
                context.getBean(ESBFileHelper.class).upload("a.txt");
                assertThat(home.resolve("esb/a.txt")).hasContent("文件内容");
                // Overwriting the remote copy in the remote path shows that each bean downloads
                // from its own directory: the client gets the new text, then the helper restores
                // the original.
                Files.write(home.resolve("in/a.txt"), "新内容".getBytes("UTF-8"));
                context.getBean(ESBFileClient.class).download("a.txt");
                assertThat(local.resolve("a.txt")).hasContent("新内容");
                context.getBean(ESBFileHelper.class).download("a.txt");
                assertThat(local.resolve("a.txt")).hasContent("文件内容");
            });
        } finally {
            // The FTP server is stopped in finally so a failed assertion does not leave it
            // listening.
            server.stop();
        }
    }
}
