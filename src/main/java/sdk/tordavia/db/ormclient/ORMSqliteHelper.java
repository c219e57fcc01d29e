/*
 * Owns the single SQLite database behind the persistence layer and hands out ORMLite DAOs for
 * model classes. getORMSqliteHelperInstance creates the helper once and stores the most recent
 * context in a static field that onUpgrade and deleteDatabase later rely on. On first creation
 * only the DownloadedInfo table is made; on upgrade, a list of raw SQL statements is assembled
 * from the old version number and run in order through the DownloadedInfo DAO. getDataDao caches
 * the DownloadedInfo DAO but looks up any other class again on each call.
 */
package sdk.tordavia.db.ormclient;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.cd.sdk.lib.models.BaseModel;
import com.cd.sdk.lib.models.download.DownloadedInfo;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import sdk.tordavia.common.CDLog;
import sdk.tordavia.common.SdkLog;

/**
 * ORM SQLite Helper
 *
 * @param <T>
 */
public class ORMSqliteHelper<T extends BaseModel> extends OrmLiteSqliteOpenHelper {
	
	private static final String TAG = CDLog.makeLogTag(ORMSqliteHelper.class);
	private static final String DATABASE_NAME = "tordavia.db";
	
	/**
	 * A stored version below this number makes the open helper call onUpgrade, where the old
	 * version is compared against the thresholds.
	 */
	public static final int DATABASE_VERSION = 1620000;
	
	
	/**
	 * Caches the first DAO made by getSimpleDao, whichever class that call named.
	 */
	private Dao<T, Integer> simpleDao = null;
	/**
	 * Holds only the DAO from the latest getDataDao call for a class other than DownloadedInfo.
	 */
	private RuntimeExceptionDao<T, Integer> genericDataDao = null;
	/**
	 * Built on the first DownloadedInfo request and then reused.
	 */
	private RuntimeExceptionDao<T, Integer> downloadedInfoDao = null;
	private ConnectionSource connectionSource = null;

	/**
	 * Shared singleton; only deleteDatabase resets it to null.
	 */
	private static ORMSqliteHelper instance = null;
	/**
	 * Most recent context passed to getORMSqliteHelperInstance, used later by onUpgrade and
	 * deleteDatabase.
	 */
	private static Context appContext = null;

	private ORMSqliteHelper(Context context) {
	    super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

	/**
	 * Singleton helper
	 * 
	 * @param context
	 * @return {@link ORMSqliteHelper}
	 */
	public static synchronized ORMSqliteHelper getORMSqliteHelperInstance(Context context) {
		// The context is replaced on every call even when the instance already exists, so
		// appContext follows the latest caller while the helper keeps the context it was built
		// with.
		appContext = context; 		

		if (instance == null) {
			instance = new ORMSqliteHelper(context);
		}

		return instance;
	}
	
    @Override
    public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
    	// This connection source is only stored when the database is first created.
    	this.connectionSource = connectionSource;
        try {
        	SdkLog.getLogger().log(Level.INFO,  "Creating DB (" + DATABASE_NAME + " - "  + DATABASE_VERSION + ")" );
            // Only DownloadedInfo gets a table at creation, and the IfNotExists form makes a
            // repeated call harmless.
            TableUtils.createTableIfNotExists(connectionSource, DownloadedInfo.class);
        }
        catch (SQLException e) {
        	SdkLog.getLogger().log(Level.SEVERE,  "Can't create database", e);
            // Rethrowing aborts the open, so SQLite rolls back the create transaction and onCreate
            // runs again on the next open.
            throw new RuntimeException(e);
        }
    }
 
    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
    	SdkLog.getLogger().log(Level.INFO, "****** UPGRADING DB FROM " + oldVersion + " to " + newVersion + " ********");
        try {
        	List<String> upgradeStatements = new ArrayList<String>();
        			
        	// Each threshold queues the steps a database older than that version lacks, so one
        	// pass can jump several versions, e.g. oldVersion 1525000 skips only this first step
        	// and queues all the rest in order.
        	if (oldVersion < 1520000) {
        		upgradeStatements.add("ALTER TABLE 'downloadedinfo' ADD COLUMN EntitledPricingPlanId INTEGER;");
        	}
            if (oldVersion < 1530000) {
            	// Divides stored PlaybackDuration by 60, e.g. 120 becomes 2; only the version
            	// guard keeps it from running a second time.
            	upgradeStatements.add("UPDATE 'downloadedinfo' SET PlaybackDuration = PlaybackDuration / 60 WHERE PlaybackDuration IS NOT NULL");
            }
            // The extra range adds the column for a database at exactly version 1610000, which the
            // first condition skips.
            if (oldVersion < 1542000 || (oldVersion >= 1610000 && oldVersion < 1610001)) {
            	upgradeStatements.add("ALTER TABLE 'downloadedinfo' ADD COLUMN ChromecastDCId INTEGER;");
            }
            if (oldVersion < 1610000) {
            	upgradeStatements.add("ALTER TABLE 'downloadedinfo' ADD COLUMN ContentType INTEGER;");
            	upgradeStatements.add("ALTER TABLE 'downloadedinfo' ADD COLUMN AdditionalInfo VARCHAR;");
            }
            
            
            // The copy reads the columns added above, so those ALTER statements have to stay ahead
            // of it in the list.
            if (oldVersion < 1610001) {
            	SdkLog.getLogger().log(Level.FINE, "Running db upgrade scripts for 1610001");
            	//Create the new table, copy the data from the old one and drop the old tables
            	TableUtils.createTableIfNotExists(connectionSource, DownloadedInfo.class);

            	// The first %s is the target table download and the second the source
            	// downloadedinfo; INSERT ... SELECT copies by position, so both column lists must
            	// stay the same length and order.
            	String copyDataStatement = String.format("INSERT INTO %s (AdditionalInfo, ChromecastDCId, "
						+ "ClosedCaptionFilePath, ClosedCaptionURL, ContentType, ContentURL, DownloadStatus, EntitledPricingPlanId, "
						+ "FileSizeDownloadedBytes, FileSizeTotalBytes, FirstPlayDate, IsContentProtected, IsHDQuality,  IsReadyToPlay, "
						+ "IsUltraviolet, LicenseAcquired, LicenseExpirationDate, LicensePostInitialPlaybackHours, LocalVideoFilePath, "
						+ "PlaybackDuration, PlaybackProgress, PlaybackSecondsAvailable, ProductDeliveryCapabilityId, "
						+ "ProductEpisodeNumber, ProductExternalId, ProductGuidanceRating, ProductGuidanceRatingCode, "
						+ "ProductGuidanceRatingFormatted, ProductId, ProductIndexName, ProductName, ProductReferenceDate, ProductSeasonId, "
						+ "ProductSeasonNumber, ProductSeriesId, ProductSeriesName, ProductShortDescription, "
						+ "ProductStructureTypeCode, ProductThumbnailUrl) "
						+ "SELECT AdditionalInfo, ChromecastDCId, ClosedCaptionFilePath, ClosedCaptionURL, ContentType, ContentURL, DownloadStatus, EntitledPricingPlanId, "
						+ "FileSizeDownloadedBytes, FileSizeTotalBytes, FirstPlayDate, IsContentProtected, IsHDQuality,  IsReadyToPlay, "
						+ "IsUltraviolet, LicenseAcquired, LicenseExpirationDate, LicensePostInitialPlaybackHours, LocalVideoFilePath, PlaybackDuration, PlaybackProgress, PlaybackSecondsAvailable, ProductDeliveryCapabilityId, "
						+ "ProductEpisodeNumber, ProductExternalId, ProductGuidanceRating, ProductGuidanceRatingCode, ProductGuidanceRatingFormatted, "
						+ "ProductId, ProductIndexName, ProductName, ProductReferenceDate, ProductSeasonId, "
						+ "ProductSeasonNumber, ProductSeriesId, ProductSeriesName, ProductShortDescription, "
						+ "ProductStructureTypeCode, ProductThumbnailUrl "
						+ "FROM %s", "download", "downloadedinfo");

            	upgradeStatements.add(copyDataStatement);

            	// The drops are queued after the copy, so the old rows are read before
            	// downloadedinfo is removed.
            	upgradeStatements.add("DROP TABLE downloadedinfo");
            	upgradeStatements.add("DROP TABLE entitlement");
            	upgradeStatements.add("DROP TABLE pricingplan");
            	upgradeStatements.add("DROP TABLE pricingplanpolicy");
            	upgradeStatements.add("DROP TABLE product");
            	upgradeStatements.add("DROP TABLE productplanslookup");
            	upgradeStatements.add("DROP TABLE purchasedproductpolicy");
            	upgradeStatements.add("DROP TABLE uventitlementcontent");
            	upgradeStatements.add("DROP TABLE videoContentExtensionData");
            	
            }
            
            
            if (upgradeStatements.size() != 0) {
            	SdkLog.getLogger().log(Level.INFO, "****** RUNNING UPGRADE SCRIPT FOR DOWNLOADINFO TABLE ********");
            	// Statements run through a DAO taken from the singleton via appContext, since this
            	// method receives no context of its own.
            	RuntimeExceptionDao<DownloadedInfo, Integer> dao = getORMSqliteHelperInstance(appContext).getDataDao(DownloadedInfo.class);
	        	for ( String q : upgradeStatements) {
	        		try {
	        			// Each statement runs on its own, so a failing ALTER, e.g. for a column
	        			// that already exists, is logged and the next statement still runs.
	        			dao.executeRaw(q);
	        		} catch (RuntimeException e) {
	        			// Without the copy the old table must stay, so a failing copy stops the rest.
	        			if (q.startsWith("INSERT INTO")) throw e;
	        			SdkLog.getLogger().log(Level.SEVERE, "!!!!!! ERROR RUNNING UPGRADE SCRIPT: " + q, e);
	        		}
	        	}
            }
        	
        } catch (Exception e) {
        	// A failing copy stops the remaining statements. The error is logged and not rethrown.
        	SdkLog.getLogger().log(Level.SEVERE, "!!!!!! ERROR RUNNING UPGRADE SCRIPTS... !!!!!! ", e);
        }
        
    }

	/**
	 * Get a simple Dao
	 * 
	 * @param className
	 *            - model class of the DAO
	 * 
	 * @return Simple DAO
	 * @throws SQLException
	 *             - if an issue with sql
	 */
	public synchronized Dao<T, Integer> getSimpleDao(Class<T> className) throws SQLException {
		// After the first call className is ignored: a later call with another class returns the
		// DAO built for the first one.
		if (this.simpleDao == null) {
			this.simpleDao = getDao(className);
		}
		return this.simpleDao;
	}

	/**
	 * Get Data Dao
	 *
	 * @param className
	 *            - model class of the DAO
	 * @return RuntimeExceptionDao
	 */
	public synchronized RuntimeExceptionDao<T, Integer> getDataDao(Class<T> className) {
		
		SdkLog.getLogger().log(Level.FINEST, "Dao Class name:" + className.getSimpleName());
		
		RuntimeExceptionDao<T, Integer> returnResult;
		// Classes are matched on simple name regardless of case, so any class whose simple name
		// equals DownloadedInfo shares the cached DAO.
		if (DownloadedInfo.class.getSimpleName().equalsIgnoreCase(className.getSimpleName())) {
			if (this.downloadedInfoDao == null) {
				this.downloadedInfoDao = getRuntimeExceptionDao(className);
			}
			returnResult = downloadedInfoDao;
		} else {
			// Other classes are looked up again on every call, and the field keeps only the latest
			// result.
			this.genericDataDao = getRuntimeExceptionDao(className);
			returnResult = genericDataDao;
		}

		return returnResult;
	}

	/**
	 * clean Table Data
	 *
	 * @param className T.class
	 * @throws SQLException
	 */
	public synchronized int cleanTable(Class<T> className) throws SQLException {
		// Deletes all rows but keeps the table, using the base helper's connection source rather
		// than the field stored in onCreate.
		return TableUtils.clearTable(getConnectionSource(), className);
	}
    
	public boolean deleteDatabase(){
		// The helper is closed before the file is deleted, and instance is cleared afterwards, so
		// the next getORMSqliteHelperInstance builds a new helper and the database is recreated
		// through onCreate.
		close();
		boolean deleted = appContext.deleteDatabase(DATABASE_NAME);
		instance = null;
		return deleted;
	}

    /**
     * Close Database
     */
    @Override
    public void close() {
        super.close();
        
        // After close, getSimpleDao builds a new DAO on its next call, whereas getDataDao hands
        // back the DownloadedInfo DAO it already holds.
        this.genericDataDao = null;
        this.simpleDao = null;
        
    }
}
