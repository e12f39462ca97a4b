package com.cylerix.function.recording

import com.google.gson.reflect.TypeToken
import java.util.HashSet

/**
 * HashSet<String> 的类型令牌，用于Gson解析
 */
class HashSetStringTypeToken : TypeToken<HashSet<String>>()
