/*
 * uploadOss takes the app's shared client and, on a new background thread, streams the file as the
 * body of one POST, then reads the answer as JSON. Every callback, whether progress, success or
 * failure, runs on that background thread, so callers switch to the UI thread themselves.
 */
package hzy.app.osslibrary

import android.app.Activity
import com.google.gson.JsonParser
import hzy.app.networklibrary.base.BaseRequestUtil
import hzy.app.networklibrary.base.BaseResponse
import okhttp3.HttpUrl
import okhttp3.MediaType
import okhttp3.Request
import okhttp3.RequestBody
import okio.BufferedSink
import java.io.File

/** Image upload: the file goes to the backend (POST api/upload?name=..), which stores it and answers its URL. */
object OSSUploadUtil {
    fun uploadOss(activity: Activity, localPath: String, dir: String, callback: OSSUploadProgressCallback) {
        val client = BaseRequestUtil.getClient(activity)
        Thread {
            val url = try {
                val file = File(localPath)
                val body = object : RequestBody() {
                    override fun contentType() = MediaType.parse("application/octet-stream")
                    // Announcing the length up front sends the request with a fixed Content-Length
                    // rather than chunked.
                    override fun contentLength() = file.length()
                    override fun writeTo(sink: BufferedSink) {
                        val buffer = ByteArray(8192)
                        var sent = 0L
                        file.inputStream().use { input ->
                            while (true) {
                                val n = input.read(buffer)
                                if (n < 0) break
                                sink.write(buffer, 0, n)
                                sent += n
                                // Percent is bytes sent times 100 over the file size; e.g. 8192 of
                                // 16384 bytes reports 50. An empty file never gets here, since the
                                // first read returns -1.
                                callback.onUploading((sent * 100 / file.length()).toInt(), sent.toString(), file.length().toString())
                            }
                        }
                    }
                }
                // the client's interceptor puts the backend's address in place of localhost
                val target = HttpUrl.get("http://localhost/api/upload").newBuilder().addQueryParameter("name", dir + "_" + file.name).build()
                val text = client.newCall(Request.Builder().url(target).post(body).build()).execute().use { it.body()?.string() }
                val json = JsonParser.parseString(text).asJsonObject
                // Success needs code equal to CODE_SUCCESS, and data is then the URL; bad JSON, a
                // missing field, a file or network error all land in the catch as null, which
                // means onFail.
                if (json["code"].asInt == BaseResponse.CODE_SUCCESS) json["data"].asString else null
            } catch (e: Exception) {
                null
            }
            if (url == null) callback.onFail() else callback.onSuccess(url, localPath)
        }.start()
    }
}
