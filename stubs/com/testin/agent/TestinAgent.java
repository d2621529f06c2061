// Stand-in for the Testin crash SDK: there is no crash service; the user info is logged.
package com.testin.agent;

import android.util.Log;

public class TestinAgent {

    public static void setUserInfo(String userInfo) {
        Log.d("TestinAgent", "user " + userInfo);
    }
}
