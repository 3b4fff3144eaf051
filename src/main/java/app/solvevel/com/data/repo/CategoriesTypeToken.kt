/*
 * Captures List<CategoryRemoteDto> for Gson, which cannot see erased generic types.
 */
package app.solvevel.com.data.repo

import app.solvevel.com.data.remote.remoteDtos.CategoryRemoteDto
import com.google.gson.reflect.TypeToken

internal class CategoriesTypeToken : TypeToken<List<CategoryRemoteDto>>()
