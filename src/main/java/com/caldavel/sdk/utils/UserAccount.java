package com.caldavel.sdk.utils;

import com.caldavel.sdk.dialog.NewLoginDailog;

/**
 * 本地保存的账号信息
 */
public class UserAccount extends NewLoginDailog.User {
}
