/*
 * Lazily creates one DynamoDB client per manager, authenticated through a Cognito credentials
 * provider; ddb() builds it on first use and returns the same instance after that.
 */
package com.zalratia.StandardsApp.helper;

import com.amazonaws.auth.CognitoCredentialsProvider;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.dynamodbv2.AmazonDynamoDBClient;

public class AmazonClientManager {
    private static final String LOG_TAG = AmazonClientManager.class.getSimpleName();

    private AmazonDynamoDBClient ddb = null;

    public AmazonDynamoDBClient ddb() {
        validateCredentials();
        return this.ddb;
    }

    public void validateCredentials() {
        if (ddb == null) {
            initClients();
        }
    }

    private void initClients() {
        // The credentials and the client both use the US_EAST_1 region.
        CognitoCredentialsProvider credentialsProvider = new CognitoCredentialsProvider("YOUR_COGNITO_IDENTITY_POOL_ID", Regions.US_EAST_1);

        ddb = new AmazonDynamoDBClient(credentialsProvider);
        ddb.setRegion(Region.getRegion(Regions.US_EAST_1));
    }
}
