/*
 * Callback interface that receives the upgrade type once a forced-upgrade check completes.
 */
package app.tordavia.shared.util;

public interface ICheckForcedUpgradeDelegate {
    void OnCheckUpgradeCompleted(CheckForcedUpgradeDelegate.UpgradeType upgradeType);
}
