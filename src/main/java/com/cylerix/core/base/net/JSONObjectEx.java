package com.cylerix.core.base.net;

import org.json.JSONObject;

/**
 * 重写JSONObject
 *
 */
public final class JSONObjectEx extends JSONObject {

}
