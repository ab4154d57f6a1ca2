/*
 * Replacement of the vendored xUtils library (xUtils 2 RequestParams): headers, body fields and
 * files (sent as multipart file parts). HttpHandler (same package) turns them into the request.
 */
package library.xutils.http;

import java.io.File;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RequestParams {

    final List<Map.Entry<String, String>> headers = new ArrayList<Map.Entry<String, String>>();
    final List<Map.Entry<String, String>> bodyParams = new ArrayList<Map.Entry<String, String>>();
    final List<Map.Entry<String, File>> fileParams = new ArrayList<Map.Entry<String, File>>();

    public RequestParams() {
    }

    public void addHeader(String name, String value) {
        headers.add(new AbstractMap.SimpleImmutableEntry<String, String>(name, value));
    }

    public void addBodyParameter(String name, String value) {
        bodyParams.add(new AbstractMap.SimpleImmutableEntry<String, String>(name, value));
    }

    /** A file, sent as a multipart file part. */
    public void addBodyParameter(String name, File file) {
        fileParams.add(new AbstractMap.SimpleImmutableEntry<String, File>(name, file));
    }
}
