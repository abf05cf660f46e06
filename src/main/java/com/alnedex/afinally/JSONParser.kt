package com.alnedex.afinally

import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import org.json.JSONObject

/**
 * Blocking request, for AsyncTask.doInBackground: GET sends params as a query string, POST as an
 * application/x-www-form-urlencoded body. A failed request or a reply that is not a JSON object
 * gives an empty JSONObject, so the callers' getInt("success") throws the JSONException they catch.
 */
class JSONParser {

    fun makeHttpRequest(url: String, method: String, params: HashMap<String, String>): JSONObject {
        val query = params.entries.joinToString("&") { URLEncoder.encode(it.key, "UTF-8") + "=" + URLEncoder.encode(it.value, "UTF-8") }
        return try {
            val conn = URL(if (method == "GET" && query.isNotEmpty()) "$url?$query" else url).openConnection() as HttpURLConnection
            conn.requestMethod = method
            if (method == "POST") {
                conn.doOutput = true
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
                conn.outputStream.use { it.write(query.toByteArray()) }
            }
            JSONObject(conn.inputStream.bufferedReader().use { it.readText() })
        } catch (e: Exception) {
            JSONObject()
        }
    }
}
