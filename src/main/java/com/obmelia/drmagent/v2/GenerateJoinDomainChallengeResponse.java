package com.obmelia.drmagent.v2;

/**
 * A join domain challenge built by the native layer, and the domain controller to send it to.
 */
public class GenerateJoinDomainChallengeResponse
{
    public byte[] mChallenge;

    public String mDomainControllerURL;
}
