/*
 * Retrofit service interface for search tasks. getTaskInfo fetches a description, a reward, the
 * progress and the words to search. completePage posts the word, URL and page title that were
 * finished, and gets back whether the task is done along with refreshed texts. Each method only
 * builds a Call, and nothing is sent until that Call is executed or enqueued.
 */
package com.obbevel.mygold.service;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Search tasks: words to search, and the report of a result page read to the end.
 */
public interface SearchTaskServiceBackend {

    @GET("/search-tasks/info")
    Call<TaskInfo> getTaskInfo(@Query("loading") int loading);

    @POST("/search-tasks/complete")
    Call<CompleteRes> completePage(@Body CompleteReq req);

    final class SearchWord {
        public String word;
        public String url;
        public String note;
        public int interval;
        public int flag;
    }

    final class TaskInfo {
        public String desc;
        public String reward;
        public int progress;
        public String progressText;
        public List<SearchWord> words;
    }

    final class CompleteReq {
        public String word;
        public String url;
        public String title;
    }

    final class CompleteRes {
        public boolean done;
        public String message;
        public String desc;
        public String reward;
    }
}
