package unnamed;

import android.os.Handler;
import android.os.Looper;

import com.sollezo.eventsmanager.AppConfigurationProvider;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit clients for APIInterface. The content client talks to the app config's server_url, the
 * networking client to attendee_management.api_host. The request headers are declared on
 * APIInterface itself. Both clients share one OkHttpClient; a client is built again when its host
 * in the configuration has changed, e.g. after an app package update.
 */
public class ApiClient {

    public static final OkHttpClient httpClient = new OkHttpClient();

    public static Retrofit contentClient;
    public static Retrofit networkingClient;

    public static synchronized Retrofit getContentClient() {
        contentClient = clientFor(contentClient, AppConfigurationProvider.getServerUrl());
        return contentClient;
    }

    public static synchronized Retrofit getNetworkingClient() {
        networkingClient = clientFor(networkingClient, AppConfigurationProvider.getNetworkApiHost());
        return networkingClient;
    }

    public static Retrofit clientFor(Retrofit client, String baseUrl) {
        if (client != null && client.baseUrl().equals(HttpUrl.get(baseUrl))) {
            return client;
        }
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(httpClient)
                .addConverterFactory(GsonConverterFactory.create())
                // Callbacks on the main thread, as Retrofit's Android platform delivers them (it
                // recognises Android by the Dalvik VM only)
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .build();
    }
}
