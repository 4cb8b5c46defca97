package com.lanravio.service.main;

import androidx.appcompat.app.AppCompatActivity;

/** The launcher screen. */
public class SplashV2Activity extends AppCompatActivity {
}
