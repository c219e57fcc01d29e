package app.tordavia.shared.interfaces;

/**
 * Contract for initializer that initializes and configures the mantle web services.
 */
public interface IApplicationInitializer
{
	/**
	 * Initialize and configure mantle web services.
	 */
	public void initializeMantleWebServices(String applicationId);
}
