package com.obbelix.bangbang.model;

public enum UserStatus {
    UNAUTHED, // 未经过登录
    AUTHENED // 已经过登录
}
