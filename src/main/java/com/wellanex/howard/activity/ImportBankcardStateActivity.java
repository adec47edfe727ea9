/*
 * Shows a completed withdrawal: initData reads the "bankCard" and "money" extras, and initWidget,
 * after the views exist, shows the card's last four digits and the amount.
 */
package com.wellanex.howard.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellanex.howard.R;
import com.wellanex.howard.base.BaseActivity;

/**
 * 描述：提现状态
 */
public class ImportBankcardStateActivity extends BaseActivity {

    /**
     * Read from the "bankCard" extra; initWidget calls length() on it, so the caller must supply
     * it.
     */
    private String bankCard;
    private String money;
    private ImageView image_back;
    private TextView center_title_tv;
    private TextView card_number_tv;
    private TextView import_number_tv;

    @Override
    public void setRootView() {
        setContentView(R.layout.mine_main_import_bankcard_state_activity);
    }

    @Override
    public void initData() {
        bankCard = getIntent().getStringExtra("bankCard");
        money = getIntent().getStringExtra("money");
    }

    @Override
    public void initWidget() {
        super.initWidget();
        initView();
        // Only cards longer than 4 characters are shown, e.g. "6222001234" shows tail 1234; a
        // shorter one leaves the label's default text.
        if (bankCard.length()>4){
            card_number_tv.setText("储蓄卡(尾号"+bankCard.substring(bankCard.length()-4,bankCard.length())+")");
        }
        // Shows the amount string exactly as passed, e.g. "20" becomes "￥20元".
        import_number_tv.setText("￥"+money+"元");
    }

    private void initView() {
        image_back = (ImageView) findViewById(R.id.image_back);
        center_title_tv = (TextView) findViewById(R.id.center_title_tv);
        card_number_tv = (TextView) findViewById(R.id.card_number_tv);
        import_number_tv = (TextView) findViewById(R.id.import_number_tv);
        center_title_tv.setText("提现");

        image_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public String getPageTitle() {
        return center_title_tv.getText().toString();
    }
}
