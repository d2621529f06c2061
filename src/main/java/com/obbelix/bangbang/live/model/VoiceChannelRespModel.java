/*
 * Holds the parameters for joining a live audio/video room: interaction id, teacher id, room id,
 * account strings, password, media server address and port, order number, session info and a
 * token. Every field is a plain property with a getter and setter, and nothing checks ranges or
 * nulls. An unset int such as mediaPort or roomId reads as 0, and an unset string reads as null.
 */
package com.obbelix.bangbang.live.model;

/**
 * @Desc 视频模块信息
 */

public class VoiceChannelRespModel extends BaseModel {

    /**
     * Channel-type tags held as plain string constants.
     */
    public static final String VOICE_TYPE_SELF = "self";
    public static final String VOICE_TYPE_SHENGWANG = "shengwang";
    public static final String VOICE_TYPE_YIXIN = "yixin";

    /**
     * Its value selfV2 matches the prefix of the selfV2SessionInfo field below.
     */
    public static final String VOICE_TYPE_OBBELIX_RTC = "selfV2";

    /**
     * 互动直播唯一标识
     */
    private String operId;
    /**
     * 老师ID
     */
    private int tcId;
    /**
     * 房间唯一标识
     */
    private int roomId;
    /**
     * Room account string. roomTcUser below is a second, separate account string.
     */
    private String roomUser;
    /**
     * 直播密码
     */
    private String roomPwd;
    /**
     * 媒体服务器IP
     */
    private String mediaIp;
    /**
     * 媒体服务器端口
     */
    private int mediaPort;
    private String roomTcUser;
    /**
     * 订单号
     **/
    private String orderNo;
    /**
     * webrtc自主研发相关参数
     */
    private String selfV2SessionInfo;
    /**
     * Opaque string with a getter and setter; this class neither checks nor refreshes it.
     */
    private String token;

    public String getMediaIp() {
        return mediaIp;
    }

    public int getMediaPort() {
        return mediaPort;
    }

    public String getOperId() {
        return operId;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public int getRoomId() {
        return roomId;
    }

    public String getRoomPwd() {
        return roomPwd;
    }

    public String getRoomTcUser() {
        return roomTcUser;
    }

    public String getRoomUser() {
        return roomUser;
    }

    public String getSelfV2SessionInfo() {
        return selfV2SessionInfo;
    }

    public int getTcId() {
        return tcId;
    }

    public String getToken() {
        return token;
    }

    public void setMediaIp(String mediaIp) {
        this.mediaIp = mediaIp;
    }

    public void setMediaPort(int mediaPort) {
        this.mediaPort = mediaPort;
    }

    public void setOperId(String operId) {
        this.operId = operId;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public void setRoomId(int roomId) {
        this.roomId = roomId;
    }

    public void setRoomPwd(String roomPwd) {
        this.roomPwd = roomPwd;
    }

    public void setRoomTcUser(String roomTcUser) {
        this.roomTcUser = roomTcUser;
    }

    public void setRoomUser(String roomUser) {
        this.roomUser = roomUser;
    }

    public void setSelfV2SessionInfo(String selfV2SessionInfo) {
        this.selfV2SessionInfo = selfV2SessionInfo;
    }

    public void setTcId(int tcId) {
        this.tcId = tcId;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
