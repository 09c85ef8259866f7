/*
 * Callback with one method that the login screens call after a successful login.
 */
package com.common.korenpine.view.dialog;

/**
 * Told by the login screens once a login has succeeded, to carry on with what needed the login.
 */
public interface LoginSuccessListener {
	void onSuccess();
}
