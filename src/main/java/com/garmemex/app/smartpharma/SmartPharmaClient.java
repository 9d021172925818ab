/*
 * Lazily builds a single Retrofit implementation of SmartPharmaInterface and keeps it in a static
 * field, so all callers share one OkHttp client until reset() clears it. Every request gets an
 * app_id query parameter, and responses are parsed by a lenient Gson. Calls can also be adapted
 * for RxJava. On API level 21 only, initSSL installs a TLS context that trusts a CA certificate
 * bundled as a raw resource. createCertificate builds that context, and systemDefaultTrustManager
 * supplies the trust manager OkHttp needs alongside it.
 */
package com.garmemex.app.smartpharma;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.Arrays;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class SmartPharmaClient {

    /**
     * Stays null until the first getSmartPharmaApiClient call, and becomes null again after
     * reset().
     */
    private static SmartPharmaInterface sSmartPharmaService;

    @SuppressLint("NewApi")
    public static SmartPharmaInterface getSmartPharmaApiClient(@NonNull Context context) {

        // Only the first call, or the first after reset(), builds the client. Later calls return
        // the cached instance and ignore their context argument.
        if (sSmartPharmaService == null) {
            final OkHttpClient.Builder builder = new OkHttpClient.Builder();

            // The check matches API 21 exactly. All other versions keep OkHttp's default TLS
            // configuration.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
                initSSL(context, builder);
            }

            // Appends the app_id query parameter to every request
            builder.addInterceptor(new Interceptor() {
                @Override
                public Response intercept(@NonNull final Chain chain) throws IOException {

                    final Request original = chain.request();
                    final HttpUrl originalHttpUrl = original.url();

                    // addQueryParameter appends rather than replaces. A URL that already contains
                    // app_id will therefore end up with the parameter twice.
                    final HttpUrl url = originalHttpUrl.newBuilder().
                            addQueryParameter("app_id", "4.2").build();
                    final Request.Builder requestBuilder = original.newBuilder()
                            .url(url);
                    final Request request = requestBuilder.build();
                    return chain.proceed(request);
                }
            });

            // Lenient mode lets Gson accept loosely formed JSON, such as unquoted names, instead
            // of failing to parse.
            final Gson gson = new GsonBuilder().setLenient().create();

            // The smartpharma.api system property can override the base URL. Retrofit requires the
            // base URL to end with a slash, and the "." path in SmartPharmaInterface resolves
            // against it.
            final Retrofit.Builder retrofitBuilder = new Retrofit.Builder()
                    .baseUrl(System.getProperty("smartpharma.api", "https://api.pharmaservice.example/api/smartpharma/v1/transition/"))
                   .addConverterFactory(GsonConverterFactory.create(gson))
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create());

            // The interceptor and the optional TLS setup must be on builder before this build.
            // Changes made to builder afterwards do not reach the client.
            retrofitBuilder.client(builder.build());
            final Retrofit retrofit = retrofitBuilder.build();

            sSmartPharmaService = retrofit.create(SmartPharmaInterface.class);
        }
        return sSmartPharmaService;
    }

    /**
     * The next getSmartPharmaApiClient call rebuilds everything, which picks up a changed
     * smartpharma.api property, for example.
     */
    public static void reset() {
        sSmartPharmaService = null;
    }

    private static void initSSL(Context context, OkHttpClient.Builder builder) {
        SSLContext sslContext = null;
        try {
            // Any failure while loading the certificate is printed and swallowed. sslContext then
            // stays null, and the builder keeps its default TLS.
            sslContext = createCertificate(context.getResources().openRawResource(R.raw.user_trust_rsa_certification_authority));
        } catch (CertificateException | IOException | KeyStoreException | KeyManagementException | NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        if (sslContext != null) {
            // OkHttp's sslSocketFactory overload takes an X509TrustManager alongside the custom
            // factory. The platform default is passed here.
            builder.sslSocketFactory(sslContext.getSocketFactory(), systemDefaultTrustManager());
        }
    }

    /**
     * Turns one X.509 certificate stream into a TLS context whose only trust anchor is that
     * certificate. The stream is closed whether or not parsing succeeds.
     */
    private static SSLContext createCertificate(InputStream certificate)
            throws CertificateException, IOException, KeyStoreException, KeyManagementException, NoSuchAlgorithmException {
        //読み込んだ証明書でキーストアを生成
        final CertificateFactory cf = CertificateFactory.getInstance("X.509");
        final Certificate ca;

        try {
            ca = cf.generateCertificate(certificate);
        } finally {
            certificate.close();
        }

        // Create a KeyStore containing the certificate
        final KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        // Loading with a null stream creates an empty keystore, and a keystore must be loaded
        // before setCertificateEntry can be used.
        keyStore.load(null, null);
        keyStore.setCertificateEntry("ca", ca);

        // Create an TrustManager that trusts the CA in our keyStore.
        final String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
        final TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
        tmf.init(keyStore);

        // Create a SSLContext object that uses our TrustManager
        final SSLContext sslContext = SSLContext.getInstance("TLS");
        // Null key managers and a null random source mean no client certificate is offered and the
        // default SecureRandom is used.
        sslContext.init(null, tmf.getTrustManagers(), null);

        return sslContext;
    }

    /**
     * Builds the platform default trust manager. Passing a null keystore to init makes the factory
     * use the system's trusted CAs.
     */
    private static X509TrustManager systemDefaultTrustManager() {
        try {
            final TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(
                    TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init((KeyStore) null);
            final TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
            // Anything other than exactly one X509TrustManager is rejected, because the cast below
            // depends on it.
            if (trustManagers.length != 1 || !(trustManagers[0] instanceof X509TrustManager)) {
                throw new IllegalStateException("Unexpected default trust managers:"
                        + Arrays.toString(trustManagers));
            }
            return (X509TrustManager) trustManagers[0];
        } catch (GeneralSecurityException e) {
            // A missing default algorithm is treated as impossible and rethrown as an
            // AssertionError without a message.
            throw new AssertionError();
        }
    }
}
