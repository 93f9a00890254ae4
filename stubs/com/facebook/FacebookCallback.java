/* Stand-in for the Facebook SDK's FacebookCallback (facebook-core): the result of a login or share dialog. */
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
