package com.dortetix.vaidikavignanam;

import bi.f_2;
import bi.t_2;

import zh.b_2;

public interface PanchangamApiService {
    /**
     * Date, language and city are passed as given; nothing here checks them.
     */
    @f_2("panchangam-widgets-new")
    b_2<PanchangamResponse> getPanchangamData(
            @t_2("date") String date,
            @t_2("language") String language,
            @t_2("city") String city
    );
}
