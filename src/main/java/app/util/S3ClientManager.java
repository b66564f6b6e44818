/*
 * Lazily builds and caches one S3 client and one TransferUtility in a process-wide singleton. The
 * client's credentials come from AWSMobileClient, initialized on first use while the calling
 * thread waits. Its region comes from the S3TransferUtility section of the AWS configuration, and
 * an optional system property can override its endpoint. getTransferUtility builds on the cached
 * client, so both share the same credentials, region and endpoint.
 */
package app.util;

import android.content.Context;
import android.util.Log;

import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.mobile.client.AWSMobileClient;
import com.amazonaws.mobile.client.Callback;
import com.amazonaws.mobile.client.UserStateDetails;
import com.amazonaws.mobile.config.AWSConfiguration;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferNetworkLossHandler;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.regions.Region;
import com.amazonaws.services.s3.AmazonS3Client;

import org.json.JSONObject;

import java.util.concurrent.CountDownLatch;

public class S3ClientManager {
    private AWSCredentialsProvider credentialsProvider;
    private AWSCredentialsProvider getCredentialsProvider(Context context) {
        if (credentialsProvider == null) {
            // Blocks the caller until initialize reports either a result or an error; both paths
            // release the latch, so an init error still leaves AWSMobileClient set as the
            // provider.
            final CountDownLatch latch = new CountDownLatch(1);
            AWSMobileClient.getInstance().initialize(context, new Callback<UserStateDetails>() {
                @Override
                public void onResult(UserStateDetails details) {
                    latch.countDown();
                }

                @Override
                public void onError(Exception e) {
                    Log.e("AmazonS3Util", "onError: ", e);
                    latch.countDown();
                }
            });

            try {
                latch.await();
                credentialsProvider = AWSMobileClient.getInstance();
            } catch (InterruptedException e) {
                // If the wait is interrupted the provider stays null, and the next call tries
                // initialization again.
                e.printStackTrace();
            }
        }
        return credentialsProvider;

    }

    private AmazonS3Client s3Client;
    private TransferUtility transferUtility;

    private static volatile S3ClientManager instance;
    public static S3ClientManager getInstance() {
        if(instance == null) {
            synchronized (S3ClientManager.class) {
                if(instance == null) {
                    instance = new S3ClientManager();
                }
            }
        }
        return instance;
    }

    public AmazonS3Client getS3Client(Context context) {
        if(s3Client == null) {
            s3Client = new AmazonS3Client(getCredentialsProvider(context));
            try {
                AWSConfiguration awsConfiguration = new AWSConfiguration(context);
                JSONObject jsonObject = awsConfiguration.optJsonObject("S3TransferUtility");
                // A missing section or key throws into the catch below, leaving the client on the
                // SDK's default region.
                String region = jsonObject.getString("Region");
                s3Client.setRegion(Region.getRegion(region));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Applied after setRegion, which would otherwise replace a custom endpoint.
            useEndpointSetting(s3Client);
        }
        return s3Client;
    }

    /**
     * A setting can point the client at a local object store; the default stays the region's
     * endpoint.
     */
    private static void useEndpointSetting(AmazonS3Client client) {
        String endpoint = System.getProperty("pinkbird.s3.url");
        // With the property unset, the endpoint chosen for the region is kept.
        if (endpoint != null) {
            client.setEndpoint(endpoint);
        }
    }

    public TransferUtility getTransferUtility(Context context) {
        if(transferUtility == null) {
            // Transfers look up this handler, which the SDK's TransferService would otherwise create.
            TransferNetworkLossHandler.getInstance(context.getApplicationContext());
            // Passes the cached client, so transfers sign with the same credentials.
            transferUtility = TransferUtility.builder()
                    .context(context)
                    .s3Client(getS3Client(context))
                    .awsConfiguration(new AWSConfiguration(context))
                    .build();
            // The builder sets the configured region on the client again, which resets its endpoint.
            useEndpointSetting(s3Client);
        }
        return transferUtility;
    }
}
