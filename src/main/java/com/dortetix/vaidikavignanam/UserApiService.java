package com.dortetix.vaidikavignanam;

import bi.a_2;
import bi.o_2;

import zh.b_2;

public interface UserApiService {

    /**
     * Takes the body object exactly as the caller built it.
     */
    @o_2("user/update-widget-data")
    b_2<UserApiResponse> updateUserData(@a_2 UserDataBody body);
}
