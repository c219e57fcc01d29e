package com.obmelia.drmagent.v2;

import android.content.Context;
import android.util.Pair;

import com.obmelia.drmagent.v2.download.DownloadManager;
import com.obmelia.drmagent.v2.internal.DRMAgentImpl;
import com.obmelia.drmagent.v2.internal.DRMAgentNativeBridge;
import com.obmelia.drmagent.v2.internal.DRMUtilities;
import com.obmelia.drmagent.v2.internal.Version;
import com.obmelia.drmagent.v2.qos.QOSManager;

import java.io.InputStream;
import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * <p>
 * The main interface abstraction of the DRM Agent SDK.<br/>
 * This interface permits the following:<br/>
 * <ul>
 * <li>The retrieval of DRM content instances.
 * <li>License acquisition and domain handling.
 * <li>The cleanup of DRM related data.
 * </ul>
 */
public interface DRMAgent {

	/**
	 * Factory / entry point to the DRM programming interface.<br/>
	 * The purpose of this class is to facilitate creation of the DRMAgent instance, plus optionally allow the installation of PKI data prior to creating the DRM Agent.
	 */
	public final class DRMAgentFactory {
		
		private static final String TAG = "DRMAgent";

		/**
		 * The single process-wide agent, read and written only while holding mLock. Null means not
		 * initialized. purgeDatabase and installPKI are allowed only in that state.
		 */
		private static DRMAgentImpl mDRMAgent;
		private static Lock mLock = new ReentrantLock();  // must be reentrant, getInstance calls installPKI while holding it
		
		/**
		 * Holder of static entry points only; never instantiated.
		 */
		private DRMAgentFactory() {
		}
		
		/**
		 * Indicate if the DRM Agent is initialized
		 * @return <code>true</code> if the DRM Agent is initialized, <code>false</code> if not 
		 */
		public static boolean isInitialized() {
			// Locked so the read sees an assignment made on another thread. The answer may be
			// stale once the lock is released.
			mLock.lock();
			try {
				return mDRMAgent != null;
			}
			finally {
				mLock.unlock();
			}
		}
		
		/**
		 * Purge the database store of the DRM agent.
		 * The purge
		 * must happen prior to any call of {@link #getInstance(Context, byte[])}
		 * @param context the context used to access private application storage
		 * @throws DRMAgentException if an error occurs during purge, or with {@link DRMError#DRM_ALREADY_INITIALIZED} if this is called when the DRM Agent is initialized
		 */
		public static void purgeDatabase(Context context) throws DRMAgentException {
			// The argument is checked before locking, so a bad context fails without touching the
			// lock.
			DRMUtilities.DEFENSE("context", context);
			
			mLock.lock();
			try {
				// Refused while an agent exists. Call releaseInstance first to purge.
				if (mDRMAgent != null) {
					throw new DRMAgentException("DRMAgent is already initialized, can not fully purge database", DRMError.DRM_ALREADY_INITIALIZED);
				}
				
				// Holding the lock keeps getInstance from creating an agent while the reset runs.
				DRMAgentNativeBridge.databaseStoreReset(context);
			}
			finally {
				mLock.unlock();
			}
		}

		/**
		 * Perform the installation of a PKI content that is YET to be provisioned
		 * @param context the context used to access private application storage 
		 * @param type The type of the PKI we are provisioning
		 * @param stream The input stream to the PKI we are provisioning
		 * @throws DRMAgentException if an error occurs, or with {@link DRMError#DRM_ALREADY_INITIALIZED} if this is called when the DRM Agent is initialized
		 */
		public static void installPKI(Context context, PKIType type, InputStream stream) throws DRMAgentException {
        DRMUtilities.DEFENSE("context", context);
        DRMUtilities.DEFENSE("pkiType", type);
        DRMUtilities.DEFENSE("inputStream", stream);
			
			mLock.lock();
			try {
				// This check still passes when called from getInstance, because mDRMAgent is
				// assigned only after all PKI entries are installed.
				if (mDRMAgent != null) {
					throw new DRMAgentException("DRMAgent is already initialized, can not install PKI", DRMError.DRM_ALREADY_INITIALIZED);
				}
				DRMAgentNativeBridge.installPKI(context, type, stream);
			}
			finally {
				mLock.unlock();
			}
		}
		
		/**
		 * Return a fully configured DRM agent instance 
		 * @param request The details required for this DRM Agent instance creation 
		 * @return A DRM Agent instance, created on the first call
		 * @see #getInstance(Context, byte[])
		 */
		public static DRMAgent getInstance(DRMAgentInstanceCreationRequest request) {
			DRMUtilities.DEFENSE("DRMAgentInstanceCreationRequest", request);

			mLock.lock();
			try {
				// Only the first successful call uses its request. Later calls return the existing
				// agent and ignore their request entirely, including its log level and PKI list.
				if (mDRMAgent == null) {
					// Set before PKI installation, so that logging already runs at the requested
					// level.
					DRMUtilities.setLogLevel(request.getDRMLogLevel());
					
					List<Pair<PKIType, InputStream>> pkiInformation = request.mPKIInformation;
					// A null or empty list skips provisioning entirely, so the store must already
					// be provisioned.
					if (pkiInformation != null && !pkiInformation.isEmpty()) {
						
						DRMUtilities.d(TAG, "PKI information available, proceeding to load %d entries", pkiInformation.size());
						// Installed in list order. If one entry throws, the remaining entries are
						// skipped and no agent is created. mDRMAgent stays null, so a later call
						// retries the whole list.
						for (Pair<PKIType, InputStream> pair : pkiInformation) {
							installPKI(request.mContext, pair.first, pair.second);
						}
					}
					else {
						DRMUtilities.d(TAG, "No PKI information supplied, lets hope the DRM store is already provisioned");
					}
					
					// Assigned only after every PKI entry is installed. If this constructor
					// throws, the field stays null and the lock is still released by finally.
					mDRMAgent = new DRMAgentImpl(request);
				}
				return mDRMAgent;
			}
			finally {
				mLock.unlock();
			}
		}

		/**
		 * Perform the runtime activation of the DRM Agent instance within the specified context
		 * @param context the context used to access private application storage
		 * @param activationData the runtime activation data
		 * @return a reference to the DRM Agent
		 * @throws DRMAgentException if an error occurs
		 * @deprecated use {@link #getInstance(DRMAgentInstanceCreationRequest)} 
		 */
		public static DRMAgent getInstance(Context context,
                                           byte[] activationData) throws DRMAgentException {

			DRMUtilities.DEFENSE("context", context);
			DRMUtilities.DEFENSE("runtimeActivationData", activationData);
			DRMUtilities.w(TAG, "Using deprecated API, please review and update your code");

			// The PKI list is empty, so this path never provisions, and the default log level NONE
			// applies.
			DRMAgentInstanceCreationRequest request =
					new DRMAgentInstanceCreationRequest(context, activationData, Collections.<Pair<PKIType, InputStream>>emptyList());
			return getInstance(request);
		}

		/**
		 * Obtain the currently instantiated DRM Agent instance
		 * @return the currently instantiated DRM Agent instance if initialized
		 * @throws DRMAgentException if the DRM Agent instance has not yet been initialized (call {@link #getInstance(Context, byte[])} first)
		 */
		public static DRMAgent getInstance() {
			mLock.lock();
			try {
			
				// Never creates an agent; one of the argument-taking overloads must have run
				// first. DRMAgentException is thrown without a throws clause, so it is unchecked
				// and callers are not forced to handle it.
				if (mDRMAgent == null) {
					throw new DRMAgentException("No DRM agent instance available - have you called DRMAgentFactory.getInstance(context,...) in this process yet?", DRMError.INVALID_STATE);
				}
				
				return mDRMAgent;
			}
			finally {
				mLock.unlock();
			}
		}
		
		/**
		 * Perform the runtime activation of the DRM Agent instance within the specified context
		 * @param context the context used to access private application storage
		 * @param drmLogLevel the level for which internal DRM logging should be enabled
		 * @param runtimeActivationData the runtime activation data
		 * @return a reference to the DRM Agent
		 * @throws DRMAgentException if an error occurs
		 * @deprecated use {@link #getInstance(DRMAgentInstanceCreationRequest)}
		 */
		public static DRMAgent getInstance(Context context, DRMLogLevel drmLogLevel,
				byte[] runtimeActivationData) throws DRMAgentException {
			DRMUtilities.DEFENSE("context", context);
			DRMUtilities.DEFENSE("logLevel", drmLogLevel);
			DRMUtilities.DEFENSE("runtimeActivationData", runtimeActivationData);
			DRMUtilities.w(TAG, "Using deprecated API, please review and update your code");
			
			DRMAgentInstanceCreationRequest request =
					new DRMAgentInstanceCreationRequest(context, runtimeActivationData, Collections.<Pair<PKIType, InputStream>>emptyList());
			// Applied to the new request only. It has no effect if an agent already exists,
			// because that agent is returned unchanged.
			request.setDRMLogLevel(drmLogLevel);
			
			return getInstance(request);
		}

		/**
		 * Release the DRM Agent instance, if one is currently created
		 */
		public static void releaseInstance() {
			mLock.lock();
			try {
				// Does nothing when no agent exists. uninitialize runs before the field is
				// cleared, so if it throws, the old instance stays registered.
				if (mDRMAgent != null) {
					mDRMAgent.uninitialize();
					mDRMAgent = null;
				}
			}
			finally {
				mLock.unlock();				
			}
		}
		
		/**
		 * Retrieve the version and build information of the agent
		 * @return the version and build information of the agent
		 * @throws DRMAgentException if there is an error retrieving the version information
		 */
		public static DRMAgentVersionInfo getDRMVersion() throws DRMAgentException {
			// Not locked and not dependent on an agent, so it works before initialization and
			// after release.
			return new DRMAgentVersionInfo(Version.AGENT_VERSION,  Version.AGENT_BUILD_DATE + " ("+Version.AGENT_BUILD_NUMBER+")");
		}

		/**
		 * Parameters used to create the DRM Agent instance
		 * @see #getInstance(DRMAgentInstanceCreationRequest)
		 */
		public static class DRMAgentInstanceCreationRequest {

			private Context mContext;
			/**
			 * Defaults to NONE unless setDRMLogLevel is called.
			 */
			private DRMLogLevel mDRMLogLevel = DRMLogLevel.NONE;
			/**
			 * Stored by reference. getRuntimeActivationData returns this same array, so changes to
			 * it are seen by every holder.
			 */
			private byte[] mRuntimeActivationData;
			/**
			 * Stored by reference, not copied. getInstance iterates it later, so changes made
			 * after construction are seen. Each stream is consumed by installPKI.
			 */
			private List<Pair<PKIType, InputStream>> mPKIInformation;
			/**
			 * Defaults to false; only setForceUseDeviceIdentifier changes it.
			 */
			private boolean mForceUseDeviceIdentifier = false;
			
			/**
			 * Constructor  
			 * @param context the context that will be used to access platform infrastructure
			 * @param runtimeActivationData The runtime activation data - cannot be <code>null</code> 
			 * @param pkiInformation A list of PKI stream that needs provisioning on a device - can be empty 
			 */
			public DRMAgentInstanceCreationRequest(Context context, 
					byte[] runtimeActivationData, List<Pair<PKIType, InputStream>> pkiInformation) {
				DRMUtilities.DEFENSE("context", context);
				DRMUtilities.DEFENSE("runtimeActivationData", runtimeActivationData);
				DRMUtilities.DEFENSE("pkiInformation", pkiInformation);
				
				mContext = context;
				mRuntimeActivationData = runtimeActivationData;
				mPKIInformation = pkiInformation;
			}
			
			/**
			 * Return the log level 
			 * @return the log level 
			 */
			public DRMLogLevel getDRMLogLevel() {
				return mDRMLogLevel;
			}
			
			/**
			 * Set the DRM log level 
			 * @param drmLogLevel The provided DRM log level 
			 */
			public void setDRMLogLevel(DRMLogLevel drmLogLevel) {
				DRMUtilities.DEFENSE("drmLogLevel", drmLogLevel);
				
				mDRMLogLevel = drmLogLevel;
			}
			
			/**
			 * Check if we should force use of device identifier or not 
			 * @return <code>true</code> if use of the device identifier is forced, <code>false</code> (default) if not
			 */
			public boolean forceUseDeviceIdentifier() {
				return mForceUseDeviceIdentifier;
			}
			
			/**
			 * Set whether to force usage of device identifier.
			 * @param forceUseDeviceIdentifier set to <code>true</code> to force use of the device identifier
			 */
			public void setForceUseDeviceIdentifier(boolean forceUseDeviceIdentifier) {
				mForceUseDeviceIdentifier = forceUseDeviceIdentifier;
			}
			
			/**
			 * Return the runtime activation data
			 * @return the runtime activation data
			 */
			public byte[] getRuntimeActivationData() {
				return mRuntimeActivationData;
			}

			/**
			 * Return the context that will be used by the DRM Agent 
			 * @return The context passed as parameter from the constructor
			 */
			public Context getContext() {
				return mContext;
			}

		}
	}

	/**
     * Set the HDMI control (whether the HDMI should be blocked by DRM agent if content is about to be played back)
	 * @param control the desired HDMI control
	 * @throws DRMAgentException thrown if an error occurred while accessing the native DRM agent
	 */
	public void setHDMIControl(HDMIControl control) throws DRMAgentException;

	/**
	 * Return the DRM Agent configuration instance that is currently in use
	 * @return the DRM Agent configuration instance that is currently in use
	 */
	public DRMAgentConfiguration getDRMAgentConfiguration();

	/**
	 * Set the DRM Agent configuration instance that will be used
	 * @param drmAgentConfiguration The DRM Agent configuration instance that will be used
	 */
	public void setDRMAgentConfiguration(DRMAgentConfiguration drmAgentConfiguration);

	/**
	 * Retrieve the QOS Manager interface, to handle bit rate switches.
	 * @return the QOS Manager interface
	 * @throws DRMAgentException If the manager cannot be retrieved
	 */
	public QOSManager getQOSManager() throws DRMAgentException;

	/**
	 * Retrieve the PlayReady device ID
	 * @return the device ID
	 */
	public UUID getPlayReadyDeviceID();

	/**
	 * Updates the revocation data of the given DRM scheme 
	 * @param drmScheme DRM Scheme to update 
	 */
	public void updateRevocationData(DRMScheme drmScheme);

	/**
	 * The listener used to indicate changes to the content
	 * @param newListener the listener to be called back when DRM content state changes
	 */
	public void addDRMCallbackListener(DRMCallbackListener newListener);

	/**
	 * Remove a listener from the list of listeners
	 * @param listenerToRemove a previously set listener
	 */
	public void removeDRMCallbackListener(DRMCallbackListener listenerToRemove);

	/**
	 * Retrieve the DRM Secure store to store/retrieve data in a secure manner
	 * @return the DRM Secure Store to store/retrieve data in a secure manner
	 */
	public Map<String, Object> getDRMSecureStore();

	/**
     * Retrieve the content determined by its URI
     * @param contentURI the URI denoting the original content
     * @param contentFormat the expected content format
     * @return the matching DRM content
     * @throws DRMAgentException if an error occurs during retrieval of the content
     * @see #getDRMContent(URI, DRMContentFormat, DRMScheme)
     */
	public DRMContent getDRMContent(URI contentURI,
			DRMContentFormat contentFormat) throws DRMAgentException;

	/**
     * Retrieve the content determined by its URI and the DRM scheme that will be used to acquire licenses
     * @param contentURI the URI denoting the original content
     * @param contentFormat the expected content format
     * @param scheme the scheme that will be used to acquire the content
     * @return the matching DRM content
     * @throws DRMAgentException if an error occurs during retrieval of the content
     * @see #getDRMContent(URI, DRMContentFormat)
     */
	public DRMContent getDRMContent(URI contentURI,
			DRMContentFormat contentFormat, DRMScheme scheme)
			throws DRMAgentException;

	/**
	 * Retrieve the content determined by its data and the DRM scheme that will be used to acquire licenses
	 * @param wrappedData the content data
	 * @param contentFormat the expected content format
	 * @param scheme the scheme that will be used to acquire the content
	 * @return the matching DRM content
	 * @throws DRMAgentException if an error occurs during retrieval of the content
	 * @see #getDRMContent(URI, DRMContentFormat)
     */
	public DRMContent getDRMContent(byte[] wrappedData, DRMContentFormat contentFormat,
			DRMScheme scheme) throws DRMAgentException;

    /**
   	 * Start the entitlement acquisition procedure for a DRM content.
   	 * @param request a {@link AcquireLicenseRequest} that holds the DRM content to acquire the license for
   	 * @return whether the license acquisition was successful or initiated
   	 * @throws DRMAgentException if an error occurs during license acquisition
   	 */
	public boolean acquireLicense(AcquireLicenseRequest request) throws DRMAgentException;


    /**
	 * The {@link DownloadManager} which can be used to download DRM content.
	 * @return the {@link DownloadManager} for this DRM Agent instance
	 */
	public DownloadManager getDownloadManager();

	/**
	 * Indicate that time is trusted.
	 * @return <code>true</code> that time is trusted, <code>false</code> if not.
	 */
	public boolean isTimeTrusted();

	/**
	 * Retrieve the join domain challenge data.
	 * @param request
	 * @param laURL
	 * @return the join domain challenge data.
	 * @throws DRMAgentException if an error occurs during retrieval of the challenge
	 */
	GenerateJoinDomainChallengeResponse retrieveJoinDomainChallenge(InputStream request, String laURL) throws DRMAgentException;

	/**
	 * Perform the join domain.
	 * @param joinDomainRequest
	 * @return true if join domain was successful.
	 * @throws DRMAgentException if an error occurs while joining the domain
	 */
	public boolean joinDomain(JoinDomainRequest joinDomainRequest) throws DRMAgentException;

	/**
	 * Retrieve the joined domains.
	 * @return the joined domains
	 * @throws DRMAgentException if an error occurs
	 */
	public RetrieveJoinedDomainsResponse[] retrieveJoinedDomains() throws DRMAgentException;

	/**
	 * Perform the installation of an entitlement
	 * @param request used to provide all of the various elements used for the installation to execute
	 * @return The result of the installation 
	 * @throws DRMAgentException If the installation fails
	 */
	public InstallEntitlementResponse installEntitlement(InstallEntitlementRequest request) throws DRMAgentException;

	/**
	 * Adds a receiver for HDMI plug events.
	 * @param context the context of the receiver
	 */
	public void addHDMIBroadcastReceiver(Context context);

	/**
	 * Removes the HDMI receiver
	 * @param context the context of the receiver
	 * @see #addHDMIBroadcastReceiver(Context)
	 */
	public void removeHDMIBroadcastReceiver(Context context);

	/**
	 * Return true if this instance has been initialized, false otherwise
	 * @return true if this instance has been initialized, false otherwise
	 */
	public boolean isInitialized();

	/**
	 * Cleanup DRM related data from the agent.
	 * @param purgeOption what should be purged. Cannot be null.
	 * @throws DRMAgentException if this operation fails.
	 */
	void cleanup(DRMPurgeOption purgeOption) throws DRMAgentException;

	/**
     * Perform a "Secure Device Check" to determine if there is tampering on the device or not.
	 * @param context the context to use
     */
	SecureDeviceResult performSecureDeviceCheck(Context context);
}
