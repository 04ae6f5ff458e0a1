/*
 * Activity with an empty body, inheriting only AppCompatActivity behaviour.
 */
package com.study.docview;

import android.support.v7.app.AppCompatActivity;

public class OnlyPdfViewActivity extends AppCompatActivity {

}
