/*
 * Fills a spinner of payment instruments, using one row layout for the closed spinner and another
 * for its dropdown entries. Both getView and getDropDownView inflate or reuse a row, store its
 * ViewHolder in the shared mHolder field and then call setUpView. setUpView reads mHolder to write
 * the account name, number, expiration and expired flag. Because it takes the holder from that
 * field rather than a parameter, it must only run right after one of the two view methods has set
 * it. Expiry is decided by the OrderSummaryModel given to the constructor.
 */
package app.tordavia.shared.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.tordavia.shared.R;
import app.tordavia.shared.models.OrderSummaryModel;

import java.util.List;

import sdk.tordavia.webservice.models.PaymentInstrument;
import sdk.tordavia.webservice.util.Enumerations;

public class PaymentInstrumentAdapter extends ArrayAdapter<PaymentInstrument> {
	
	private Context mContext;
	private List<PaymentInstrument> mCards; 
	private OrderSummaryModel mOrderSummary;
	/**
	 * Holder of the row currently being bound; reset and reassigned at the start of each getView
	 * or getDropDownView call.
	 */
	ViewHolder mHolder = null;
	
	class ViewHolder {
		TextView paymentType;
		TextView paymentNumber;
		TextView expirationNumber;
		TextView expirationIndicator;
	}
	/**
	 * The resource argument is handed only to ArrayAdapter; getView and getDropDownView inflate
	 * their own fixed layouts. cards is kept as mCards and read by position in setUpView.
	 */
	public PaymentInstrumentAdapter(Context context, int resource , List<PaymentInstrument> cards, OrderSummaryModel orderSummary) {
		super(context, resource, cards);
		mContext = context;
		mCards = cards;
		mOrderSummary = orderSummary;
	}
	
    public View getView(int position, View convertView, ViewGroup parent) 
    {

        View rowView = convertView;  
        mHolder = null;
        // reuse views
        if (convertView == null)  
        {  
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflating against parent with attachToRoot false gives the row the parent's layout
            // parameters without adding it yet.
            rowView = inflater.inflate(R.layout.payment_instrument_row_spinner, parent, false);  
            mHolder = new ViewHolder();
				mHolder.paymentType = (TextView) rowView.findViewById(R.id.verifyOrderAccountType);
				mHolder.paymentNumber = (TextView) rowView.findViewById(R.id.verifyOrderAccountNumber);
				mHolder.expirationNumber = (TextView) rowView.findViewById(R.id.verifyOrderAccountExpiration);
				mHolder.expirationIndicator = (TextView) rowView.findViewById(R.id.verifyOrderAccountExpired);
				rowView.setTag(mHolder);
        }  
        else  
        {  
            mHolder = (ViewHolder) rowView.getTag();  
        }            
        return setUpView(position, rowView, parent);
    }
    
    /**
     * Same reuse pattern as getView, but with the dropdown row layout, so dropdown entries can
     * look different from the closed spinner.
     */
    public View getDropDownView(int position, View convertView, ViewGroup parent) 
    {

        View rowView = convertView;  
        mHolder = null;
        // reuse views
        if (convertView == null)  
        {  
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.payment_instrument_row_dropdown, parent, false);  
            mHolder = new ViewHolder();
            mHolder.paymentType = (TextView) rowView.findViewById(R.id.verifyOrderAccountType);
            mHolder.paymentNumber = (TextView) rowView.findViewById(R.id.verifyOrderAccountNumber);
            mHolder.expirationNumber = (TextView) rowView.findViewById(R.id.verifyOrderAccountExpiration);
            mHolder.expirationIndicator = (TextView) rowView.findViewById(R.id.verifyOrderAccountExpired);
    
            rowView.setTag(mHolder);  
        }  
        else  
        {  
            mHolder = (ViewHolder) rowView.getTag();  
        }            
        return setUpView(position, rowView, parent);
    }
		
	    private View setUpView(int position, View rowView, ViewGroup parent)
	    {
			// Types other than EXTERNAL_BILL and CREDIT_CARD leave all three null. The type text
			// is then hidden, the number is not written and the expiration is cleared.
			String type = null;
			String number = null;
			String expiration = null;
			//obtain the account type
			if (mCards.get(position).getType().equals(Enumerations.PaymentInstrumentTypeEnum.EXTERNAL_BILL)) {
				type = mCards.get(position).ExternalBill.NameOnAccount;
				number = mCards.get(position).ExternalBill.AccountNumber;
			}
			else if (mCards.get(position).getType().equals(Enumerations.PaymentInstrumentTypeEnum.CREDIT_CARD)) {
				type = mCards.get(position).CreditCard.getType().getDisplayName();
				number = mCards.get(position).CreditCard.AccountNumber;
				// Month and year are joined with a slash; only this branch sets expiration, which
				// later decides whether the expired indicator is considered at all.
				expiration = mCards.get(position).CreditCard.ExpirationMonth + "/" + mCards.get(position).CreditCard.ExpirationYear;
			}

			// fill the row views
			if (type != null && !type.isEmpty()) {
				mHolder.paymentType.setText(type);
				mHolder.paymentType.setVisibility(View.VISIBLE);
			} else
				mHolder.paymentType.setVisibility(View.GONE);
			
			if (number != null)
				mHolder.paymentNumber.setText(number);
			// Only credit cards set an expiration. Other rows clear it and hide the expired
			// indicator.
			if (expiration != null) {
				mHolder.expirationNumber.setText(expiration);					
				// Expiry is looked up in the order summary by instrument Id, not derived from the
				// month and year shown.
				if (mOrderSummary.isCreditCardExpired(mCards.get(position).Id))
					mHolder.expirationIndicator.setVisibility(View.VISIBLE);
				else
					mHolder.expirationIndicator.setVisibility(View.GONE);

			} else {
				mHolder.expirationNumber.setText("");
				mHolder.expirationIndicator.setVisibility(View.GONE);
			}
			
	        return rowView;
	    }
}
