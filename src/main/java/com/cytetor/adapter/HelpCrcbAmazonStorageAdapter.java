/*
 * Implements the file storage contract by forwarding each call to the HelpCrcbAmazonClient given
 * at construction; the adapter keeps no state of its own. The sized stream upload is the only save
 * that wraps its arguments, packing stream, name and length into a HelpAmazonRequest. Permission
 * changes become Amazon S3 canned access lists, and the class also reports its own name as a
 * system component.
 */
package com.cytetor.adapter;

import com.amazonaws.services.s3.model.CannedAccessControlList;
import com.cytetor.constraint.IHelpSystemComponent;
import com.cytetor.storage.HelpAmazonRequest;
import com.cytetor.storage.HelpCrcbAmazonClient;
import com.cytetor.storage.IFileStorage;

import java.io.InputStream;

/**
 * @description: 基于 AMAZON 的对象存储适配器
 */
public class HelpCrcbAmazonStorageAdapter implements IFileStorage, IHelpSystemComponent {
    HelpCrcbAmazonClient client;

    public HelpCrcbAmazonStorageAdapter(HelpCrcbAmazonClient client) {
        this.client = client;
    }

    @Override
    public String save(byte[] file, String oriFileName) {
        return client.save(file, oriFileName);
    }

    @Override
    public String save(InputStream is, String oriFileName) {
        return client.save(is, oriFileName);
    }

    @Override
    public String save(InputStream is, String oriFileName, long totalSize) {
        // The length travels with the stream inside the request, so the client gets the size along
        // with the data, which the other two save overloads do not pass.
        HelpAmazonRequest req = new HelpAmazonRequest().withInputStream(is).withOriginalFileName(oriFileName).withSize(totalSize);
        return client.save(req);
    }

    @Override
    public void delete(String fileId) {
        client.delete(fileId);
    }

    @Override
    public byte[] get(String fileId) {
        return client.get(fileId);
    }

    @Override
    public InputStream getInputStream(String fileId) {
        return client.getInputStream(fileId);
    }

    @Override
    public long getSize(String fileId) {
        return client.getSize(fileId);
    }

    @Override
    public void setPermission(boolean isPublic, String... fileIds) {
        // A null varargs array does nothing; otherwise one client call is made per id, so
        // setPermission(true, "a", "b") issues two PublicRead updates.
        if (fileIds != null) {
            for (String fileId : fileIds) {
                client.setPermission(fileId, isPublic ? CannedAccessControlList.PublicRead : CannedAccessControlList.Private);
            }
        }
    }

    @Override
    public String getName() {
        return "文件存储-分布式-Amazon对象存储";
    }
}
