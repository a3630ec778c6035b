package interceptors;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Retries a request that failed with a network error (a timeout included) up to maxRetries more
 * times; the last error is thrown. Responses, whatever their status, are returned as they are.
 */
public final class RetryInterceptor implements Interceptor {
    public final int maxRetries;

    public RetryInterceptor(int maxRetries) {
        this.maxRetries = maxRetries;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        for (int attempt = 0; ; attempt++) {
            try {
                return chain.proceed(chain.request());
            } catch (IOException e) {
                if (attempt >= maxRetries || chain.call().isCanceled()) throw e;
            }
        }
    }
}
