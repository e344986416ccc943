/*
 * Entry screen for two kinds of dishonesty search, chosen by the "which" extra. A value of "1"
 * shows rl1 and rl2 and reads idcard_et and name_et; any other value, including an absent one,
 * shows rl3 and reads enter_et. Search validates the visible input, then starts DishonestResult
 * with name and idcard or DishonestEnterResult with a keyword. The other controls open the record
 * list or ImgActivity pages. A MessageHandler on the main looper turns server replies that are
 * sent to it into error toasts.
 */
package com.elrania.audit.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrania.audit.Dialog.WaitingDialog;
import com.elrania.audit.R;
import com.elrania.audit.application.Ap;
import com.elrania.audit.application.AppToast;

import org.json.JSONObject;

/**
 * @ClassName DishonestSearch
 * @Description 录入查询和搜索页
 */
public class DishonestSearch extends BaseActivity {

    public static final int MEGADATA_PERSON_OCR = 1;

    ImageButton im_titlebar_left;

    TextView title_tv;

    ImageView head_iv;

    RelativeLayout rl1;

    RelativeLayout rl2;

    RelativeLayout rl3;

    TextView record_tv;  // 查询记录

    EditText enter_et;

    EditText idcard_et;

    EditText name_et;

    Button simple_btn;

    Button search_btn;

    TextView p1;

    TextView p2;

    /**
     * Null when the extra is absent; that selects the enterprise layout, and the null is passed on
     * to the pages opened below.
     */
    private String which = "";

    WaitingDialog waitingDialog;

    private Handler messageHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before the views are set up because which decides the title, the header image and
        // which rows are shown.
        getIntentParams();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dishonestsearch);
        waitingDialog = new WaitingDialog(this);
        im_titlebar_left = (ImageButton) findViewById(R.id.im_titlebar_left);
        im_titlebar_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DishonestSearch.this.finish();
            }
        });

        title_tv = (TextView) findViewById(R.id.title_tv);
        head_iv = (ImageView) findViewById(R.id.head_iv);
        rl1 = (RelativeLayout) findViewById(R.id.rl1);
        rl2 = (RelativeLayout) findViewById(R.id.rl2);
        rl3 = (RelativeLayout) findViewById(R.id.rl3);
        enter_et = (EditText) findViewById(R.id.enter_et);
        idcard_et = (EditText) findViewById(R.id.idcard_et);
        name_et = (EditText) findViewById(R.id.name_et);
        simple_btn = (Button) findViewById(R.id.simple_btn);
        search_btn = (Button) findViewById(R.id.search_btn);
        p1 = (TextView) findViewById(R.id.p1);
        p2 = (TextView) findViewById(R.id.p2);
        record_tv = (TextView) findViewById(R.id.record_tv);
        record_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The record page receives the same which value as this screen.
                startActivity(new Intent(DishonestSearch.this, DishonestRecord.class)
                        .putExtra("which", which));
            }
        });

        simple_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sample page gets the current which value, while the two agreement links
                // below pass the fixed values "3" and "4" with their own titles.
                startActivity(new Intent(DishonestSearch.this, ImgActivity.class)
                        .putExtra("which", which)
                        .putExtra("title", "样例"));
            }
        });

        p1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(DishonestSearch.this, ImgActivity.class)
                        .putExtra("which", "3")
                        .putExtra("title", "用户协议"));
            }
        });

        p2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(DishonestSearch.this, ImgActivity.class)
                        .putExtra("which", "4")
                        .putExtra("title", "授权协议"));
            }
        });

        search_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the same "1" test as the layout, so the fields that are validated match the
                // form the user sees.
                if ("1".equals(which)) {
                    if (checkInput()) {
                        // Passes the text untrimmed under the "name" and "idcard" keys that
                        // DishonestResult reads in getIntentParams.
                        startActivity(new Intent(DishonestSearch.this, DishonestResult.class)
                                .putExtra("name", name_et.getText().toString())
                                .putExtra("idcard", idcard_et.getText().toString()));
                    }
                } else {
                    if (checkInputEnter()) {
                        startActivity(new Intent(DishonestSearch.this, DishonestEnterResult.class)
                                .putExtra("keyword", enter_et.getText().toString()));
                    }
                }
            }
        });

        // Calling equals on the literal keeps a null which from throwing and sends it to the
        // enterprise branch.
        if ("1".equals(which)) {
            title_tv.setText("失信被执行人查询");
            head_iv.setImageResource(R.drawable.dishonest_head);
            rl1.setVisibility(View.VISIBLE);
            rl2.setVisibility(View.VISIBLE);
            rl3.setVisibility(View.GONE);
        } else {
            title_tv.setText("企业失信查询");
            head_iv.setImageResource(R.drawable.dishonestenter_head);
            rl1.setVisibility(View.GONE);
            rl2.setVisibility(View.GONE);
            rl3.setVisibility(View.VISIBLE);
        }
        Looper loop = Looper.getMainLooper();
        messageHandler = new MessageHandler(loop);
    }

    /**
     * @Title: checkInput
     * @Description: 校验输入信息
     */
    private boolean checkInput() {
        // Checks stop at the first failure, so only one toast appears, in this order: ID empty, ID
        // length, name empty. For example, a 17-character ID gives the length toast even when the
        // name is empty. length() counts characters, so any 18 characters pass.
        boolean flag = false;
        if (idcard_et.length() == 0) {
            AppToast.show("请输入被查询人身份证号");
        } else if (idcard_et.length() != 18) {
            AppToast.show("身份证号位数不正确");
        } else if (name_et.length() == 0) {
            AppToast.show("请输入被查询人姓名");
        } else {
            flag = true;
        }
        return flag;
    }

    private boolean checkInputEnter() {
        // Only emptiness is checked, so a keyword made of a single space is accepted.
        boolean flag = true;
        if (enter_et.length() == 0) {
            flag = false;
            AppToast.show("请输入被查询企业的公司全称、注册号或社会统一信用代码");
        }
        return flag;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void getIntentParams() {
        Intent intent = getIntent();
        which = intent.getStringExtra("which");
    }

    /**
     * @ClassName MessageHandler.java
     * @Description 消息处理类
     */
    class MessageHandler extends Handler {

        public MessageHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    try {
                        // Messages 1 and 2 are handled the same way. A non-success ret shows the
                        // server's "message", or the generic error if that is empty. Malformed
                        // JSON or a missing key only prints a stack trace and shows no toast.
                        JSONObject rootObj = new JSONObject(msg.obj.toString());
                        String code = rootObj.getString("ret");
                        String mess = rootObj.getString("message");
                        if (code.equals(String.valueOf(Ap.SuccessCode))) {

                        } else {
                            if (mess != null && !"".equals(mess))
                                AppToast.show(mess);
                            else
                                AppToast.show(getString(R.string.backdataerror));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 2:
                    try {
                        JSONObject rootObj = new JSONObject(msg.obj.toString());
                        String code = rootObj.getString("ret");
                        String mess = rootObj.getString("message");
                        if (code.equals(String.valueOf(Ap.SuccessCode))) {

                        } else {
                            if (mess != null && !"".equals(mess))
                                AppToast.show(mess);
                            else
                                AppToast.show(getString(R.string.backdataerror));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // Message 9 always shows the generic error toast.
                case 9:
                    AppToast.show(getString(R.string.backdataerror));
                    break;
                default:
                    break;
            }
        }
    }
}
