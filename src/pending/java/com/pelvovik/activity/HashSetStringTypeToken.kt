/*
 * Gson type token for HashSet<String>, used to parse saved scan paths.
 */
package com.pelvovik.activity

import com.google.gson.reflect.TypeToken

import java.util.HashSet

class HashSetStringTypeToken : TypeToken<HashSet<String>>()
