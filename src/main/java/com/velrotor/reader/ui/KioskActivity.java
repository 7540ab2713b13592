package com.velrotor.reader.ui;

import com.velrotor.reader.BaseActivity;

/**
 * The kiosk, opened after a login.
 */
public class KioskActivity extends BaseActivity {
}
