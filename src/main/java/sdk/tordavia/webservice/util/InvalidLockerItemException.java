package sdk.tordavia.webservice.util;

import sdk.tordavia.webservice.models.LockerItem;

/**
 * A locker item that cannot be shown, with the item it concerns.
 */
public class InvalidLockerItemException extends Exception
{
	private static final long serialVersionUID = 1L;

	private final LockerItem item;

	public InvalidLockerItemException(LockerItem item, String message)
	{
		super(message);
		this.item = item;
	}
}
