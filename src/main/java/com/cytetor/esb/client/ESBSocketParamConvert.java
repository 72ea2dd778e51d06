/*
 * Converts between Java objects and JSON messages for the ESB socket protocol and frames those
 * messages on a stream. Each frame is an 8-digit zero-padded decimal byte count followed by that
 * many bytes of JSON. write and read are the counterparts that ESBSocketClient uses for a request
 * and its reply.
 */
package com.cytetor.esb.client;

import com.cytetor.common.util.BeanConvert;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * ESB报文转换器:对象与JSON报文互转;报文帧为8位数字的报文体字节长度加报文体
 */
public class ESBSocketParamConvert {
    public static final String SERVICE_CODE = "serviceCode";
    public static final String CODE = "code";
    public static final String MESSAGE = "message";
    public static final String DATA = "data";
    public static final String SUCCESS = "0000";

    private final ObjectMapper objectMapper = BeanConvert.newObjectMapper();

    public ESBSocketParamConvert(boolean prettyMode) {
        // Indentation only adds whitespace, and the frame length is measured after serialization,
        // so pretty mode still gives valid frames.
        objectMapper.configure(SerializationFeature.INDENT_OUTPUT, prettyMode);
    }

    public String toMessage(Object param) throws IOException {
        return objectMapper.writeValueAsString(param);
    }

    @SuppressWarnings("unchecked")
    public Map<String, Object> toParam(String message) throws IOException {
        return objectMapper.readValue(message, Map.class);
    }

    /**
     * 写出一帧报文
     */
    public void write(OutputStream out, Object param, Charset charset) throws IOException {
        byte[] body = toMessage(param).getBytes(charset);
        // The length counts encoded bytes, not characters; e.g. a 42-byte body is preceded by
        // "00000042".
        out.write(String.format("%08d", body.length).getBytes(StandardCharsets.US_ASCII));
        out.write(body);
        out.flush();
    }

    /**
     * 读取一帧报文
     */
    public Map<String, Object> read(InputStream in, Charset charset) throws IOException {
        // readNBytes returns fewer bytes if the stream ends early; a short or non-numeric header
        // then fails to parse with NumberFormatException.
        int length = Integer.parseInt(new String(in.readNBytes(8), StandardCharsets.US_ASCII));
        return toParam(new String(in.readNBytes(length), charset));
    }
}
