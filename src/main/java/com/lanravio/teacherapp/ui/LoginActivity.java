/*
 * The teacher app's login screen, inheriting the common LoginActivity unchanged.
 */
package com.lanravio.teacherapp.ui;

public class LoginActivity extends com.lanravio.common.ui.login.LoginActivity {

}
