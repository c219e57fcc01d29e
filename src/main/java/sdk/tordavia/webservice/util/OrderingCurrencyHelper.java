/*
 * Maps currency codes to culture strings and payment-instrument numbers to display names, and
 * formats money amounts. The lookup lists are supplied by the caller through the two setters and
 * stay null until then; both locate methods log at FINE and return null while their list is unset.
 * No lookup state is shared with formattedCurrencyString, which works directly from the platform
 * locale.
 */
package sdk.tordavia.webservice.util;

import android.content.Context;

import java.text.NumberFormat;
import java.util.Currency;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;

import sdk.tordavia.common.SdkLog;
import sdk.tordavia.webservice.models.AdditionalProperty;
import sdk.tordavia.webservice.models.Code;

public class OrderingCurrencyHelper {

    public static final String LOG_TAG = OrderingCurrencyHelper.class.getSimpleName();

    public static final String CURRENCY_SYMBOL = "currency_symbol";
    public static final String CULTURE_CODE = "culture_code";

    public static final String CURRENCY_REQUEST = "currency_request";
    public static final String PAYMENT_INSTRUMENT_REQUEST = "payment_instrument_request";

    private List<Code> currencies = null;
    private List<Code> paymentInstruments = null;

    /**
     * The context argument is not stored or used.
     */
    public OrderingCurrencyHelper(Context context) {

    }

    public void setCurrencies(List<Code> currencies) {
        this.currencies = currencies;
    }

    public void setPaymentInstruments(List<Code> paymentInstruments) {
        this.paymentInstruments = paymentInstruments;
    }

    /**
     * Codes are matched on Value ignoring case, so "usd" finds a code whose Value is "USD". The
     * result is the Value of that code's first culture_code property. A matching code without one
     * is passed over and later codes are still searched; null means no match.
     */
    public String locateCorrectCurrencyString(String currency) {
        if (this.currencies != null) {
            for (Code code : this.currencies) {
                if (code.Value.equalsIgnoreCase(currency)) {
                    for (AdditionalProperty ap : code.AdditionalProperties) {
                        if (ap.Key.equalsIgnoreCase(CULTURE_CODE)) {
                            return ap.Value;
                        }
                    }
                }
            }

            return null;
        } else {
            SdkLog.getLogger().log(Level.FINE, "Error locating currency codes file");
            return null;
        }
    }

    /**
     * A null paymentInstrument takes the same logged null path as an unset list. Otherwise the
     * first code whose numeric Value equals it supplies the Name.
     */
    public String locateSupportedPaymentInstruments(Integer paymentInstrument) {
        if (this.paymentInstruments != null && paymentInstrument != null) {
            for (Code code : this.paymentInstruments) {
                // Integer.valueOf throws NumberFormatException if a code's Value is not a decimal
                // integer, which ends the whole search.
                Integer systemValue = Integer.valueOf(code.Value);
                if (systemValue != null) {
                    if (systemValue.intValue() == paymentInstrument.intValue()) {
                        return code.Name;
                    }
                }
            }

            return null;
        } else {
            SdkLog.getLogger().log(Level.FINE, "Error locating payment instrument display name");
            return null;
        }
    }

    /**
     * Returns null if either argument is null. Otherwise the number layout comes from the device's
     * default locale and the symbol from the ISO code, so under en_US, "USD" with 12.5 gives
     * "$12.50". An unknown code makes Currency.getInstance throw IllegalArgumentException.
     */
    public String formattedCurrencyString(String currency, Float value) {
        String result = null;

        if (currency != null && value != null) {
            NumberFormat formatter = NumberFormat.getCurrencyInstance(Locale.getDefault());
            formatter.setCurrency(Currency.getInstance(currency));
            result = formatter.format(value);
        }

        return result;
    }
}
