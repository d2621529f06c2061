package com.obbelix.bangbang.activity.live;

import com.obbelix.bangbang.net.ApiRequest;

/** An answer of the server, or its failure. */
abstract class ApiCallback<T> extends ApiRequest.Listener<T> {
}
