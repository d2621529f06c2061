package com.obbelix.bangbang.boot.account;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Service that exposes the account binder to bound clients.
 */
public class AccountService extends Service {

    /**
     * Account binder interface.
     */
    private AccountBinder accountBinder;

    @Override
    public void onCreate() {
        super.onCreate();
        this.accountBinder = new AccountBinder(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return accountBinder.getIBinder();
    }

}
