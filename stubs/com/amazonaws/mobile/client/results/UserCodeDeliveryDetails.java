package com.amazonaws.mobile.client.results;

/**
 * Stand-in for the AWS Mobile Client's note of where a verification code was sent (see
 * AWSMobileClient).
 */
public class UserCodeDeliveryDetails {
    private final String destination;
    private final String deliveryMedium;

    public UserCodeDeliveryDetails(String destination, String deliveryMedium) {
        this.destination = destination;
        this.deliveryMedium = deliveryMedium;
    }

    public String getDestination() {
        return destination;
    }

    public String getDeliveryMedium() {
        return deliveryMedium;
    }
}
