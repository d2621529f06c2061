package com.obbelix.bangbang.guwen.model;

import com.obbelix.anotation.ObbelixDecrypt;
import com.obbelix.bangbang.comm.model.BBObject;

import java.util.List;

/**
 * 文言详情实体
 */
@ObbelixDecrypt(value = {"appreciation", "content", "translation"}, mode = {false, true, true})
public class ClassicDetail extends BBObject {

    // 诗歌id
    private String id;

    private String checkPoint;
    // 文献内容 需要解密
    private String content;
    // Named in @ObbelixDecrypt with mode true, like content. Keep this field name and that string
    // the same.
    private String translation;

    private String token;

    // 作者
    private String author;
    // mp3文件下载地址
    private String mp3Url;
    // mp3文件大小
    private String mp3Size;

    private int exercise;

    // Named first in @ObbelixDecrypt, with mode false, unlike content and translation. Each element
    // is one Appreciation with an int id and its content text.
    private List<Appreciation> appreciation;

    public List<Appreciation> getAppreciation() {
        return appreciation;
    }

    public String getAuthor() {
        return author;
    }

    public String getCheckPoint() {
        return checkPoint;
    }

    public String getContent() {
        return content;
    }

    public int getExercise() {
        return exercise;
    }

    public String getId() {
        return id;
    }

    public String getMp3Size() {
        return mp3Size;
    }

    public String getMp3Url() {
        return mp3Url;
    }

    public String getToken() {
        return token;
    }

    public String getTranslation() {
        return translation;
    }

    public void setAppreciation(List<Appreciation> appreciation) {
        this.appreciation = appreciation;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setCheckPoint(String checkPoint) {
        this.checkPoint = checkPoint;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setExercise(int exercise) {
        this.exercise = exercise;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setMp3Size(String mp3Size) {
        this.mp3Size = mp3Size;
    }

    public void setMp3Url(String mp3Url) {
        this.mp3Url = mp3Url;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setTranslation(String translation) {
        this.translation = translation;
    }
}
