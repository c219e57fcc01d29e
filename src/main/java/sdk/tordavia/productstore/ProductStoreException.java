/*
 * Exception for product store failures that carries a CDProductStoreExceptionType, which both
 * constructors set. Its toString appends the type as an extra line to the inherited text, giving
 * the base text followed by "exceptionType: ProductStoreException".
 */
package sdk.tordavia.productstore;

import sdk.tordavia.common.TordaViaException;

public class ProductStoreException extends TordaViaException {

    private static final long serialVersionUID = 1L;

    public enum CDProductStoreExceptionType {
        ProductStoreException
    }
    public CDProductStoreExceptionType exceptionType;

    public ProductStoreException(Exception ex) {
        super(ex);
        exceptionType = CDProductStoreExceptionType.ProductStoreException;
    }
    public ProductStoreException(String message, CDProductStoreExceptionType exType) {
        super();
        // The no-argument super constructor is used, so the inherited message field is written
        // directly.
        this.message = message;
        this.exceptionType = exType;
    }

    @Override
    public String toString() {
        String result = super.toString() + "\n";

        String exTypeStr = "exceptionType: " + exceptionType.name() + "\n";
        result = result + exTypeStr;

        return result;
    }
}
