package cn.m15.demo.wpalbum.activity;

import android.os.Bundle;

import com.vivid.launcher.theme.changes.flower.R;

/**
 * The launcher's entry: the album list and the album detail.
 */
public class MainActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    }
}
