/*
 * Exercises the download records kept in SQLite through two entry points, the request/response
 * ProductStoreClient and the direct DownloadDbHelper, mixing them to show both read and write the
 * same rows. Records are built by info and saved by persist, and every test runs on a database
 * that the @After step deletes again. The tests cover create, read, whole-row and by-column
 * updates, deletion, the duplicate lookup, entitlement validation and opening a database written
 * at schema version 1610000.
 */
package sdk.tordavia.productstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.robolectric.RuntimeEnvironment;

import com.cd.sdk.lib.models.download.DownloadedInfo;
import com.cd.sdk.lib.models.enums.Enums;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sdk.tordavia.db.helper.DownloadDbHelper;
import sdk.tordavia.db.message.PersistAccessRequest;
import sdk.tordavia.db.message.RetrieveActiveDownloadedInfoRequest;
import sdk.tordavia.db.message.RetrieveDownloadedInfoByProductRequest;
import sdk.tordavia.db.message.RetrieveDownloadedInfoForValidateEntitlement;
import sdk.tordavia.db.message.RetrieveDownloadsRequest;
import sdk.tordavia.db.orm.PersistAccessResponse;
import sdk.tordavia.db.ormclient.ORMSqliteHelper;
import sdk.tordavia.webservice.models.Entitlement;

/**
 * The product store keeps download records in SQLite (ORMLite) through ProductStoreClient and
 * DownloadDbHelper.
 */
@RunWith(RobolectricTestRunner.class)
public class ProductStoreClientTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    @After
    public void closeDb() {
        // Deleting the database after each test keeps row ids and counts, such as the two rows
        // expected in the duplicate test, independent of test order.
        ORMSqliteHelper.getORMSqliteHelperInstance(ctx).deleteDatabase();
    }

    /**
     * Builds an unsaved record with the three keys the lookups match on, product, entitled pricing
     * plan and delivery capability; the name comes from the product id, e.g. 42 gives "Product
     * 42".
     */
    private static DownloadedInfo info(int productId, int planId, int dcId, Enums.CDDLStatus status) {
        DownloadedInfo di = new DownloadedInfo();
        di.ProductId = productId;
        di.EntitledPricingPlanId = planId;
        di.ProductDeliveryCapabilityId = dcId;
        di.ProductName = "Product " + productId;
        di.DownloadStatus = status;
        return di;
    }

    private DownloadedInfo persist(DownloadedInfo di) throws ProductStoreException {
        PersistAccessRequest<DownloadedInfo> req = new PersistAccessRequest<>(DownloadedInfo.class);
        req.item = di;
        // Returns the item carried in the response, whose dbId the callers then use as the row
        // key.
        return new ProductStoreClient(ctx).PersistDownloadedInfo(req).item;
    }

    @Test
    public void storesFindsUpdatesAndDeletesADownload() throws Exception {
        DownloadedInfo stored = persist(info(42, 7, 3, Enums.CDDLStatus.CDDLStatusDownloadQueued));
        // A non-null dbId shows the saved item came back with its row key.
        assertNotNull(stored.dbId);

        DownloadDbHelper helper = new DownloadDbHelper(ctx);
        DownloadedInfo found = helper.getDownloadInfo(stored.dbId);
        assertEquals("Product 42", found.ProductName);
        assertEquals(Enums.CDDLStatus.CDDLStatusDownloadQueued, found.DownloadStatus);

        // whole-object update
        found.DownloadStatus = Enums.CDDLStatus.CDDLStatusDownloading;
        found.FileSizeDownloadedBytes = 1234;
        helper.saveDownloadedInfo(found);
        assertEquals(1234, helper.getDownloadInfo(stored.dbId).FileSizeDownloadedBytes);
        // The row now has the Downloading status and is returned as the single active download.
        assertEquals(1, helper.getAcviteDownloads().size());

        // column update by id
        PersistAccessRequest<DownloadedInfo> upd = new PersistAccessRequest<>(DownloadedInfo.class);
        // A column update names the row by id and maps column names to new values; only
        // ProductName is changed here.
        upd.id = stored.dbId;
        Map<String, Object> values = new HashMap<>();
        values.put("ProductName", "Renamed");
        upd.fieldValues = values;
        new ProductStoreClient(ctx).UpdateDownloadedInfo(upd);
        assertEquals("Renamed", helper.getDownloadInfo(stored.dbId).ProductName);

        RetrieveDownloadedInfoByProductRequest byProduct = new RetrieveDownloadedInfoByProductRequest(ctx);
        byProduct.ProductId = 42;
        // Looking up by product id 42 finds the one row saved above.
        assertEquals(1, new ProductStoreClient(ctx).RetrieveDownloadByProduct(byProduct).itemList.size());

        helper.deleteDownloadInfo(found);
        assertNull(helper.getDownloadInfo(stored.dbId));
        // getDownloads(true) returns no rows once the only record is deleted.
        assertTrue(helper.getDownloads(true).isEmpty());
    }

    @Test
    public void persistingAnItemAnswersTheKeyOfItsRow() throws Exception {
        // Saving another row first means the row under test does not get the first key, so the
        // check below is not satisfied by chance.
        persist(info(41, 7, 3, Enums.CDDLStatus.CDDLStatusDownloadQueued));
        PersistAccessRequest<DownloadedInfo> req = new PersistAccessRequest<>(DownloadedInfo.class);
        req.item = info(42, 7, 3, Enums.CDDLStatus.CDDLStatusDownloadQueued);
        PersistAccessResponse<DownloadedInfo> created = new ProductStoreClient(ctx).PersistDownloadedInfo(req);
        assertEquals(created.id, created.item.dbId);
    }

    @Test
    public void duplicateCheckUsesDeliveryCapabilityAndIgnoresExternalId() throws Exception {
        persist(info(42, 7, 3, Enums.CDDLStatus.CDDLStatusDownloadComplete));
        DownloadDbHelper helper = new DownloadDbHelper(ctx);

        // Same product and plan, other delivery capability (HD vs SD): not a duplicate.
        assertEquals(0, helper.getDownloads(42, null, null, 7, 4).size());
        // An ExternalId (DRM download id, not stored) does not break the lookup.
        assertEquals(1, helper.getDownloads(42, "0f1e-uuid", null, 7, 3).size());
        // NotLoaded rows are left out.
        persist(info(43, 7, 3, Enums.CDDLStatus.CDDLStatusNotLoaded));
        // Product 43's only row has the NotLoaded status, so the lookup finds nothing, while
        // getDownloads(true) below still returns both rows.
        assertEquals(0, helper.getDownloads(43, null, null, null, null).size());
        assertEquals(2, helper.getDownloads(true).size());
        // Neither row is active: one is complete and the other NotLoaded.
        assertEquals(0, new ProductStoreClient(ctx)
                .RetrieveActiveDownloads(new RetrieveActiveDownloadedInfoRequest(ctx)).itemList.size());
    }

    @Test
    public void validateEntitlementFindsOnlyDownloadsOfInvalidEntitlements() throws Exception {
        // Three complete rows: product 42 on plans 7 and 8, and product 50 on plan 9.
        persist(info(42, 7, 3, Enums.CDDLStatus.CDDLStatusDownloadComplete));
        persist(info(42, 8, 3, Enums.CDDLStatus.CDDLStatusDownloadComplete));
        persist(info(50, 9, 3, Enums.CDDLStatus.CDDLStatusDownloadComplete));
        ProductStoreClient client = new ProductStoreClient(ctx);

        RetrieveDownloadedInfoForValidateEntitlement req = new RetrieveDownloadedInfoForValidateEntitlement(ctx);
        Entitlement rental = new Entitlement();
        rental.ProductId = 42;
        rental.PricingPlanId = 8;
        Entitlement other = new Entitlement();
        other.ProductId = 50;
        // The entitlement for product 42 names plan 8; the one for product 50 names no plan.
        req.entSummaryList = Arrays.asList(rental, other);
        List<Integer> plans = new ArrayList<>();
        for (DownloadedInfo di : client.RetrieveDownloadsForValidateEntitlement(req).itemList) {
            plans.add(di.EntitledPricingPlanId);
        }
        Collections.sort(plans);
        // Sorted because row order is not asserted; the result holds the 42/8 row, matching the
        // first entitlement's product and plan, and the 50/9 row, matched by product alone, while
        // the 42/7 row is not returned.
        assertEquals(Arrays.asList(8, 9), plans);

        RetrieveDownloadedInfoForValidateEntitlement none = new RetrieveDownloadedInfoForValidateEntitlement(ctx);
        none.entSummaryList = new ArrayList<>();
        // An empty entitlement list yields an empty result rather than every row.
        assertTrue(client.RetrieveDownloadsForValidateEntitlement(none).itemList.isEmpty());
    }

    @Test
    public void upgradeFrom1610000KeepsTheDownloadsOfTheOldTable() throws Exception {
        // A 1610000 database already has ChromecastDCId, which the upgrade adds again.
        SQLiteDatabase db = ctx.openOrCreateDatabase("tordavia.db", Context.MODE_PRIVATE, null);
        // The columns are declared without types, which SQLite allows, so only their names matter
        // when the table is read back.
        db.execSQL("CREATE TABLE downloadedinfo (AdditionalInfo, ChromecastDCId, ClosedCaptionFilePath,"
                + " ClosedCaptionURL, ContentType, ContentURL, DownloadStatus, EntitledPricingPlanId,"
                + " FileSizeDownloadedBytes, FileSizeTotalBytes, FirstPlayDate, IsContentProtected, IsHDQuality,"
                + " IsReadyToPlay, IsUltraviolet, LicenseAcquired, LicenseExpirationDate,"
                + " LicensePostInitialPlaybackHours, LocalVideoFilePath, PlaybackDuration, PlaybackProgress,"
                + " PlaybackSecondsAvailable, ProductDeliveryCapabilityId, ProductEpisodeNumber, ProductExternalId,"
                + " ProductGuidanceRating, ProductGuidanceRatingCode, ProductGuidanceRatingFormatted, ProductId,"
                + " ProductIndexName, ProductName, ProductReferenceDate, ProductSeasonId, ProductSeasonNumber,"
                + " ProductSeriesId, ProductSeriesName, ProductShortDescription, ProductStructureTypeCode,"
                + " ProductThumbnailUrl)");
        // Only the product, name and raw status number are filled in; the test then checks this
        // row is still there and still named "Old".
        db.execSQL("INSERT INTO downloadedinfo (ProductId, ProductName, DownloadStatus) VALUES (42, 'Old', 5)");
        // Each of these tables is created with a single id column, giving the old database the
        // full set of table names.
        for (String table : new String[] {"entitlement", "pricingplan", "pricingplanpolicy", "product",
                "productplanslookup", "purchasedproductpolicy", "uventitlementcontent", "videoContentExtensionData"}) {
            db.execSQL("CREATE TABLE " + table + " (id)");
        }
        // Setting the user version to 1610000 makes the next open through the app's helper start
        // from that version.
        db.setVersion(1610000);
        db.close();

        // The first client call opens the database, so the upgrade runs before this query reads
        // the table.
        List<DownloadedInfo> kept = new ProductStoreClient(ctx)
                .RetrieveDownloads(new RetrieveDownloadsRequest(ctx)).itemList;
        assertEquals(1, kept.size());
        assertEquals("Old", kept.get(0).ProductName);
    }
}
