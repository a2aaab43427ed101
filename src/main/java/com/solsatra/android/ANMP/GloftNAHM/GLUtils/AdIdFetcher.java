package com.solsatra.android.ANMP.GloftNAHM.GLUtils;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;

final class AdIdFetcher extends Thread {

    @Override
    public final void run() {

        try {
            final AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(SUtils.getContext());
            // With limited tracking, the ID is blanked and the status is 1. Status 0 means the ID
            // was read, 2 means Play Services is unavailable and 4 means any other failure. Every
            // status except 0 comes with an empty ID.
            if(adInfo.isLimitAdTrackingEnabled()) {
                Device.advertisingId = "";
                Device.advertisingIdStatus = 1;
            } else {
                Device.advertisingIdStatus = 0;
                Device.advertisingId = adInfo.getId();
            }
        } catch(GooglePlayServicesNotAvailableException e) {
            Device.advertisingIdStatus = 2;
            Device.advertisingId = "";
        } catch(Exception e) {
            Device.advertisingIdStatus = 4;
            Device.advertisingId = "";
        }
    }
}
