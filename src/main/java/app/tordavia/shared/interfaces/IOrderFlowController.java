/*
 * Steps of an order flow, covering its start with price plans and metadata, the authentication
 * result, a chosen plan, processing the order and an updated activity.
 */
package app.tordavia.shared.interfaces;

import android.app.Activity;

import java.util.List;

import sdk.tordavia.webservice.models.PricetagPlan;
import sdk.tordavia.webservice.models.ProductMetadata;

public interface IOrderFlowController {
    void onOrderInitialized(List<PricetagPlan> pricetagPlans, ProductMetadata metadata);
    void onUpdateAuthentication(boolean success);
    void onUpdatePricetagPlan(PricetagPlan plan);
    void onProcessOrder();
    void onActivityUpdated(Activity activity);
}
