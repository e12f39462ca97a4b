/*
 * Gson type token for a stored list of HomeBgRLocalEntities, used by prepare.
 */
package app.home.background

import com.cylerix.core.api.entities.HomeBgRLocalEntities
import com.google.gson.reflect.TypeToken

class HomeBgRefreshListToken : TypeToken<MutableList<HomeBgRLocalEntities?>?>()
