/*
 * Runs the app's web-service calls through the CDWebServiceClient singleton against a StubServer
 * started once per class, each test starting with a newly registered device that has a session.
 * setUp closes the shared base request, stores the base data through initBase and registers the
 * device, keeping its id and authentication key. The tests then issue calls in the order the app's
 * screens do and read state back through later calls. ClientCalls.call and callError wrap the
 * callback-style methods and return the response or the fault, while the Sync methods return
 * directly. Removing the device clears the base data, so the last test runs initBase again before
 * trying a session.
 */
package sdk.tordavia.webservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static sdk.tordavia.webservice.ClientCalls.await;
import static sdk.tordavia.webservice.ClientCalls.call;
import static sdk.tordavia.webservice.ClientCalls.callError;

import android.app.Application;
import android.content.Context;

import app.tordavia.shared.settings.CoreCategoriesHelper;
import app.tordavia.shared.util.Utils;

import com.cd.sdk.lib.models.EnvironmentSettings;
import com.cd.sdk.lib.models.enums.Enums;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;

import sdk.tordavia.webservice.json.StackedJsonClientDelegate;
import sdk.tordavia.webservice.message.*;
import sdk.tordavia.webservice.models.*;
import sdk.tordavia.webservice.util.Enumerations;
import sdk.tordavia.webservice.util.Fault;
import sdk.tordavia.webservice.util.WebServiceException;
import stubs.server.StubServer;

/**
 * The calls the app issues (besides session, device, stacked codes, merged product/page and orders, which
 * CDWebServiceClientTest and OrderBillingTest cover), each with the fields its caller sets, through
 * CDWebServiceClient against the server stand-in; state changes are read back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class AppCallsTest {
    /**
     * deviceId and deviceKey are kept from registration so the ordering test can try to reopen a
     * session with them after the device is removed.
     */
    private Context ctx;
    private CDWebServiceClient client;
    private String deviceId, deviceKey;

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    @AfterClass
    public static void stopServer() {
        StubServer.stop();
    }

    /** As the app after sign-in: base data stored, the device registered with a session (GlobalLoginPresenter). */
    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
        // The base request is shared across tests through getInstance, so it is closed first and
        // each test signs in from scratch.
        CDClientBaseRequest.getInstance(ctx).close(new WebServicesResponseBase());
        client = CDWebServiceClient.getInstance(ctx);
        // Robolectric gives each test a new application, so the singleton client is pointed at the
        // current one every time.
        client.setContext(ctx);
        // initBase runs before registration so that call is made with the base data already
        // stored.
        initBase();
        RegisterDevice.Request register = RegisterDevice.createEmptyRequest();
        register.Login = "viewer@example.com";
        register.Password = "Passw0rd!";
        register.CreateSession = true;
        register.PhysicalDevice = new PhysicalDevice();
        // The nanoTime suffix gives each test its own device id, so removing the device in one
        // test cannot affect another.
        register.PhysicalDevice.DeviceId = deviceId = "device-" + System.nanoTime();
        register.PhysicalDevice.DeviceTypeCode = 1;
        // The authentication key is only obtainable from this response; it is kept for the refused
        // session attempt at the end of the ordering test.
        deviceKey = ClientCalls.<RegisterDevice.Response>call(d -> client.RegisterDevice(register, d)).PhysicalDevice.AuthenticationKey;
    }

    @Test
    public void libraryStateRoundTrips() throws Exception {
        // Playback (MediaInitializationFlow), progress (GenericIntentServiceController, StreamingMediaProgressUpdater),
        // then the product page's ViewContent (ProductDetailsBasePresenter) resumes where it stopped.
        ViewContent.Request play = ViewContent.createEmptyRequest();
        play.ProductId = 101;
        play.PricingPlanId = 1001;
        // No earlier viewing is open, so no reference to close is sent.
        play.ViewContentReferenceToClose = null;
        play.setType(Enumerations.ViewContentTypeEnum.CONTENT_ITEM);
        // The view reference returned here is quoted by both progress updates below, tying them to
        // this viewing.
        ViewContent.Response view = client.ViewContentSync(play);
        assertTrue(view.ContentUrl.endsWith("/media/201/master.m3u8"));
        RetrieveMediaMetadata.Request media = RetrieveMediaMetadata.createEmptyRequest();
        media.Id = view.MediaId;
        // The media id from the view leads to metadata with a clip length of 6 seconds.
        assertEquals(6, client.RetrieveMediaMetadataSync(media).Media.ClipDurationSeconds.intValue());
        UpdateContentProgress.Request progress = UpdateContentProgress.createEmptyRequest();
        progress.ProductId = 101;
        progress.PricingPlanId = 1001;
        // The first update marks streaming complete at 300 seconds; the second, at 420 without
        // that flag, is the one a later ViewContent reports.
        progress.StreamingComplete = true;
        progress.ProgressSeconds = 300;
        progress.ViewContentReference = view.ViewContentReference;
        client.UpdateContentProgressSync(progress);
        UpdateContentProgress.Request later = UpdateContentProgress.createEmptyRequest();
        later.ProductId = 101;
        later.PricingPlanId = 1001;
        later.ProgressSeconds = 420;
        later.ViewContentReference = view.ViewContentReference;
        ClientCalls.<UpdateContentProgress.Response>call(d -> client.UpdateContentProgress(later, d));
        ViewContent.Request again = ViewContent.createEmptyRequest();
        again.ProductId = 101;
        again.PricingPlanId = 1001;
        again.setType(Enumerations.ViewContentTypeEnum.CONTENT_ITEM);
        // The same product and plan without a reference to close come back with the last progress
        // sent, 420 seconds.
        assertEquals(420, ClientCalls.<ViewContent.Response>call(d -> client.ViewContent(again, d)).ProgressSeconds.intValue());

        // Wishlists: create, add a product, list, rename, remove the product, delete (Wishlist*Presenter, AddToWishlistDialogPresenter).
        CreateWishlist.Request create = CreateWishlist.createEmptyRequest();
        create.Wishlist = new Wishlist();
        create.Wishlist.Name = "Weekend";
        create.Wishlist.setStatus(Enumerations.StatusEnum.ACTIVE);
        Wishlist wishlist = ClientCalls.<CreateWishlist.Response>call(d -> client.CreateWishlist(create, d)).Wishlist;
        UpdateWishlistProducts.Request add = UpdateWishlistProducts.createEmptyRequest();
        add.WishlistId = wishlist.Id;
        add.WishlistProductsToAddOrUpdate = new ArrayList<>();
        WishlistProduct item = new WishlistProduct();
        item.ProductId = 102;
        item.Priority = 1;
        item.setStatus(Enumerations.StatusEnum.ACTIVE);
        item.DesiredQuantity = 1;
        add.WishlistProductsToAddOrUpdate.add(item);
        ClientCalls.<UpdateWishlistProducts.Response>call(d -> client.UpdateWishlistProducts(add, d));
        // Listed entries carry their own Id, separate from the product id; the removal below sends
        // that entry Id.
        List<WishlistProduct> listed = wishlistProducts(wishlist.Id);
        assertEquals(102, listed.get(0).Product.Id.intValue());
        Wishlist found = findWishlist(wishlist.Id);
        UpdateWishlist.Request rename = UpdateWishlist.createEmptyRequest();
        rename.Wishlist = found;
        rename.Wishlist.Name = "Holiday";
        // Created and Modified are cleared on the wishlist as found before it is sent back; every
        // other field goes back as read.
        rename.Wishlist.Created = null;
        rename.Wishlist.Modified = null;
        ClientCalls.<UpdateWishlist.Response>call(d -> client.UpdateWishlist(rename, d));
        assertEquals("Holiday", findWishlist(wishlist.Id).Name);
        UpdateWishlistProducts.Request remove = UpdateWishlistProducts.createEmptyRequest();
        remove.WishlistId = wishlist.Id;
        remove.WishlistProductsToRemove = Collections.singletonList(listed.get(0).Id);
        ClientCalls.<UpdateWishlistProducts.Response>call(d -> client.UpdateWishlistProducts(remove, d));
        assertTrue(wishlistProducts(wishlist.Id).isEmpty());
        UpdateWishlist.Request delete = UpdateWishlist.createEmptyRequest();
        delete.Wishlist = findWishlist(wishlist.Id);
        // Deleting is an update with status REMOVED, after which the wishlist search no longer
        // returns it and findWishlist gives null.
        delete.Wishlist.setStatus(Enumerations.StatusEnum.REMOVED);
        delete.Wishlist.Created = null;
        delete.Wishlist.Modified = null;
        ClientCalls.<UpdateWishlist.Response>call(d -> client.UpdateWishlist(delete, d));
        assertNull(findWishlist(wishlist.Id));

        // Queue (QueueListPresenter lists and dequeues; the product page enqueues) and favourites (WatchlistPresenter).
        UpdateQueuedProducts.Request enqueue = UpdateQueuedProducts.createEmptyRequest();
        enqueue.ProductsToEnqueue = Collections.singletonList(103);
        client.UpdateQueuedProductsSync(enqueue);
        SearchQueuedProducts.Request queue = SearchQueuedProducts.createEmptyRequest();
        queue.PageSize = 20;
        queue.PageNumber = 1;
        queue.IncludeViewingContext = true;
        queue.IncludeEntitlementContext = true;
        // Sorting by creation date, newest first, puts the product just enqueued at the head of
        // the list.
        queue.setSortBy(Enumerations.SearchQueuedProductSortByEnum.CREATED);
        queue.setSortDirection(Enumerations.SortDirectionEnum.DESCENDING);
        QueuedProduct queued = ClientCalls.<SearchQueuedProducts.Response>call(d -> client.SearchQueuedProducts(queue, d)).QueuedProducts.get(0);
        assertTrue(queued.ProductContext.Queue);
        UpdateQueuedProducts.Request dequeue = UpdateQueuedProducts.createEmptyRequest();
        dequeue.ProductsToDequeue = new ArrayList<>(Collections.singletonList(queued.Product.Id));
        ClientCalls.<UpdateQueuedProducts.Response>call(d -> client.UpdateQueuedProducts(dequeue, d));
        // The same request is sent again through the Sync method; the == unboxes Product.Id
        // against 103, and no entry may match after the dequeue.
        assertTrue(client.SearchQueuedProductsSync(queue).QueuedProducts.stream().noneMatch(p -> p.Product.Id == 103));
        UpdateFavoriteProducts.Request favourite = UpdateFavoriteProducts.createEmptyRequest();
        FavoriteProduct fp = new FavoriteProduct();
        fp.Product = new ProductThumbnail();
        fp.Product.Id = 104;
        // Only the product id is set on the favourite; the search sorted by name then returns
        // product 104 first.
        favourite.FavoriteProductsToAddOrUpdate = Collections.singletonList(fp);
        client.UpdateFavoriteProductsSync(favourite);
        SearchFavoriteProducts.Request favourites = SearchFavoriteProducts.createEmptyRequest();
        favourites.setSortBy(Enumerations.SearchFavoriteProductsSortByEnum.NAME);
        favourites.setSortDirection(Enumerations.SortDirectionEnum.ASCENDING);
        assertEquals(104, ClientCalls.<SearchFavoriteProducts.Response>call(d -> client.SearchFavoriteProducts(favourites, d))
                .FavoriteProducts.get(0).Product.Id.intValue());

        // Rating (ProductDetailsActionsPresenter), read back in the product context; the locker (LockerListPresenter).
        UpdateProductRating.Request rating = UpdateProductRating.createEmptyRequest();
        rating.ProductId = 101;
        rating.Rating = 5;
        ClientCalls.<UpdateProductRating.Response>call(d -> client.UpdateProductRating(rating, d));
        RetrieveProductContext.Request context = RetrieveProductContext.createEmptyRequest();
        context.ProductIds = Collections.singletonList(101);
        ProductContext pc = client.RetrieveProductContextSync(context).ProductContexts.get(0);
        // The context shows both the rating of 5 and the 420 seconds of progress stored earlier in
        // this test, so these asserts depend on the steps above.
        assertEquals(5f, pc.Rating, 0f);
        assertEquals(420, pc.ContentProgressSeconds.intValue());
        SearchLocker.Request locker = SearchLocker.createEmptyRequest();
        // The locker request takes sort values as raw values from getValue, unlike the typed
        // setters on other requests.
        locker.SortBy = Enumerations.SearchLockerSortByEnum.NAME.getValue();
        locker.SortDirection = Enumerations.SortDirectionEnum.ASCENDING.getValue();
        locker.IncludeExpired = false;
        locker.PageSize = 20;
        locker.PageNumber = 1;
        LockerItem owned = ClientCalls.<SearchLocker.Response>call(d -> client.SearchLocker(locker, d)).LockerItems.get(0);
        assertEquals(101, owned.Product.Id.intValue());
        // Downloads are re-licensed (ObmeLiaDrmRebuilder): owned titles come back valid with a licence token.
        ValidateEntitlements.Request validate = ValidateEntitlements.createEmptyRequest();
        validate.RetrieveLicenseToken = true;
        validate.DeliveryCapabilityId = 254;
        Entitlement download = new Entitlement();
        download.ProductId = 101;
        // The owned product's plan is taken from the locker item's context, while the entitlement
        // for product 104 carries no plan.
        download.PricingPlanId = owned.ProductContext.EntitledPricingPlanId;
        Entitlement notOwned = new Entitlement();
        notOwned.ProductId = 104;
        validate.Entitlements = new ArrayList<>(java.util.Arrays.asList(download, notOwned));
        ValidateEntitlements.Response validated = call(d -> client.ValidateEntitlements(validate, d));
        assertNotNull(validated.ValidEntitlements.get(0).LicenseRequestToken);
        // Product 104, not owned, is the one listed as invalid, and the owned title comes back
        // valid with a licence request token.
        assertEquals(104, validated.InvalidEntitlements.get(0).ProductId.intValue());

        // A finished download is reported (DownloadCompletionListener).
        CreateInteraction.Request interaction = CreateInteraction.createEmptyRequest();
        interaction.Interaction = new Interaction();
        interaction.Interaction.Type = Enums.InteractionType.DownloadComplete.getValue();
        interaction.Interaction.Description = "Arctic Journey";
        // The response is not inspected; the call passes when no fault comes back.
        ClientCalls.<CreateInteraction.Response>call(d -> client.CreateInteraction(interaction, d));
    }

    @Test
    public void catalogueAndMetadataReads() throws Exception {
        // Category browse, paged (BrowseProductsFragmentPresenter); a search (SearchResultsPresenter); a rating filter (BrowseListPresenter).
        SearchProducts.Request browse = SearchProducts.createEmptyRequest();
        browse.Categories = new ArrayList<>(Collections.singletonList(10));
        browse.PageNumber = 1;
        browse.PageSize = 2;
        SearchProducts.Response movies = call(d -> client.SearchProducts(browse, d));
        // Three products in category 10 with two per page give RecordCount 3 and PageCount 2 (3 /
        // 2 rounded up), and the first page holds two products.
        assertEquals(3, movies.RecordCount.intValue());
        assertEquals(2, movies.PageCount.intValue());
        assertEquals(2, movies.Products.size());
        SearchProducts.Request search = SearchProducts.createEmptyRequest();
        search.PageSize = 20;
        search.PageNumber = 1;
        search.SortBy = Enumerations.SearchProductsSortByEnum.RELEVANCE.getValue();
        search.SortDirection = Enumerations.SortDirectionEnum.DESCENDING.getValue();
        // A lowercase search string still finds the title written with capitals as the first
        // result.
        search.SearchString = "harbor";
        assertEquals("Blue Harbor", client.SearchProductsSync(search).Products.get(0).Name);
        SearchProducts.Request rated = SearchProducts.createEmptyRequest();
        rated.Categories = new ArrayList<>();
        // An empty category list with guidance rating 3 gives product 104 as the first result.
        rated.GuidanceRatings = Collections.singletonList(3);
        rated.PageSize = 20;
        rated.PageNumber = 1;
        assertEquals(104, client.SearchProductsSync(rated).Products.get(0).Id.intValue());

        RetrieveSearchSuggestionsMetadata.Request suggest = RetrieveSearchSuggestionsMetadata.createEmptyRequest();
        suggest.SearchString = "deep";
        suggest.IncludeProducts = true;
        RetrieveSearchSuggestionsMetadata.Response suggestions = call(d -> client.RetrieveSearchSuggestionsMetadata(suggest, d));
        assertEquals(Collections.singletonList("Deep Space Relay"), suggestions.SearchSuggestions);
        assertEquals(104, suggestions.Products.get(0).Id.intValue());

        RetrieveProductMetadata.Request product = RetrieveProductMetadata.createEmptyRequest();
        product.Id = 102;
        assertEquals("Blue Harbor", ClientCalls.<RetrieveProductMetadata.Response>call(d -> client.RetrieveProductMetadata(product, d)).Product.Name);
        RetrieveMediaMetadata.Request media = RetrieveMediaMetadata.createEmptyRequest();
        media.Id = 203;
        assertTrue(ClientCalls.<RetrieveMediaMetadata.Response>call(d -> client.RetrieveMediaMetadata(media, d)).Media.MediaUrl.endsWith("/media/203/master.m3u8"));
        RetrieveCodesMetadata.Request currencies = RetrieveCodesMetadata.createEmptyRequest();
        currencies.Type = 36;
        assertEquals("USD", ClientCalls.<RetrieveCodesMetadata.Response>call(d -> client.RetrieveCodesMetadata(currencies, d)).Codes.get(0).Value);

        RetrieveMergedCategories.Response categories = call(d -> client.RetrieveMergedCategories(RetrieveMergedCategories.createEmptyRequest(), d));
        // getFilteredCategories gives the root categories; the first is checked by name and by its
        // three children.
        List<Category> roots = categories.MergedCategory.getFilteredCategories();
        assertEquals("Movies", roots.get(0).Name);
        assertEquals(3, roots.get(0).Children.size());

        // Branding (ProductDetailsHostPresenter) from the URL the codes name; cleared at start (LoaderPresenter).
        StorefrontPageBrandingFile.Request branding =
                StorefrontPageBrandingFile.createEmptyRequest("https://branding.localhost:18443/branding.json");
        branding.Key = "1";
        // The key "1" in the request yields storefront page 1 from the branding file at that URL.
        assertEquals(1, client.RetrieveBrandingFile(branding).StorefrontPageId.intValue());
        // Only checks that clearing the loaded branding completes without an exception.
        client.ClearBrandingFile();
    }

    @Test
    public void liveChannelsGuideAndPrograms() throws Exception {
        // OverlayPresenter: channels, the guide of one, the product sold with a channel; ExpandedProgrammingPresenter,
        // ChannelGuidePresenter, SimpleProgramDetailsFragmentPresenter.
        RetrieveMergedChannels.Response channels = call(d -> client.RetrieveMergedChannels(RetrieveMergedChannels.createEmptyRequest(), d));
        List<MergedChannel> list = channels.MergedChannels.getMergedChannelList();
        assertEquals(2, list.size());
        assertFalse(list.get(1).isEntitled);   // Movie Max comes with product 104, which the viewer does not own
        RetrieveGuideMetadata.Request guide = RetrieveGuideMetadata.createEmptyRequest();
        // The start time is the current date as formatted by Utils.getDateYyyyMmDdTHh0000.
        guide.StartTime = Utils.getDateYyyyMmDdTHh0000(new Date());
        guide.GuideId = list.get(0).GuideId;
        RetrieveGuideMetadata.Response airings = call(d -> client.RetrieveGuideMetadata(guide, d));
        assertEquals(2, airings.ChannelAirings.size());   // one guide for both channels
        assertEquals(1, airings.ChannelAirings.get(0).ChannelId.intValue());
        RetrieveGuideMetadata.Request next = RetrieveGuideMetadata.createEmptyRequest();
        // The next request starts where the first response ended and is limited to channel 2.
        next.StartTime = airings.EndTime;
        next.ChannelId = 2;
        ProgramAiring movie = client.RetrieveGuideMetadataSync(next).ChannelAirings.get(0).ProgramAirings.get(0);
        // Program ids on channel 2 start with "p2", like p21 and p22 used below.
        assertTrue(movie.ProgramId.startsWith("p2"));

        RetrieveProgramContext.Request programContext = RetrieveProgramContext.createEmptyRequest();
        programContext.Ids = new ArrayList<>(Collections.singletonList("p21"));
        programContext.ChannelId = "2";
        ProgramContext owned = ClientCalls.<RetrieveProgramContext.Response>call(d -> client.RetrieveProgramContext(programContext, d)).ProgramContexts.get(0);
        // Program p21 on channel 2 allows pause, unlike p22 checked next.
        assertTrue(owned.Policy.AllowPause);
        RetrieveMergedProgram.Request program = RetrieveMergedProgram.createEmptyRequest();
        program.setProgramId("p22");
        RetrieveMergedProgram.Response merged = call(d -> client.RetrieveMergedProgram(program, d));
        assertEquals("Deep Space Relay", merged.MergedProgram.getProgramMetadata().Name);
        assertFalse(merged.MergedProgram.getProgramContext().get(0).Policy.AllowPause);   // product 104 is not owned

        SearchProductsByChannel.Request byChannel = SearchProductsByChannel.createEmptyRequest();
        byChannel.ChannelId = new Identifier();
        // The identifier type and value are copied from the second merged channel, the one not
        // entitled.
        byChannel.ChannelId.Type = list.get(1).Id.Type;
        byChannel.ChannelId.Value = list.get(1).Id.Value;
        SearchProductsByChannel.Response sold = call(d -> client.SearchProductsByChannel(byChannel, d));
        // The first pricing plan sold with that channel belongs to product 104.
        assertEquals(104, sold.PricingPlans.get(0).ProductId.intValue());
    }

    @Test
    public void channelAndBrandStatusesReadBack() {
        Channel channel = new Channel();
        // A status set through the enum setter reads back as the same enum; for the brand, the raw
        // value written to the field converts back through getStatusEnum.
        channel.setStatusEnum(Enumerations.StatusEnum.ACTIVE);
        assertEquals(Enumerations.StatusEnum.ACTIVE, channel.getStatusEnum());
        ChannelBrand brand = new ChannelBrand();
        brand.Status = Enumerations.StatusEnum.REMOVED.getValue();
        assertEquals(Enumerations.StatusEnum.REMOVED, brand.getStatusEnum());
    }

    /** The process-wide category loader (CoreCategoriesHelper) loads again once its cache is cleared. */
    @Test
    public void categoriesAskedForAfterTheCacheIsClearedAreLoadedAgain() {
        // Both loads go through the same helper instance; the second runs after
        // clearProductCategoriesCache and must still deliver the categories.
        CoreCategoriesHelper helper = CoreCategoriesHelper.getInstance(ctx);
        assertEquals("Movies", loadedCategories(helper).get(0).Name);
        helper.clearProductCategoriesCache();
        assertEquals("Movies", loadedCategories(helper).get(0).Name);
    }

    @SuppressWarnings("unchecked")
    private static List<Category> loadedCategories(CoreCategoriesHelper helper) {
        // Holds whatever the callback reports, the list, a marker string for a null list or the
        // exception, and is handed to ClientCalls.await, whose result is checked below.
        AtomicReference<Object> out = new AtomicReference<>();
        helper.onCategoriesLoaded(new CoreCategoriesHelper.CoreCategoriesCallback() {
            @Override
            public void onCoreCategoriesLoadedSuccess(List<Category> coreCategories) {
                // A null list becomes a string so the instanceof check fails with a readable
                // message rather than returning null.
                out.set(coreCategories == null ? "no categories" : coreCategories);
            }

            @Override
            public void onCoreCategoriesLoadedError(WebServiceException ex) {
                out.set(ex);
            }
        });
        Object result = await(out);
        // The failure message is the string form of the result, showing the marker or the
        // exception that came back.
        assertTrue(String.valueOf(result), result instanceof List);
        return (List<Category>) result;
    }

    @Test
    public void channelProductSearchKeepsItsSortKey() {
        SearchProductsByChannel.Request byChannel = SearchProductsByChannel.createEmptyRequest();
        byChannel.setSortBy(Enumerations.SearchProductsSortByEnum.PEER_RATING);
        // The sort key set through setSortBy is the one getSortBy returns.
        assertEquals(Enumerations.SearchProductsSortByEnum.PEER_RATING, byChannel.getSortBy());
    }

    @Test
    public void orderingReadsGiftCardAndDeviceRemoval() throws Exception {
        // RedemptionPresenter: the coupon's products, then their context with the coupon applied.
        SearchProductsByCoupon.Request coupon = SearchProductsByCoupon.createEmptyRequest();
        coupon.RedemptionCode = "CITYFREE1";
        // setSortBy on the coupon request takes a SortDirectionEnum value.
        coupon.setSortBy(Enumerations.SortDirectionEnum.ASCENDING);
        SearchProductsByCoupon.Response couponed = call(d -> client.SearchProductsByCoupon(coupon, d));
        assertNotNull(couponed.Coupon.Description);
        RetrieveProductContext.Request context = RetrieveProductContext.createEmptyRequest();
        context.ProductIds = Collections.singletonList(couponed.Products.get(0).Id);
        // The same redemption code is sent so the orderable plans come back with the coupon
        // applied and a discounted amount of 0.
        context.RedemptionCodes = Collections.singletonList("CITYFREE1");
        context.IncludeOrderablePricingPlans = true;
        PricingPlanContext plan = ClientCalls.<RetrieveProductContext.Response>call(d -> client.RetrieveProductContext(context, d))
                .ProductContexts.get(0).OrderablePricingPlans.get(0);
        assertTrue(plan.CouponApplied);
        assertEquals(0f, plan.DiscountedAmount, 0.001f);

        // OrderVerificationPresenter: instruments by id (stacked), the quote, a gift card, the wallet.
        StackedRequestBase stacked = new StackedRequestBase();
        RetrievePaymentInstrument.Request instrument = RetrievePaymentInstrument.createEmptyRequest();
        instrument.Id = 501;
        // Bundled requests are keyed by strings; the stacked response returns each result under
        // the same key, so "0" is read back below.
        stacked.bundledRequests.put("0", instrument);
        AtomicReference<Object> out = new AtomicReference<>();
        client.RunStackedCalls(stacked, new StackedJsonClientDelegate(ctx) {
            @Override public void OnRequestSuccessful(StackedResponseBase r) { out.set(r); }
            // Each outcome stores something different, the whole response, the faults map or the
            // failures map, so the cast below fails unless every bundled call succeeded.
            @Override public void OnPartialSuccess(StackedResponseBase r) { out.set(r.bundledFaults); }
            @Override public void OnTotalFailure(Map<String, WebServiceException> f) { out.set(f); }
        });
        Map<String, WebServicesResponseBase> instruments = ((StackedResponseBase) await(out)).bundledResponses;
        assertEquals("Vera Viewer", ((RetrievePaymentInstrument.Response) instruments.get("0")).PaymentInstrument.CreditCard.NameOnCard);
        CalculateOrderQuote.Request quote = CalculateOrderQuote.createEmptyRequest();
        quote.ShoppingCart = new ShoppingCart();
        ShoppingCartItem rental = new ShoppingCartItem();
        rental.ProductId = 104;
        rental.PricingPlanId = 1006;
        quote.ShoppingCart.Items = Collections.singletonList(rental);
        quote.UseDefaults = false;
        quote.RedemptionCodes = new ArrayList<>();
        quote.PaymentInstrumentIds = Collections.singletonList(501);
        // The quote for product 104 on plan 1006 with instrument 501 totals 2.99, compared with a
        // tolerance of 0.001.
        assertEquals(2.99f, ClientCalls.<CalculateOrderQuote.Response>call(d -> client.CalculateOrderQuote(quote, d)).Quote.TotalAmount, 0.001f);

        RedeemGiftCard.Request wrongPin = RedeemGiftCard.createEmptyRequest();
        wrongPin.AccountNumber = "6006000011112222";
        wrongPin.Pin = "0000";
        // callError returns the fault, whose code must be PaymentInstrumentNotFound for the wrong
        // PIN.
        assertEquals(Fault.ErrorTypeEnum.PaymentInstrumentNotFound.getValue(),
                ClientCalls.<RedeemGiftCard.Response>callError(d -> client.RedeemGiftCard(wrongPin, d)).faultCode.intValue());
        RedeemGiftCard.Request pinOnly = RedeemGiftCard.createEmptyRequest();
        pinOnly.Pin = "4321";
        // A PIN alone, without an account number, redeems; the wallet read next shows the redeemed
        // card last, with a balance of 25.
        ClientCalls.<RedeemGiftCard.Response>call(d -> client.RedeemGiftCard(pinOnly, d));
        RetrieveWallet.Request wallet = RetrieveWallet.createEmptyRequest();
        wallet.ReturnAccountBalances = true;
        List<PaymentInstrument> held = client.RetrieveWalletSync(wallet).PaymentInstruments;
        assertEquals(25f, held.get(held.size() - 1).GiftCard.Balance, 0.001f);

        // SettingsDevicePresenter: the device leaves; its stored key no longer opens a session.
        UnregisterDevice.Request unregister = UnregisterDevice.createEmptyRequest();
        unregister.DeviceId = deviceId;
        ClientCalls.<UnregisterDevice.Response>call(d -> client.UnregisterDevice(unregister, d));
        // The session id is gone from the shared base request once the device leaves.
        assertNull(CDClientBaseRequest.getInstance(ctx).getSessionId());
        initBase();
        CreateSession.Request resume = CreateSession.createEmptyRequest();
        resume.DeviceCredentials = new DeviceCredentials();
        resume.DeviceCredentials.DeviceId = deviceId;
        // The key saved in setUp is refused with AccessDenied, because the device it belonged to
        // has been removed.
        resume.DeviceCredentials.AuthenticationKey = deviceKey;
        assertEquals(Fault.ErrorTypeEnum.AccessDenied.getValue(),
                ClientCalls.<CreateSession.Response>callError(d -> client.CreateSession(resume, d)).faultCode.intValue());
    }

    /** The base data LoaderPresenter stores at start (again after a device leaves, which clears it). */
    private void initBase() {
        EnvironmentSettings env = EnvironmentSettings.getInstance(ctx);
        WebServicesRequestBase base = RetrieveCodesMetadata.createEmptyRequest();
        base.SystemId = env.getSystemId();
        base.ServicesDomain = env.getServicesDomain();
        base.DistributionChannel = env.getDistributionChannelId();
        // DeviceType "1" matches the DeviceTypeCode 1 used at registration.
        base.DeviceType = "1";
        base.Language = "en";
        // init stores these values in the shared base request that later calls go through.
        CDClientBaseRequest.getInstance(ctx).init(base);
    }

    private List<WishlistProduct> wishlistProducts(int wishlistId) {
        SearchWishlistProducts.Request request = SearchWishlistProducts.createEmptyRequest();
        request.WishlistId = wishlistId;
        request.IncludeRemoved = false;
        request.PageNumber = 1;
        // Entries are sorted by creation date, newest first, and removed entries are left out, so
        // an emptied wishlist gives an empty list.
        request.SortBy = Enumerations.SearchWishlistProductsSortByEnum.CREATED.getValue();
        request.SortDirection = Enumerations.SortDirectionEnum.DESCENDING.getValue();
        return ClientCalls.<SearchWishlistProducts.Response>call(d -> client.SearchWishlistProducts(request, d)).WishlistProducts;
    }

    private Wishlist findWishlist(int id) {
        SearchWishlists.Response response = call(d -> client.SearchWishlists(SearchWishlists.createEmptyRequest(), d));
        // The == unboxes each Id against the int; all wishlists are searched and null comes back
        // when none has the id, which the delete step relies on.
        for (Wishlist w : response.Wishlists) if (w.Id == id) return w;
        return null;
    }
}
