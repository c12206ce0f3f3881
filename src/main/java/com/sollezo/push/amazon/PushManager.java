/*
 * Registers the device with SNS as a platform endpoint and subscribes it to a default topic and to
 * the current event's topic. The endpoint ARN is kept in shared preferences between runs. The
 * constructor builds the SNS client, reloads the saved ARN only if the stored platform application
 * ARN matches the current one, and then registers itself as a token observer. All network work
 * happens in onGCMTokenUpdate: create the endpoint, enable it, create the topic, subscribe, save.
 * Any failure clears the ARN so the next update retries. The event topic is then subscribed
 * separately and tracked per event through PushUtils.
 */
package com.sollezo.push.amazon;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.amazonaws.ClientConfiguration;
import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.sns.AmazonSNS;
import com.amazonaws.services.sns.AmazonSNSClient;
import com.amazonaws.services.sns.model.CreatePlatformEndpointRequest;
import com.amazonaws.services.sns.model.CreatePlatformEndpointResult;
import com.amazonaws.services.sns.model.CreateTopicRequest;
import com.amazonaws.services.sns.model.GetEndpointAttributesRequest;
import com.amazonaws.services.sns.model.GetEndpointAttributesResult;
import com.amazonaws.services.sns.model.SetEndpointAttributesRequest;
import com.amazonaws.services.sns.model.SubscribeRequest;
import com.sollezo.ApplicationManager;
import com.sollezo.eventsmanager.CurrentEventConfigurationProvider;
import com.sollezo.eventsmanager.EventsManager;
import com.sollezo.logging.OnScreenLogging;
import com.sollezo.push.PushUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class PushManager implements GCMTokenHelper.GCMTokenUpdateObserver {

    public Context context;

    public SnsTopic defaultTopic;

    public String endpointArn;
    public final String platformApplicationArn;

    public final AmazonSNS snsClient;
    public final GCMTokenHelper tokenHelper;

    public PushManager(final Context context, final GCMTokenHelper tokenHelper, final AWSCredentialsProvider credentialsProvider, final String platformApplicationArn, final ClientConfiguration clientConfiguration, final String defaultTopicArn, Regions regions) {
        this.tokenHelper = tokenHelper;
        this.context = context;
        this.platformApplicationArn = platformApplicationArn;
        defaultTopic = new SnsTopic(defaultTopicArn);
        snsClient = new AmazonSNSClient(credentialsProvider, clientConfiguration);
        snsClient.setRegion(Region.getRegion(regions));

        SharedPreferences sharedPreferences = ApplicationManager.getInstance(context).getAppSharedPreferences();
        // The default "" never matches a non-empty ARN, so on first launch the saved endpoint is
        // cleared.
        String previousPlatformApplication = sharedPreferences.getString("SHARED_PREFS_PREVIOUS_PLATFORM_APPLICATION", "");

        //If the platform application changed, clear out the saved endpoint arn so we will re-register with a fresh token.
        if (!previousPlatformApplication.equalsIgnoreCase(platformApplicationArn)) {
            OnScreenLogging.logOnScreen("SNS: Platform application ARN changed or not set. Triggering SNS endpoint refresh.");
            // Clearing both the stored and the in-memory ARN makes hasEndpointArn false, so the
            // next token update registers a new endpoint without checking SNS.
            saveEndpointArn(context, "");
            this.endpointArn = "";
        } else {
            // This may be null if nothing was saved, and hasEndpointArn treats null the same as
            // empty.
            this.endpointArn = loadEndpointArn(this.context);
        }

        // Registering last means any update delivered from here on sees the loaded or cleared
        // endpointArn.
        tokenHelper.registerObserver(this);
    }

    public final void registerEndpoint(final SnsTopic mainTopic) {
        final CreatePlatformEndpointRequest request = new CreatePlatformEndpointRequest();
        request.setPlatformApplicationArn(this.platformApplicationArn);
        request.setToken(this.tokenHelper.getDeviceToken());
        // The custom user data is the default topic's name, the text after the last colon of its
        // ARN.
        request.withCustomUserData(mainTopic.getName());
        final CreatePlatformEndpointResult result = snsClient.createPlatformEndpoint(request);
        // The new ARN is held only in memory here. onGCMTokenUpdate persists it afterwards with
        // saveEndpointArn.
        this.endpointArn = result.getEndpointArn();
        OnScreenLogging.logOnScreen("SNS Endpoint Arn: " + this.endpointArn);
        Log.d("SNS", "endpoint arn: " + this.endpointArn);
    }

    /**
     * The result is discarded. subscribeTopic uses the SnsTopic's own ARN, so that ARN must name
     * the same topic this call creates by name.
     */
    public final void createTopic(final SnsTopic topic) {
        final CreateTopicRequest createTopicRequest = new CreateTopicRequest();
        createTopicRequest.setName(topic.getName());
        snsClient.createTopic(createTopicRequest);
    }

    public final boolean hasEndpointArn() {
        return this.endpointArn != null && !this.endpointArn.isEmpty();
    }

    /**
     * Asks SNS for the endpoint's attributes and returns false only when its Token equals the
     * locally stored token and Enabled is "true", ignoring case. Example: stored "abc", SNS Token
     * "abc", Enabled "false" gives true, so the device registers again.
     */
    public final boolean isEndpointUpdateRequired() {
        final SharedPreferences prefs = ApplicationManager.getInstance(context).getAppSharedPreferences();
        String oldToken = prefs.getString(AWSConfiguration.SHARED_PREFS_DEVICE_TOKEN, null);

        boolean updateRequired = true;

        try {
            final GetEndpointAttributesRequest request =
                new GetEndpointAttributesRequest().withEndpointArn(this.endpointArn);
            final GetEndpointAttributesResult result = snsClient.getEndpointAttributes(request);

            // requireNonNull turns a missing Token or Enabled attribute into an exception, which
            // leaves updateRequired true.
            updateRequired = !(Objects.requireNonNull(result.getAttributes().get("Token")).equals(oldToken)
                    && Objects.requireNonNull(result.getAttributes().get("Enabled")).equalsIgnoreCase("true"));

        } catch (final Exception ex) {
            // endpoint could not be checked, so it gets registered again
        }

        // Any failure, whether a network error, an unknown ARN or a missing attribute, ends here
        // as true.
        return updateRequired;
    }

    public final String loadEndpointArn(final Context context) {
        return ApplicationManager.getInstance(context).getAppSharedPreferences().getString(AWSConfiguration.SHARED_PREFS_KEY_ENDPOINT_ARN, null);
    }

    /**
     * Changes only the Enabled attribute of the endpoint in endpointArn, so registerEndpoint must
     * have set that field first.
     */
    public final void enableEndpoint() {
        final Map<String, String> attrs = new HashMap<>();
        attrs.put("Enabled", "true");

        final SetEndpointAttributesRequest setRequest = new SetEndpointAttributesRequest();
        setRequest.setEndpointArn(endpointArn);
        setRequest.setAttributes(attrs);

        snsClient.setEndpointAttributes(setRequest);
    }

    /**
     * Writes with apply, so the value is visible to reads at once and saved to disk in the
     * background.
     */
    public final void saveEndpointArn(final Context context, final String endpointArn) {
        ApplicationManager.getInstance(context).getAppSharedPreferences().edit().putString(AWSConfiguration.SHARED_PREFS_KEY_ENDPOINT_ARN, endpointArn).apply();
    }

    public final void subscribeTopic(final SnsTopic subscribeTopic) {
        final SubscribeRequest subscribeRequest = new SubscribeRequest();
        subscribeRequest.setTopicArn(subscribeTopic.getArn());
        subscribeRequest.setEndpoint(this.endpointArn);
        // The "application" protocol delivers to a mobile endpoint ARN, so this needs endpointArn
        // to be set already.
        subscribeRequest.setProtocol("application");
        snsClient.subscribe(subscribeRequest);
    }

    @Override
    public void onGCMTokenUpdate(final String updatedToken, final boolean force) {
        // The checks short-circuit, so the network check in isEndpointUpdateRequired runs only
        // when the call is not forced and an ARN exists.
        if (force || !hasEndpointArn() || isEndpointUpdateRequired()) {
            try {
                OnScreenLogging.logOnScreen("GCM Token changed or SNS endpoint not registered.");
                registerEndpoint(this.defaultTopic);

                OnScreenLogging.logOnScreen("Updating push enabled state.");
                enableEndpoint();

                OnScreenLogging.logOnScreen("Resubscribing to subscribed topics.");
                createTopic(this.defaultTopic);
                OnScreenLogging.logOnScreen("Create topic.");

                subscribeTopic(this.defaultTopic);

                OnScreenLogging.logOnScreen("Push Notifications - Registered for default topic: " + this.defaultTopic.getName());

                saveEndpointArn(this.context, this.endpointArn);
                // Resetting the per-event flag makes the block below subscribe the new endpoint to
                // the event's topic again.
                PushUtils.setEventSNSTopicRegistered(context, false); // force new subscribe event topic

            } catch (final Exception e) {
                // Clearing the ARN makes the next update register from scratch. The return skips
                // the event topic, because there is no endpoint to subscribe.
                this.endpointArn = "";
                saveEndpointArn(this.context, this.endpointArn);
                OnScreenLogging.logOnScreen("Push Notifications - FAILED");
                Log.e("SNS", "Push Notifications - FAILED : " + e);
                return;
            } finally {
                // This block runs even after the return in catch. The platform application ARN is
                // recorded and the endpoint ARN is saved again: the new value on success, empty on
                // failure.
                ApplicationManager.getInstance(context).getAppSharedPreferences().edit().putString("SHARED_PREFS_PREVIOUS_PLATFORM_APPLICATION", this.platformApplicationArn).apply();
                saveEndpointArn(this.context, this.endpointArn);
            }
        }

        // subscribe to the current event's topic if it is not registered yet
        String newEventSNSTopic = CurrentEventConfigurationProvider.getSnsTopic();
        // Reached both after a fresh registration and when the existing endpoint was already
        // valid. It needs a current event, a non-empty topic and a cleared flag.
        if(EventsManager.getInstance().getCurrentEvent() != null
            && !TextUtils.isEmpty(newEventSNSTopic) && !PushUtils.isEventSNSTopicRegistered(this.context)) {
            try {
                SnsTopic eventTopic = new SnsTopic(newEventSNSTopic);
                createTopic(eventTopic);
                subscribeTopic(eventTopic);
                // The flag and topic are saved only after subscribe succeeds, so after an
                // exception the flag stays false and the next update tries again.
                PushUtils.setEventSNSTopicRegistered(context, true);
                PushUtils.setEventSNSTopic(context, newEventSNSTopic);
                OnScreenLogging.logOnScreen("Push Notifications - Registered for " + eventTopic.getName() + " topic.");
                Log.d("SNS", "Push Notifications - Registered for " + eventTopic.getName() + " topic.");
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        // Logged whenever the catch above did not return, including when the event topic
        // subscription failed.
        OnScreenLogging.logOnScreen("Push Notifications - OK ");
        Log.d("SNS", "Push Notifications - OK ");
    }

    @Override
    public void onGCMTokenUpdateFailed() {
        OnScreenLogging.logOnScreen("Push Notifications - FAILED");
        Log.e("SNS", "Push Notifications - FAILED : GCM registration failed : ");
    }
}
