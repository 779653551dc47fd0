/*
 * Launcher activity that hosts HomeFragment as its whole content.
 */
package net.taldano.altitudepro;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

/**
 * 启动页：显示首页 HomeFragment
 */
public class MainActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on a fresh start: after recreation the fragment manager restores HomeFragment, and
        // adding it again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, new HomeFragment()).commit();
        }
    }
}
