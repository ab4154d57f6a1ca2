/*
 * Stand-in for the Face++ (megvii) licence SDK: the common type of the licence managers that
 * Manager.registerLicenseManager takes. The licence server they would ask is not reachable here.
 */
package com.megvii.licensemanager;

public interface ILicenseManager {
}
