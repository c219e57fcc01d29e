/*
 * Base response type holding the service name, a Fault mapped from the JSON key Fault, and the
 * session id the server used. getException turns that Fault into a WebServiceException. It first
 * picks the exception kind from the fault code or exception type, then copies type, service name,
 * severity, code and subcode onto it. Finally it sets errorType, refining access-denied faults by
 * subcode.
 */
package sdk.tordavia.webservice.message;

import com.google.gson.annotations.SerializedName;

import sdk.tordavia.common.message.ResponseBase;
import sdk.tordavia.webservice.util.Fault;
import sdk.tordavia.webservice.util.WebServiceException;

public class WebServicesResponseBase extends ResponseBase {
	/// <summary>
		/// The name of the service that prepared the response message.
		/// </summary>
		public String ServiceName;

		/// <summary>
		/// Information about an error which occurred when processing the request message.
		/// </summary>
		@SerializedName("Fault")
		public Fault Fault_2;
		
		public String ActualSessionId;
		
		@Override
		public WebServiceException getException()
		{
			// Assumes Fault_2 is non-null; calling this on a response without a fault throws a
			// NullPointerException at the first check.
			WebServiceException exception;
	        // Order matters: a maintenance code wins over everything else, then technical-issue or
	        // system-busy codes, and only then a supplied ExceptionType.
	        if (Fault_2.Code == Fault.ErrorTypeEnum.UnderMaintenance.getValue())
	        {
	        	exception = new WebServiceException(Fault_2.Message, WebServiceException.CDWebServiceExceptionType.MaintenanceException);
	        }
	        else if (Fault_2.Code == Fault.ErrorTypeEnum.TechnicalIssue.getValue() || Fault_2.Code == Fault.ErrorTypeEnum.SystemBusy.getValue())
	        {
	        	exception = new WebServiceException(Fault_2.Message, WebServiceException.CDWebServiceExceptionType.TechnicalDifficultiesException);
	        }
	        else if(Fault_2.ExceptionType != null)
	        {
	        	exception = new WebServiceException(Fault_2.Message, Fault_2.ExceptionType);
	        }
	        else
	        {
	        	exception = new WebServiceException(Fault_2.Message);
	        }

	        // A null Type or ServiceName becomes an empty string, so the exception never carries
	        // null for either.
	        exception.faultType = (this.Fault_2.Type != null) ? this.Fault_2.Type : "";
	        exception.RequestKey = (this.ServiceName != null) ? this.ServiceName : "";
	        exception.severityCode = this.Fault_2.Severity;
	        exception.faultCode = this.Fault_2.Code;

	        exception.subcodeType = this.Fault_2.SubcodeType;
	        // fault code 117: access denied, refined by the subcode
	        if (this.Fault_2.Code == Fault.ErrorTypeEnum.AccessDenied.getValue() && exception.subcodeType != null)
	        {
	        	// Example: a Code matching AccessDenied with subcodeType AccessDeniedTokenInvalid
	        	// gives TokenInvalid, while the same code with a null subcode skips this branch
	        	// and maps through getErrorType.
	        	if(exception.subcodeType.equals(Fault.SubCodeTypeEnum.AccessDeniedLoginInvalid) ||
                        exception.subcodeType.equals(Fault.SubCodeTypeEnum.AccessDeniedInvalidPassword))
	            {
	        		exception.errorType = Fault.ErrorTypeEnum.LoginNotValid;
	            }
	            else if (exception.subcodeType.equals(Fault.SubCodeTypeEnum.AccessDeniedTokenInvalid))
	            {
	            	exception.errorType = Fault.ErrorTypeEnum.TokenInvalid;
	            }
	            else
	            {
	            	exception.errorType = Fault.ErrorTypeEnum.AccessDenied;
	            }
	        }
	        else
	        {
	        	exception.errorType = Fault.ErrorTypeEnum.getErrorType(this.Fault_2.Code);
	        }

	        return exception;
		}
		
		public String toString()
		{
			StringBuilder sb = new StringBuilder();
			// String concatenation prints a null ServiceName or ActualSessionId as the text null.
			sb.append("ServiceName: " + ServiceName + "\n");
			sb.append("ActualSessionId: " + ActualSessionId + "\n");
			if(Fault_2 != null)
				sb.append(Fault_2.toString());
			return sb.toString();
		}
}
