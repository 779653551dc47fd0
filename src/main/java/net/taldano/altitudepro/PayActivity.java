/*
 * Payment screen: its button asks Billing to pay for the "vip" product and closes on success, or
 * otherwise stays open with a toast so the user can try again.
 */
package net.taldano.altitudepro;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import billing.Billing;

/**
 * 会员支付页
 */
public class PayActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);
        findViewById(R.id.btnPay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // pay answers at once with a boolean, so the whole outcome is handled within the
                // click.
                if (Billing.pay("vip")) {
                    Toast.makeText(PayActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    Toast.makeText(PayActivity.this, "支付未完成", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
