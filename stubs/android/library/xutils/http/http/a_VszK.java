/*
 * Replacement of the vendored xUtils library (xUtils 2 RequestParams), under the scrambled names the
 * app calls: M(name, value) = addHeader, Vt(name, value) = addBodyParameter,
 * M(name, File) = addBodyParameter with a file (sent as a multipart file part).
 * HttpHandler (same package) turns them into the request.
 */
package library.xutils.http.http;

import java.io.File;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class a_VszK {

    final List<Map.Entry<String, String>> headers = new ArrayList<Map.Entry<String, String>>();
    final List<Map.Entry<String, String>> bodyParams = new ArrayList<Map.Entry<String, String>>();
    final List<Map.Entry<String, File>> fileParams = new ArrayList<Map.Entry<String, File>>();

    public a_VszK() {
    }

    /** addHeader */
    public void M(String name, String value) {
        headers.add(new AbstractMap.SimpleImmutableEntry<String, String>(name, value));
    }

    /** addBodyParameter */
    public void Vt(String name, String value) {
        bodyParams.add(new AbstractMap.SimpleImmutableEntry<String, String>(name, value));
    }

    /** addBodyParameter(name, file) */
    public void M(String name, File file) {
        fileParams.add(new AbstractMap.SimpleImmutableEntry<String, File>(name, file));
    }
}
