/*
 * Gson type token for reading the stored banner id list as List<Int>.
 */
package app.home.background

import com.google.gson.reflect.TypeToken

class BannerIdListTypeToken : TypeToken<List<Int>>()
