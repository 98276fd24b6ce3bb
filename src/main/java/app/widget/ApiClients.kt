/*
 * Both objects start one asynchronous request each. Every call builds a fresh Retrofit service
 * through service, so it uses whatever baseUrl holds at that moment. enqueue returns at once, and
 * the callback runs later on the main thread.
 */
package app.widget

import api.service
import com.dortetix.vaidikavignanam.PanchangamApiService
import com.dortetix.vaidikavignanam.PanchangamResponse
import com.dortetix.vaidikavignanam.UserApiResponse
import com.dortetix.vaidikavignanam.UserApiService
import com.dortetix.vaidikavignanam.UserDataBody
import retrofit2.Callback

object PanchangamClient {
    fun fetchPanchangam(date: String, language: String, city: String, callback: Callback<PanchangamResponse>) =
        service(PanchangamApiService::class.java).getPanchangamData(date, language, city).enqueue(callback)
}

object UserApiClient {
    fun updateUserData(body: UserDataBody, callback: Callback<UserApiResponse>) =
        service(UserApiService::class.java).updateUserData(body).enqueue(callback)
}
