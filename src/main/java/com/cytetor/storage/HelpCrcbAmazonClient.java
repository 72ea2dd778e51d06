/*
 * Stores files as objects in one S3-compatible bucket, reached through a configured endpoint with
 * path-style URLs and a static key pair. The constructor builds the client and creates the bucket
 * if it is missing, so the endpoint must be reachable when the client is constructed. Each save
 * stores the file under a fresh random key and returns it, and `get`, `delete`, `getSize` and
 * `setPermission` take that key.
 */
package com.cytetor.storage;

import com.amazonaws.auth.AWSStaticCredentialsProvider;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.client.builder.AwsClientBuilder;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3ClientBuilder;
import com.amazonaws.services.s3.model.CannedAccessControlList;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.cytetor.common.exception.UnifyErrorCode;
import com.cytetor.common.exception.UnifyException;
import com.cytetor.config.HelpCrcbAmazonConfig;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

import org.springframework.util.StreamUtils;

/**
 * 对象存储客户端,基于 AWS S3 协议(路径模式,静态密钥)
 */
public class HelpCrcbAmazonClient {
    private final AmazonS3 s3;
    private final String bucketName;

    public HelpCrcbAmazonClient(HelpCrcbAmazonConfig config) {
        this.bucketName = config.getBucketName();
        this.s3 = AmazonS3ClientBuilder.standard()
                .withEndpointConfiguration(new AwsClientBuilder.EndpointConfiguration(config.getUrl(), "us-east-1"))
                .withPathStyleAccessEnabled(true)
                .withCredentials(new AWSStaticCredentialsProvider(new BasicAWSCredentials(config.getAccessKey(), config.getSecretKey())))
                .build();
        // A failure here, such as rejected credentials or an unreachable endpoint, surfaces as an
        // SDK exception thrown from the constructor.
        if (!s3.doesBucketExistV2(bucketName)) {
            s3.createBucket(bucketName);
        }
    }

    public String save(byte[] file, String oriFileName) {
        // The size is taken from the array length, so the content length matches the bytes
        // exactly.
        return save(new HelpAmazonRequest().withInputStream(new ByteArrayInputStream(file)).withOriginalFileName(oriFileName).withSize(file.length));
    }

    public String save(InputStream is, String oriFileName) {
        try {
            // Buffers the whole stream in memory to learn its length before uploading. The stream
            // is left open, so the caller still owns it.
            return save(StreamUtils.copyToByteArray(is), oriFileName);
        } catch (IOException e) {
            throw new UnifyException(UnifyErrorCode.UNKNOW_FAIL, "文件保存失败:[" + e.getMessage() + "]");
        }
    }

    public String save(HelpAmazonRequest request) {
        // The key is a random UUID without dashes, 32 hex characters, so saving the same file
        // twice gives two distinct keys.
        String key = UUID.randomUUID().toString().replace("-", "");
        ObjectMetadata metadata = new ObjectMetadata();
        // Declaring the content length up front lets the SDK stream the upload instead of
        // buffering it to count the bytes.
        metadata.setContentLength(request.getSize());
        s3.putObject(bucketName, key, request.getInputStream(), metadata);
        return key;
    }

    public void delete(String key) {
        s3.deleteObject(bucketName, key);
    }

    public byte[] get(String key) {
        // try-with-resources closes the object stream, which releases its HTTP connection even
        // when copying fails.
        try (InputStream is = getInputStream(key)) {
            return StreamUtils.copyToByteArray(is);
        } catch (IOException e) {
            throw new UnifyException(UnifyErrorCode.UNKNOW_FAIL, "文件读取失败:[" + e.getMessage() + "]");
        }
    }

    public InputStream getInputStream(String key) {
        // The caller must close the returned stream to release its connection.
        return s3.getObject(bucketName, key).getObjectContent();
    }

    public long getSize(String key) {
        // This is a metadata request, so the object body is not downloaded.
        return s3.getObjectMetadata(bucketName, key).getContentLength();
    }

    public void setPermission(String key, CannedAccessControlList acl) {
        s3.setObjectAcl(bucketName, key, acl);
    }
}
