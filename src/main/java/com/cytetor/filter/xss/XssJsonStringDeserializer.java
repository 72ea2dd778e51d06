/*
 * Jackson deserializer for String values. Each value is run through the XSS filter unless its JSON
 * field name is on the whitelist.
 */
package com.cytetor.filter.xss;

import com.cytetor.constraint.IHelpXssFilter;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;

import java.io.IOException;
import java.util.Arrays;

/**
 * JSON字符串XSS过滤,白名单中的字段不过滤
 */
public class XssJsonStringDeserializer extends JsonDeserializer<String> {
    private final IHelpXssFilter iHelpXssFilter;
    private final String[] whitelist;

    public XssJsonStringDeserializer(IHelpXssFilter iHelpXssFilter, String[] whitelist) {
        this.iHelpXssFilter = iHelpXssFilter;
        this.whitelist = whitelist;
    }

    @Override
    public String deserialize(JsonParser p, DeserializationContext ctxt) throws IOException {
        String value = p.getValueAsString();
        // Matching uses only the current field name, so a whitelisted name is exempt in every
        // object where it appears. The whitelist array is wrapped into a list again for each
        // value.
        if (Arrays.asList(whitelist).contains(p.getCurrentName())) {
            return value;
        }
        return iHelpXssFilter.filter(value);
    }
}
