/*
 * Stand-in for the Face++ (megvii) licence SDK's Manager. Its licence server stand-in ALWAYS
 * refuses: takeLicenseFromNetwork leaves every registered manager without a licence, so their
 * checkCachedLicense() stays 0 and the app falls back to manual ID checks.
 */
package com.megvii.licensemanager;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class Manager {

    private final List<ILicenseManager> licenseManagers = new ArrayList<ILicenseManager>();

    public Manager(Context context) {
    }

    public void registerLicenseManager(ILicenseManager licenseManager) {
        licenseManagers.add(licenseManager);
    }

    /** Asks the licence server for every registered manager; the answer is always a refusal. */
    public void takeLicenseFromNetwork(String uuid) {
        for (ILicenseManager licenseManager : licenseManagers) {
            Log.w("megvii", "licence refused for " + licenseManager.getClass().getSimpleName());
        }
    }
}
