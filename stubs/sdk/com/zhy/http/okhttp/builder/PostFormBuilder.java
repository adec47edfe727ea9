// Stand-in for the okhttputils library (com.zhy.http.okhttp, not served by any registry): collects a
// POST's url, form fields and file parts; build() takes a copy of them, so callers may reuse their map.
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PostFormBuilder {
    private String url;
    private Map<String, String> params;
    private final Map<String, String> addedParams = new LinkedHashMap<>();
    private final List<FileInput> files = new ArrayList<>();

    public PostFormBuilder url(String url) {
        this.url = url;
        return this;
    }

    public PostFormBuilder params(Map<String, String> params) {
        this.params = params;
        return this;
    }

    public PostFormBuilder addParams(String key, String val) {
        addedParams.put(key, val);
        return this;
    }

    public PostFormBuilder addFile(String name, String filename, File file) {
        files.add(new FileInput(name, filename, file));
        return this;
    }

    /** One part per entry: part name {@code key}, file name the entry's key. */
    public PostFormBuilder files(String key, Map<String, File> files) {
        for (Map.Entry<String, File> entry : files.entrySet()) {
            this.files.add(new FileInput(key, entry.getKey(), entry.getValue()));
        }
        return this;
    }

    public RequestCall build() {
        Map<String, String> copy = new LinkedHashMap<>();
        if (params != null) copy.putAll(params);
        copy.putAll(addedParams);
        return new RequestCall(url, copy, new ArrayList<>(files));
    }

    public static class FileInput {
        public final String key;
        public final String filename;
        public final File file;

        public FileInput(String key, String filename, File file) {
            this.key = key;
            this.filename = filename;
            this.file = file;
        }
    }
}
