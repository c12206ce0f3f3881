package unnamed;

import android.content.Context;

import com.amazonaws.ClientConfiguration;
import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.sollezo.push.amazon.AWSConfiguration;
import com.sollezo.push.amazon.AWSCredentialsProviderHolder;

/**
 * Supplies the AWS credentials for the SNS client: an unauthenticated Amazon Cognito identity of
 * the app's identity pool, cached on the device, behind an AWSCredentialsProviderHolder.
 * Building it makes no network call; credentials are fetched on first use.
 */
public class AwsHelper {

    /**
     * The Cognito identity pool of the app, in the placeholder style of
     * AWSConfiguration.GOOGLE_CLOUD_MESSAGING_SENDER_ID: set it together with the SNS ARNs.
     */
    public static final String COGNITO_IDENTITY_POOL_ID = "YOUR_COGNITO_IDENTITY_POOL_ID";

    public final AWSCredentialsProviderHolder credentialsProviderHolder = new AWSCredentialsProviderHolder();

    public AwsHelper(Context context, ClientConfiguration clientConfiguration) {
        credentialsProviderHolder.setCognitoProvider(new CognitoCachingCredentialsProvider(
                context.getApplicationContext(), COGNITO_IDENTITY_POOL_ID, AWSConfiguration.DEFAULT_REGION, clientConfiguration));
    }

    public AWSCredentialsProvider getCredentialsProvider() {
        return credentialsProviderHolder;
    }
}
