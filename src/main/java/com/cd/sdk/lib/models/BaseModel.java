package com.cd.sdk.lib.models;

/**
 * Root of the SDK's stored models: every ORMLite entity and every product-store request and
 * response is bound to it.
 */
public class BaseModel
{
}
