/*
 * A single GET without parameters that returns a bare list; each Faq's action, param0 and param1
 * are plain strings with no meaning fixed here.
 */
package com.obbevel.mygold.service;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;

/**
 * Help page questions and answers.
 */
public interface FaqsServiceBackend {

    @GET("/faqs/public")
    Call<List<Faq>> getFaqs();

    final class Faq {
        public String question;
        public String answer;
        public String action;
        public String param0;
        public String param1;
    }
}
