package com.obmelia.drmagent.v2.internal;

import java.util.HashMap;

/**
 * The map handed out by DRMAgent.getDRMSecureStore to store and retrieve values by name.
 */
public class DRMSecureStoreImpl extends HashMap<String, Object> {
}
