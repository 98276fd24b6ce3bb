package api

import android.os.Handler
import android.os.Looper
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/** The app's server. Its default is this machine, where the stand-in server listens. */
var baseUrl = "http://localhost:8080/"

typealias ApiCall<T> = Call<T>

interface ApiCallback<T> {
    fun onFailure(call: ApiCall<T>, t: Throwable)
    fun onResponse(call: ApiCall<T>, response: ApiResponse<T>)
}

class ApiResponse<T>(val body: T?, val isSuccessful: Boolean)

// Callbacks run on the main thread, as Retrofit's default on a phone has them.
fun <S> service(service: Class<S>): S = Retrofit.Builder()
    .baseUrl(baseUrl)
    .addConverterFactory(GsonConverterFactory.create())
    .callbackExecutor { Handler(Looper.getMainLooper()).post(it) }
    .build()
    .create(service)

fun <T> ApiCall<T>.enqueue(callback: ApiCallback<T>) = enqueue(object : Callback<T> {
    override fun onFailure(call: Call<T>, t: Throwable) = callback.onFailure(call, t)

    override fun onResponse(call: Call<T>, response: Response<T>) =
        callback.onResponse(call, ApiResponse(response.body(), response.isSuccessful))
})
