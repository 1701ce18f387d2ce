/*
 * Adds the stored access token to each outgoing request of the client it is installed in. A
 * request with no token present is passed on unchanged.
 */
package com.branoza.federfarma.application.net;

import android.text.TextUtils;

import com.branoza.federfarma.application.Global;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public final class RetrofitHeaderInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        return chain.proceed(processRequest(chain));
    }

    private Request processRequest(Chain chain) {
        Request.Builder builder = chain.request().newBuilder();
        // The header is skipped when Global is not yet set or the token is null or empty, so early
        // requests such as login go out without it.
        if (Global.get() != null && !TextUtils.isEmpty(Global.get().getToken())) {
            builder.addHeader("x-access-token", Global.get().getToken());
        }
        return builder.build();
    }
}
