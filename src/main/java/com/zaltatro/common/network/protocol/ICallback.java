package com.zaltatro.common.network.protocol;

import com.zaltatro.common.network.ResultKinds;

import org.apache.http.Header;

/**
 * Checks the response as it arrives; a false answer stops reading it.
 */
public interface ICallback<T> {
    ResultKinds.Kind getResultType();

    boolean acceptUrl(String url);

    boolean acceptStatus(int status);

    boolean acceptHeaders(Header[] headers);
}
