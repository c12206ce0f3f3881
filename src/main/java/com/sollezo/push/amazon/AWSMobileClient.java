package com.sollezo.push.amazon;

import android.content.Context;

import com.amazonaws.ClientConfiguration;
import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.RegionUtils;
import com.amazonaws.regions.Regions;
import com.sollezo.ApplicationManager;

import unnamed.AwsHelper;

public class AWSMobileClient {
    /**
     * Sets up the push manager and starts the token helper.
     * Normally created through the {@link AWSMobileClientBuilder} class.
     */
    public AWSMobileClient(final Context context,
                            final AwsHelper awsHelper,
                            final ClientConfiguration clientConfiguration) {
        GCMTokenHelper tokenHelper = new GCMTokenHelper(context);
        String snsDefaultTopic = ApplicationManager.getInstance(context).getAmazonSnsTopicArn();
        String snsPlatformApplicationArn = ApplicationManager.getInstance(context).getAmazonSnsArn();
        AWSCredentialsProvider credentialsProvider = awsHelper.getCredentialsProvider();
        // The PushManager is not kept here. Its constructor registers it with tokenHelper, and
        // that is how it receives token updates.
        new PushManager(context, tokenHelper, credentialsProvider, snsPlatformApplicationArn, clientConfiguration, snsDefaultTopic, Regions.fromName(getRegion(context).getName()));

        // init runs only after the PushManager has registered as an observer, so updates that init
        // triggers can reach it.
        tokenHelper.init();
    }

    /**
     * Takes the region from the default topic ARN. For example,
     * "arn:aws:sns:eu-west-1:123456789012:news" becomes "eu-west-1:123456789012:news", and the
     * text up to the first colon gives "eu-west-1". A null ARN, or one with no colon after the
     * prefix, throws.
     */
    public static Region getRegion(Context context) {
        String topicArn = ApplicationManager.getInstance(context.getApplicationContext()).getAmazonSnsTopicArn();
        topicArn = topicArn.replace("arn:aws:sns:","");
        String region = topicArn.substring(0, topicArn.indexOf(":"));
        return RegionUtils.getRegion(region);
    }

    /**
     * Builds the {@link AWSMobileClient} for the given context.
     *
     * @param context the current context.
     */
    public static void initializeMobileClientIfNecessary(final Context context) {

        // Create a ClientConfiguration, setting userAgent for service helpers calls in this SDK
        final ClientConfiguration configuration = new ClientConfiguration();
        // The same configuration object goes to the helper and to the SNS client, so both send
        // this user agent.
        configuration.setUserAgent("MobileHub 00000000-0000-0000-0000-000000000000 aws-my-sample-app-android-v0.15");

        // Create the AWS helper that supplies the credentials provider
        final AwsHelper awsHelper = new AwsHelper(context, configuration);

        // Build a builder
        final AWSMobileClientBuilder builder = new AWSMobileClientBuilder(context);
        builder.setAwsHelper(awsHelper);
        builder.setClientConfiguration(configuration);

        // Invoke build
        builder.build();
    }
}
