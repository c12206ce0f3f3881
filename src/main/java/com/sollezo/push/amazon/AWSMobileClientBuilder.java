package com.sollezo.push.amazon;

import android.content.Context;

import com.amazonaws.ClientConfiguration;

import unnamed.AwsHelper;

/**
 * This class provides a builder interface for constructing an {@link AWSMobileClient}
 * object.
 */
public class AWSMobileClientBuilder {

    /**
     * Application context to supply to all clients created by this builder.
     */
    public final Context appContext;

    /**
     * Both fields start as null and build() passes them on unchecked. AWSMobileClient calls
     * awsHelper.getCredentialsProvider(), so setAwsHelper must be called before build.
     */
    public ClientConfiguration clientConfiguration;
    public AwsHelper awsHelper;

    /**
     * The main constructor for the builder class to construct a
     * {@link AWSMobileClientBuilder}.
     *
     * @param context required to get the Application context
     */
    public AWSMobileClientBuilder(final Context context) {
        // Keeps the application context, so an Activity or Service passed in is not retained.
        this.appContext = context.getApplicationContext();
    }

    /**
     * A custom client configuration.
     *
     * @param clientConfiguration a client configuration
     * @return this builder, after setting the clientConfiguration
     */
    public AWSMobileClientBuilder setClientConfiguration(final ClientConfiguration clientConfiguration) {
        this.clientConfiguration = clientConfiguration;
        return this;
    }

    /**
     * The AWS helper that supplies the credentials provider.
     *
     * @param awsHelper an {@link AwsHelper} instance
     * @return this builder, after setting the awsHelper
     */
    public AWSMobileClientBuilder setAwsHelper(final AwsHelper awsHelper) {
        this.awsHelper = awsHelper;
        return this;
    }

    /**
     * Builds an {@link AWSMobileClient}.
     *
     * @return the AWSMobileClient to be built
     */
    public AWSMobileClient build() {
        // Each call builds a new client, which means a new token helper and a new PushManager.
        return new AWSMobileClient(appContext, awsHelper, clientConfiguration);
    }
}
