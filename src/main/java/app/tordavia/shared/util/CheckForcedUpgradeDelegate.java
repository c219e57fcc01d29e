/*
 * Default delegate that receives the upgrade check's result as one of three upgrade types, each
 * carrying a text name, and ignores it.
 */
package app.tordavia.shared.util;

public class CheckForcedUpgradeDelegate implements
		ICheckForcedUpgradeDelegate {

	public enum UpgradeType {
		UPGRADE_NOT_AVAILABLE("NotAvailable"), UPGRADE_AVAILABLE("Available"), UPGRADE_REQUIRED("Required");
		public final String type;
		
		UpgradeType(String type) {
			this.type = type;
		}
	};
	
	@Override
	public void OnCheckUpgradeCompleted(UpgradeType pType) {
		
	}
}
