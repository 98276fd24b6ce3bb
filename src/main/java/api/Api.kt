package api

import android.os.Handler
import android.os.Looper
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/** The app's server. Its default is this machine, where the stand-in server listens. */
var baseUrl = "http://localhost:8080/"

// Callbacks run on the main thread, as Retrofit's default on a phone has them.
fun <S> service(service: Class<S>): S = Retrofit.Builder()
    .baseUrl(baseUrl)
    .addConverterFactory(GsonConverterFactory.create())
    .callbackExecutor { Handler(Looper.getMainLooper()).post(it) }
    .build()
    .create(service)
