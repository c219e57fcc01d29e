/*
 * Terms of a subscription: change and removal permissions, contract fee and cycle limits, and a
 * termination date.
 */
package sdk.tordavia.webservice.models;

import java.util.Date;

/**
 * The boolean fields are primitives, so an unset flag reads false.
 */
public class SubscriptionPolicy
{
    public boolean AllowImmediateChange;
    public boolean AllowImmediateRemove;
    public boolean AllowSubscriberRemove;
    public boolean Contract;
    public Float ContractFeeAmount;
    public Integer ContractFeeRate;
    public Integer ContractMinCycles;
    public Integer ContractTermCycles;
    public boolean FixedTermination;
    public Integer MaxCycles;
    public boolean PaymentInstrumentRequired;
    public boolean RenewTypeConfigurable;
    public Date TerminationDate;
}
