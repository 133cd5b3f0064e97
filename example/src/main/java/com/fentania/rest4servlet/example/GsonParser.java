/*
 * Writes results as UTF-8 JSON and reads request bodies as untyped JSON through one shared Gson
 * instance.
 */
package com.fentania.rest4servlet.example;

import com.fentania.rest4servlet.tools.JsonParser;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

/**
 * GsonParser - JsonParser of the example, backed by Gson
 */
public class GsonParser implements JsonParser {

    private Gson gson = new Gson();

    @Override
    public void write(Object o, OutputStream output) {
        try {
            output.write(gson.toJson(o).getBytes(StandardCharsets.UTF_8));
            output.flush();
        } catch (IOException e) {
            // The method declares no checked exceptions, so stream failures are rethrown
            // unchecked.
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public Object read(InputStream input) {
        // Untyped reading gives Gson's generic shapes, such as lists for arrays and Double for
        // numbers.
        return gson.fromJson(new InputStreamReader(input, StandardCharsets.UTF_8), Object.class);
    }
}
