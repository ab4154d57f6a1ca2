/*
 * Stand-in for the Face++ (megvii) ID-card quality licence manager. No licence is ever granted
 * (the licence server stand-in refuses), so checkCachedLicense() is always 0.
 */
package com.megvii.idcardquality;

import android.content.Context;

import com.megvii.licensemanager.ILicenseManager;

public class IDCardQualityLicenseManager implements ILicenseManager {

    public IDCardQualityLicenseManager(Context context) {
    }

    /** Expiry time of the cached licence; 0 = none. */
    public long checkCachedLicense() {
        return 0L;
    }
}
