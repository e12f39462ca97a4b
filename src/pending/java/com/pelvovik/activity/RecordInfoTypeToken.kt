/*
 * Gson type token for deserialising JSON into RecordInfo.
 */
package com.pelvovik.activity

import com.google.gson.reflect.TypeToken
import com.pelvovik.model.RecordInfo

class RecordInfoTypeToken : TypeToken<RecordInfo>()
