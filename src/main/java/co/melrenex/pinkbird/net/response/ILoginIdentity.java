package co.melrenex.pinkbird.net.response;

/**
 * The identity and tokens the server hands out on activation, upgrade and linking.
 */
public interface ILoginIdentity {
    /**
     * LinkResponse and UpgradeResponse return null for each value when their response carried no
     * data.
     */
    String getUserIdentityId();

    String getAwsToken();

    String getUserAccessToken();
}
