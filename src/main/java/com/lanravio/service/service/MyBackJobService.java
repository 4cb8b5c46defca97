/*
 * Fetches a TikTok account's post list in the background and stores it as JSON for the post
 * picker. The account comes in the intent under "TIKTOK"; its uniqueId builds the item list
 * address on TikTokAppNew.baseUrl. Each item becomes a FeedTask.Media with a post link, cover,
 * owner and like count, and the whole list is written under SP_USER_VIDEOS.
 */
package com.lanravio.service.service;

import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lanravio.common.utils.CommonInitializer;
import com.lanravio.common.utils.SpUtils;
import com.lanravio.service.data.bean.reponse.FeedTask;
import com.lanravio.service.tiktok.TikTokAppNew;
import com.lanravio.service.tiktok.TikTokUserInfoNew;

import java.util.ArrayList;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Fetches the posts of the TikTok account handed in under "TIKTOK" and stores them under
 * SP_USER_VIDEOS for the post picker; an account TikTok does not know (a placeholder) has none.
 */
public class MyBackJobService extends JobIntentService {
    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        TikTokUserInfoNew.UserInfo userInfo = (TikTokUserInfoNew.UserInfo) intent.getSerializableExtra("TIKTOK");
        // Without an account nothing is written, so any list stored earlier stays.
        if (userInfo == null || userInfo.getUser() == null) {
            return;
        }
        TikTokUserInfoNew.UserInfo.User user = userInfo.getUser();
        List<FeedTask.Media> posts = new ArrayList<>();
        HttpUrl url = HttpUrl.get(TikTokAppNew.baseUrl() + "api/post/item_list/").newBuilder()
                .addQueryParameter("uniqueId", user.getUniqueId()).build();
        try (Response response = CommonInitializer.INSTANCE.getHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            if (response.isSuccessful()) {
                // A missing itemList is read as an empty array, so "[]" is stored; a non-2xx
                // answer also leaves the list empty and stores "[]".
                JsonElement items = JsonParser.parseString(response.body().string()).getAsJsonObject().get("itemList");
                for (JsonElement item : items == null ? new JsonArray() : items.getAsJsonArray()) {
                    JsonObject video = item.getAsJsonObject();
                    FeedTask.Media media = new FeedTask.Media();
                    // The id is the post's web link, e.g. uniqueId "abc" and id "123" give
                    // ".../@abc/video/123".
                    media.setId("https://www.tiktok.com/@" + user.getUniqueId() + "/video/" + video.get("id").getAsString());
                    media.setPicture(video.get("cover").getAsString());
                    media.setUser_id(user.getId());
                    media.setUser_name(user.getUniqueId());
                    // diggCount is kept as text in the like count.
                    media.setLikeCount(video.get("diggCount").getAsString());
                    posts.add(media);
                }
            }
        } catch (Exception e) {
            // Any error, network or parsing, including an item missing a field, ends the job
            // before the write, so the earlier list stays.
            e.printStackTrace();
            return;
        }
        SpUtils.put(this, "SP_USER_VIDEOS", new Gson().toJson(posts));
    }
}
