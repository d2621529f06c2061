/*
 * Socket connection reply that adds a room id, user ids, a reason, and a media server address and
 * port to the inherited status code.
 */
package com.obbelix.bangbang.model;

public class StConnResult extends SocketBaseBean {

    private static final long serialVersionUID = -6001528139027308849L;

    private int roomId;
    private String netuid;
    private int uid;
    private String reason;
    private String mediaIp;
    private int mediaPort;

}
