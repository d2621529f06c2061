package com.obbelix.bangbang.model;

import com.obbelix.bangbang.share.model.ShareModel;

/**
 * 
 * 签到结果
 * 
 */

public class SignInResult extends BBObject {
    private static final long serialVersionUID = -1031766908048701785L;
    public int score; // 积分
    /**
     * Only 0 and 1 mean success. Check status before treating score or keepCount as current.
     */
    public int status; // 状态 int 0：成功且不升级1：成功且升级2：不成功（已经签到）3：异常
    public int keepCount; // 连签天数
    public String h5Title; // 签到页面title
    public String h5Url; // 签到页面h5的url
    public ShareModel shareInfo; // 签到页面h5的分享内容
    public String url; // (非json返回)签到页面如果是h5,则携带url返回
}
