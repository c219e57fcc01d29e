/*
 * Binds queued products to QueueListRowLayout rows: each call resets the row, fills product
 * details and viewing progress, then attaches dequeue and watch click handlers. The handlers call
 * the QueueListener and WatchListener held by the adapter and are attached only when those were
 * set before the row is bound. A watch handler is added only for products whose context reports an
 * entitlement.
 */
package app.tordavia.shared.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.tordavia.shared.R;
import app.tordavia.shared.views.QueueListRowLayout;

import java.util.List;

import sdk.tordavia.webservice.models.ProductThumbnail;
import sdk.tordavia.webservice.models.QueuedProduct;

public class QueueListAdapter extends ProductListAdapter<QueuedProduct> {

	public static final String LOG_TAG = QueueListAdapter.class.getSimpleName();
	private QueueListener mQueueListener;
	private WatchListener mWatchListener;

	public QueueListAdapter(Context context, List<QueuedProduct> queuedProducts) {
		super(context, R.layout.view_queue_list_row, queuedProducts);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		QueueListRowLayout movieRow;
		if (convertView == null) {
			movieRow = (QueueListRowLayout) LayoutInflater.from(mContext).inflate(mLayoutResource, null);
		} else {
			movieRow = (QueueListRowLayout) convertView;
		}

		// Recycled rows carry the previous product's values, so defaults are restored before the
		// setters below, which only write fields that are present.
		movieRow.setDefaults();

		final QueuedProduct queuedProduct = mListData.get(position);

		setProductData(movieRow, queuedProduct.Product);
		setQueueData(movieRow, queuedProduct);
		setDequeueListener(movieRow, queuedProduct);
		setWatchListener(movieRow, queuedProduct);

		return movieRow;
	}

	@Override
	public ProductListAdapter<QueuedProduct> clone() {
		return this;
	}

	public void setQueueListener(QueueListener listener)
	{
		mQueueListener = listener;
	}
	
	public void setWatchListener(WatchListener listener)
	{
		mWatchListener = listener;
	}
	
	private void setQueueData(QueueListRowLayout movieRow, QueuedProduct queuedProduct) {
		if (queuedProduct.ProductContext.ContentProgressSeconds != null)
			movieRow.setViewingTime(queuedProduct.ProductContext.ContentProgressSeconds.intValue() / 60);
	}

	
	private void setProductData(QueueListRowLayout movieRow, ProductThumbnail product) {
		movieRow.setImageThumbnail(product.ThumbnailUrl);
		movieRow.setTitle(product.Name);

		if (product.GuidanceRatings != null && !product.GuidanceRatings.isEmpty())
			movieRow.setRating(product.GuidanceRatings.get(0).ExternalCode);

		// Episode info is set only when both season and episode numbers are present.
		if (product.EpisodeNumber != null && product.SeasonNumber != null)
			movieRow.setEpisodeInfo(product.SeasonNumber, product.EpisodeNumber);

		if (product.ReferenceDate != null)
			movieRow.setReleaseYear(product.ReferenceDate);
	}

	private void setDequeueListener(QueueListRowLayout movieRow, final QueuedProduct queuedProduct) {
		if (mQueueListener != null)
		{
			movieRow.setQueueListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mQueueListener.onDequeue(queuedProduct);
				}
			});
		}
		
	}

	
	private void setWatchListener(QueueListRowLayout movieRow, final QueuedProduct queuedProduct) {
		// Watch is enabled only with a listener set and an entitled product; eligibleForProduct is
		// protected so a subclass can change that rule.
		if (mWatchListener != null && eligibleForProduct(queuedProduct))
		{
			movieRow.enableWatch();
			
			movieRow.setWatchListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mWatchListener.onStartPlayback(queuedProduct.Product);
				}
			});
		}
	}
	
	protected boolean eligibleForProduct(QueuedProduct queuedProduct) {
        return queuedProduct.ProductContext.isEntitled();
	}

		public interface QueueListener {
		public void onDequeue(QueuedProduct queuedProduct);
	}
	
	public interface WatchListener {
		public void onStartPlayback(ProductThumbnail product);
	}
}
