/*
 * Forwards credential requests and refreshes to the Cognito provider set most recently. The field
 * is volatile, so a provider set on one thread is seen by others. setCognitoProvider must run
 * first, because both delegating methods dereference the field.
 */
package com.sollezo.push.amazon;

import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.auth.CognitoCachingCredentialsProvider;

/**
 * AWSCredentialsProviderHolder stores a reference to a
 * CognitoCachingCredentialsProvider and delegates to it.
 */
public class AWSCredentialsProviderHolder implements AWSCredentialsProvider {

    public volatile CognitoCachingCredentialsProvider cognitoProvider;

    public void setCognitoProvider(CognitoCachingCredentialsProvider provider) {

        cognitoProvider = provider;
    }

    @Override
    public AWSCredentials getCredentials() {
        return cognitoProvider.getCredentials();
    }

    @Override
    public void refresh() {
        cognitoProvider.refresh();
    }
}
