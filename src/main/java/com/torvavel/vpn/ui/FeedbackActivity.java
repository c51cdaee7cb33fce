/*
 * Collects feedback text and an optional contact number, submits them to the server and shows the
 * server's reply as a toast. The submit button stays disabled until the feedback field holds text.
 * Pressing it checks connectivity, shows a progress dialog and hands mHandler to
 * ApiClient.sendFeedback, which answers with a msgSubmit message. mHandler dismisses the dialog
 * and passes a status-200 body to handleSubmitResult, which closes the screen shortly after a
 * success reply with a non-empty message. Focus changes swap the hints of the two fields so that
 * only the field without focus shows a prompt.
 */
package com.torvavel.vpn.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.torvavel.vpn.R;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiClient;
import unnamed.AppUtils;
import unnamed.Logger;
import unnamed.StatusCodes;
import unnamed.ToastHelper;

public class FeedbackActivity extends BaseActivity implements View.OnClickListener, View.OnFocusChangeListener{
    EditText contentEditText;//意见内容
    EditText qqEditText;//qq号码
    Button commitButton;//提交
    Button backButton;//返回
    
    /**
     * Message id given to ApiClient.sendFeedback; mHandler matches it to route the submit
     * response.
     */
    final int msgSubmit = 10;
    /**
     * Created during activity construction on the UI thread, so it is bound to the main looper and
     * its callbacks may update views.
     */
    public Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case msgSubmit:
            	AppUtils.dismissProgressDialog();
            	// arg1 carries the request status. Only 200 with a non-empty body reaches
            	// handleSubmitResult; every other outcome is only logged, so the user sees nothing
            	// beyond the dismissed dialog.
            	if (msg.arg1 == 200) {//接口返回成功
                    if (msg.obj != null && !"".equals(msg.obj)) {
                        String jsonString = msg.obj.toString();
                        handleSubmitResult(jsonString);
                    }else {
                        Logger.info("MainActivity", "bug反馈接口返回失败");
                    }
                }else if(msg.arg1 == StatusCodes.CODE_801){
                    Logger.info("MainActivity", "bug反馈接口返回失败  ErrorCode="+msg.arg1);
                    if(msg.obj != null && !"".equals(msg.obj))
                    	Logger.info("MainActivity", "bug反馈接口返回失败  异常信息="+msg.obj.toString());
                }else {
                	Logger.info("MainActivity", "bug反馈接口返回失败  ErrorCode="+msg.arg1);
                	
                }
                break;
            default:
                break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        //设置状态栏透明
        AppUtils.setTransparentStatusBar(this);
        
        setContentView(R.layout.feedback);
        initViews();
        
        Log.i("com.torvavel.vpn", "FeedbackActivity onCreate");
        
        initTextWatchers();
    }
    
    @Override
    protected void onStop() {
    	super.onStop();
    	// ToastHelper.cancel is called on pause, stop and destroy alike, so every way of leaving
    	// the screen reaches it.
    	ToastHelper.cancel();
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
    	ToastHelper.cancel();
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	ToastHelper.cancel();
    }
    
    
    private void initViews(){
        contentEditText = (EditText)findViewById(R.id.content_et);
        qqEditText = (EditText)findViewById(R.id.qq_et);
        commitButton = (Button) findViewById(R.id.commit_btn);
        backButton = (Button) findViewById(R.id.bug_back);
        
        commitButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        contentEditText.setOnFocusChangeListener(this);
        qqEditText.setOnFocusChangeListener(this);
        
        // The button starts disabled because the feedback field starts empty; the content
        // TextWatcher enables it once text is typed.
        commitButton.setEnabled(false);
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.commit_btn:
            submitFeedback();
            break;
        case R.id.bug_back:
            finish();
            break;
        default:
            break;
        }
        
    }
    
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Keeps a hint only on a field without focus. Focusing a field clears its own hint and
        // restores the other field's hint. Losing focus restores its own hint and clears the other
        // field's hint only if that field now has focus.
        switch (v.getId()) {
        case R.id.content_et://点击意见框，提示信息提示联系方式
            if (hasFocus) {
                contentEditText.setHint("");
                qqEditText.setHint(AppUtils.getString(R.string.bug_feedback_tips1));
            }else {
                contentEditText.setHint(AppUtils.getString(R.string.bug_feedback_tips2));
                if (qqEditText.isFocused()) {
                    qqEditText.setHint("");
                }else {
                    qqEditText.setHint(AppUtils.getString(R.string.bug_feedback_tips1));
                }
            }
            break;
        case R.id.qq_et://点击联系方式框，提示信息提示意见框
            if (hasFocus) {
                qqEditText.setHint("");
                contentEditText.setHint(AppUtils.getString(R.string.bug_feedback_tips2));
            }else {
                qqEditText.setHint(AppUtils.getString(R.string.bug_feedback_tips1));
                if (contentEditText.isFocused()) {
                    contentEditText.setHint("");
                }else {
                    contentEditText.setHint(AppUtils.getString(R.string.bug_feedback_tips2));
                }
            }
            break;

        default:
            break;
        }
    }
    
    /**
     * 初始化编辑框监听，内容为空时不可提交
     */
    private void initTextWatchers(){
        qqEditText.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        
        contentEditText.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every edit, so deleting the last character disables submit again; the
                // contact field has no effect on the button.
                if (s.length()>0) {
                    commitButton.setEnabled(true);
                }else {
                    commitButton.setEnabled(false);
                }
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            
            @Override
            public void afterTextChanged(Editable s) {
            }
        });

    }
    
    /**
     * 提交反馈意见
     */
    void submitFeedback(){
        String qqNumber = qqEditText.getText().toString();
        String content = contentEditText.getText().toString();
        if (content != null) {
            if (qqNumber == null) {
                qqNumber = "";
            }
            
            // With no network a dialog is shown and nothing is sent; the button stays enabled so
            // the user can try again.
            if (!AppUtils.isNetworkConnected(this)) {
            	AppUtils.showNetworkDisabledDialog(this);
    		}else {
    			AppUtils.showProgressDialog(this, AppUtils.getString(R.string.bug_feedback_submit_dialog), true);
    			// The response comes back later as msgSubmit on mHandler, where the progress
    			// dialog is dismissed.
    			ApiClient.sendFeedback(mHandler, msgSubmit, content, qqNumber);
    		}
        }
        
    }
    /**
     * 处理返回结果 
     * @param jsonString
     */
    void handleSubmitResult(String jsonString){
        int code = -1;//返回码
        String mesage = "";//返回信息
        try {
            JSONObject jsonobject = new JSONObject(jsonString);
            // optInt gives 0 when "code" is missing or not a number, and the finally block treats
            // 0 as success; a missing "message", by contrast, makes getString throw.
            code = jsonobject.optInt("code");
            mesage = jsonobject.getString("message");
        } catch (JSONException e) {
            e.printStackTrace();
            // A parse failure sets code to 1 and returns, but the finally block still runs; mesage
            // is still empty at that point, so no toast appears.
            code = 1;
            return;
        }finally{
            if (code == 0) {//接口返回成功
                Log.i("com.torvavel.vpn", mesage);
                if (mesage != null && !"".equals(mesage)) {
                    ToastHelper.showToast(this, mesage);
                    // A success with a non-empty message shows the toast and closes the screen 500
                    // ms later through mHandler; a success with an empty message leaves the screen
                    // open.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    }, 500);
                    
                }
            }else {//接口返回业务失败
                if (mesage != null && !"".equals(mesage)) {
                    ToastHelper.showToast(this, mesage);
                }
            }
        }
    }
}
