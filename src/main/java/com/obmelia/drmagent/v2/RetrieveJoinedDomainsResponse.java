package com.obmelia.drmagent.v2;

/**
 * Information on one domain the agent has joined, as returned by the native layer.
 */
public class RetrieveJoinedDomainsResponse
{
}
