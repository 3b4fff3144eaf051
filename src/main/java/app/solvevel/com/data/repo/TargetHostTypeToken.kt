/*
 * Captures Map<String, String> so Gson parses a JSON object into string pairs.
 */
package app.solvevel.com.data.repo

import com.google.gson.reflect.TypeToken

internal class TargetHostTypeToken : TypeToken<Map<String, String>>()
