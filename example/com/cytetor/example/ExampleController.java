/*
 * Exposes demo HTTP endpoints that each hand their request to one injected component: file
 * storage, the token context, the request context, a JdbcTemplate, the ESB socket and file
 * clients, or a RestTemplate. The optional components are held through ObjectProvider and resolved
 * by getObject() only inside the endpoint that uses them. That lets the controller start when such
 * a bean is not defined, though calling that endpoint then fails. The /fail and /rows endpoints
 * raise exceptions on request, so error handling and transaction rollback can be exercised.
 */
package com.cytetor.example;

import com.cytetor.ITokenContext;
import com.cytetor.common.exception.UnifyErrorCode;
import com.cytetor.common.exception.UnifyException;
import com.cytetor.context.IRequestContext;
import com.cytetor.esb.client.ESBFileClient;
import com.cytetor.esb.client.ESBSocketClient;
import com.cytetor.storage.IFileStorage;

import java.io.IOException;
import java.io.Reader;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.ObjectProvider;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.FileCopyUtils;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.client.RestTemplate;

/**
 * 示例接口:每个接口把请求交给 starter 的一个组件
 */
@RestController
public class ExampleController {
    @Autowired
    private IFileStorage fileStorage;
    @Autowired
    private RestTemplate restTemplate;
    @Autowired
    private ITokenContext tokenContext;
    @Autowired
    private ObjectProvider<IRequestContext> requestContext;
    @Autowired
    private ObjectProvider<JdbcTemplate> jdbcTemplate;
    @Autowired
    private ObjectProvider<ESBSocketClient> esbSocketClient;
    @Autowired
    private ObjectProvider<ESBFileClient> esbFileClient;

    @PostMapping("/files")
    public String saveFile(@RequestParam String name, @RequestBody byte[] body) {
        // Stores the raw request body under the given name and returns the String the storage
        // gives back.
        return fileStorage.save(body, name);
    }

    @GetMapping("/files/{id}")
    public byte[] getFile(@PathVariable String id) {
        return fileStorage.get(id);
    }

    @DeleteMapping("/files/{id}")
    public void deleteFile(@PathVariable String id) {
        fileStorage.delete(id);
    }

    @GetMapping("/echo")
    public String echo(@RequestParam String text) {
        return text;
    }

    @PostMapping("/echo")
    public Map<String, Object> echoJson(@RequestBody Map<String, Object> body) {
        return body;
    }

    @GetMapping("/fail")
    public String fail(@RequestParam(defaultValue = "true") boolean unify) {
        // With unify=true (the default) this throws the coded UnifyException carrying UNKNOW_FAIL;
        // with unify=false it throws a plain IllegalStateException, so both kinds of exception
        // handling can be tried.
        throw unify ? new UnifyException(UnifyErrorCode.UNKNOW_FAIL, "示例业务异常") : new IllegalStateException("示例异常");
    }

    @PostMapping("/context")
    public List<String> context(@RequestParam String name, Reader body) throws IOException {
        IRequestContext context = requestContext.getObject();
        // Returns four values in this order: the body as read by the request context, the named
        // parameter, the header with the same name, and the body read from the Reader that Spring
        // passes in.
        return Arrays.asList(context.getBody(), context.getParameter(name), context.getHeader(name), FileCopyUtils.copyToString(body));
    }

    @GetMapping("/fetch")
    public String fetch(@Value("${example.fetch-url:http://127.0.0.1:8000/}") String url) {
        // The URL comes from example.fetch-url and defaults to a local address on port 8000; the
        // response body is returned as text.
        return restTemplate.getForObject(url, String.class);
    }

    @PostMapping("/rows")
    @Transactional
    public int insertRow(@RequestParam String name, @RequestParam(defaultValue = "false") boolean fail) {
        jdbcTemplate.getObject().update("INSERT INTO item(name) VALUES (?)", name);
        // With fail=true, 1 / 0 throws ArithmeticException after the insert; as a RuntimeException
        // it marks the @Transactional call for rollback under Spring's default rule. Otherwise the
        // row count read after the insert is returned.
        return fail ? 1 / 0 : countRows();
    }

    @GetMapping("/rows")
    public int countRows() {
        // The COUNT(*) result arrives as an Integer and is unboxed to the int return value.
        return jdbcTemplate.getObject().queryForObject("SELECT COUNT(*) FROM item", Integer.class);
    }

    @PostMapping("/esb")
    public Object esb(@RequestParam String code, @RequestBody Object data) {
        // Returns only the data field of the ESB reply; a failed call or an error reply arrives
        // here as UnifyException.
        return esbSocketClient.getObject().send(code, data);
    }

    @PostMapping("/esb/files")
    public void esbFile(@RequestParam String name, @RequestParam(defaultValue = "true") boolean upload) {
        // upload defaults to true, so a POST without the flag sends the local file and
        // upload=false fetches it instead.
        if (upload) {
            esbFileClient.getObject().upload(name);
        } else {
            esbFileClient.getObject().download(name);
        }
    }

    @PostMapping("/token")
    public String setAttribute(@RequestParam String name, @RequestParam String value) {
        tokenContext.setAttribute(name, value);
        // Returns the current token after storing the attribute, so the value can be read back
        // through GET /token with the same name.
        return tokenContext.getToken();
    }

    @GetMapping("/token")
    public Object getAttribute(@RequestParam String name) {
        return tokenContext.getAttribute(name);
    }
}
