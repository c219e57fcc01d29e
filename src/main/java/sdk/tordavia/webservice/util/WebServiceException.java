package sdk.tordavia.webservice.util;

import sdk.tordavia.common.TordaViaException;

/**
 * Error of a web service call: a fault sent by the server (code, subcode, severity, type) or a
 * failure on the way (network, parsing), told apart by exceptionType.
 */
public class WebServiceException extends TordaViaException
{
	private static final long serialVersionUID = 1L;

	public enum CDWebServiceExceptionType
	{
		GeneralException, InvalidRequest, JSONException, MaintenanceException, NetworkNotAvailableException, ResourceNotFound, TechnicalDifficultiesException
	}

	/** The kind of failure; hides the base class's plain Enum field with this enum's type. */
	public CDWebServiceExceptionType exceptionType;
	/** The key of the request (stacked calls) or the service name that faulted. */
	public String RequestKey;
	public Fault.ErrorTypeEnum errorType;
	public Integer faultCode;
	public String faultType;
	public Integer severityCode;
	public Integer subcode;
	public Fault.SubCodeTypeEnum subcodeType;

	public WebServiceException(String message)
	{
		this(message, CDWebServiceExceptionType.GeneralException);
	}

	public WebServiceException(String message, CDWebServiceExceptionType exceptionType)
	{
		super(message);
		this.exceptionType = exceptionType;
		super.exceptionType = exceptionType;
	}
}
