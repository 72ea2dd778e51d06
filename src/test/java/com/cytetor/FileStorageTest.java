/*
 * Checks each file storage backend the three auto-configurations can choose between. A local
 * directory is used by default. An S3-compatible store is used once amazon settings are present,
 * here served by an in-process S3Proxy over an in-memory jclouds blob store. The HELP file server
 * is used when a HelpFileClient bean exists. Each backend is driven through the same IFileStorage
 * calls: save from bytes or streams, read back, size, delete, and for S3 the public-read
 * permission.
 */
package com.cytetor;

import static org.assertj.core.api.Assertions.*;

import com.amazonaws.services.s3.*;
import com.amazonaws.services.s3.model.*;
import com.cytetor.adapter.*;
import com.cytetor.autoconfig.*;
import com.cytetor.common.exception.*;
import com.cytetor.constraint.*;
import com.cytetor.file.*;
import com.cytetor.storage.*;
import java.io.*;
import java.net.*;
import java.nio.file.*;
import org.gaul.s3proxy.*;
import org.jclouds.*;
import org.jclouds.blobstore.*;
import org.junit.jupiter.api.*;
import org.junit.jupiter.api.io.*;
import org.springframework.boot.autoconfigure.*;
import org.springframework.boot.autoconfigure.context.*;
import org.springframework.boot.test.context.runner.*;
import org.springframework.test.util.*;
import org.springframework.util.*;

class FileStorageTest {
    private final ApplicationContextRunner runner = new ApplicationContextRunner().withConfiguration(AutoConfigurations.of(ConfigurationPropertiesAutoConfiguration.class,
            HelpCrcbAmazonFileStorageAutoConfiguration.class, HelpFileClientStoreAutoConfiguration.class, HelpLocalFileStoreAutoConfiguration.class));

    @Test
    void localStorageByDefault(@TempDir Path root) {
        runner.withPropertyValues("help.file.local.root=" + root).run(context -> {
            IFileStorage storage = context.getBean(IFileStorage.class);
            assertThat(storage).isInstanceOf(LocalFileStorage.class);
            // Each save returns a distinct id, and the id is also the file's name under the root
            // directory.
            String a = storage.save("hello".getBytes(), "a.txt");
            String b = storage.save(new ByteArrayInputStream("world!".getBytes()), "b.txt", 6);
            assertThat(a).isNotEqualTo(b);
            assertThat(storage.get(a)).isEqualTo("hello".getBytes());
            assertThat(StreamUtils.copyToByteArray(storage.getInputStream(b))).isEqualTo("world!".getBytes());
            assertThat(storage.getSize(b)).isEqualTo(6);
            assertThat(root.resolve(b)).exists();
            storage.delete(a);
            // After deletion, the local backend reports a missing file as UnifyException.
            assertThatThrownBy(() -> storage.get(a)).isInstanceOf(UnifyException.class);
        });
    }

    @Test
    void amazonStorage() throws Exception {
        // The "transient" provider keeps blobs in memory, so no external storage is needed.
        BlobStoreContext blobs = ContextBuilder.newBuilder("transient").build(BlobStoreContext.class);
        // Port 0 is replaced by a real port once the proxy starts. The credentials given here must
        // match those in the settings.
        S3Proxy proxy = S3Proxy.builder().blobStore(blobs.getBlobStore()).endpoint(URI.create("http://127.0.0.1:0"))
                .awsAuthentication(AuthenticationType.AWS_V2_OR_V4, "access", "secret").build();
        proxy.start();
        try {
            String[] settings = {"help.file.amazon.url=http://127.0.0.1:" + proxy.getPort(), "help.file.amazon.access-key=access",
                    "help.file.amazon.secret-key=secret", "help.file.amazon.bucket-name=help"};
            runner.withPropertyValues(settings).run(context -> {
                IFileStorage storage = context.getBean(IFileStorage.class);
                assertThat(storage).isInstanceOf(HelpCrcbAmazonStorageAdapter.class);
                String a = storage.save("hello".getBytes(), "a.txt");
                // Saves are tried both without and with an explicit length. The size check uses
                // the sized upload.
                String b = storage.save(new ByteArrayInputStream("stream".getBytes()), "b.txt");
                String c = storage.save(new ByteArrayInputStream("sized".getBytes()), "c.txt", 5);
                assertThat(storage.get(a)).isEqualTo("hello".getBytes());
                assertThat(StreamUtils.copyToByteArray(storage.getInputStream(b))).isEqualTo("stream".getBytes());
                assertThat(storage.getSize(c)).isEqualTo(5);
                // The client bean's private S3 client is read by reflection so the ACLs can be
                // checked on the server directly.
                AmazonS3 s3 = (AmazonS3) ReflectionTestUtils.getField(context.getBean("helpCrcbAmazonClient"), "s3");
                // Making an object public adds an all-users grant, and making it private removes
                // that grant again.
                storage.setPermission(true, c);
                assertThat(s3.getObjectAcl("help", c).getGrantsAsList()).anyMatch(g -> g.getGrantee() == GroupGrantee.AllUsers);
                storage.setPermission(false, c);
                assertThat(s3.getObjectAcl("help", c).getGrantsAsList()).noneMatch(g -> g.getGrantee() == GroupGrantee.AllUsers);
                storage.delete(a);
                assertThat(s3.doesObjectExist("help", a)).isFalse();
            });
        } finally {
            proxy.stop();
        }
    }

    @Test
    void helpFileServerStorage() {
        // Registering a HelpFileClient bean is enough to switch the backend. The assertion after
        // it expects exactly one system component.
        runner.withBean(HelpFileClient.class).run(context -> {
            IFileStorage storage = context.getBean(IFileStorage.class);
            assertThat(storage).isInstanceOf(HelpFileClientStorageAdapter.class);
            assertThat(context.getBeansOfType(IHelpSystemComponent.class).values()).extracting(IHelpSystemComponent::getName)
                    .containsExactly("文件存储-分布式-HELP文件服务器");
            String id = storage.save("hello".getBytes(), "a.txt");
            assertThat(storage.get(id)).isEqualTo("hello".getBytes());
            assertThat(storage.getSize(id)).isEqualTo(5);
            storage.delete(id);
            // This backend reports a deleted id as IllegalArgumentException, unlike the local one.
            assertThatThrownBy(() -> storage.get(id)).isInstanceOf(IllegalArgumentException.class);
        });
    }
}
