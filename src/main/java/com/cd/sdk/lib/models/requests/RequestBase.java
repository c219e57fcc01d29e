package com.cd.sdk.lib.models.requests;

/**
 * Base of every SDK request model.
 */
public class RequestBase
{
}
