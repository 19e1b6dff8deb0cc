/*
 * Builds and sends one HTTP call through a shared okhttp client and returns its status and body as
 * a NetworkResponse. The Builder collects the method, URL parts, query parameters, headers, an
 * optional crypto key and optional signature settings. The request keeps the builder itself and
 * reads it only in execute, so builder changes made before execute still apply. execute joins the
 * URL and query, encrypts the body when a key applies, signs the final text, attaches the body
 * only for POST, and runs the call synchronously on the calling thread.
 */
package unnamed;

import android.util.Base64;

import com.base.http.HttpMethod;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * A request to the pay server, sent with okhttp: query parameters, headers, a body that is DES
 * encrypted with the crypto key (when one of at least 8 bytes is set) and an HMAC-SHA256 signature
 * of method, path, query and body in the named header.
 */
public class HttpRequest {
    /**
     * One client serves every request, so connections and the added interceptor are shared;
     * connecting may take up to 10 seconds and reading up to 15.
     */
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .addInterceptor(new com.base.pay.PayServer())
            .connectTimeout(10, TimeUnit.SECONDS).readTimeout(15, TimeUnit.SECONDS).build();

    private final Builder builder;

    private HttpRequest(Builder builder) {
        this.builder = builder;
    }

    public NetworkResponse execute() throws IOException {
        // Base URL and path are joined as plain strings, so any slash between them must come from
        // the caller; an unparsable result fails with IOException before any network use.
        HttpUrl base = HttpUrl.parse(builder.baseUrl + builder.path);
        if (base == null) {
            throw new IOException("bad url " + builder.baseUrl + builder.path);
        }
        HttpUrl.Builder url = base.newBuilder();
        // Parameters are added in insertion order and encoded by HttpUrl, which fixes the query
        // string that is later signed.
        for (Map.Entry<String, String> param : builder.params.entrySet()) {
            url.addQueryParameter(param.getKey(), param.getValue());
        }
        HttpUrl httpUrl = url.build();
        // A null body is sent and signed as an empty string and is never encrypted.
        String body = builder.body == null ? "" : builder.body;
        // A key shorter than 8 characters leaves the body as plain text.
        if (builder.cryptoKey != null && builder.cryptoKey.length() >= 8 && builder.body != null) {
            body = crypt(Cipher.ENCRYPT_MODE, body);
        }
        Request.Builder request = new Request.Builder().url(httpUrl);
        for (Map.Entry<String, String> header : builder.headers.entrySet()) {
            // addHeader accepts null values; they are skipped here instead of being sent.
            if (header.getValue() != null) {
                request.header(header.getKey(), header.getValue());
            }
        }
        // Signing needs both a header name and a key, and addSignature sets them only when its
        // flag is true.
        if (builder.signatureHeader != null && builder.signatureKey != null) {
            String query = httpUrl.encodedQuery() == null ? "" : httpUrl.encodedQuery();
            // The signed text is the method's string form, the encoded path, the encoded query and
            // the body, joined by newlines, using the encrypted body when encryption applied; e.g.
            // a call to path /a with query q=1 and no body signs the method followed by
            // "\n/a\nq=1\n".
            request.header(builder.signatureHeader, sign(builder.method + "\n" + httpUrl.encodedPath() + "\n" + query + "\n" + body));
        }
        // Any method other than POST is sent as GET, and its body is signed but not sent.
        if (builder.method == HttpMethod.POST) {
            request.post(RequestBody.create(MediaType.parse("application/json"), body));
        } else {
            request.get();
        }
        // try-with-resources closes the response after its body has been read fully into a string;
        // a null body becomes "".
        try (Response response = client.newCall(request.build()).execute()) {
            return new NetworkResponse(response.code(), response.body() == null ? "" : response.body().string());
        }
    }

    private String crypt(int mode, String text) throws IOException {
        try {
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            // The key is the UTF-8 bytes of the first 8 characters, and the cipher output is
            // Base64 without line breaks; any crypto failure surfaces as IOException.
            cipher.init(mode, new SecretKeySpec(builder.cryptoKey.substring(0, 8).getBytes("UTF-8"), "DES"));
            return Base64.encodeToString(cipher.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    private String sign(String text) throws IOException {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            // The whole key string is the HMAC key.
            mac.init(new SecretKeySpec(builder.signatureKey.getBytes("UTF-8"), "HmacSHA256"));
            return Base64.encodeToString(mac.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    public static class Builder {
        private final Map<String, String> params = new LinkedHashMap<>();
        private final Map<String, String> headers = new LinkedHashMap<>();
        private HttpMethod method = HttpMethod.GET;
        private String cryptoKey;
        private String signatureHeader;
        private String signatureKey;
        private String baseUrl = "";
        private String path = "";
        private String body;

        /**
         * Null values are dropped; a repeated key replaces the earlier value but keeps its first
         * position.
         */
        public Builder addParam(String key, String value) {
            if (value != null) {
                params.put(key, value);
            }
            return this;
        }

        public Builder setMethod(HttpMethod method) {
            this.method = method;
            return this;
        }

        public Builder addHeader(String key, String value) {
            headers.put(key, value);
            return this;
        }

        public Builder setCryptoKey(String cryptoKey) {
            this.cryptoKey = cryptoKey;
            return this;
        }

        /**
         * With sign false, earlier signature settings are left as they were.
         */
        public Builder addSignature(boolean sign, String header, String key) {
            if (sign) {
                signatureHeader = header;
                signatureKey = key;
            }
            return this;
        }

        public Builder setBaseUrl(String baseUrl) {
            this.baseUrl = baseUrl;
            return this;
        }

        public Builder setPath(String path) {
            this.path = path;
            return this;
        }

        public Builder setBody(String body) {
            this.body = body;
            return this;
        }

        public HttpRequest build() {
            return new HttpRequest(this);
        }
    }
}
