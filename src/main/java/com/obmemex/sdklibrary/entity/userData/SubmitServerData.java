/*
 * Server-choice report holding uid, server_id, server_name and timestamp, all strings with nothing
 * checked. Because timestamp is kept as text, whether it holds seconds or milliseconds is up to
 * the caller. The same uid, server id and server name fields appear in SubmitRoleData.
 */
package com.obmemex.sdklibrary.entity.userData;

public class SubmitServerData {
    private String uid;
    private String server_id;
    private String server_name;
    private String timestamp;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getServer_id() {
        return server_id;
    }

    public void setServer_id(String server_id) {
        this.server_id = server_id;
    }

    public String getServer_name() {
        return server_name;
    }

    public void setServer_name(String server_name) {
        this.server_name = server_name;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }
}
