package com.base.pay;

import java.io.IOException;
import java.util.UUID;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Stand-in for the maker's pay server (the gateway PaymentApi calls at https://gateway.example for
 * this app's client id), which can't be had. Answered inside the app's HTTP client: a preorder gets
 * a new order id, so the purchase goes on to the billing stand-in; every verification or order
 * check answers that nothing was paid. Other hosts go to the network as asked.
 */
public class PayServer implements Interceptor {
    public static final String HOST = "gateway.example";

    @Override
    public Response intercept(Chain chain) throws IOException {
        if (!HOST.equals(chain.request().url().host())) {
            return chain.proceed(chain.request());
        }
        String path = chain.request().url().encodedPath();
        String body;
        if (path.equals("/api/v2/google/preorder")) {
            body = "{\"error_result\":{\"error_code\":\"SUCCESS\",\"error_msg\":\"\"},\"tran_id\":\"" + UUID.randomUUID() + "\"}";
        } else {
            body = "{\"error_result\":{\"error_code\":\"FAIL\",\"error_msg\":\"No payment\"},\"pay_success\":false}";
        }
        return new Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                .body(ResponseBody.create(MediaType.parse("application/json"), body)).build();
    }
}
