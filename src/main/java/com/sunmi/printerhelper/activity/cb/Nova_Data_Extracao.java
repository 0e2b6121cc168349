/*
 * Declares an activity class with no behavior of its own.
 */
package com.sunmi.printerhelper.activity.cb;

import androidx.appcompat.app.AppCompatActivity;

public class Nova_Data_Extracao extends AppCompatActivity {
}
