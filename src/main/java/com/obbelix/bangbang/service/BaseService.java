package com.obbelix.bangbang.service;

import android.app.Service;

/**
 * The base of the app's own services.
 */
public abstract class BaseService extends Service {
}
