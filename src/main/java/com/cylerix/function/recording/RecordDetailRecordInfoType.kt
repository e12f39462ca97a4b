/*
 * Captures the RecordInfo type as a Gson TypeToken, for parsing JSON into that class.
 */
package com.cylerix.function.recording

import com.cylerix.model.RecordInfo
import com.google.gson.reflect.TypeToken

class RecordDetailRecordInfoType : TypeToken<RecordInfo>()
