/*
 * Holds the deep-linking answer that gson fills by matching JSON keys to these field names; the
 * screen and both sheets read it.
 */
package com.app.ahlan.Models.deep_linking;

import java.util.List;

/**
 * The API's answer for a vendor link, read by gson.
 */
public class DeepLinkingResponse {

    /**
     * Left null when the answer has no such key, so each getter can return null and callers have
     * to check.
     */
    private VendorDetails vendorDetails;
    private List<PickupCity> pickupCities;

    public VendorDetails getVendorDetails() {
        return vendorDetails;
    }

    public List<PickupCity> getPickupCities() {
        return pickupCities;
    }

    public static class VendorDetails {
        private String imageUrl;
        private String vendorName;
        private String bannerUrl;

        public String getImageUrl() {
            return imageUrl;
        }

        public String getVendorName() {
            return vendorName;
        }

        public String getBannerUrl() {
            return bannerUrl;
        }
    }

    public static class PickupCity {
        private String name;

        public String getName() {
            return name;
        }
    }
}
