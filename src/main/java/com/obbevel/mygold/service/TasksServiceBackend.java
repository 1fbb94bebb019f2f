/*
 * Retrofit service interface for the game-center task list and the calendar report, plus the data
 * classes their bodies map onto. Task rows carry their coin and money amounts as strings, so they
 * are shown as sent.
 */
package com.obbevel.mygold.service;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Game-center task list and the calendar-reminder report.
 */
public interface TasksServiceBackend {

    @GET("/mychat/tasks/game-center")
    Call<TasksResponse> getGameCenterTasks();

    /**
     * Returns Call<Void>, so any response body is dropped and only the outcome of the call is
     * seen.
     */
    @POST("/mychat/tasks/calendar")
    Call<Void> updateCalendar(@Query("type") String type);

    final class Task {
        public String type;
        public String title;
        public String desc;
        public String coin;
        public String money;
        public String button;
        public boolean enable;
        public boolean done;
        public boolean hot;
        public int atends;
        public String action;
        public String param0;
    }

    final class TasksResponse {
        public String note;
        public List<Task> tasks;
    }

    /** One red-packet slot of a chat entry (state 1 reward, 2 button, 3 title and reward). */
    final class PacketInfo {
        public int state;
        public String title;
        public String desc;
        public String reward;
        public String button;
    }

    final class TaskRewardRes {
    }
}
