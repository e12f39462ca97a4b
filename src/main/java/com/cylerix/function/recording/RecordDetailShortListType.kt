/*
 * Captures ArrayList<Short> with its element type for Gson, which erasure would otherwise lose.
 */
package com.cylerix.function.recording

import com.google.gson.reflect.TypeToken

class RecordDetailShortListType : TypeToken<ArrayList<Short>>()
