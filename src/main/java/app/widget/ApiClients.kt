package app.widget

import api.ApiCallback
import api.enqueue
import api.service
import com.dortetix.vaidikavignanam.PanchangamApiService
import com.dortetix.vaidikavignanam.PanchangamResponse
import com.dortetix.vaidikavignanam.UserApiResponse
import com.dortetix.vaidikavignanam.UserApiService
import com.dortetix.vaidikavignanam.UserDataBody

object PanchangamClient {
    fun fetchPanchangam(date: String, language: String, city: String, callback: ApiCallback<PanchangamResponse>) =
        service(PanchangamApiService::class.java).getPanchangamData(date, language, city).enqueue(callback)
}

object UserApiClient {
    fun updateUserData(body: UserDataBody, callback: ApiCallback<UserApiResponse>) =
        service(UserApiService::class.java).updateUserData(body).enqueue(callback)
}
